/*
 * Resolves a signer name and password into a SigningKey. The name becomes a pattern, the pattern
 * must select exactly one alias, and that alias supplies the private key and the certificate
 * chain.
 */
package ru.mellaren.agent.module.sign.components;

import static lombok.AccessLevel.PRIVATE;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.stereotype.Component;

import ru.mellaren.agent.module.sign.beans.SigningKey;
import ru.mellaren.agent.module.sign.exception.KeyNotFoundException;

@Component
@RequiredArgsConstructor
@FieldDefaults(level = PRIVATE, makeFinal = true)
public class SigningKeyBuilder {

    KeyStoreWrapper keyStoreWrapper;
    KeyStoreAliasFinder keyStoreAliasFinder;
    PatternBuilder patternBuilder;

    public SigningKey build(String signer, String keyPassword) {
        Pattern signerPattern = patternBuilder.build(signer);
        String alias = keyStoreAliasFinder.findAlias(signerPattern);

        // A null key, such as for an alias holding only a certificate, is reported as
        // KeyNotFoundException with the alias.
        PrivateKey privateKey = keyStoreWrapper.getPrivateKey(alias, keyPassword);
        if (privateKey == null) {
            throw new KeyNotFoundException(alias);
        }

        // The chain is read only after the key, so a wrong password fails before any chain lookup.
        List<X509Certificate> x509Certificates = keyStoreWrapper.getCertificateChain(alias);
        return new SigningKey(x509Certificates, privateKey);
    }

}
