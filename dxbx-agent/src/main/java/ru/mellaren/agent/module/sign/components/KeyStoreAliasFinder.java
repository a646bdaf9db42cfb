/*
 * Finds the single key store alias whose certificate summary matches a signer pattern. Each alias
 * is summarised by CertificateReader through KeyStoreWrapper, so every search reads the currently
 * loaded key store.
 */
package ru.mellaren.agent.module.sign.components;

import static lombok.AccessLevel.PRIVATE;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

import ru.mellaren.agent.module.sign.exception.CertificateNotFoundException;
import ru.mellaren.agent.module.sign.exception.MoreThanOneCertificateException;

@Component
@RequiredArgsConstructor
@FieldDefaults(level = PRIVATE, makeFinal = true)
@Slf4j
public class KeyStoreAliasFinder {

    CertificateReader certificateReader;
    KeyStoreWrapper keyStoreWrapper;

    /**
     * No match throws CertificateNotFoundException, and two or more throw
     * MoreThanOneCertificateException, both carrying the pattern text. Only exactly one match
     * returns an alias.
     */
    public String findAlias(Pattern signerPattern) {
        List<String> candidates = filterAliases(signerPattern);
        if (candidates.isEmpty()) {
            throw new CertificateNotFoundException(signerPattern.toString());
        }
        if (candidates.size() > 1) {
            throw new MoreThanOneCertificateException(signerPattern.toString());
        }
        return candidates.get(0);
    }

    private List<String> filterAliases(Pattern signerPattern) {
        List<String> filteredAliases = new ArrayList<>();
        for (String alias : keyStoreWrapper.aliases()) {
            X509Certificate x509cert = keyStoreWrapper.getCertificate(alias);
            String certInfo = certificateReader.read(x509cert);

            // unreadable certificates are skipped
            if (certInfo != null && signerPattern.matcher(certInfo).find()) {
                // find succeeds when the pattern occurs anywhere in the summary. For example, a
                // pattern of just a surname matches a summary that also holds the serial and INN.
                filteredAliases.add(alias);
            }
        }
        return filteredAliases;
    }

}
