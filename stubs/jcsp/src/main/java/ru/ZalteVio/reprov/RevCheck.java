package ru.ZalteVio.reprov;

import java.security.Provider;

/**
 * Stand-in for the ZalteVio revocation provider; it adds nothing here, the JDK's PKIX validator
 * checks revocation.
 */
public final class RevCheck extends Provider {

    public RevCheck() {
        super("RevCheck", "1.0", "Stand-in of the revocation provider");
    }
}
