/*
 * Runs a server command on a background executor and answers it. The command's module, request
 * type and payload go to ExecutorModuleService. The outcome becomes a ResultDto keyed by the
 * command UUID, and that result is sent back over the current agent session.
 */
package ru.mellaren.agent.service;

import com.fasterxml.jackson.databind.JsonNode;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

import ru.mellaren.agent.common.dto.ws.CommandDto;
import ru.mellaren.agent.common.dto.ws.ResultDto;
import ru.mellaren.agent.converter.ResultDtoConverter;
import ru.mellaren.agent.exception.AgentBaseException;
import ru.mellaren.agent.infrastructure.TraceIdGenerator;
import ru.mellaren.agent.model.AgentSession;
import ru.mellaren.agent.module.ExecutorModuleService;
import ru.mellaren.agent.module.exception.ModuleBaseException;

/**
 * Сервис получения и обработки запросов от сервера.
 */
@Service
@RequiredArgsConstructor
public class AgentRequestService {

    private static final Logger log = LoggerFactory.getLogger(AgentRequestService.class);

    private final AgentSessionService agentSessionService;
    private final TraceIdGenerator traceIdGenerator;
    private final AgentWebSocketService agentWebSocketService;
    private final ExecutorModuleService executorModuleService;
    private final ResultDtoConverter resultDtoConverter;

    /**
     * Spring runs this on the applicationTaskExecutor pool, so the caller returns at once; the
     * annotation takes effect only when the method is called through the Spring proxy.
     */
    @Async(value = "applicationTaskExecutor")
    public void execute(CommandDto commandDto) {
        ResultDto resultDto;
        try {
            JsonNode resultNode = executorModuleService
                .execute(commandDto.getAgentModule(), commandDto.getRequestType(), commandDto.getPayload());
            resultDto = resultDtoConverter.convertSuccess(commandDto.getUuid(), resultNode);
        } catch (AgentBaseException ex) {
            // Each failure branch makes a fresh traceId that is both logged and passed into the
            // result, so the error the server receives can be matched to this log line.
            String traceId = traceIdGenerator.gen();
            log.error("Agent error traceId {}, command {}: ", traceId, commandDto, ex);
            resultDto = resultDtoConverter.convertError(commandDto.getUuid(), ex, traceId);
        } catch (ModuleBaseException ex) { // Ошибка модуля, а не самого агента
            String traceId = traceIdGenerator.gen();
            log.error("Module error traceId {}, command {}: ", traceId, commandDto, ex);
            resultDto = resultDtoConverter.convertError(commandDto.getUuid(), ex, traceId);
        } catch (Exception ex) {
            String traceId = traceIdGenerator.gen();
            log.error("Unexpected error traceId {}, command {}: ", traceId, commandDto, ex);
            // Exceptions outside the two known base types go through convertUnknownError instead
            // of convertError.
            resultDto = resultDtoConverter.convertUnknownError(commandDto.getUuid(), ex, traceId);
        }

        // The session is read after execution, so a reconnect during a long command sends the
        // answer to the new session; with no session, send throws IllegalStateException.
        AgentSession session = agentSessionService.get();
        agentWebSocketService.sendResponse(session, resultDto);
        // TODO: если ошибка отправки?
    }
}
