/*
 * Builds a PKCS#12 store once per JVM with three GOST key pairs and self-signed certificates made
 * with Bouncy Castle. It writes the store to test-store.p12 in the working folder and names that
 * file and its password in the system properties that JCSP defines. Two entries share a surname
 * and two share a given name. The third key is locked with PIN, not the store password.
 */
package ru.mellaren;

import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import ru.ZalteVio.JCSP.JCSP;

/**
 * The user's certificate store for the tests: GOST keys with self-signed certificates whose subject
 * holds SURNAME, GIVENNAME and the INN, in a PKCS#12 file that the JCSP stand-in reads.
 */
final class TestKeyStore {

    static final String PASSWORD = "store-password";
    static final String PIN = "1234";

    static Path file;

    static synchronized void install() {
        // After a call has reached the write, file is non-null and later calls return at once.
        // synchronized keeps two callers from building the store together.
        if (file != null) {
            return;
        }
        try {
            Security.addProvider(new BouncyCastleProvider());
            KeyStore store = KeyStore.getInstance("PKCS12");
            // load(null, null) sets up an empty store, which KeyStore requires before any entry is
            // added.
            store.load(null, null);
            add(store, 1, "Иванов", "Иван", "7700000001", PASSWORD);
            add(store, 2, "Иванов", "Пётр", "7700000002", PASSWORD);
            add(store, 3, "Петров", "Пётр", "7700000003", PIN);
            // left in the tests' working folder, dxbx-agent/target/work, as the README's sample store
            file = Path.of("test-store.p12").toAbsolutePath();
            try (OutputStream out = Files.newOutputStream(file)) {
                store.store(out, PASSWORD.toCharArray());
            }
        } catch (Exception e) {
            // Any failure is rethrown unchecked, which also fails the static initializer of
            // AgentTestBase.
            throw new IllegalStateException(e);
        }
        System.setProperty(JCSP.STORE_FILE_PROPERTY, file.toString());
        System.setProperty(JCSP.STORE_PASSWORD_PROPERTY, PASSWORD);
    }

    private static void add(KeyStore store, int serial, String surname, String name, String inn, String password)
            throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("ECGOST3410", "BC");
        // The BC provider registered in install supplies this algorithm and curve, so add works
        // only after that registration.
        generator.initialize(new ECGenParameterSpec("GostR3410-2001-CryptoPro-A"));
        KeyPair keyPair = generator.generateKeyPair();
        // Issuer and subject are the same name, which makes the certificate self-signed. The inn
        // argument is stored under the given OID.
        var subject = new X500NameBuilder(BCStyle.INSTANCE)
                .addRDN(BCStyle.CN, surname + " " + name)
                .addRDN(BCStyle.SURNAME, surname)
                .addRDN(BCStyle.GIVENNAME, name)
                .addRDN(new ASN1ObjectIdentifier("1.2.643.100.4"), inn)
                .build();
        long now = System.currentTimeMillis();
        // Valid from one day before now until 365 days after. The product is computed in long
        // because 86_400_000L is a long literal.
        var holder = new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(serial), new Date(now - 86_400_000L),
                new Date(now + 365 * 86_400_000L), subject, keyPair.getPublic())
                .build(new JcaContentSignerBuilder("GOST3411WITHECGOST3410").setProvider("BC").build(keyPair.getPrivate()));
        X509Certificate certificate = new JcaX509CertificateConverter().setProvider("BC").getCertificate(holder);
        // The alias joins surname and serial, so the two entries that share a surname still get
        // distinct aliases.
        store.setKeyEntry(surname + "-" + serial, keyPair.getPrivate(), password.toCharArray(),
                new Certificate[] {certificate});
    }

    private TestKeyStore() {
    }
}
