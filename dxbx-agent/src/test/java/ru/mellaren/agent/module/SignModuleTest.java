/*
 * Drives the sign module's SIGN_DATA command through ExecutorModuleService and checks the returned
 * CMS bytes with BouncyCastle: whether the content is encapsulated or detached, which certificate
 * the signer text selects, the digest OID, and that the signature verifies. Module failures are
 * read as codes through moduleError, while malformed requests are expected as AgentBaseException
 * with BAD_REQUEST. Two tests change shared beans, a DataSigner field and the key store through
 * the store-file system property. They restore both in finally blocks so the other tests sign with
 * the usual setup.
 */
package ru.mellaren.agent.module;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Map;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

import ru.ZalteVio.JCSP.JCSP;
import ru.mellaren.AgentTestBase;
import ru.mellaren.agent.exception.AgentBaseException;
import ru.mellaren.agent.module.exception.ModuleBaseException;
import ru.mellaren.agent.module.sign.components.DataSigner;
import ru.mellaren.agent.module.sign.components.KeyStoreLoader;

class SignModuleTest extends AgentTestBase {

    private static final byte[] DATA = "<Documents>подпись</Documents>".getBytes(StandardCharsets.UTF_8);

    @Autowired
    ExecutorModuleService executorModuleService;
    @Autowired
    ObjectMapper objectMapper;
    @Autowired
    KeyStoreLoader keyStoreLoader;
    @Autowired
    DataSigner dataSigner;

    /**
     * Uses a mutable HashMap because Map.of rejects null values. A null signer or pin leaves the
     * key out of the request instead of sending a null.
     */
    private JsonNode sign(String signer, String pin, String type) {
        Map<String, Object> request = new java.util.HashMap<>(Map.of("dataToSign", DATA, "agentSignType", type));
        if (signer != null) {
            request.put("signer", signer);
        }
        if (pin != null) {
            request.put("keyPassword", pin);
        }
        return executorModuleService.execute("sign", "SIGN_DATA", objectMapper.valueToTree(request));
    }

    @Test
    void signsAttachedAndDetachedWithTheMatchingKey() throws Exception {
        // The test expects a lower-case signer with a doubled space to still select the single
        // certificate whose subject holds Иван.
        CMSSignedData attached = new CMSSignedData(sign("иванов  иван", null, "ATTACHED").get("signatureValue").binaryValue());
        assertThat((byte[]) attached.getSignedContent().getContent()).isEqualTo(DATA);
        assertVerified(attached, "Иван");

        // A digit string with pin 1234 is expected to pick a different certificate from the name
        // lookup above.
        byte[] detachedBytes = sign("7700000003", "1234", "DETACHED").get("signatureValue").binaryValue();
        // A detached signature carries no content, so verification below must be given DATA
        // separately through CMSProcessableByteArray.
        assertThat(new CMSSignedData(detachedBytes).getSignedContent()).isNull();
        assertVerified(new CMSSignedData(new CMSProcessableByteArray(DATA), detachedBytes), "Пётр");
    }

    /**
     * Takes the first signer and the certificate matching its SID from the certificates inside the
     * signature. Checks that the subject names the expected person and that the digest OID
     * matches, then verifies the signature with the BC provider against that certificate's key.
     */
    private static void assertVerified(CMSSignedData signedData, String givenName) throws Exception {
        SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder certificate = (X509CertificateHolder) signedData.getCertificates()
                .getMatches(signer.getSID()).iterator().next();
        assertThat(certificate.getSubject().toString()).contains(givenName);
        assertThat(signer.getDigestAlgOID()).isEqualTo("1.2.643.2.2.9");
        assertThat(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(certificate))).isTrue();
    }

    @Test
    void signErrorsCarryTheirCodes() {
        assertThat(moduleError(() -> sign("Сидоров", null, "ATTACHED"))).isEqualTo("CERTIFICATE_NOT_FOUND");
        // brackets in the signer are text, not a regex group that matches "Иванов Иван"
        assertThat(moduleError(() -> sign("Иванов (Иван)", null, "ATTACHED"))).isEqualTo("CERTIFICATE_NOT_FOUND");
        // A surname alone is expected to match several certificates, so the lookup refuses to
        // choose rather than taking the first.
        assertThat(moduleError(() -> sign("Иванов", null, "ATTACHED"))).isEqualTo("MORE_THAN_ONE_CERTIFICATE");
        assertThat(moduleError(() -> sign("Петров", "0000", "ATTACHED"))).isEqualTo("WRONG_KEY_PASSWORD");
        // Checked with assertThatThrownBy instead of moduleError, since this case must be an
        // AgentBaseException whose message names the missing field.
        assertThatThrownBy(() -> sign(null, null, "ATTACHED"))
                .isInstanceOfSatisfying(AgentBaseException.class, e -> {
                    assertThat(e.getCode()).isEqualTo("BAD_REQUEST");
                    assertThat(e.getMessage()).contains("signer");
                });
        // VERIFY with an empty object node is also rejected as a bad request.
        assertThatThrownBy(() -> executorModuleService.execute("sign", "VERIFY", objectMapper.createObjectNode()))
                .isInstanceOfSatisfying(AgentBaseException.class, e -> assertThat(e.getCode()).isEqualTo("BAD_REQUEST"));
    }

    @Test
    void chainIsValidatedWithRevocationUnlessDisabled() {
        // Turns chain validation on in the DataSigner bean, which the other tests run with it
        // switched off. The finally block sets it back to true even when the assertion fails.
        ReflectionTestUtils.setField(dataSigner, "disableCertificateValidation", false);
        try {
            assertThat(moduleError(() -> sign("Иванов Иван", null, "ATTACHED"))).isEqualTo("REVOCATION_STATUS_ERROR");
        } finally {
            ReflectionTestUtils.setField(dataSigner, "disableCertificateValidation", true);
        }
    }

    @Test
    void storeIsReadAnewOnReloadAndAMissingStoreIsReported() {
        // Saves the store-file property, clears it and reloads, so the loader has no store and
        // signing reports KEY_STORE_NOT_INITIALIZED. Restoring the property and reloading again
        // must bring signing back, which the last assertion checks.
        String file = System.getProperty(JCSP.STORE_FILE_PROPERTY);
        System.clearProperty(JCSP.STORE_FILE_PROPERTY);
        try {
            ReflectionTestUtils.invokeMethod(keyStoreLoader, "reloadKeyStore");
            assertThat(moduleError(() -> sign("Иванов Иван", null, "ATTACHED"))).isEqualTo("KEY_STORE_NOT_INITIALIZED");
        } finally {
            System.setProperty(JCSP.STORE_FILE_PROPERTY, file);
            ReflectionTestUtils.invokeMethod(keyStoreLoader, "reloadKeyStore");
        }
        assertThat(sign("Иванов Иван", null, "ATTACHED").has("signatureValue")).isTrue();
    }

    /**
     * Returns the code of the ModuleBaseException the call throws. A normal return fails with
     * AssertionError, and any other exception propagates unchanged.
     */
    private static String moduleError(Runnable call) {
        try {
            call.run();
        } catch (ModuleBaseException e) {
            return e.getCode();
        }
        throw new AssertionError("No module error");
    }
}
