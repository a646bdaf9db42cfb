/*
 * Encodes and decodes the adapter's binary WebSocket protocol, in which every message is one
 * type-code byte followed by a Jackson-serialized JSON body. Registration, health-check and result
 * messages all go out through send, which splits anything larger than the outbox size into partial
 * frames. Incoming fragments are collected until the final one, then joined and converted into a
 * WebSocketMessage.
 */
package ru.mellaren.egais.utm.adapter.service;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.info.BuildProperties;
import org.springframework.stereotype.Service;
import org.springframework.web.socket.BinaryMessage;
import org.springframework.web.socket.WebSocketSession;

import ru.mellaren.egais.utm.adapter.common.dto.utm.AdapterMessageType;
import ru.mellaren.egais.utm.adapter.common.dto.utm.CommandDto;
import ru.mellaren.egais.utm.adapter.common.dto.utm.HealthCheckDto;
import ru.mellaren.egais.utm.adapter.common.dto.utm.ManagementDto;
import ru.mellaren.egais.utm.adapter.common.dto.utm.RegisterDto;
import ru.mellaren.egais.utm.adapter.common.dto.utm.ResultDto;
import ru.mellaren.egais.utm.adapter.common.enums.ServerMessageType;
import ru.mellaren.egais.utm.adapter.model.AdapterSession;
import ru.mellaren.egais.utm.adapter.model.WebSocketMessage;
import ru.mellaren.egais.utm.adapter.tools.SystemTools;

@Slf4j
@RequiredArgsConstructor
@Service
public class WebSocketService {

    private static final int ONE = 1;
    private static final int ZERO = 0;

    /**
     * Fragments of the inbound message being reassembled. There is one list for the whole service,
     * not one per session, and it is emptied when the last fragment arrives or when clearBuffer is
     * called.
     */
    private final List<ByteBuffer> byteBuffers = new ArrayList<>();

    @Value("${adapter.utm.proxyKey}")
    private String utmProxyKey;

    @Value("${adapter.utm.publicId}")
    private String publicId;

    /**
     * Largest frame payload send emits, and bigger messages are cut into chunks of this many
     * bytes.
     */
    @Value("${adapter.websocket.message.out.bufferSize}")
    private int outboxBufferSize;

    private final SystemTools systemTools;
    private final ObjectMapper objectMapper;
    private final BuildProperties buildProperties;

    /**
     * Synchronized and a no-op for a null or already authenticated session, so both the connect
     * handler and the tryAuth schedule can call it without checking first.
     */
    public synchronized void doAuthentication(AdapterSession session) {
        if (Objects.isNull(session)) {
            return;
        }
        if (session.isAuth()) {
            return;
        }
        String mac = systemTools.getId();
        RegisterDto registerDto = RegisterDto.builder()
                .innerClientId(session.getInnerId())
                .publicId(publicId)
                .utmProxyKey(utmProxyKey)
                .timeStamp(System.currentTimeMillis())
                .systemId(mac)
                .version(buildProperties.getVersion())
                .build();
        send(session, AdapterMessageType.REGISTER, registerDto);
    }

    public void doHealthCheck(AdapterSession session) {
        String mac = systemTools.getId();
        HealthCheckDto healthCheckDto = new HealthCheckDto(publicId, mac);
        send(session, AdapterMessageType.HEALTH_CHECK, healthCheckDto);
    }

    public void sendResponse(AdapterSession session, ResultDto resultDto) {
        send(session, AdapterMessageType.RESPONSE, resultDto);
    }

    /**
     * Synchronized so that concurrent callers, such as async command results and scheduled health
     * checks, cannot interleave their frames with another message's chunks. A null session throws
     * IllegalStateException, and any serialization or send failure is rethrown as
     * RuntimeException.
     */
    private synchronized void send(AdapterSession session, AdapterMessageType messageType, Object dto) {

        if (Objects.isNull(session)) {
            throw new IllegalStateException("No session for send");
        }
        WebSocketSession webSocketSession = session.getWebSocketSession();
        try {
            byte[] dtoBytes = objectMapper.writeValueAsBytes(dto);
            // first byte is the message type code, the JSON payload follows
            ByteBuffer byteBuffer = ByteBuffer.allocate(dtoBytes.length + ONE);
            // The absolute put writes index 0 without moving position, so position is set to 1 by
            // hand before the body is copied and rewound to 0 afterwards.
            byteBuffer.put(ZERO, messageType.getCode());
            byteBuffer.position(ONE);
            byteBuffer.put(dtoBytes);
            byteBuffer.position(ZERO);
            // Example with outboxBufferSize 4 and a 9-byte body: the buffer holds 10 bytes, and
            // the loop sets limits 4, 8 and then 12 clamped to 10. That sends frames of 4, 4 and 2
            // bytes, with isLast set only on the third.
            if (byteBuffer.capacity() > outboxBufferSize) {
                // split into partial messages of at most outboxBufferSize bytes
                boolean isLast = false;
                while (byteBuffer.position() < byteBuffer.capacity()) {
                    ByteBuffer chunk = ByteBuffer.allocate(outboxBufferSize);
                    int newLimit = byteBuffer.position() + outboxBufferSize;
                    if (newLimit >= byteBuffer.capacity()) {
                        newLimit = byteBuffer.capacity();
                        isLast = true;
                    }
                    byteBuffer.limit(newLimit);
                    // put copies the bytes between position and the new limit and advances
                    // position to that limit, which moves the loop on. Only chunk.position() bytes
                    // are sent because the last chunk may be partly empty.
                    chunk.put(byteBuffer);
                    webSocketSession.sendMessage(new BinaryMessage(chunk.array(), 0, chunk.position(), isLast));
                }
            } else {
                webSocketSession.sendMessage(new BinaryMessage(byteBuffer.array(), true));
            }
        } catch (Exception ex) {
            throw new RuntimeException("Unexpected error ", ex);
        }
    }

    public Optional<WebSocketMessage> getMessage(String sessionId, BinaryMessage message) {
        // A non-final frame is only stored, and decoding waits for the frame with isLast true.
        if (!message.isLast()) {
            byteBuffers.add(message.getPayload());
            return Optional.empty();
        }
        if (!byteBuffers.isEmpty()) {
            byteBuffers.add(message.getPayload());
            int size = byteBuffers.stream().mapToInt(Buffer::capacity).sum();
            ByteBuffer messageBuffer = ByteBuffer.allocate(size);
            byteBuffers.forEach(messageBuffer::put);
            int chunksCount = byteBuffers.size();
            byteBuffers.clear();
            log.info("Get partial message from session {}, chunks {}, size {}", sessionId, chunksCount, size);
            // After the puts, messageBuffer's position sits at its end. convert copes with this
            // because it reads the type byte by absolute index and then sets position to 1.
            return convert(messageBuffer);
        }
        log.info("Get whole message from session {}, size {}", sessionId, message.getPayload().remaining());
        return convert(message.getPayload());
    }

    private Optional<WebSocketMessage> convert(ByteBuffer messageByte) {
        if (messageByte.capacity() == 0) {
            log.error("Empty data");
            return Optional.empty();
        }
        Byte byteCode = messageByte.get(ZERO);
        messageByte.position(ONE);
        ServerMessageType messageType = ServerMessageType.getByByteCode(byteCode);
        if (Objects.isNull(messageType)) {
            log.error("Unknown message type. Byte code {}. Exit", byteCode);
            return Optional.empty();
        }
        byte[] dtoBytes = new byte[messageByte.remaining()];
        messageByte.get(dtoBytes);
        switch (messageType) {
            case MANAGEMENT -> {
                ManagementDto managementDto = (ManagementDto) map(dtoBytes, messageType.getDtoClazz());
                return Optional.of(new WebSocketMessage(messageType, managementDto));
            }
            case EXECUTE -> {
                CommandDto commandDto = (CommandDto) map(dtoBytes, messageType.getDtoClazz());
                return Optional.of(new WebSocketMessage(messageType, commandDto));
            }
            // Server types other than MANAGEMENT and EXECUTE decode to nothing, so the handler
            // never receives them.
            default -> {
                log.info("Unknown message type {}", messageType);
                return Optional.empty();
            }
        }
    }

    private Object map(byte[] messageByte, Class<?> clazz) {
        try {
            return objectMapper.readValue(messageByte, clazz);
        } catch (IOException ex) {
            // Malformed JSON surfaces as a RuntimeException carrying the raw bytes, not as an
            // empty Optional.
            throw new RuntimeException("Can't readValue message: " + Arrays.toString(messageByte), ex);
        }
    }

    public void clearBuffer() {
        byteBuffers.clear();
    }
}
