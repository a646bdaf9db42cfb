/*
 * Runs the shared AdapterJobTests against the adapter connection inside the agent, each test
 * receiving the ApplicationContext as a parameter, and adds two agent-only checks. The first sends
 * a POST with multipartEncoding windows-1251 and expects the file part to hold the document in
 * that charset. The second starts a separate agent with adapter.enabled=false and expects no
 * ConnectionService bean and no REGISTER frames on the adapter's path.
 */
package ru.mellaren.egais.utm.adapter;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

import ru.mellaren.AgentTestBase;
import ru.mellaren.Application;
import ru.mellaren.egais.utm.adapter.infrastructure.websocket.ConnectionService;
import ru.mellaren.testsupport.AdapterJobTests;
import ru.mellaren.testsupport.TestHttpServer.Reply;

/**
 * The UTM adapter's connection inside the agent.
 */
class AgentAdapterTest extends AgentTestBase implements AdapterJobTests {

    @Test
    void multipartEncodingSetsTheCharsetOfTheDocument(ApplicationContext context) {
        authenticate(context);
        HTTP.respond(r -> Reply.of(200, "application/xml", "<A><url>6</url></A>"));
        execute(Map.of("url", "/opt/in/cp1251", "httpMethod", "POST", "xmlRequest", "<Documents>накладная</Documents>",
                "multipartEncoding", "windows-1251", "originalFileName", "waybill.xml"));

        String body = request("/opt/in/cp1251").text();
        // text() always decodes UTF-8, so the cp1251 bytes read as UTF-8 give the garbled form the
        // body should contain. Finding that form, and not the plain word, shows the body was
        // encoded in windows-1251.
        String cp1251 = new String("накладная".getBytes(Charset.forName("windows-1251")), StandardCharsets.UTF_8);
        assertThat(body).contains("filename=\"waybill.xml\"").contains(cp1251).doesNotContain("накладная");
    }

    @Test
    void adapterDisabledLeavesTheAgentWithoutItsConnection() {
        try (ConfigurableApplicationContext agent = new SpringApplicationBuilder(Application.class).run(
                "--adapter.enabled=false", "--agent.update.check.cron=-", "--agent.websocket.reconnectTimeOut=100",
                "--agent.websocket.server.host=ws://localhost:" + WS.getPort() + "/agent-alone",
                "--adapter.websocket.server.host=ws://localhost:" + WS.getPort() + "/adapter-off")) {
            assertThat(agent.getBeansOfType(ConnectionService.class)).isEmpty();
            WS.await("/agent-alone", REGISTER, body -> true);
            // Checked only after the agent's own REGISTER has arrived, so the agent had already
            // started connecting when the adapter's path is found silent.
            assertThat(WS.count("/adapter-off", REGISTER)).isZero();
        }
    }
}
