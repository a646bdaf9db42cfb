/*
 * Immutable JSON health-check message, the body class of the HEALTH_CHECK message type, carrying a
 * public ID and a system ID. Jackson builds it through the constructor marked @JsonCreator, which
 * throws NullPointerException when either ID is null or missing.
 */
package ru.mellaren.egais.utm.adapter.common.dto.utm;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Value;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Value
@AllArgsConstructor(onConstructor = @__(@JsonCreator))
public class HealthCheckDto {

    @Getter(value = AccessLevel.PUBLIC)
    @NonNull
    String publicId;

    @Getter(value = AccessLevel.PUBLIC)
    @NonNull
    String systemId;

}
