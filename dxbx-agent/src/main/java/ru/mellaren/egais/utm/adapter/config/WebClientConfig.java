/*
 * Builds the shared WebClient bean from four external properties. The connect timeout is set as a
 * Netty channel option. Read and write timeouts, all in milliseconds, are added as handlers on
 * each new connection. The last property caps how many bytes the codecs buffer in memory when
 * decoding a response body.
 */
package ru.mellaren.egais.utm.adapter.config;

import io.netty.channel.ChannelOption;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.reactive.ReactorClientHttpConnector;
import org.springframework.web.reactive.function.client.ExchangeStrategies;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.netty.http.client.HttpClient;

@Configuration
public class WebClientConfig {

    /**
     * Passed as CONNECT_TIMEOUT_MILLIS, so the value is read as milliseconds.
     */
    @Value("${adapter.webClient.connectionTimeOut}")
    private int connectionTimeOut;
    @Value("${adapter.webClient.readTimeOut}")
    private int readTimeOut;
    @Value("${adapter.webClient.writeTimeOut}")
    private int writeTimeOut;
    @Value("${adapter.webClient.bufferSizeMb}")
    private int bufferSizeInMb;

    @Bean
    public WebClient webClientWithTimeout() {

        final HttpClient httpClient = HttpClient.create()
                                                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectionTimeOut)
                                                .doOnConnected(connection -> {
                                                    // The handlers are added when each connection is
                                                    // established; the read handler fires when no data
                                                    // arrives for readTimeOut ms, and the write handler
                                                    // fires when a write takes longer than writeTimeOut
                                                    // ms.
                                                    connection.addHandlerLast(new ReadTimeoutHandler(readTimeOut, TimeUnit.MILLISECONDS));
                                                    connection.addHandlerLast(new WriteTimeoutHandler(writeTimeOut, TimeUnit.MILLISECONDS));
                                                });

        // The buffer size is converted from megabytes to bytes, so 16 gives 16*1024*1024 =
        // 16777216, and larger response bodies fail to decode; as int arithmetic, values of 2048
        // or more overflow.
        return WebClient.builder()
                        .clientConnector(new ReactorClientHttpConnector(httpClient))
                        .exchangeStrategies(ExchangeStrategies.builder()
                                                              .codecs(configurer -> configurer
                                                                      .defaultCodecs()
                                                                      .maxInMemorySize(bufferSizeInMb * 1024 * 1024)) //Buffer size of received request protection, in Mb
                                                              .build())
                        .build();

    }

}
