/*
 * Starts the Spring Boot application, which component-scans this package and its subpackages and
 * applies auto-configuration.
 */
package ru.mellaren.egais.utm.adapter;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

}
