/*
 * Entry point that migrates conf/application.yml from its bundled resource, then starts Spring
 * Boot with the given arguments.
 */
package ru.mellaren;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

import ru.AgentMigrationUtil;

@SpringBootApplication
public class Application {

    public static void main(String[] args) {
        AgentMigrationUtil.migrateConfig();
        SpringApplication.run(Application.class, args);
    }
}
