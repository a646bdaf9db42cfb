/*
 * Creates trace ids from a configured prefix followed by random digits.
 */
package ru.mellaren.agent.infrastructure;

import org.apache.commons.lang3.RandomStringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class TraceIdGenerator {

    @Value("${agent.trace.generator.prefix}")
    private String prefix;
    @Value("${agent.trace.generator.maxLength}")
    private int maxLength;

    /**
     * Letters are off and digits are on, so prefix "ag-" with maxLength 6 gives something like
     * "ag-482913".
     */
    public String gen() {
        return prefix + RandomStringUtils.random(maxLength, false, true);
    }
}
