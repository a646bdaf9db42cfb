/*
 * Executes one command from the server against the local UTM through UtmConnector and answers with
 * a ResultDto keyed by the command's uuid and url. Spring's @Async runs it on
 * applicationTaskExecutor, so the WebSocket handler thread that dispatched it returns at once and
 * several commands can be in flight. Failures are not rethrown. Each exception group becomes an
 * error result with its own AdapterErrorCode and its own subset of diagnostic fields, tagged with
 * a fresh trace id that also appears in the matching log line.
 */
package ru.mellaren.egais.utm.adapter.service;

import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

import ru.mellaren.egais.utm.adapter.common.dto.utm.AdapterErrorDto;
import ru.mellaren.egais.utm.adapter.common.dto.utm.CommandDto;
import ru.mellaren.egais.utm.adapter.common.dto.utm.ResultDto;
import ru.mellaren.egais.utm.adapter.common.enums.AdapterErrorCode;
import ru.mellaren.egais.utm.adapter.exception.ConnectionException;
import ru.mellaren.egais.utm.adapter.exception.UnexpectedResponseException;
import ru.mellaren.egais.utm.adapter.infrastructure.TraceIdGenerator;
import ru.mellaren.egais.utm.adapter.infrastructure.connector.UtmConnector;
import ru.mellaren.egais.utm.adapter.model.AdapterSession;

@Slf4j
@RequiredArgsConstructor
@Service
public class RequestService {

    private final UtmConnector utmConnector;
    private final SessionService sessionService;
    private final TraceIdGenerator traceIdGenerator;
    private final WebSocketService webSocketService;

    @Async("applicationTaskExecutor")
    public void send(CommandDto commandDto) {
        String url = commandDto.getUtmRequest().getUrl();
        ResultDto resultDto;
        try {
            String xmlResponse = utmConnector.send(commandDto.getUtmRequest());
            log.info("Success send command {} response {}", commandDto, xmlResponse);
            resultDto = ResultDto.builder()
                    .commandUuid(commandDto.getUuid())
                    .url(url)
                    .responseXml(xmlResponse)
                    .build();
        } catch (ConnectionException ex) {
            // Connection failures report only the root-cause message, while body, httpCode and
            // stackTrace stay null.
            String traceId = traceIdGenerator.gen();
            log.error("Connection error traceId {}, command {}, exception message {}", traceId, commandDto, ExceptionUtils.getRootCauseMessage(ex));
            resultDto = getResultWithError(traceId, commandDto.getUuid(), url, AdapterErrorCode.CONNECTION_ERROR,
                    ExceptionUtils.getRootCauseMessage(ex), null, null, null);
        } catch (UnexpectedResponseException ex) {
            // The UTM did answer, so its HTTP code and body are passed on, while message and
            // stackTrace stay null.
            String traceId = traceIdGenerator.gen();
            log.error("Unexpected utm response traceId {}, command {}, httpCode {}, response body {} ", traceId, commandDto, ex.getHttpCode(), ex.getBody());
            resultDto = getResultWithError(traceId, commandDto.getUuid(), url, AdapterErrorCode.RESPONSE_ERROR,
                    null, ex.getBody(), ex.getHttpCode(), null);
        } catch (Exception ex) {
            // The catch-all guarantees resultDto is assigned for any other exception, and the full
            // stack trace is sent so the server gets the detail without the adapter's log.
            String traceId = traceIdGenerator.gen();
            log.error("Unexpected error traceId {}, command {} : ", traceId, commandDto, ex);
            resultDto = getResultWithError(traceId, commandDto.getUuid(), url, AdapterErrorCode.OTHER_ERROR,
                    null, null, null, ExceptionUtils.getStackTrace(ex));
        }
        // The session is looked up when the call finishes, not when the command arrived, so the
        // result goes over whichever connection is current then. With no session, send throws
        // IllegalStateException on this executor thread.
        AdapterSession session = sessionService.get();
        webSocketService.sendResponse(session, resultDto);
    }

    /**
     * Builds an error-only result in which responseXml stays unset and only the error fields the
     * caller passes as non-null carry information.
     */
    private ResultDto getResultWithError(String traceId, UUID commandUuid, String url, AdapterErrorCode code, String message, String body, Integer httpCode, String stackTrace) {
        AdapterErrorDto errorDto = AdapterErrorDto.builder()
                .code(code)
                .message(message)
                .body(body)
                .traceId(traceId)
                .httpCode(httpCode)
                .stackTrace(stackTrace)
                .build();
        return ResultDto.builder()
                .commandUuid(commandUuid)
                .url(url)
                .error(errorDto)
                .build();
    }
}
