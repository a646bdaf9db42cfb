/*
 * Frames messages for the websocket link to the server and unframes the ones coming back. Each
 * message is one type byte followed by the JSON of a DTO. Registration, health checks and command
 * results go out in this form, split into partial binary frames when longer than the configured
 * buffer size. Incoming frames are collected until the last one, joined, and mapped to the DTO
 * class tied to their ServerMessageType.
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

import ru.mellaren.agent.tools.SystemTools;
import ru.mellaren.egais.utm.adapter.common.dto.utm.CommandDto;
import ru.mellaren.egais.utm.adapter.common.dto.utm.HealthCheckRequestDto;
import ru.mellaren.egais.utm.adapter.common.dto.utm.HealthCheckResponseDto;
import ru.mellaren.egais.utm.adapter.common.dto.utm.ManagementDto;
import ru.mellaren.egais.utm.adapter.common.dto.utm.RegisterDto;
import ru.mellaren.egais.utm.adapter.common.dto.utm.ResultDto;
import ru.mellaren.egais.utm.adapter.common.enums.AdapterMessageType;
import ru.mellaren.egais.utm.adapter.common.enums.ServerMessageType;
import ru.mellaren.egais.utm.adapter.model.AdapterSession;
import ru.mellaren.egais.utm.adapter.model.WebSocketMessage;

@SuppressWarnings("DuplicatedCode")
@Slf4j

@Service
@RequiredArgsConstructor
public class WebSocketService {

    private final static int ONE = 1;
    private final static int ZERO = 0;

    /**
     * Payloads of non-final incoming frames, in arrival order, kept across calls until the final
     * frame of the same message arrives.
     */
    private final List<ByteBuffer> byteBuffers = new ArrayList<>();

    @Value("${adapter.utm.proxyKey}")
    private String utmProxyKey;
    @Value("${adapter.utm.publicId}")
    private String publicId;
    /**
     * Largest number of bytes, type byte included, sent in one outgoing frame; it must be positive
     * for the chunking loop to advance.
     */
    @Value("${adapter.websocket.message.out.bufferSize}")
    private int outboxBufferSize;

    private final SystemTools systemTools;

    private final ObjectMapper objectMapper;

    private final BuildProperties buildProperties;

    /**
     * Sends REGISTER only for a session that exists and is not yet authenticated. It does not
     * change the session itself; SessionService.authenticate does that when ManagementService
     * receives REGISTER_COMPLETE.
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
        HealthCheckRequestDto healthCheckDto = new HealthCheckRequestDto(publicId, mac);
        send(session, AdapterMessageType.HEALTH_CHECK, healthCheckDto);
    }

    public void sendResponse(AdapterSession session, ResultDto resultDto) {
        send(session, AdapterMessageType.RESPONSE, resultDto);
    }

    /**
     * Synchronized so that the frames of one split message are never interleaved with those of
     * another message sent from a different thread. A null session throws before the try block;
     * any later failure, in serializing or sending, is wrapped in a RuntimeException.
     */
    private synchronized void send(AdapterSession session, AdapterMessageType messageType, Object dto) {
        if (Objects.isNull(session)) {
            throw new IllegalStateException("No session for send");
        }
        WebSocketSession webSocketSession = session.getWebSocketSession();
        try {
            byte[] dtoBytes = objectMapper.writeValueAsBytes(dto);
            ByteBuffer byteBuffer = ByteBuffer.allocate(dtoBytes.length + ONE/*byte messageType*/);
            // The absolute put leaves the position at 0, so the position is moved to 1 by hand
            // before the JSON bytes are written after the type byte.
            byteBuffer.put(ZERO, messageType.getCode());
            byteBuffer.position(ONE);
            byteBuffer.put(dtoBytes);
            byteBuffer.position(ZERO);
            if (byteBuffer.capacity() > outboxBufferSize) {
                boolean isLast = false;
                // Each pass narrows the limit to at most outboxBufferSize bytes ahead and copies
                // them, which moves the position up to the limit. Example: 9 JSON bytes give a
                // capacity of 10; with a buffer size of 4 the limits are 4, 8, then 12 capped to
                // 10, so frames of 4, 4 and 2 bytes are sent and only the last is marked final.
                while (byteBuffer.position() < byteBuffer.capacity()) {
                    ByteBuffer chunk = ByteBuffer.allocate(outboxBufferSize);
                    int newLimit = byteBuffer.position() + outboxBufferSize;
                    if (newLimit >= byteBuffer.capacity()) {
                        newLimit = byteBuffer.capacity();
                        isLast = true;
                    }
                    byteBuffer.limit(newLimit);
                    chunk.put(byteBuffer);
                    // Only chunk.position() bytes are sent, so the shorter last chunk carries none
                    // of the unused space of its buffer.
                    webSocketSession.sendMessage(new BinaryMessage(chunk.array(), 0, chunk.position(), isLast));
                }
            } else {
                webSocketSession.sendMessage(new BinaryMessage(byteBuffer.array(), true));
            }
        } catch (Exception ex) {
            throw new RuntimeException("Unexpected error ", ex);
        }
    }

    /**
     * Returns empty while a split message is still incomplete, or when the data cannot be decoded.
     */
    public Optional<WebSocketMessage> getMessage(String sessionId, BinaryMessage message) {
        if (!message.isLast()) {
            byteBuffers.add(message.getPayload());
            return Optional.empty();
        }
        if (!byteBuffers.isEmpty()) {
            byteBuffers.add(message.getPayload());
            // The sum of the payload capacities sizes the joined buffer; chunks of 4, 4 and 2
            // bytes give 10.
            int size = byteBuffers.stream().mapToInt(Buffer::capacity).sum();
            ByteBuffer messageBuffer = ByteBuffer.allocate(size);
            byteBuffers.forEach(messageBuffer::put);
            int chunksCount = byteBuffers.size();
            byteBuffers.clear();
            log.debug("Get partial message from session {}, chunks {}, size {}", sessionId, chunksCount, size);
            // After the puts, the position of messageBuffer is at its end; convert still works
            // because it reads the type byte by absolute index and then sets the position itself.
            return convert(messageBuffer);
        } else {
            log.debug("Get whole message from session {}, size {}", sessionId, message.getPayload().remaining());
            return convert(message.getPayload());
        }
    }

    private Optional<WebSocketMessage> convert(ByteBuffer messageByte) {
        if (messageByte.capacity() == ZERO) {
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
            case MANAGEMENT:
                ManagementDto managementDto = (ManagementDto) map(dtoBytes, messageType.getDtoClazz());
                return Optional.of(new WebSocketMessage(messageType, managementDto));
            case EXECUTE:
                CommandDto commandDto = (CommandDto) map(dtoBytes, messageType.getDtoClazz());
                return Optional.of(new WebSocketMessage(messageType, commandDto));
            case HEALTH_CHECK_RESPONSE:
                HealthCheckResponseDto healthCheckResponseDto = (HealthCheckResponseDto) map(dtoBytes, messageType.getDtoClazz());
                return Optional.of(new WebSocketMessage(messageType, healthCheckResponseDto));
        }
        // Reached only by a known ServerMessageType that none of the three cases handles.
        log.error("Unknown message type {}", messageType);
        return Optional.empty();
    }

    private Object map(byte[] messageByte, Class<?> clazz) {
        try {
            return objectMapper.readValue(messageByte, clazz);
        } catch (IOException ex) {
            // Wraps the parse failure with the raw bytes in its message, so a bad payload leaves
            // getMessage as an unchecked exception rather than an empty Optional.
            throw new RuntimeException("Can't readValue message: " + Arrays.toString(messageByte), ex);
        }
    }

    /**
     * Drops any chunks held from an unfinished incoming message, so they are not joined with the
     * frames of a later one.
     */
    public void clearBuffer() {
        byteBuffers.clear();
    }
}
