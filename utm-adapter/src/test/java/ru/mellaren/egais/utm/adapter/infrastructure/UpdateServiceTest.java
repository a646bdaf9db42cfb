/*
 * Runs one update check end to end. The HTTP server offers version 1.0.1 with a download link, and
 * the test checks that the jar is saved, that the restart command runs and that a later save
 * replaces the jar.
 */
package ru.mellaren.egais.utm.adapter.infrastructure;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.FileSystemUtils;

import ru.mellaren.egais.utm.adapter.AdapterTestBase;
import ru.mellaren.egais.utm.adapter.tools.ArtifactUpdater;
import ru.mellaren.testsupport.TestHttpServer.Reply;
import ru.mellaren.testsupport.TestWebSocketServer;

/**
 * Runs in the tests' working folder (utm-adapter/target/work), with stubs/ on the PATH for WinSW.exe.
 */
class UpdateServiceTest extends AdapterTestBase {

    @Autowired
    UpdateService updateService;
    @Autowired
    ArtifactUpdater artifactUpdater;

    @Test
    void newerVersionIsDownloadedAndRestarted() throws Exception {
        // Files left from an earlier run would satisfy the checks below, so both are removed
        // first.
        FileSystemUtils.deleteRecursively(Path.of("update"));
        Files.deleteIfExists(Path.of("WinSW.log"));
        // Any path other than the download gets the version reply, and its updateUrl points back
        // at the download path on the same server.
        HTTP.respond(r -> r.uri().getPath().equals("/adapter/download")
                ? new Reply(200, "application/octet-stream", "new adapter".getBytes(StandardCharsets.UTF_8))
                : Reply.of(200, "application/json",
                        "{\"version\":\"1.0.1\",\"updateUrl\":\"" + HTTP.url() + "/adapter/download\"}"));

        updateService.execute();

        assertThat(Files.readString(Path.of("update/utm-adapter.jar"))).isEqualTo("new adapter");
        // The service sends its running version, 1.0.0, as the query of the version request.
        assertThat(HTTP.requests()).anyMatch(r -> "currentVersion=1.0.0".equals(r.uri().getQuery()));
        // The restart process runs apart from the test and exec does not wait for it, so the test
        // polls until the stub has written its log.
        TestWebSocketServer.waitFor(() -> Files.exists(Path.of("WinSW.log")), "WinSW.exe run");
        assertThat(Files.readString(Path.of("WinSW.log"))).contains("WinSW.exe restart!");

        // a new update replaces an earlier one that was not installed
        artifactUpdater.saveAsFile("newer adapter".getBytes(StandardCharsets.UTF_8));
        assertThat(Files.readString(Path.of("update/utm-adapter.jar"))).isEqualTo("newer adapter");
    }
}
