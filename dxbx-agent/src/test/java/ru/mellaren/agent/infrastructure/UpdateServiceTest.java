/*
 * Integration tests of the agent's update path against the stub HTTP server. They cover the
 * version check that sends the current version as a query, the download into
 * update/dxbx-agent.jar, the rewriting of update.bat and WinSW.xml to the new jar, and the
 * restart. They also cover ArtifactUpdater replacing a pending jar, and a config migration that
 * must change nothing when it runs again.
 */
package ru.mellaren.agent.infrastructure;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.env.YamlPropertySourceLoader;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.FileSystemUtils;

import ru.AgentMigrationUtil;
import ru.mellaren.AgentTestBase;
import ru.mellaren.agent.tools.ArtifactUpdater;
import ru.mellaren.testsupport.TestHttpServer.Reply;
import ru.mellaren.testsupport.TestWebSocketServer;

/**
 * Runs in the tests' working folder (dxbx-agent/target/work), where the agent's install would be, with
 * stubs/ on the PATH for WinSW.exe.
 */
class UpdateServiceTest extends AgentTestBase {

    static final Path JAR = Path.of("update/dxbx-agent.jar");
    static final Path WINSW_LOG = Path.of("WinSW.log");

    @Autowired
    UpdateService updateService;
    @Autowired
    ArtifactUpdater artifactUpdater;

    @BeforeEach
    void install() throws Exception {
        // Removes the jar and log an earlier test may have left, since several assertions require
        // them to be absent.
        FileSystemUtils.deleteRecursively(Path.of("update"));
        Files.deleteIfExists(WINSW_LOG);
        // Launcher files that still name old-agent.jar; the newer-version test expects both to
        // point at dxbx-agent.jar afterwards.
        Files.writeString(Path.of("update.bat"), "move update\\old-agent.jar old-agent.jar");
        Files.writeString(Path.of("WinSW.xml"), "<service><arguments>-jar old-agent.jar</arguments></service>");
    }

    private void versionAnswer(Reply reply) {
        // The download path always gets a fixed body, and every other request, the version check
        // included, gets the reply passed in.
        HTTP.respond(r -> r.uri().getPath().equals("/agent/download")
                ? new Reply(200, "application/octet-stream", "new agent".getBytes(StandardCharsets.UTF_8))
                : reply);
    }

    @Test
    void newerVersionIsDownloadedMigratedAndRestarted() throws Exception {
        versionAnswer(Reply.of(200, "application/json",
                "{\"version\":\"1.0.1\",\"updateUrl\":\"" + HTTP.url() + "/agent/download\"}"));

        updateService.execute();

        assertThat(Files.readString(JAR)).isEqualTo("new agent");
        assertThat(HTTP.requests()).anyMatch(r -> "currentVersion=1.0.0".equals(r.uri().getQuery()));
        assertThat(Files.readString(Path.of("update.bat"))).contains("update\\dxbx-agent.jar");
        assertThat(Files.readString(Path.of("WinSW.xml"))).contains("-jar dxbx-agent.jar");
        // The restart runs as a separate process, so the test polls for the log that process
        // writes.
        TestWebSocketServer.waitFor(() -> Files.exists(WINSW_LOG), "WinSW.exe run");
        assertThat(Files.readString(WINSW_LOG)).contains("WinSW.exe restart!");
    }

    @Test
    void aNewUpdateReplacesAnEarlierOneThatWasNotInstalled() throws Exception {
        artifactUpdater.saveAsFile("old agent".getBytes(StandardCharsets.UTF_8));
        artifactUpdater.saveAsFile("new agent".getBytes(StandardCharsets.UTF_8));
        assertThat(Files.readString(JAR)).isEqualTo("new agent");
    }

    @Test
    void noFileOnDailyLimitActualVersionOrError() {
        // Codes 204 and 208 and a server error must each leave no jar. Afterwards, an answer
        // naming 1.0.0, the version already running, must neither download nor restart.
        for (Reply reply : new Reply[] {Reply.of(204, "text/plain", ""), Reply.of(208, "text/plain", ""),
                Reply.of(500, "text/plain", "update server down")}) {
            versionAnswer(reply);
            updateService.execute();
            assertThat(JAR).doesNotExist();
        }
        versionAnswer(Reply.of(200, "application/json",
                "{\"version\":\"1.0.0\",\"updateUrl\":\"" + HTTP.url() + "/agent/download\"}"));
        updateService.execute();
        assertThat(JAR).doesNotExist();
        assertThat(WINSW_LOG).doesNotExist();
    }

    @Test
    void configIsMigratedOnce() throws Exception {
        Path config = Path.of("conf/application.yml");
        Files.createDirectories(config.getParent());
        try {
            String section = "agent:\n  signature:\n    disableCertificateValidation: true\n";
            Files.writeString(config, section);
            AgentMigrationUtil.migrateConfig();
            String migrated = Files.readString(config);
            // The existing section stays at the top, and agentUuid and agentKey are added without
            // losing its setting.
            assertThat(migrated).startsWith(section);
            PropertySource<?> settings = new YamlPropertySourceLoader().load("conf", new FileSystemResource(config)).get(0);
            assertThat(settings.getProperty("agent.agentUuid")).isNotNull();
            assertThat(settings.getProperty("agent.agentKey")).isNotNull();
            assertThat(settings.getProperty("agent.signature.disableCertificateValidation")).isEqualTo(true);

            AgentMigrationUtil.migrateConfig();
            // A second run must leave the file unchanged byte for byte.
            assertThat(Files.readString(config)).isEqualTo(migrated);
        } finally {
            // Deleted even when an assertion fails, so later tests in the same folder start
            // without a config.
            Files.delete(config);
        }
    }
}
