/*
 * Immutable signing request carrying the bytes to sign, the signer, the attached-or-detached mode
 * and a key password. Jackson builds it through the Lombok builder, and the constraints apply only
 * when a Bean Validation validator runs.
 */
package ru.mellaren.agent.module.sign.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = AgentSignRequestDto.AgentSignRequestDtoBuilder.class)
public class AgentSignRequestDto {

    @NotEmpty
    byte[] dataToSign;

    @NotBlank
    String signer;

    @NotNull
    AgentSignType agentSignType;

    /**
     * The only field without a constraint, so it may be absent or null.
     */
    String keyPassword;

    /**
     * The empty prefix lets Jackson match JSON property names directly to builder methods such as
     * dataToSign(...).
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "")
    public static class AgentSignRequestDtoBuilder {
    }
}
