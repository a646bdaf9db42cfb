package ru.mellaren.agent.module.sign.components;

import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

@Component
public class PatternBuilder {

    public Pattern build(String signer) {
        String patternStr = signer.trim().replaceAll(" +", "\\\\s+");
        return Pattern.compile(patternStr, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
    }

}
