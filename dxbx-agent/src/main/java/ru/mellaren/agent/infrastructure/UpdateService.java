/*
 * Checks for agent updates on a cron schedule taken from configuration. Each run first asks
 * ArtifactUpdater to apply an update that was already downloaded. If there is none, it queries the
 * update server, downloads and saves a newer artifact, migrates update.bat and WinSW.xml, and then
 * applies it. The connector's outcome exceptions are turned into log lines instead of propagating
 * out of the scheduled method.
 */
package ru.mellaren.agent.infrastructure;

import java.io.IOException;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.info.BuildProperties;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import ru.AgentMigrationUtil;
import ru.mellaren.agent.common.dto.api.AgentVersionDto;
import ru.mellaren.agent.exception.UnexpectedResponseException;
import ru.mellaren.agent.exception.update.ActualVersionException;
import ru.mellaren.agent.exception.update.MaxUpdateLimitException;
import ru.mellaren.agent.infrastructure.connector.UpdateServerConnector;
import ru.mellaren.agent.tools.ArtifactUpdater;

@Service
@RequiredArgsConstructor
public class UpdateService {

    private static final Logger log = LoggerFactory.getLogger(UpdateService.class);

    private final BuildProperties buildProperties;
    private final UpdateServerConnector connector;
    private final ArtifactUpdater artifactUpdater;

    /**
     * The specific catches come before the general Exception catch, so limit and up-to-date
     * signals are logged at info level and not as errors.
     */
    @Scheduled(cron = "${agent.update.check.cron}")
    public void execute() {
        try {
            execute0();
        } catch (MaxUpdateLimitException ex) {
            log.info("Daily update limit reached");
        } catch (ActualVersionException ex) {
            log.info("No update. Actual version");
        } catch (UnexpectedResponseException ex) {
            log.error("Can't download new update. HttpCode {}, body {}", ex.getHttpCode(), ex.getBody());
        } catch (Exception ex) {
            log.error("Unexpected error. Can't do update: ", ex);
        }
    }

    private void execute0() throws IOException {
        final String currentVersion = buildProperties.getVersion();
        log.info("Try update. Current version: {}", currentVersion);

        // A true result ends the run without contacting the update server.
        boolean isUpdateAlreadyDownloaded = artifactUpdater.doUpdate();
        if (isUpdateAlreadyDownloaded) {
            return;
        }
        boolean isNewUpdateDownloaded = tryDownloadUpdate(currentVersion);
        if (isNewUpdateDownloaded) {
            // The scripts are migrated after the artifact is saved and before doUpdate, so the
            // replacements are in place when the update is applied.
            AgentMigrationUtil.migrateUpdateBatAndWinSwXml();
            artifactUpdater.doUpdate();
        }
    }

    private boolean tryDownloadUpdate(String currentVersion) throws IOException {
        AgentVersionDto newVersion = connector.getActualVersion(currentVersion);
        // A response with an empty body decodes to null. That case is raised here and then logged
        // by the generic catch in execute.
        if (Objects.isNull(newVersion)) {
            throw new IllegalStateException("AgentVersionDto is null!");
        }

        // Only an exact string match skips the download. A differing version, even an older one,
        // is downloaded: current 1.2.0 with server 1.1.9 still triggers a download.
        if (Objects.equals(currentVersion, newVersion.getVersion())) {
            log.info("No update. Actual version ");
            return false;
        }

        byte[] fileByte = connector.download(newVersion.getUpdateUrl());
        artifactUpdater.saveAsFile(fileByte);
        log.info("Successfully download new version {}", newVersion.getVersion());
        return true;
    }

}
