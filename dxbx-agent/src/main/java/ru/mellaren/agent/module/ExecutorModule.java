/*
 * Contract for a pluggable module: a type key plus JSON request handling.
 */
package ru.mellaren.agent.module;

import com.fasterxml.jackson.databind.JsonNode;

public interface ExecutorModule {

    String getType();

    JsonNode execute(String requestType, JsonNode request);

}
