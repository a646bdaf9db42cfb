/*
 * Acts on the server's answer to registration. Invalid credentials or a duplicate agent close the
 * Spring context. Success marks the stored session authenticated, and a server error is only
 * logged.
 */
package ru.mellaren.agent.service;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Service;

import ru.mellaren.agent.common.enums.ManagementStatus;

/**
 * Сервис управления агентом. Связан с сообщениями труба <-> сервер с типом MANAGEMENT.
 */
@Service
@RequiredArgsConstructor
public class AgentManagementService {

    private static final Logger log = LoggerFactory.getLogger(AgentManagementService.class);

    private final ConfigurableApplicationContext ctx;
    private final AgentSessionService agentSessionService;

    public void endRegistration(ManagementStatus status) {
        switch (status) {
            case REGISTER_TOKEN_NOT_VALID:
                log.error("Agent credentials is not correct! Shutdown...");
                // SpringApplication.exit closes the application context and returns exit code 0;
                // it does not itself call System.exit.
                SpringApplication.exit(ctx, () -> 0);
                break;
            case REGISTER_ALREADY_CONNECTED:
                log.error("Other dxbx-agent with same settings connected!  Shutdown...");
                SpringApplication.exit(ctx, () -> 0);
                break;
            case REGISTER_COMPLETE:
                agentSessionService.authenticate();
                log.info("Agent registration complete");
                break;
            // No retry or shutdown happens here, and the session is left unchanged.
            case REGISTER_SERVER_ERROR:
                log.error("Agent can't end auth. Server error. Try again later.");
                break;
            // Any other ManagementStatus value is only logged.
            default:
                log.error("Unknown status {}", status);
        }
    }
}
