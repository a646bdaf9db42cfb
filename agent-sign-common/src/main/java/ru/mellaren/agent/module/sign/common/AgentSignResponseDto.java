/*
 * Immutable result holding the produced signature bytes; unknown JSON fields are ignored when
 * reading.
 */
package ru.mellaren.agent.module.sign.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Value;

@Value
@JsonIgnoreProperties(ignoreUnknown = true)
public class AgentSignResponseDto {
    byte[] signatureValue;

}
