/*
 * Acts on the outcome of adapter registration reported as a ManagementStatus: a rejected proxy key
 * or a duplicate connection closes the Spring application context, success marks the current
 * session authenticated through SessionService, and a server error is only logged, so the adapter
 * keeps running.
 */
package ru.mellaren.egais.utm.adapter.service;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Service;

import ru.mellaren.egais.utm.adapter.common.enums.ManagementStatus;

@Slf4j

@Service
@RequiredArgsConstructor
public class ManagementService {

    private final ConfigurableApplicationContext ctx;

    private final SessionService sessionService;

    public void endRegistration(ManagementStatus status) {
        switch (status) {
            case REGISTER_TOKEN_NOT_VALID:
                log.error("UtmProxyKey is not correct! Shutdown...");
                // SpringApplication.exit closes the context and returns the code supplied by the
                // lambda, here 0; it does not itself stop the JVM.
                SpringApplication.exit(ctx, () -> 0);
                break;

            case REGISTER_ALREADY_CONNECTED:
                log.error("Other utm-adapter with same settings connected!  Shutdown...");
                SpringApplication.exit(ctx, () -> 0);
                break;

            case REGISTER_COMPLETE:
                sessionService.authenticate();
                log.info("Registration complete");
                break;

            case REGISTER_SERVER_ERROR:
                log.error("Can't end auth. Server error. Try again later.");
                break;

            default:
                log.error("Unknown status {}", status);
                break;
        }
    }
}
