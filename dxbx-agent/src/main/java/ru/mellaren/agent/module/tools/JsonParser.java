/*
 * Converts between Jackson trees and typed objects, validates incoming objects with Bean
 * Validation, and reports any failure as BadRequestException.
 */
package ru.mellaren.agent.module.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

import ru.mellaren.agent.exception.BadRequestException;

@Component
@RequiredArgsConstructor
public class JsonParser {

    private final ObjectMapper objectMapper;
    private final Validator validator;

    public <T> T readFromJson(JsonNode request, Class<T> cls) {
        T value;
        try {
            value = objectMapper.treeToValue(request, cls);
            validate(value);
        } catch (BadRequestException e) {
            // A BadRequestException from validate is rethrown unchanged so its violation text
            // survives; any other error, such as a mapping failure, gets wrapped.
            throw e;
        } catch (Exception e) {
            throw new BadRequestException(e);
        }
        return value;
    }

    public <T> JsonNode writeToJson(T signResponseDto) {
        return objectMapper.valueToTree(signResponseDto);
    }

    private void validate(Object value) {
        Set<ConstraintViolation<Object>> result = validator.validate(value);
        if (!result.isEmpty()) {
            // Violations are joined with a comma and a space into one message; for example, two
            // violations v1 and v2 give "v1, v2", each rendered by its toString.
            String message = result.stream()
                    .map(Object::toString)
                    .collect(Collectors.joining(", "));
            throw new BadRequestException(message);
        }
    }
}
