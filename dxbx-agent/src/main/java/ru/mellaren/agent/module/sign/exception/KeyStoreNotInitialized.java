package ru.mellaren.agent.module.sign.exception;

import ru.mellaren.agent.module.sign.common.AgentSignErrorCode;

/**
 * Fixed message pointing at the ZalteVio installation; takes no arguments or cause.
 */
public class KeyStoreNotInitialized extends SignBaseException {

    public KeyStoreNotInitialized() {
        super(AgentSignErrorCode.KEY_STORE_NOT_INITIALIZED,
            "Key store not initialized, check ZalteVio installation");
    }
}
