/*
 * Frames agent messages for the WebSocket link and unframes server messages. Each frame is one
 * type-code byte followed by the JSON of a DTO. send builds the frame and splits it into partial
 * binary messages when it exceeds outboxBufferSize. getMessage gathers incoming parts in
 * byteBuffers until the last one arrives, then convert reads the type byte and maps the rest to
 * that ServerMessageType's DTO class.
 */
package ru.mellaren.agent.service;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.info.BuildProperties;
import org.springframework.stereotype.Service;
import org.springframework.web.socket.BinaryMessage;
import org.springframework.web.socket.WebSocketSession;

import ru.mellaren.agent.common.dto.ws.CommandDto;
import ru.mellaren.agent.common.dto.ws.HealthCheckRequestDto;
import ru.mellaren.agent.common.dto.ws.HealthCheckResponseDto;
import ru.mellaren.agent.common.dto.ws.ManagementDto;
import ru.mellaren.agent.common.dto.ws.RegisterDto;
import ru.mellaren.agent.common.dto.ws.ResultDto;
import ru.mellaren.agent.common.enums.AgentMessageType;
import ru.mellaren.agent.common.enums.ServerMessageType;
import ru.mellaren.agent.model.AgentSession;
import ru.mellaren.agent.model.WebSocketMessage;
import ru.mellaren.agent.tools.SystemTools;

/**
 * Сервис для связи сервер <-> трубка через <code>org.springframework.web.socket.WebSocketSession</code>.
 */
@Service
@RequiredArgsConstructor
public class AgentWebSocketService {

    private static final Logger log = LoggerFactory.getLogger(AgentWebSocketService.class);

    private static final int ONE = 1;
    private static final int ZERO = 0;
    /**
     * Parts of the incoming message still being assembled; shared across calls and emptied when a
     * last part is assembled or clearBuffer runs.
     */
    private final List<ByteBuffer> byteBuffers = new ArrayList<>();

    @Value("${agent.agentUuid}")
    private UUID agentUuid;
    @Value("${agent.agentKey}")
    private String agentKey;
    /**
     * Largest payload of one outgoing binary message in bytes; frames above it are split.
     */
    @Value("${agent.websocket.message.out.bufferSize}")
    private int outboxBufferSize;

    private final SystemTools systemTools;
    private final ObjectMapper objectMapper;
    private final BuildProperties buildProperties;

    /**
     * Skips REGISTER when there is no session or it is already authenticated; otherwise sends the
     * agent uuid, key, system id, current time and build version.
     */
    public synchronized void doAuthentication(AgentSession session) {
        if (Objects.isNull(session)) {
            return;
        }
        if (session.isAuth()) {
            return;
        }

        String mac = systemTools.getId();
        RegisterDto registerDto = RegisterDto.builder()
            .innerClientId(session.getInnerId())
            .agentUuid(agentUuid)
            .agentKey(agentKey)
            .timeStamp(System.currentTimeMillis())
            .systemId(mac)
            .version(buildProperties.getVersion())
            .build();

        send(session, AgentMessageType.REGISTER, registerDto);
    }

    public void doHealthCheck(AgentSession session) {
        String mac = systemTools.getId();
        HealthCheckRequestDto healthCheckDto = new HealthCheckRequestDto(agentUuid, mac);
        send(session, AgentMessageType.HEALTH_CHECK, healthCheckDto);
    }

    public void sendResponse(AgentSession session, ResultDto resultDto) {
        send(session, AgentMessageType.RESPONSE, resultDto);
    }

    /**
     * Synchronized so that every chunk of one frame is written before another thread's frame
     * starts, which keeps the parts of different frames from interleaving.
     */
    private synchronized void send(AgentSession session, AgentMessageType messageType, Object dto) {
        if (Objects.isNull(session)) {
            throw new IllegalStateException("No agent session for send");
        }

        WebSocketSession webSocketSession = session.getWebSocketSession();

        try {
            byte[] dtoBytes = objectMapper.writeValueAsBytes(dto);
            // One extra byte holds the type code in front of the JSON.
            final ByteBuffer byteBuffer = ByteBuffer.allocate(dtoBytes.length + ONE);
            // The absolute put leaves position at 0, hence the move to ONE before copying the JSON
            // and back to ZERO so that reading starts at the type byte.
            byteBuffer.put(0, messageType.getCode());
            byteBuffer.position(ONE);
            byteBuffer.put(dtoBytes);
            byteBuffer.position(ZERO);

            // A frame exactly outboxBufferSize long still goes out whole.
            if (byteBuffer.capacity() > outboxBufferSize) {
                boolean isLast = false;

                // Example with a 10-byte frame and a buffer size of 4: limits become 4, 8 and then
                // 10, giving parts of 4, 4 and 2 bytes, and only the last part has isLast true.
                while (byteBuffer.position() < byteBuffer.capacity()) {
                    ByteBuffer chunk = ByteBuffer.allocate(outboxBufferSize);
                    // Each pass takes a window of at most outboxBufferSize bytes; chunk.put
                    // advances byteBuffer's position to the limit, which moves the loop forward.
                    int newLimit = byteBuffer.position() + outboxBufferSize;
                    if (newLimit >= byteBuffer.capacity()) {
                        newLimit = byteBuffer.capacity();
                        isLast = true;
                    }
                    byteBuffer.limit(newLimit);
                    chunk.put(byteBuffer);
                    // chunk.position() equals the bytes copied, so a short final part is sent
                    // without trailing zero padding.
                    webSocketSession.sendMessage(new BinaryMessage(chunk.array(), 0, chunk.position(), isLast));
                }
            } else {
                webSocketSession.sendMessage(new BinaryMessage(byteBuffer.array(),
                    true));
            }
        } catch (Exception ex) {
            // Serialization and send failures surface as RuntimeException; the missing-session
            // check sits before the try and keeps its IllegalStateException.
            throw new RuntimeException("Unexpected error ", ex);
        }
    }

    /**
     * Бинарное сообщение может приходить разбитым на несколько частей.
     * Складываем это все в список <code>byteBuffers</code> и если пришла последняя часть -
     * конвертим все в одно сообщение.
     */
    public Optional<WebSocketMessage> getMessage(String sessionId, BinaryMessage message) {
        if (!message.isLast()) {
            // Получаем часть сообщения
            byteBuffers.add(message.getPayload());
            return Optional.empty();
        }

        if (!byteBuffers.isEmpty()) {
            // Склеиваем все куски в одно сообщение
            byteBuffers.add(message.getPayload());
            // The size is the sum of each part's capacity; for example, parts of 4, 4 and 2 bytes
            // give a 10-byte buffer.
            int size = byteBuffers.stream()
                .mapToInt(Buffer::capacity)
                .sum();
            final ByteBuffer messageBuffer = ByteBuffer.allocate(size);
            // After the puts the position sits at the end; convert reads by absolute index and
            // resets the position itself, so no flip is needed.
            byteBuffers.forEach(messageBuffer::put);

            int chunksCount = byteBuffers.size();
            // Clearing here lets the next incoming message start from an empty list.
            byteBuffers.clear();

            log.debug("Get partial message from agent session {}, chunks {}, size {}",
                sessionId, chunksCount, size);

            // Конвертируем байты
            return convert(messageBuffer);
        } else {
            log.debug("Get whole message from agent session {}, size {}",
                sessionId, message.getPayload().remaining());
            return convert(message.getPayload());
        }
    }

    private Optional<WebSocketMessage> convert(ByteBuffer messageByte) {
        if (messageByte.capacity() == 0) {
            log.error("Empty data");
            return Optional.empty();
        }
        // The type byte is read at absolute index 0 and the position is set to ONE, so the
        // remaining bytes are exactly the JSON body.
        Byte byteCode = messageByte.get(0);
        messageByte.position(ONE);

        // An unknown code is logged and yields an empty Optional rather than an exception.
        ServerMessageType messageType = ServerMessageType.getByByteCode(byteCode);
        if (Objects.isNull(messageType)) {
            log.error("Unknown message type. Byte code {}. Exit", byteCode);
            return Optional.empty();
        }

        byte[] dtoBytes = new byte[messageByte.remaining()];
        messageByte.get(dtoBytes);

        // Only MANAGEMENT, EXECUTE and HEALTH_CHECK_RESPONSE produce a message; any other known
        // type falls to default and yields empty.
        switch (messageType) {
            case MANAGEMENT:
                ManagementDto managementDto = (ManagementDto) map(dtoBytes, messageType.getDtoClazz());
                return Optional.of(new WebSocketMessage(messageType, managementDto));
            case EXECUTE:
                CommandDto commandDto = (CommandDto) map(dtoBytes, messageType.getDtoClazz());
                return Optional.of(new WebSocketMessage(messageType, commandDto));
            case HEALTH_CHECK_RESPONSE:
                HealthCheckResponseDto healthCheckResponseDto =
                    (HealthCheckResponseDto) map(dtoBytes, messageType.getDtoClazz());
                return Optional.of(new WebSocketMessage(messageType, healthCheckResponseDto));
            default:
                log.error("Unknown message type {}", messageType);
                return Optional.empty();
        }
    }

    private Object map(byte[] messageByte, Class<?> clazz) {
        try {
            return objectMapper.readValue(messageByte, clazz);
        } catch (IOException ex) {
            throw new RuntimeException("Can't readValue message: " + Arrays.toString(messageByte), ex);
        }
    }

    /**
     * Drops the collected parts without assembling them, so a half-received message is discarded.
     */
    public void clearBuffer() {
        byteBuffers.clear();
    }
}
