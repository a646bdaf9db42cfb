/*
 * End-to-end tests of the agent's WebSocket protocol against the shared test server on /agent.
 * They cover the registration contents, authentication by a MANAGEMENT reply, health checks,
 * commands that return a signature or a MODULE_NOT_FOUND error, and the framing rules. Context and
 * server are shared across tests, so authenticate sends REGISTER_COMPLETE only when the agent is
 * not authenticated yet.
 */
package ru.mellaren.agent.infrastructure.websocket;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.atLeast;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.socket.BinaryMessage;
import org.springframework.web.socket.WebSocketSession;

import ru.mellaren.AgentTestBase;
import ru.mellaren.agent.common.dto.ws.ResultDto;
import ru.mellaren.agent.model.AgentSession;
import ru.mellaren.agent.model.SessionStatus;
import ru.mellaren.agent.service.AgentSessionService;
import ru.mellaren.agent.service.AgentWebSocketService;
import ru.mellaren.testsupport.TestWebSocketServer;

class AgentConnectionTest extends AgentTestBase {

    static final String PATH = "/agent";
    /**
     * Codes are counted separately for each direction, so 1 and 2 mean EXECUTE and MANAGEMENT from
     * the server, but REGISTER and RESPONSE from the agent.
     */
    static final int EXECUTE = 1, MANAGEMENT = 2, REGISTER = 1, RESPONSE = 2, HEALTH_CHECK = 3;

    @Autowired
    AgentSessionService agentSessionService;
    @Autowired
    AgentWebSocketService agentWebSocketService;
    @Autowired
    ObjectMapper objectMapper;

    private void authenticate() {
        // Waiting for a REGISTER first ensures the agent is connected before the management reply
        // is sent.
        WS.await(PATH, REGISTER, body -> true);
        if (!agentSessionService.isAuthenticated()) {
            WS.send(PATH, MANAGEMENT, Map.of("status", "REGISTER_COMPLETE"));
            TestWebSocketServer.waitFor(agentSessionService::isAuthenticated, "authentication");
        }
    }

    private static Map<String, Object> command(UUID uuid, String module, String requestType, Object payload) {
        return Map.of("uuid", uuid, "agentModule", module, "requestType", requestType, "payload", payload);
    }

    private static JsonNode response(UUID uuid) {
        // Waits for the RESPONSE with this commandUuid, so answers to other commands are skipped.
        return WS.await(PATH, RESPONSE, body -> body.path("commandUuid").asText().equals(uuid.toString())).body();
    }

    @Test
    void registersSendsHealthChecksAndAnswersCommands() throws Exception {
        JsonNode register = WS.await(PATH, REGISTER, body -> true).body();
        // Expected values come from the test configuration and the build version.
        assertThat(register.get("agentUuid").asText()).isEqualTo("6f1c1f3e-2b1a-4c47-9d3e-0a6b1c2d3e4f");
        assertThat(register.get("agentKey").asText()).isEqualTo("agent-key");
        assertThat(register.get("version").asText()).isEqualTo("1.0.0");
        authenticate();
        assertThat(WS.await(PATH, HEALTH_CHECK, body -> true).body().get("agentUuid").asText())
                .isEqualTo("6f1c1f3e-2b1a-4c47-9d3e-0a6b1c2d3e4f");

        UUID sign = UUID.randomUUID();
        // The signer string must match the CN of an entry in TestKeyStore. Only a non-empty
        // signatureValue is checked.
        WS.send(PATH, EXECUTE, command(sign, "sign", "SIGN_DATA",
                Map.of("dataToSign", "ZGF0YQ==", "signer", "Иванов Иван", "agentSignType", "DETACHED")));
        assertThat(response(sign).path("payload").path("signatureValue").binaryValue()).isNotEmpty();

        UUID unknown = UUID.randomUUID();
        // The test expects the module scan to be unknown, so the answer is an error whose traceId
        // starts with AGENT-.
        WS.send(PATH, EXECUTE, command(unknown, "scan", "SCAN", Map.of()));
        JsonNode error = response(unknown).get("error");
        assertThat(error.get("code").asText()).isEqualTo("MODULE_NOT_FOUND");
        assertThat(error.get("traceId").asText()).startsWith("AGENT-");
    }

    @Test
    void framesAreJoinedSplitAndDroppedByTheirRules() throws Exception {
        authenticate();
        // an unknown type byte is dropped, and the connection goes on
        WS.sendFragments(PATH, new byte[] {9, '{', '}'});
        // a message that comes in fragments is joined
        UUID uuid = UUID.randomUUID();
        byte[] frame = TestWebSocketServer.frame(EXECUTE, command(uuid, "scan", "SCAN", Map.of()));
        // The frame is cut at bytes 10 and 30 into three fragments, only the last of them final.
        // The agent must join them into one EXECUTE and answer it. It must also still be
        // authenticated after the frame with an unknown type byte.
        WS.sendFragments(PATH, Arrays.copyOfRange(frame, 0, 10), Arrays.copyOfRange(frame, 10, 30),
                Arrays.copyOfRange(frame, 30, frame.length));
        assertThat(response(uuid).get("error").get("code").asText()).isEqualTo("MODULE_NOT_FOUND");
        assertThat(agentSessionService.isAuthenticated()).isTrue();

        // a RESPONSE longer than the out buffer (512 bytes here) goes out in fragments, only the last one final
        WebSocketSession socket = mock(WebSocketSession.class);
        // The 1200-character payload makes the encoded message larger than 1024 bytes but no more
        // than 1536. It therefore splits into 512, 512 and the rest, which gives the three
        // fragments expected.
        ResultDto result = ResultDto.builder().commandUuid(uuid).payload(new TextNode("x".repeat(1200))).build();
        // Calling the service with a mocked socket lets every outgoing frame be captured without
        // the server.
        agentWebSocketService.sendResponse(new AgentSession(uuid, SessionStatus.AUTHENTICATED, socket), result);
        ArgumentCaptor<BinaryMessage> sent = ArgumentCaptor.forClass(BinaryMessage.class);
        verify(socket, atLeast(1)).sendMessage(sent.capture());
        List<BinaryMessage> fragments = sent.getAllValues();
        assertThat(fragments).hasSize(3);
        assertThat(fragments.stream().map(BinaryMessage::isLast)).containsExactly(false, false, true);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        // Only the bytes from position to limit are copied, since a fragment's backing array may
        // be longer than the fragment.
        fragments.forEach(f -> joined.writeBytes(Arrays.copyOfRange(f.getPayload().array(),
                f.getPayload().position(), f.getPayload().limit())));
        byte[] bytes = joined.toByteArray();
        // Joined, the fragments must be the type byte followed by exactly the JSON that
        // ObjectMapper writes for the result.
        assertThat(bytes[0]).isEqualTo((byte) RESPONSE);
        assertThat(Arrays.copyOfRange(bytes, 1, bytes.length)).isEqualTo(objectMapper.writeValueAsBytes(result));
    }
}
