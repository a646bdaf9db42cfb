/*
 * Talks to the update server through the shared WebClient and blocks on each call.
 * getActualVersion sends the current version as a query parameter to the configured check URL and
 * maps status codes to domain exceptions: 204 becomes MaxUpdateLimitException, 208 becomes
 * ActualVersionException, and any 4xx or 5xx becomes UnexpectedResponseException carrying the code
 * and body. download fetches the artifact bytes from a given URL and treats redirects as failures,
 * just like errors. In both methods, a failure to send the request becomes ConnectionException.
 */
package ru.mellaren.egais.utm.adapter.infrastructure.connector;

import java.util.Objects;

import lombok.RequiredArgsConstructor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.client.ClientResponse;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientRequestException;
import org.springframework.web.util.UriComponentsBuilder;

import reactor.core.publisher.Mono;

import ru.mellaren.egais.utm.adapter.common.dto.api.AdapterVersionDto;
import ru.mellaren.egais.utm.adapter.exception.ConnectionException;
import ru.mellaren.egais.utm.adapter.exception.UnexpectedResponseException;
import ru.mellaren.egais.utm.adapter.exception.update.ActualVersionException;
import ru.mellaren.egais.utm.adapter.exception.update.MaxUpdateLimitException;

@Component
@RequiredArgsConstructor
public class UpdateServerConnector {
    private static final String VERSION_PARAM_NAME = "currentVersion";

    @Value("${adapter.update.check.url}")
    private String serverCheckUpdateUrl;

    private final WebClient webClient;

    public byte[] download(String url) {
        try {
            // A 3xx status that reaches this client is reported as UnexpectedResponseException,
            // the same as 4xx and 5xx, so only a 2xx yields bytes.
            return webClient.get()
                    .uri(url)
                    .accept(MediaType.APPLICATION_OCTET_STREAM)
                    .retrieve()
                    .onStatus(HttpStatus::is3xxRedirection, this::handleError)
                    .onStatus(HttpStatus::isError, this::handleError)
                    .bodyToMono(byte[].class)
                    .block();
        } catch (WebClientRequestException ex) {
            // block() rethrows the WebClientRequestException raised when the request cannot be
            // sent, and it is wrapped so callers see a single connection exception type.
            throw new ConnectionException(ex);
        }
    }

    public AdapterVersionDto getActualVersion(String currentVersion) {
        // Appends currentVersion=<version> to whatever query the configured URL already carries.
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(serverCheckUpdateUrl)
                .queryParam(VERSION_PARAM_NAME, currentVersion);
        try {
            return webClient.get()
                    .uri(builder.toUriString())
                    .accept(MediaType.APPLICATION_JSON)
                    .retrieve()
                    .onStatus(httpStatus -> httpStatus == HttpStatus.NO_CONTENT, clientResponse -> handleMaxLimit())
                    .onStatus(httpStatus -> httpStatus == HttpStatus.ALREADY_REPORTED, clientResponse -> handleActualVersion())
                    .onStatus(HttpStatus::isError, this::handleError)
                    .bodyToMono(AdapterVersionDto.class)
                    .block();
        } catch (WebClientRequestException ex) {
            throw new ConnectionException(ex);
        }
    }

    /**
     * Reads the whole body as text so the exception carries both the status code and the body,
     * then turns the response into an error signal.
     */
    private Mono<Exception> handleError(ClientResponse response) {
        return response.toEntity(String.class)
                .flatMap(responseEntity -> {
                    Integer httpCode = Objects.isNull(responseEntity) ? null : responseEntity.getStatusCodeValue();
                    String body = Objects.isNull(responseEntity) ? null : responseEntity.getBody();
                    return Mono.error(new UnexpectedResponseException(httpCode, body));
                });
    }

    /**
     * The body is ignored here because the status alone carries the meaning.
     */
    private Mono<Exception> handleMaxLimit() {
        return Mono.error(new MaxUpdateLimitException());
    }

    private Mono<Exception> handleActualVersion() {
        return Mono.error(new ActualVersionException());
    }
}
