/*
 * Immutable registration payload that Jackson deserializes through its Lombok builder, ignoring
 * unknown JSON fields, and serializes without null fields.
 */
package ru.mellaren.egais.utm.adapter.common.dto.utm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.UUID;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

@Value
@Builder(toBuilder = true)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonDeserialize(builder = RegisterDto.RegisterDtoBuilder.class)
public class RegisterDto {
    /**
     * Lombok null checks make build() throw NullPointerException when any of these five fields is
     * missing, so such JSON fails to deserialize; only version may be null.
     */
    @NonNull
    UUID innerClientId;
    @NonNull
    String publicId;
    @NonNull
    String utmProxyKey;
    @NonNull
    String systemId;
    @NonNull
    Long timeStamp;

    String version;

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RegisterDtoBuilder {
    }
}
