/*
 * Base for agent errors, holding a required code, a source that defaults to "dxbx-agent", and an
 * optional message.
 */
package ru.mellaren.agent.exception;

import lombok.Getter;
import lombok.NonNull;

public abstract class AgentBaseException extends RuntimeException {

    private static final String AGENT_SOURCE = "dxbx-agent";

    @Getter
    @NonNull
    private final String code;
    @Getter
    @NonNull
    private final String source;
    /**
     * The Lombok getter overrides Throwable.getMessage and returns this field. The superclass
     * detail message is never set.
     */
    @Getter
    private final String message;

    protected AgentBaseException(@NonNull final String code, @NonNull final String source, final String message) {
        this.code = code;
        this.source = source;
        this.message = message;
    }

    protected AgentBaseException(@NonNull final String code, final String message) {
        this(code, AGENT_SOURCE, message);
    }

    protected AgentBaseException(@NonNull final String code) {
        this(code, AGENT_SOURCE, null);
    }
}
