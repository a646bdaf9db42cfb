/*
 * Immutable value holding an FSRAR id and a document version. It is built with a Lombok builder,
 * which Jackson also uses to deserialize JSON, and its docVersion defaults to V1_0.
 */
package ru.mellaren.egais.common.dto.infoversion;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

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
@JsonDeserialize(builder = InfoVersionDto.InfoVersionDtoBuilder.class)
public final class InfoVersionDto implements EgaisDto {
    /**
     * Takes V1_0 when the builder never sets it. Setting it to null explicitly throws
     * NullPointerException at build time, as does leaving fsrarId or version unset.
     */
    @NonNull
    @Builder.Default
    private final DocumentVersion docVersion = DocumentVersion.V1_0;

    @NonNull
    private final String fsrarId;

    @NonNull
    private final DocumentVersion version;

    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class InfoVersionDtoBuilder {
    }
}
