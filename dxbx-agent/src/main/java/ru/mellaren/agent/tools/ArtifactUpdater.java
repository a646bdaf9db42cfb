package ru.mellaren.agent.tools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Класс, обеспечивающий работу и подмену jar-файла приложения
 */
@Component
public class ArtifactUpdater {

    private static final Logger log = LoggerFactory.getLogger(ArtifactUpdater.class);

    /**
     * Команда для рестарта сервиса
     */
    private static final String COMMAND = "WinSW.exe restart!";

    /**
     * Путь к файлу обновления
     */
    private static final String UPDATE_JAR = "update/dxbx-agent.jar";

    /**
     * Обновление файла агентка
     *
     * @throws IOException ошибка
     */
    public boolean doUpdate() throws IOException {
        final File updateFile = new File(UPDATE_JAR);

        if (updateFile.exists()) {
            log.info("Found new artifact. Do update... ");
            Runtime.getRuntime().exec(COMMAND);
            return true;
        } else {
            log.info("Not found artifact");
            return false;
        }
    }

    /**
     * Сохранить массив байтар как файл обновления
     *
     * @param fileBytes массив байтов
     * @throws IOException ошибка при записи
     */
    public void saveAsFile(byte[] fileBytes) throws IOException {
        if (Objects.isNull(fileBytes) || fileBytes.length == 0)
            throw new RuntimeException("No data in file");

        final Path path = Paths.get(UPDATE_JAR);
        final File file = path.toFile();
        final File folder = file.getParentFile();

        boolean folderExist = folder.exists() || folder.mkdirs();
        // an earlier update that was not installed is replaced by the new one
        Files.deleteIfExists(path);

        if (folderExist && file.createNewFile()) {
            Files.write(path, fileBytes);
        } else {
            throw new IOException("Can't create file");
        }
    }


}
