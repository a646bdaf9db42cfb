/*
 * Forwards a JSON payload to the UTM connector. The payload is parsed and validated as
 * UtmRequestDto and then sent. The connector's string reply is returned wrapped in a JSON text
 * node.
 */
package ru.mellaren.agent.module.utm;

import static lombok.AccessLevel.PRIVATE;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.stereotype.Service;

import ru.mellaren.agent.module.ExecutorModule;
import ru.mellaren.agent.module.tools.JsonParser;
import ru.mellaren.egais.utm.adapter.common.dto.utm.UtmRequestDto;
import ru.mellaren.egais.utm.adapter.infrastructure.connector.UtmConnector;

@Service
@RequiredArgsConstructor
@FieldDefaults(level = PRIVATE, makeFinal = true)
public class UtmExecutorModule implements ExecutorModule {

    JsonParser jsonParser;
    UtmConnector utmConnector;

    @Override
    public String getType() {
        // Constant type string "utm" that identifies this module.
        return "utm";
    }

    /**
     * Sends the UTM request of the payload and returns the UTM's reply as text.
     */
    @Override
    public JsonNode execute(String requestType, JsonNode payload) {
        UtmRequestDto request = jsonParser.readFromJson(payload, UtmRequestDto.class);
        // The reply is not parsed: it is returned as a single JSON string value.
        return JsonNodeFactory.instance.textNode(utmConnector.send(request));
    }
}
