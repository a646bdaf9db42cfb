/*
 * Thrown for an unknown module type; passes the fixed string MODULE_NOT_FOUND to
 * AgentBaseException.
 */
package ru.mellaren.agent.module.exception;

import ru.mellaren.agent.exception.AgentBaseException;

public class ModuleNotFoundException extends AgentBaseException {

    public ModuleNotFoundException() {
        super("MODULE_NOT_FOUND");
    }

}
