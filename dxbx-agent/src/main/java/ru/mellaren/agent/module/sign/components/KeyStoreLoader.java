/*
 * Holds the provider's MY key store. It loads the store at construction and, if that first load
 * works, reloads it on a fixed schedule. Readers get the latest instance, or
 * KeyStoreNotInitialized when none is loaded.
 */
package ru.mellaren.agent.module.sign.components;

import java.security.KeyStore;
import java.security.Security;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Component;

import ru.ZalteVio.JCSP.JCSP;
import ru.ZalteVio.reprov.RevCheck;
import ru.mellaren.agent.module.sign.exception.KeyStoreNotInitialized;

@Component
@Slf4j
public class KeyStoreLoader {

    private static final String KEY_STORE_TYPE = "MY";

    /**
     * volatile so that a store replaced on the scheduler thread is seen by request threads.
     */
    private volatile KeyStore keyStore;

    public KeyStoreLoader(TaskScheduler taskScheduler,
                          @Value("${agent.signature.reloadKeyStoreIntervalMs}") Long reloadKeyStoreIntervalMs) {
        keyStore = loadKeyStore();
        if (keyStore != null) {
            // If the first load fails, no reload is ever scheduled, so the store stays unavailable
            // until restart.
            taskScheduler.scheduleAtFixedRate(this::reloadKeyStore, reloadKeyStoreIntervalMs);
        }
    }

    private void reloadKeyStore() {
        keyStore = loadKeyStore();
        log.info("Keystore reloaded");
    }

    /**
     * addProvider ignores a provider name that is already installed, so reloads add no duplicates.
     * Any Throwable is logged and yields null, and on a reload that null replaces the previous
     * store.
     */
    private KeyStore loadKeyStore() {
        try {
            Security.addProvider(new JCSP());
            Security.addProvider(new RevCheck());
            KeyStore myKeyStore = KeyStore.getInstance(KEY_STORE_TYPE, "JCSP");
            myKeyStore.load(null, null);
            return myKeyStore;
        } catch (Throwable e) {
            log.error("Error while initializing keyStore", e);
            return null;
        }
    }

    public KeyStore getKeyStore() {
        if (keyStore == null) {
            throw new KeyStoreNotInitialized();
        }
        return keyStore;
    }
}
