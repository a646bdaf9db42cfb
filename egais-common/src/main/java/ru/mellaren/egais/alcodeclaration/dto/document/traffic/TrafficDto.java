/*
 * Immutable entry one level below TrafficAmountDto, pairing num and codeAp with a list of
 * ProducerImporterInfoDto. All three fields are required: the Lombok build step throws
 * NullPointerException for any null one, so a JSON object lacking one fails to deserialize.
 */
package ru.mellaren.egais.alcodeclaration.dto.document.traffic;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import ru.mellaren.egais.alcodeclaration.dto.document.traffic.prodimporterinfo.ProducerImporterInfoDto;

/**
 * Объемы производства/ввоза вида АП.
 */
@Value
@Builder
@JsonDeserialize(builder = TrafficDto.TrafficDtoBuilder.class)
public class TrafficDto {

    /**
     * Номер.
     */
    @NonNull
    Integer num;

    /**
     * Код вида АП.
     */
    @NonNull
    String codeAp;

    /**
     * Сведения об организациях производителях/импортерах.
     */
    @NonNull
    List<ProducerImporterInfoDto> prodImportInfos;

    /**
     * Declared so Jackson can drive the Lombok builder through unprefixed methods such as num and
     * codeAp.
     */
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class TrafficDtoBuilder {
    }

}
