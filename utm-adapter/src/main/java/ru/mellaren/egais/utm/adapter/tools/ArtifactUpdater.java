/*
 * Stores a downloaded adapter jar at update/utm-adapter.jar, relative to the working folder, and
 * restarts the service wrapper when that jar is present. saveAsFile must run before doUpdate can
 * find anything. doUpdate only checks that the file exists and leaves it in place.
 */
package ru.mellaren.egais.utm.adapter.tools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ArtifactUpdater {

    private final static Logger log = LoggerFactory.getLogger(ArtifactUpdater.class);

    private final static String COMMAND = "WinSW.exe restart!";
    private final static String UPDATE_UTM_ADAPTER_JAR = "update/utm-adapter.jar";

    public boolean doUpdate() throws IOException {
        File updateFile = new File(UPDATE_UTM_ADAPTER_JAR);
        if (updateFile.exists()) {
            log.info("Found new artifact. Do update... ");
            
            // Runtime.exec splits the command on spaces, so WinSW.exe gets the single argument
            // restart!, and the call returns without waiting for that process.
            Runtime.getRuntime().exec(COMMAND);
            return true;
        } else {
            log.info("Not found artifact");
            return false;
        }
    }

    public void saveAsFile(byte[] fileBytes) throws IOException {
        if (Objects.isNull(fileBytes) || fileBytes.length == 0)
            throw new RuntimeException("No data in file");

        Path path =  Paths.get(UPDATE_UTM_ADAPTER_JAR);
        File file = path.toFile();
        File folder = file.getParentFile();
        boolean isExist = folder.exists() || folder.mkdirs();
        // an earlier update that was not installed is replaced by the new one
        Files.deleteIfExists(path);
        // createNewFile returns false for a file that already exists, and the delete above rules
        // that out, so false here means the folder or file could not be made.
        if (isExist && file.createNewFile()) {
            Files.write(path, fileBytes);
        } else {
            throw new IOException("Can't create file");
        }
    }
}
