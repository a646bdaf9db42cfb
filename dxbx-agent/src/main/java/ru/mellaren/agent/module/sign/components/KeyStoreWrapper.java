/*
 * Access layer over the key store from KeyStoreLoader, fetched anew on every call so that reloads
 * take effect. Checked key store exceptions become UnknownSignException. A password failure
 * recognised by its message text becomes WrongKeyPasswordException instead.
 */
package ru.mellaren.agent.module.sign.components;

import static lombok.AccessLevel.PRIVATE;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

import ru.ZalteVio.JCP.KeyStore.JCPPrivateKeyEntry;
import ru.mellaren.agent.module.sign.exception.UnknownSignException;
import ru.mellaren.agent.module.sign.exception.WrongKeyPasswordException;

@Component
@RequiredArgsConstructor
@FieldDefaults(level = PRIVATE, makeFinal = true)
@Slf4j
public class KeyStoreWrapper {

    KeyStoreLoader keyStoreLoader;

    /**
     * Casts to X509Certificate, so a certificate of another type raises ClassCastException.
     */
    public X509Certificate getCertificate(String alias) {
        try {
            return (X509Certificate) keyStoreLoader.getKeyStore().getCertificate(alias);
        } catch (KeyStoreException e) {
            throw new UnknownSignException(e);
        }
    }

    /**
     * Each chain element is cast to X509Certificate, and the list keeps the key store's order.
     */
    public List<X509Certificate> getCertificateChain(String alias) {
        try {
            return Arrays.stream(keyStoreLoader.getKeyStore().getCertificateChain(alias))
                    .map(X509Certificate.class::cast)
                    .collect(Collectors.toList());
        } catch (KeyStoreException e) {
            throw new UnknownSignException(e);
        }
    }

    /**
     * Copies the alias enumeration into a list so that callers can use it in a for-each loop.
     */
    public List<String> aliases() {
        try {
            return Collections.list(keyStoreLoader.getKeyStore().aliases());
        } catch (KeyStoreException e) {
            throw new UnknownSignException(e);
        }
    }

    /**
     * Null, empty and whitespace-only passwords count as blank and read the key with no password.
     * Any other value is used as given, without trimming.
     */
    public PrivateKey getPrivateKey(String alias, String keyPassword) {
        if (StringUtils.isBlank(keyPassword)) {
            return getPrivateKeyWithoutPassword(alias);
        } else {
            return getPrivateKeyWithPassword(alias, keyPassword);
        }
    }

    private PrivateKey getPrivateKeyWithoutPassword(String alias) {
        try {
            // getKey returns null when the alias holds no key, which SigningKeyBuilder reports as
            // KeyNotFoundException. A key that is not a PrivateKey fails the cast.
            return (PrivateKey) keyStoreLoader.getKeyStore().getKey(alias, null);
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
            throw new UnknownSignException(e);
        }
    }

    private PrivateKey getPrivateKeyWithPassword(String alias, String keyPassword) {
        try {
            // 1. Set the Password for the Key
            char[] pass = keyPassword.toCharArray();
            // The entry is expected to be the provider's own private key entry type. Any other
            // entry type raises ClassCastException at the cast below.
            KeyStore.PasswordProtection passwordProtection = new KeyStore.PasswordProtection(pass);

            // 2. Get the Entry from the keyStore based on the alias
            KeyStore.Entry entry = keyStoreLoader.getKeyStore().getEntry(alias, passwordProtection);

            // 3. Retrieve the PrivateKey
            JCPPrivateKeyEntry jcpPrivateKeyEntry = (JCPPrivateKeyEntry) entry;
            // 4. Return the Private Key
            return jcpPrivateKeyEntry.getPrivateKey();
        } catch (UnrecoverableEntryException e) {
            // Only an UnrecoverableEntryException whose message contains this code counts as a
            // wrong password. Other entry failures remain generic.
            if (messageContains(e, "0x8010006b")) {
                throw new WrongKeyPasswordException(e);
            } else {
                throw new UnknownSignException(e);
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new UnknownSignException(e);
        }
    }

    /**
     * A null or blank message counts as no match, which keeps contains from being called on null.
     */
    private boolean messageContains(Throwable ex, String substring) {
        if (StringUtils.isBlank(ex.getMessage())) {
            return false;
        }
        return ex.getMessage().contains(substring);
    }

}
