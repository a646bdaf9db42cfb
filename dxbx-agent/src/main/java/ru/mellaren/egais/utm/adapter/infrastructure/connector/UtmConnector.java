/*
 * Sends a request described by UtmRequestDto to the configured host through the shared WebClient,
 * blocking until the response body arrives as a String. send picks one of four helpers by HTTP
 * method. Each helper builds the URI with UriConverter and routes error statuses through
 * handleError. POST uploads the XML as a multipart file part, while PUT sends it as the raw body.
 * Request-level failures are rewrapped as ConnectionException.
 */
package ru.mellaren.egais.utm.adapter.infrastructure.connector;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.MultipartBodyBuilder;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.client.ClientResponse;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientRequestException;

import reactor.core.publisher.Mono;

import ru.mellaren.egais.utm.adapter.common.dto.utm.ParamDto;
import ru.mellaren.egais.utm.adapter.common.dto.utm.UtmRequestDto;
import ru.mellaren.egais.utm.adapter.converter.UriConverter;
import ru.mellaren.egais.utm.adapter.exception.ConnectionException;
import ru.mellaren.egais.utm.adapter.exception.UnexpectedResponseException;

@Component
@RequiredArgsConstructor
public class UtmConnector {

    /**
     * Used both as the multipart part name and as the fallback file name.
     */
    private static final String MULTIPART_FILE_NAME = "xml_file";

    private final WebClient webClient;
    private final UriConverter uriConverter;

    /**
     * Prefixed to every request path by UriConverter.
     */
    @Value("${adapter.utm.host}")
    private String host;

    /**
     * Only WebClientRequestException is rewrapped; the UnexpectedResponseException raised by
     * handleError and any other runtime exception propagate unchanged through block.
     */
    public String send(UtmRequestDto request) {
        try {
            // A null method fails with NullPointerException before any request is made.
            switch (request.getHttpMethod()) {
                case GET:
                    return get(request.getParams(), request.getUrl());
                case POST:
                    return post(request.getParams(), request.getUrl(), request.getXmlRequest(), request.getOriginalFileName(), request.getMultipartEncoding());
                case PUT:
                    return put(request.getParams(), request.getUrl(), request.getXmlRequest());
                case DELETE:
                    return delete(request.getParams(), request.getUrl());
                default:
                    // Reached for any method value other than the four handled.
                    throw new RuntimeException("Unknown http method");
            }
        } catch (WebClientRequestException ex) {
            throw new ConnectionException(ex);
        }
    }

    private String get(Collection<ParamDto> params,
                       String url) {
        // block waits for the whole body; a response with an empty body yields null rather than an
        // exception.
        return webClient.get()
                        .uri(uriConverter.convert(params, host, url))
                        .retrieve()
                        .onStatus(HttpStatus::isError, this::handleError)
                        .bodyToMono(String.class)
                        .block();
    }

    private String post(Collection<ParamDto> params,
                        String url,
                        String xmlRequest,
                        String originalFileName,
                        String multipartEncoding) {

        // A null or empty original name falls back to the constant, so the part always carries a
        // file name.
        String fileName = StringUtils.isEmpty(originalFileName) ? MULTIPART_FILE_NAME : originalFileName;

        final MultipartBodyBuilder builder = new MultipartBodyBuilder();

        // The part name stays fixed whatever the file name is, and the XML is encoded with the
        // chosen charset; a null xmlRequest throws before sending.
        builder.part(MULTIPART_FILE_NAME, new ByteArrayResource(xmlRequest.getBytes(getEncoding(multipartEncoding))))
               .filename(fileName);

        return webClient.post()
                        .uri(uriConverter.convert(params, host, url))
                        .contentType(MediaType.MULTIPART_FORM_DATA)
                        .bodyValue(builder.build())
                        .retrieve()
                        .onStatus(HttpStatus::isError, this::handleError)
                        .bodyToMono(String.class)
                        .block();
    }

    private String delete(Collection<ParamDto> params,
                          String url) {
        return webClient.delete()
                        .uri(uriConverter.convert(params, host, url))
                        .retrieve()
                        .onStatus(HttpStatus::isError, this::handleError)
                        .bodyToMono(String.class)
                        .block();
    }

    private String put(Collection<ParamDto> params,
                       String url,
                       String xmlRequest) {
        // Unlike POST, the XML string is sent directly as the body, with no multipart wrapping and
        // no explicit content type.
        return webClient.put()
                        .uri(uriConverter.convert(params, host, url))
                        .bodyValue(xmlRequest)
                        .retrieve()
                        .onStatus(HttpStatus::isError, this::handleError)
                        .bodyToMono(String.class)
                        .block();
    }

    /**
     * Reads the error response body as a string and emits an error signal carrying the status code
     * and body; retrieve then fails the body Mono with it, so the caller's block throws
     * UnexpectedResponseException.
     */
    private Mono<Exception> handleError(ClientResponse response) {
        return response.toEntity(String.class)
                       .flatMap(responseEntity -> {
                           final Integer httpCode = Objects.isNull(responseEntity) ? null : responseEntity.getStatusCodeValue();
                           final String body = Objects.isNull(responseEntity) ? null : responseEntity.getBody();

                           return Mono.error(new UnexpectedResponseException(httpCode, body));
                       });
    }

    private Charset getEncoding(String multipartEncoding) {
        // Null or empty gives UTF-8; otherwise Charset.forName throws for an unknown or illegal
        // name, and that exception is not rewrapped by send.
        return StringUtils.isEmpty(multipartEncoding) ? StandardCharsets.UTF_8 : Charset.forName(multipartEncoding);
    }

}
