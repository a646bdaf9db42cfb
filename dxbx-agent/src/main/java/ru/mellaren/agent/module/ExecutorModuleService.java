/*
 * Routes a JSON request to the module whose type key matches. The lookup map is built once from
 * every ExecutorModule bean that Spring injects.
 */
package ru.mellaren.agent.module;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

import ru.mellaren.agent.module.exception.ModuleNotFoundException;

@Service
public class ExecutorModuleService {

    private final Map<String, ExecutorModule> map;

    public ExecutorModuleService(List<ExecutorModule> modules) {
        // If two modules report the same type, toMap throws IllegalStateException, so the service
        // cannot be constructed.
        this.map = modules.stream().collect(Collectors.toMap(ExecutorModule::getType, Function.identity()));
    }

    public JsonNode execute(String moduleType, String requestType, JsonNode request) {
        ExecutorModule executorModule = get(moduleType);
        return executorModule.execute(requestType, request);
    }

    private ExecutorModule get(String moduleType) {
        // A type with no registered module throws ModuleNotFoundException rather than returning
        // null.
        return Optional.ofNullable(map.get(moduleType)).orElseThrow(ModuleNotFoundException::new);
    }

}
