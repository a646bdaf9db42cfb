/*
 * Immutable list of outbox items plus a document version. It is created with a Lombok builder,
 * which Jackson also drives when reading JSON because the empty prefix maps property names
 * straight to builder methods.
 */
package ru.mellaren.egais.common.dto.outbox;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import ru.mellaren.egais.common.EgaisDto;
import ru.mellaren.egais.common.enums.DocumentVersion;

@Getter
@EqualsAndHashCode
@ToString
@Builder(toBuilder = false)
@JsonDeserialize(builder = OutboxDto.OutboxDtoBuilder.class)
public final class OutboxDto implements EgaisDto {
    @NonNull
    @Builder.Default
    private final DocumentVersion docVersion = DocumentVersion.V1_0;

    /**
     * Must be non-null at build time, but it may be empty, and its elements are not checked for
     * null.
     */
    @NonNull
    private final List<OutboxItemDto> items;

    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class OutboxDtoBuilder {
    }
}
