/*
 * Runs a command from the server against the UTM through UtmConnector and reports a ResultDto back
 * over the current websocket session, whether or not the call succeeded. On success the result
 * carries the raw XML response. On failure it carries an AdapterErrorDto whose code gives the kind
 * of failure and whose trace id also appears in the matching log line, so a reported error can be
 * found in the local log.
 */
package ru.mellaren.egais.utm.adapter.service;

import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

import ru.mellaren.agent.infrastructure.TraceIdGenerator;
import ru.mellaren.egais.utm.adapter.common.dto.utm.AdapterErrorDto;
import ru.mellaren.egais.utm.adapter.common.dto.utm.CommandDto;
import ru.mellaren.egais.utm.adapter.common.dto.utm.ResultDto;
import ru.mellaren.egais.utm.adapter.common.enums.AdapterErrorCode;
import ru.mellaren.egais.utm.adapter.exception.ConnectionException;
import ru.mellaren.egais.utm.adapter.exception.UnexpectedResponseException;
import ru.mellaren.egais.utm.adapter.infrastructure.connector.UtmConnector;
import ru.mellaren.egais.utm.adapter.model.AdapterSession;

@SuppressWarnings("DuplicatedCode")
@Slf4j

@Service
@RequiredArgsConstructor
public class RequestService {

    private final UtmConnector utmConnector;

    private final SessionService sessionService;

    private final TraceIdGenerator traceIdGenerator;

    private final WebSocketService webSocketService;

    /**
     * Runs on the applicationTaskExecutor pool when called through the Spring proxy, so the caller
     * does not wait for the UTM round trip. Several commands can therefore run and reply at once,
     * and WebSocketService.send serializes their replies.
     */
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
            // Each failure branch makes its own trace id and fills only the fields that fit its
            // kind; a connection failure reports the root cause message and leaves body, HTTP code
            // and stack trace null.
            String traceId = traceIdGenerator.gen();
            log.error("Connection error traceId {}, command {}, exception message {}", traceId, commandDto, ExceptionUtils.getRootCauseMessage(ex));
            resultDto = getResultWithError(traceId, commandDto.getUuid(),  url, AdapterErrorCode.CONNECTION_ERROR, ExceptionUtils.getRootCauseMessage(ex), null, null, null);
        } catch (UnexpectedResponseException ex) {
            String traceId = traceIdGenerator.gen();
            log.error("Unexpected utm response traceId {}, command {}, httpCode {}, response body {} ", traceId, commandDto, ex.getHttpCode(), ex.getBody());
            resultDto = getResultWithError(traceId, commandDto.getUuid(), url, AdapterErrorCode.RESPONSE_ERROR, null, ex.getBody(), ex.getHttpCode(), null);
        } catch (Exception ex) {
            // Takes whatever the two narrower clauses above miss, and must stay after them; the
            // stack trace goes into the result instead of a message.
            String traceId = traceIdGenerator.gen();
            log.error("Unexpected error traceId {}, command {} : ", traceId, commandDto, ex);
            resultDto = getResultWithError(traceId, commandDto.getUuid(), url, AdapterErrorCode.OTHER_ERROR, null, null, null, ExceptionUtils.getStackTrace(ex));
        }
        // The session is read after the UTM call, so the reply goes to whichever session is
        // current when the call ends; with no session, WebSocketService.send throws
        // IllegalStateException and no result is sent.
        AdapterSession session = sessionService.get();
        webSocketService.sendResponse(session, resultDto);
    }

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
