/*
 * Builds a one-line text summary of a certificate, which is the text that signer patterns are
 * matched against. Any failure yields null instead of an exception.
 */
package ru.mellaren.agent.module.sign.components;

import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Component
@Slf4j
public class CertificateReader {

    private static final String OID_SURNAME = "2.5.4.4";
    private static final String OID_NAME = "2.5.4.42";
    private static final String OID_INN_ORG = "1.2.643.100.4";

    /**
     * The result is the hex serial, then surname, name and INN_ORG values. They are joined by
     * single spaces, and absent attributes are skipped.
     */
    public String read(X509Certificate x509cert) {
        try {
            // getName gives the RFC 2253 form, where these OIDs appear as hex-encoded values.
            // LdapName returns such values as byte arrays.
            String dn = x509cert.getSubjectX500Principal().getName();
            LdapName ldapDN = new LdapName(dn);
            List<Rdn> rdns = ldapDN.getRdns();

            String serial = x509cert.getSerialNumber().toString(16);
            String surname = getRdnValue(rdns, OID_SURNAME);
            String name = getRdnValue(rdns, OID_NAME);
            String inn = getRdnValue(rdns, OID_INN_ORG);
            List<String> values = Arrays.asList(serial, surname, name, inn);
            return values.stream().filter(Objects::nonNull).collect(Collectors.joining(" "));
        } catch (Exception e) {
            log.error("Can't read cert info from " + x509cert);
            return null;
        }
    }

    /**
     * Takes the first RDN with the OID, drops its first two encoded bytes and decodes the rest as
     * UTF-8. No match gives null.
     */
    private static String getRdnValue(List<Rdn> rdns, String oid) {
        return rdns.stream()
                .filter(rdn -> oid.equals(rdn.getType()))
                .findFirst()
                .map(rdn -> (byte[]) rdn.getValue())
                .map(bytes -> {
                    // A value shorter than two bytes makes copyOfRange throw, which read turns
                    // into a null summary.
                    byte[] slice = Arrays.copyOfRange(bytes, 2, bytes.length);
                    return new String(slice, StandardCharsets.UTF_8);
                })
                .orElse(null);
    }

}
