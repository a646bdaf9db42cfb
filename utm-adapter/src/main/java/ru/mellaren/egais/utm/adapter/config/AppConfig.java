/*
 * Turns on Spring's @Async and @Scheduled processing, which the cron-triggered update check in
 * UpdateService needs in order to run.
 */
package ru.mellaren.egais.utm.adapter.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableAsync
@EnableScheduling
@Configuration
public class AppConfig {

}
