/*
 * Immutable JSON payload carrying two required identifiers; Jackson builds it through the
 * annotated constructor, unknown JSON properties are ignored, and null fields are left out when it
 * is written.
 */
package ru.mellaren.egais.utm.adapter.common.dto.utm;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.beans.ConstructorProperties;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@Data
@JsonInclude(NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public final class HealthCheckRequestDto {
    @NonNull
    String publicId;
    @NonNull
    String systemId;

    @ConstructorProperties({"publicId", "systemId"})
    @JsonCreator
    public HealthCheckRequestDto(@NonNull String publicId, @NonNull String systemId) {
        this.publicId = publicId;
        this.systemId = systemId;
    }
}
