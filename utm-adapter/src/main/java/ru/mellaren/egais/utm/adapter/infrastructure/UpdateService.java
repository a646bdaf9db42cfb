/*
 * Runs a self-update of the adapter on a configured cron schedule. Each run first asks
 * ArtifactUpdater to apply an update, and only when that returns false does it query the update
 * server with the current build version. If the server reports a different version, the artifact
 * is downloaded, saved through ArtifactUpdater and applied. The daily-limit and up-to-date answers
 * arrive as exceptions from UpdateServerConnector and are logged as info. Other failures are
 * logged as errors, so no exception leaves the scheduled method.
 */
package ru.mellaren.egais.utm.adapter.infrastructure;

import java.io.IOException;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.info.BuildProperties;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import ru.mellaren.egais.utm.adapter.common.dto.api.AdapterVersionDto;
import ru.mellaren.egais.utm.adapter.exception.UnexpectedResponseException;
import ru.mellaren.egais.utm.adapter.exception.update.ActualVersionException;
import ru.mellaren.egais.utm.adapter.exception.update.MaxUpdateLimitException;
import ru.mellaren.egais.utm.adapter.infrastructure.connector.UpdateServerConnector;
import ru.mellaren.egais.utm.adapter.tools.ArtifactUpdater;

@Service
@RequiredArgsConstructor
public class UpdateService {
    private static final Logger log = LoggerFactory.getLogger(UpdateService.class);

    private final BuildProperties buildProperties;
    private final UpdateServerConnector connector;
    private final ArtifactUpdater artifactUpdater;

    /**
     * Функция обновление адаптера УТМ.
     */
    @Scheduled(cron = "${adapter.update.check.cron}")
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
            // Catches everything else, including the IllegalStateException thrown for a null
            // version reply.
            log.error("Unexpected error. Can't do update: ", ex);
        }
    }

    private void execute0() throws IOException {
        String currentVersion = buildProperties.getVersion();
        log.info("Try update. Current version: {}", currentVersion);
        // When doUpdate reports true, the run stops without contacting the server; false leads on
        // to the version check.
        if (artifactUpdater.doUpdate()) return;
        if (tryDownloadUpdate(currentVersion)) {
            // The result of this second doUpdate is ignored, because the download and save have
            // already succeeded.
            artifactUpdater.doUpdate();
        }
    }

    /**
     * @return true - удалось скачать новую версию адаптера
     */
    private boolean tryDownloadUpdate(String currentVersion) throws IOException {
        // Status 204 and 208 surface here as MaxUpdateLimitException and ActualVersionException,
        // which execute handles, rather than as a return value.
        AdapterVersionDto newVersion = connector.getActualVersion(currentVersion);
        // Null comes back when the response has no body, since block() on an empty Mono returns
        // null.
        if (Objects.isNull(newVersion)) {
            throw new IllegalStateException("AdapterVersionDto is null!");
        }
        // This is plain string equality, so any differing version triggers a download, even an
        // older one: current "1.2" and reported "1.1" still download.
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
