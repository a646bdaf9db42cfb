/*
 * Delegates KeyStore lookups to a JDK PKCS12 store that engineLoad opens from the file in the
 * jcsp.keystore property, ignoring the stream and password it is given and taking the store
 * password from jcsp.keystore.password, empty when unset. engineLoad must therefore run before any
 * other call. engineGetKey uses that store password when given null, engineGetEntry expects
 * PasswordProtection and wraps the key in JCPPrivateKeyEntry, and the other lookups rethrow a
 * KeyStoreException as IllegalStateException.
 */
package ru.ZalteVio.JCSP;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

import ru.ZalteVio.JCP.KeyStore.JCPPrivateKeyEntry;

/**
 * Stand-in for the store behind the JCSP "MY" type: a read-only view of a PKCS#12 file, read anew
 * on every load. A key without a PIN is kept under the store's password; a wrong PIN is refused
 * with the code 0x8010006b.
 */
public final class MyKeyStore extends KeyStoreSpi {

    private KeyStore store;
    private char[] storePassword;

    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException, CertificateException, NoSuchAlgorithmException {
        String file = System.getProperty(JCSP.STORE_FILE_PROPERTY);
        if (file == null) {
            throw new IOException("No certificate store: the system property " + JCSP.STORE_FILE_PROPERTY + " is not set");
        }
        storePassword = System.getProperty(JCSP.STORE_PASSWORD_PROPERTY, "").toCharArray();
        try (InputStream in = Files.newInputStream(Path.of(file))) {
            store = KeyStore.getInstance("PKCS12");
            store.load(in, storePassword);
        } catch (KeyStoreException e) {
            throw new IOException(e);
        }
    }

    @Override
    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
        try {
            return store.getKey(alias, password == null ? storePassword : password);
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
        char[] pin = ((KeyStore.PasswordProtection) protection).getPassword();
        try {
            return new JCPPrivateKeyEntry((PrivateKey) store.getKey(alias, pin));
        } catch (UnrecoverableKeyException e) {
            throw new UnrecoverableEntryException("Wrong PIN for " + alias + ": 0x8010006b");
        }
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        return call(() -> store.getCertificateChain(alias));
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        return call(() -> store.getCertificate(alias));
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        return call(() -> store.getCreationDate(alias));
    }

    @Override
    public Enumeration<String> engineAliases() {
        return call(store::aliases);
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return call(() -> store.containsAlias(alias));
    }

    @Override
    public int engineSize() {
        return call(store::size);
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return call(() -> store.isKeyEntry(alias));
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return call(() -> store.isCertificateEntry(alias));
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        return call(() -> store.getCertificateAlias(cert));
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
        throw new UnsupportedOperationException("The MY store is read-only here");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        throw new UnsupportedOperationException("The MY store is read-only here");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
        throw new UnsupportedOperationException("The MY store is read-only here");
    }

    @Override
    public void engineDeleteEntry(String alias) {
        throw new UnsupportedOperationException("The MY store is read-only here");
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException("The MY store is read-only here");
    }

    private interface StoreCall<T> {
        T call() throws KeyStoreException;
    }

    private static <T> T call(StoreCall<T> storeCall) {
        try {
            return storeCall.call();
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }
}
