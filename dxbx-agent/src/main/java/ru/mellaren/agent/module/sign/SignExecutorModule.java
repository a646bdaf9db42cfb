/*
 * Handles requests for module type sign, where the request type string selects the operation. For
 * SIGN_DATA the JSON payload is read into a request DTO and handed to SignService. The resulting
 * signature bytes come back wrapped in a response DTO written as JSON.
 */
package ru.mellaren.agent.module.sign;

import static lombok.AccessLevel.PRIVATE;

import com.fasterxml.jackson.databind.JsonNode;

import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.stereotype.Service;

import ru.mellaren.agent.exception.BadRequestException;
import ru.mellaren.agent.module.ExecutorModule;
import ru.mellaren.agent.module.sign.common.AgentSignRequestDto;
import ru.mellaren.agent.module.sign.common.AgentSignRequestType;
import ru.mellaren.agent.module.sign.common.AgentSignResponseDto;
import ru.mellaren.agent.module.sign.service.SignService;
import ru.mellaren.agent.module.tools.JsonParser;

@Service
@RequiredArgsConstructor
@FieldDefaults(level = PRIVATE, makeFinal = true)
public class SignExecutorModule implements ExecutorModule {

    JsonParser jsonParser;
    SignService signService;

    @Override
    public String getType() {
        return "sign";
    }

    @Override
    public JsonNode execute(String requestType, JsonNode payload) {
        // Unparseable request types are turned into BadRequestException inside getType. The
        // default branch covers enum constants that have no case here.
        switch (getType(requestType)) {
            case SIGN_DATA: return signData(payload);
            default: throw new UnsupportedOperationException("Unknown request type " + requestType);
        }
    }

    /**
     * JsonParser converts in both directions. The DTO fields go to SignService in the order data,
     * signer, key password, sign type.
     */
    private JsonNode signData(JsonNode payload) {
        AgentSignRequestDto request = jsonParser.readFromJson(payload, AgentSignRequestDto.class);
        byte[] signatureValue = signService.sign(
                request.getDataToSign(),
                request.getSigner(),
                request.getKeyPassword(),
                request.getAgentSignType()
        );
        AgentSignResponseDto signResponseDto = new AgentSignResponseDto(signatureValue);
        return jsonParser.writeToJson(signResponseDto);
    }

    private AgentSignRequestType getType(String requestType) {
        try {
            // valueOf needs the exact constant name, case included. It throws
            // IllegalArgumentException for other text and NullPointerException for null, and both
            // are caught below.
            return AgentSignRequestType.valueOf(requestType);
        } catch (Exception e) {
            throw new BadRequestException(e);
        }
    }
}
