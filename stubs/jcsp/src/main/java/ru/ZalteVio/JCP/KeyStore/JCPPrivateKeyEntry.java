package ru.ZalteVio.JCP.KeyStore;

import java.security.KeyStore;
import java.security.PrivateKey;

/**
 * Stand-in for the ZalteVio key entry that the JCSP store gives for a key opened with its PIN.
 */
public final class JCPPrivateKeyEntry implements KeyStore.Entry {

    private final PrivateKey privateKey;

    public JCPPrivateKeyEntry(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
