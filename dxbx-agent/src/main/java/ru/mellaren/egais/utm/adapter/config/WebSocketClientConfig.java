/*
 * Obtains the standard WebSocket container from ContainerProvider and sets its default maximum
 * binary message buffer from a property. It exposes that container as a bean and wraps the same
 * instance in Spring's StandardWebSocketClient, so the client uses the configured buffer size.
 */
package ru.mellaren.egais.utm.adapter.config;

import javax.websocket.ContainerProvider;
import javax.websocket.WebSocketContainer;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.client.WebSocketClient;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;

@Configuration
public class WebSocketClientConfig {

    @Value("${adapter.websocket.message.out.bufferSize}")
    private int outboxBufferSize;

    @Bean
    public WebSocketClient webSocketClient(WebSocketContainer container) {
        return new StandardWebSocketClient(container);
    }

    @Bean
    public WebSocketContainer webSocketContainer() {
        WebSocketContainer container = ContainerProvider.getWebSocketContainer();
        container.setDefaultMaxBinaryMessageBufferSize(outboxBufferSize);
        return container;
    }
}
