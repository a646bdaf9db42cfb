/*
 * Turns a free-text signer name into a case-insensitive pattern: its words must appear in order,
 * separated by any whitespace.
 */
package ru.mellaren.agent.module.sign.components;

import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class PatternBuilder {

    /**
     * For input "  abc  def " the pattern is \Qabc\E\s+\Qdef\E, and quoting makes regex characters
     * match literally. A blank signer yields an empty quote that matches any summary.
     */
    public Pattern build(String signer) {
        String patternStr = Arrays.stream(signer.trim().split(" +"))
                .map(Pattern::quote)
                .collect(Collectors.joining("\\s+"));
        return Pattern.compile(patternStr, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
    }

}
