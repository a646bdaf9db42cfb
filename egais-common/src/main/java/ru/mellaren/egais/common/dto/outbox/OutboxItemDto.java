/*
 * Immutable description of one outbox entry: reply id, document type, document version and numeric
 * id, all optional. It is built with Lombok and deserialized by Jackson through the same builder.
 */
package ru.mellaren.egais.common.dto.outbox;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import ru.mellaren.egais.common.EgaisDto;
import ru.mellaren.egais.common.enums.DocumentType;
import ru.mellaren.egais.common.enums.DocumentVersion;

@Getter
@EqualsAndHashCode
@ToString
@Builder(toBuilder = false)
@JsonDeserialize(builder = OutboxItemDto.OutboxItemDtoBuilder.class)
public final class OutboxItemDto implements EgaisDto {
    @NonNull
    @Builder.Default
    private final DocumentVersion docVersion = DocumentVersion.V1_0;

    /**
     * Unlike docVersion, these fields have no null check, so a JSON object that lacks them yields
     * null fields instead of an error.
     */
    private final String replyId;

    private final DocumentType documentType;

    private final DocumentVersion documentVersion;

    private final Long id;

    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class OutboxItemDtoBuilder {
    }
}
