/*
 * Sends a GET through the utm module's SEND command, with a params list that must become the query
 * string, to the test HTTP server standing for the UTM. Checks that the reply body comes back
 * unchanged as the result text and that the server saw a GET carrying replyId=42.
 */
package ru.mellaren.agent.module;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import ru.mellaren.AgentTestBase;
import ru.mellaren.testsupport.TestHttpServer.Reply;
import ru.mellaren.testsupport.TestHttpServer.Request;

class UtmModuleTest extends AgentTestBase {

    @Autowired
    ExecutorModuleService executorModuleService;
    @Autowired
    ObjectMapper objectMapper;

    @Test
    void sendsTheUtmRequestAndReturnsTheReply() {
        HTTP.respond(r -> Reply.of(200, "application/xml", "<A><url>/opt/out/ReplyPartner/7</url></A>"));
        Map<String, Object> request = Map.of("url", "/opt/out/ReplyPartner", "httpMethod", "GET",
                "params", List.of(Map.of("name", "replyId", "value", "42")));

        String result = executorModuleService.execute("utm", "SEND", objectMapper.valueToTree(request)).asText();

        assertThat(result).isEqualTo("<A><url>/opt/out/ReplyPartner/7</url></A>");
        // The server keeps every request it has received, so this one is picked by its path rather
        // than by position.
        Request received = HTTP.requests().stream()
                .filter(r -> r.uri().getPath().equals("/opt/out/ReplyPartner")).findFirst().orElseThrow();
        assertThat(received.method()).isEqualTo("GET");
        assertThat(received.uri().getQuery()).isEqualTo("replyId=42");
    }
}
