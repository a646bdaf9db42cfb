/*
 * Carries an error code and message in API replies; Jackson reads it through the Lombok builder,
 * skips unknown fields, and leaves null fields out when writing, so an error without a message
 * serializes as the code alone.
 */
package ru.mellaren.egais.utm.adapter.common.dto.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

import ru.mellaren.egais.utm.adapter.common.enums.ServerErrorCode;

@Builder(toBuilder = true)
@Jacksonized
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public final class ErrorDto {

    private final ServerErrorCode code;

    private final String message;

}
