package ru.ZalteVio.JCSP;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stand-in for the ZalteVio JCSP provider: its KeyStore type "MY", the user's certificate store,
 * is read from the PKCS#12 file named by the system property {@value #STORE_FILE_PROPERTY}.
 * BouncyCastle is added beside it, so that the store holds GOST keys and signs with them.
 */
public final class JCSP extends Provider {

    public static final String STORE_FILE_PROPERTY = "jcsp.keystore";
    public static final String STORE_PASSWORD_PROPERTY = "jcsp.keystore.password";

    public JCSP() {
        super("JCSP", "1.0", "Stand-in of the JCSP provider: the MY store from a PKCS#12 file");
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        put("KeyStore.MY", MyKeyStore.class.getName());
    }
}
