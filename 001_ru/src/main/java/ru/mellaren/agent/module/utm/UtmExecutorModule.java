package ru.mellaren.agent.module.utm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import org.springframework.stereotype.Service;

import ru.mellaren.agent.module.ExecutorModule;

@Service
public class UtmExecutorModule implements ExecutorModule {

    /**
     * Returns the constant type key utm for this ExecutorModule implementation.
     */
    @Override
    public String getType() {
        return "utm";
    }

    @Override
    public JsonNode execute(String requestType, JsonNode payload) {
        return JsonNodeFactory.instance.textNode("Result from utm module");
    }
}
