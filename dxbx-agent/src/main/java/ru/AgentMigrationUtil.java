/*
 * Updates files on disk from bundled classpath resources, skipping any file whose current text
 * already contains a marker string. Both public entry points pick the file, resource, marker and
 * write mode, and both go through migrate, which reads the resource with readFromResource.
 * Failures are logged, not thrown, so callers carry on after a failed migration.
 */
package ru;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AgentMigrationUtil {

    private static final Logger log = LoggerFactory.getLogger(AgentMigrationUtil.class);

    public static void migrateConfig() {
        String fileName = "conf/application.yml";
        String resourceName = "migration/agent_config.yml";
        String checkedAttribute = "agentUuid";
        boolean isAppend = true;
        migrate(fileName, resourceName, checkedAttribute, isAppend);
    }

    public static void migrateUpdateBatAndWinSwXml() {
        migrate("update.bat", "migration/update.bat", "dxbx-agent.jar", false);
        migrate("WinSW.xml", "migration/WinSW.xml", "dxbx-agent.jar", false);
    }

    /**
     * A missing file is read as empty text, which cannot contain the marker. Append mode adds the
     * resource after the existing content; the other mode creates the file or replaces its
     * content. For example, an application.yml without "agentUuid" gets the agent config block
     * added at its end.
     */
    private static void migrate(String fileName, String resourceName, String checkedAttribute, boolean isAppend) {
        log.info("Start migration " + fileName);
        try {
            Path filePath = Paths.get(fileName);
            String currentContent = Files.exists(filePath) ? Files.readString(filePath) : "";
            // Returning here leaves a file that already holds the marker untouched.
            if (currentContent.contains(checkedAttribute)) {
                log.info(fileName + " file already migrated");
                return;
            }
            String newContent = readFromResource(resourceName);

            OpenOption[] openOptions;
            if (isAppend) {
                openOptions = new OpenOption[] {StandardOpenOption.APPEND};
            } else {
                openOptions = new OpenOption[] {StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING};
            }

            Files.write(filePath, newContent.getBytes(StandardCharsets.UTF_8), openOptions);
            log.info(fileName + " file migrated successfully");
        } catch (Exception e) {
            log.error("Error while migration " + fileName, e);
        }
        log.info("Finish migration " + fileName);
    }

    private static String readFromResource(String path) throws IOException {
        // getResourceAsStream gives null for an absent resource, so readAllBytes then throws
        // NullPointerException, which is logged and rethrown to migrate.
        try(InputStream inputStream = AgentMigrationUtil.class.getClassLoader().getResourceAsStream(path)) {
            byte[] bytes = inputStream.readAllBytes();
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            log.error("Error reading resource " + path, e);
            throw e;
        }
    }

    /**
     * Throwing here also blocks creation through reflection.
     */
    private AgentMigrationUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
