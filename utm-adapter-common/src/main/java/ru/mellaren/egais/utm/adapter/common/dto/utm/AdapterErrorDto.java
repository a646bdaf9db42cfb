/*
 * Immutable JSON error report with a required AdapterErrorCode and trace ID. It may also carry a
 * response body, HTTP status, message and stack trace. It is built through a Lombok builder that
 * Jackson also uses, and null fields are dropped from output.
 */
package ru.mellaren.egais.utm.adapter.common.dto.utm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NonNull;
import lombok.extern.jackson.Jacksonized;

import ru.mellaren.egais.utm.adapter.common.enums.AdapterErrorCode;

@Builder(toBuilder = true)
@Jacksonized
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public final class AdapterErrorDto {

    @NonNull
    private final AdapterErrorCode code;

    private final String body;

    /**
     * Integer rather than int, so an absent status stays null and is omitted from JSON.
     */
    private final Integer httpCode;

    @NonNull
    private final String traceId;

    private final String message;

    private final String stackTrace;

}
