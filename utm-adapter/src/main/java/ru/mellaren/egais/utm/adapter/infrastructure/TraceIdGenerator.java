/*
 * Builds trace identifiers by appending a configured number of random decimal digits to a
 * configured prefix.
 */
package ru.mellaren.egais.utm.adapter.infrastructure;

import org.apache.commons.lang3.RandomStringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Создает traceId: префикс и случайные цифры
 */
@Component
public class TraceIdGenerator {
    @Value("${adapter.trace.generator.prefix}")
    private String prefix;

    @Value("${adapter.trace.generator.maxLength}")
    private int maxLength;

    public String gen() {
        // Letters are off and numbers on, so only digits follow the prefix; maxLength is the exact
        // digit count, so a prefix of 2 characters with maxLength 6 gives 8 characters.
        return prefix + RandomStringUtils.random(maxLength, false, true);
    }
}
