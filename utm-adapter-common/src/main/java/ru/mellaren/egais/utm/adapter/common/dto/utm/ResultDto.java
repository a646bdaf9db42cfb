/*
 * Immutable result record keyed by command UUID and URL, carrying an optional XML response or
 * error; Jackson builds it through the Lombok builder, ignores unknown fields and omits nulls.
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
@JsonDeserialize(builder = ResultDto.ResultDtoBuilder.class)
public class ResultDto {
    @NonNull
    UUID commandUuid;
    @NonNull
    String url;
    /**
     * Either may be null, unlike commandUuid and url, which build() rejects when null.
     */
    String responseXml;
    AdapterErrorDto error;

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultDtoBuilder {
    }
}
