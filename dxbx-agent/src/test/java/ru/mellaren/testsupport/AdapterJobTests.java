/*
 * Holds the UTM adapter job tests as default methods, plus helpers that all use the static
 * TestServers, so each implementing test class runs them against its own program's context.
 * authenticate has to come before execute: it waits for a REGISTER, answers REGISTER_COMPLETE if
 * the session is not yet authenticated, and waits until it is. execute then sends a command and
 * blocks for the matching RESPONSE, and request looks up what the UTM side received.
 */
package ru.mellaren.testsupport;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

import ru.mellaren.egais.utm.adapter.service.SessionService;
import ru.mellaren.testsupport.TestHttpServer.Reply;
import ru.mellaren.testsupport.TestHttpServer.Request;

/**
 * The UTM adapter's jobs, the same for its connection inside the agent and for the adapter program:
 * each program's test implements this, with its own context, against the TestServers.
 */
public interface AdapterJobTests {

    String PATH = "/adapter";
    /**
     * The numbers repeat by direction: 1 and 2 mean EXECUTE and MANAGEMENT in frames the server
     * sends, and REGISTER and RESPONSE in frames the client sends, which TestWebSocketServer
     * stores.
     */
    int EXECUTE = 1, MANAGEMENT = 2, REGISTER = 1, RESPONSE = 2;

    default void authenticate(ApplicationContext context) {
        TestServers.WS.await(PATH, REGISTER, body -> true);
        SessionService sessionService = context.getBean(SessionService.class);
        // Skipped when already authenticated, so a test can call it even if an earlier test on the
        // same context did so.
        if (!sessionService.isAuthenticated()) {
            TestServers.WS.send(PATH, MANAGEMENT, Map.of("status", "REGISTER_COMPLETE"));
            TestWebSocketServer.waitFor(sessionService::isAuthenticated, "authentication");
        }
    }

    /**
     * Tags the command with a fresh UUID and waits for the RESPONSE whose commandUuid echoes it.
     * This way replies to earlier commands on the same path are never taken.
     */
    default JsonNode execute(Map<String, Object> utmRequest) {
        UUID uuid = UUID.randomUUID();
        TestServers.WS.send(PATH, EXECUTE, Map.of("uuid", uuid, "utmRequest", utmRequest));
        return TestServers.WS.await(PATH, RESPONSE, body -> body.path("commandUuid").asText().equals(uuid.toString())).body();
    }

    /**
     * Returns the first request ever recorded for the path, so two tests using the same path would
     * both get the older request.
     */
    default Request request(String path) {
        return TestServers.HTTP.requests().stream().filter(r -> r.uri().getPath().equals(path)).findFirst().orElseThrow();
    }

    /**
     * Binds an ephemeral port and closes it at once, leaving a port number that most likely has
     * nothing listening, for the connection-refused case.
     */
    static int closedPort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    default void registersAndSendsAPostToTheUtm(ApplicationContext context) {
        JsonNode register = TestServers.WS.await(PATH, REGISTER, body -> true).body();
        assertThat(register.get("publicId").asText()).isEqualTo("030000000001");
        assertThat(register.get("utmProxyKey").asText()).isEqualTo("utm-proxy-key");
        authenticate(context);
        TestServers.HTTP.respond(r -> Reply.of(200, "application/xml", "<A><url>5</url></A>"));

        JsonNode response = execute(Map.of("url", "/opt/in/WayBill_v4", "httpMethod", "POST",
                "xmlRequest", "<Documents>накладная</Documents>", "params", List.of(Map.of("name", "fsrar", "value", "0300"))));

        assertThat(response.get("url").asText()).isEqualTo("/opt/in/WayBill_v4");
        assertThat(response.get("responseXml").asText()).isEqualTo("<A><url>5</url></A>");
        Request post = request("/opt/in/WayBill_v4");
        assertThat(post.method()).isEqualTo("POST");
        assertThat(post.uri().getQuery()).isEqualTo("fsrar=0300");
        assertThat(post.contentType()).startsWith("multipart/form-data");
        assertThat(post.text()).contains("name=\"xml_file\"").contains("<Documents>накладная</Documents>");

        // a RESPONSE longer than the out buffer goes out in fragments that join to the JSON alone
        String document = "<A>" + "x".repeat(20000) + "</A>";
        TestServers.HTTP.respond(r -> Reply.of(200, "application/xml", document));
        assertThat(execute(Map.of("url", "/opt/out/5", "httpMethod", "GET")).get("responseXml").asText()).isEqualTo(document);
    }

    @Test
    default void utmErrorsComeBackWithTheirCodes(ApplicationContext context) {
        authenticate(context);
        // A 404 is a UTM reply, not a transport failure, so it comes back as RESPONSE_ERROR with
        // the status and the body as sent.
        TestServers.HTTP.respond(r -> Reply.of(404, "application/xml", "<error>no such document</error>"));
        JsonNode error = execute(Map.of("url", "/opt/out/404", "httpMethod", "GET")).get("error");
        assertThat(error.get("code").asText()).isEqualTo("RESPONSE_ERROR");
        assertThat(error.get("httpCode").asInt()).isEqualTo(404);
        assertThat(error.get("body").asText()).isEqualTo("<error>no such document</error>");

        // Points the utmConnector bean's host at the closed port so the request fails with
        // CONNECTION_ERROR. The old host is put back in finally so later tests reach the HTTP
        // server again.
        Object connector = context.getBean("utmConnector");
        Object host = ReflectionTestUtils.getField(connector, "host");
        ReflectionTestUtils.setField(connector, "host", "http://localhost:" + closedPort());
        try {
            error = execute(Map.of("url", "/opt/out", "httpMethod", "GET")).get("error");
            assertThat(error.get("code").asText()).isEqualTo("CONNECTION_ERROR");
            assertThat(error.get("message").asText()).contains("Connection refused");
        } finally {
            ReflectionTestUtils.setField(connector, "host", host);
        }
    }
}
