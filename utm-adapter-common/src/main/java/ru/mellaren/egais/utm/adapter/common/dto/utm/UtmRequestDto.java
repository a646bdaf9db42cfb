/*
 * Immutable description of one HTTP call, built with the Lombok builder, which Jackson also uses
 * to read it from JSON. Only url and httpMethod are required; the XML body, file name, multipart
 * encoding and params may be null and are then left out of the JSON.
 */
package ru.mellaren.egais.utm.adapter.common.dto.utm;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.Collection;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Data;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import ru.mellaren.egais.utm.adapter.common.enums.HttpMethod;

@Data
@JsonInclude(NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Builder(toBuilder = true)
@JsonDeserialize(builder = UtmRequestDto.UtmRequestDtoBuilder.class)
public final class UtmRequestDto {
    @NonNull
    String url;
    @NonNull
    HttpMethod httpMethod;
    /**
     * Optional fields stay null when the builder never sets them, and NON_NULL then drops them
     * from the serialized output.
     */
    String xmlRequest;
    String originalFileName;
    String multipartEncoding;
    Collection<ParamDto> params;

    /**
     * Package-private, so callers go through builder() or toBuilder(); build() calls this
     * constructor, and a missing url or httpMethod throws NullPointerException there.
     */
    @ConstructorProperties({"url", "httpMethod", "xmlRequest", "originalFileName", "multipartEncoding", "params"})
    UtmRequestDto(
            @NonNull String url,
            @NonNull HttpMethod httpMethod,
            String xmlRequest,
            String originalFileName,
            String multipartEncoding,
            Collection<ParamDto> params
    ) {
        this.url = url;
        this.httpMethod = httpMethod;
        this.xmlRequest = xmlRequest;
        this.originalFileName = originalFileName;
        this.multipartEncoding = multipartEncoding;
        this.params = params;
    }

    /**
     * Lombok fills this empty class with one setter method per field. With withPrefix set to
     * empty, Jackson calls those methods by their plain property names, such as url(...), and
     * finishes with build().
     */
    @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UtmRequestDtoBuilder {

    }
}
