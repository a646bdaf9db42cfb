/*
 * Produces a CAdES-BES signature over a byte array, using the key and certificate chain from
 * SigningKey. It is attached or detached depending on the sign type. Any exception is converted by
 * SignDataExceptionHandler into the one thrown.
 */
package ru.mellaren.agent.module.sign.components;

import static lombok.AccessLevel.PRIVATE;

import java.io.ByteArrayOutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.experimental.NonFinal;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.util.CollectionStore;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import ru.ZalteVio.AdES.Options;
import ru.ZalteVio.CAdES.CAdESSignature;
import ru.ZalteVio.CAdES.CAdESType;
import ru.mellaren.agent.module.sign.beans.SigningKey;
import ru.mellaren.agent.module.sign.common.AgentSignType;
import ru.mellaren.agent.module.sign.exception.handler.SignDataExceptionHandler;

@Component
@RequiredArgsConstructor
@FieldDefaults(level = PRIVATE, makeFinal = true)
public class DataSigner {

    SignDataExceptionHandler signDataExceptionHandler;

    @NonFinal
    @Value("${agent.signature.disableCertificateValidation:false}")
    boolean disableCertificateValidation;

    public byte[] sign(byte[] dataToSign, SigningKey signingKey, AgentSignType signType) {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // These JVM-wide system properties are set on every call. They enable fetching CRLs
            // from distribution points and issuer certificates from authority information access
            // during path checking.
            System.setProperty("com.sun.security.enableCRLDP", "true");
            System.setProperty("com.ibm.security.enableCRLDP", "true");
            System.setProperty("com.sun.security.enableAIAcaIssuers", "true");

            List<X509Certificate> certs = signingKey.getCertificates();
            List<X509CertificateHolder> chain = new ArrayList<>();
            // Each certificate is re-encoded into a Bouncy Castle holder so the chain can be
            // placed in the signature's certificate store.
            for (X509Certificate cert : certs) {
                chain.add(new X509CertificateHolder(cert.getEncoded()));
            }

            // The flag is true only for DETACHED, so every other sign type yields an attached
            // signature.
            CAdESSignature signature = new CAdESSignature(signType.equals(AgentSignType.DETACHED));

            signature.setCertificateStore(new CollectionStore(chain));

            Options options = new Options();
            if (disableCertificateValidation) {
                options.disableCertificateValidation();
            }

            signature.setOptions(options);

            // The same certificate list goes both into the store above and to the signer.
            signature.addSigner(
                    "JCSP", //CSP
                    "1.2.643.2.2.9", // Хэш подписываемого сообщения
                    "1.2.643.2.2.98", // Алгоритм шифрования
                    signingKey.getPrivateKey(),
                    certs,
                    CAdESType.CAdES_BES,
                    null,
                    false,
                    null,
                    null);

            // Open, update and close must run in this order. The buffer is read only after close,
            // so the completed output is what gets returned.
            signature.open(out);
            signature.update(dataToSign);
            signature.close();

            return out.toByteArray();
        } catch (Exception e) {
            throw signDataExceptionHandler.handle(e);
        }
    }

}
