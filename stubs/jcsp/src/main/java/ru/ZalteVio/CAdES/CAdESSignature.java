/*
 * Collects signers in one BouncyCastle generator. Unless the options turn it off, each addSigner
 * call first runs PKIX validation with revocation over the chain. It then adds a signer for the
 * chain's first certificate, with a SigningCertificateV2 digest of that certificate as the signed
 * attribute supplied here. update only buffers bytes, and close, which needs open to have set the
 * stream, generates and writes the whole structure at once.
 */
package ru.ZalteVio.CAdES;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;

import ru.ZalteVio.AdES.Options;

/**
 * Stand-in for the ZalteVio CAdES signature: writes a CAdES-BES CMS SignedData (DER), made with
 * BouncyCastle, for the data passed between open and close. The content is inside unless the
 * signature is detached.
 */
public class CAdESSignature {

    private static final String PROVIDER = BouncyCastleProvider.PROVIDER_NAME;

    private final boolean detached;
    private final CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();
    private Options options = new Options();
    private OutputStream out;

    public CAdESSignature(boolean detached) {
        this.detached = detached;
    }

    public void setCertificateStore(Store<X509CertificateHolder> certificateStore) throws Exception {
        generator.addCertificates(certificateStore);
    }

    public void setOptions(Options options) {
        this.options = options;
    }

    /**
     * Adds a signer whose key signs with the digest that digestOid names. The chain, signer's
     * certificate first, is validated first unless the options turn that off. The signing
     * certificate goes into the signed attributes, as CAdES-BES requires; no time stamp or other
     * attributes are added here.
     */
    public void addSigner(String providerName, String digestOid, String encryptionOid, PrivateKey privateKey,
                          List<X509Certificate> chain, CAdESType type, String tspUrl, boolean addChain,
                          AttributeTable signedAttributes, AttributeTable unsignedAttributes) throws Exception {
        if (options.isCertificateValidation()) {
            validate(chain);
        }
        X509Certificate certificate = chain.get(0);
        ASN1ObjectIdentifier digestAlgorithm = new ASN1ObjectIdentifier(digestOid);
        String digestName = new DefaultAlgorithmNameFinder().getAlgorithmName(digestAlgorithm);
        DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().setProvider(PROVIDER).build();

        DigestCalculator certificateDigest = digests.get(new AlgorithmIdentifier(digestAlgorithm));
        certificateDigest.getOutputStream().write(certificate.getEncoded());
        ESSCertIDv2 certId = new ESSCertIDv2(certificateDigest.getAlgorithmIdentifier(), certificateDigest.getDigest());
        Attribute signingCertificate = new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2,
                new DERSet(new SigningCertificateV2(certId)));

        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(digests)
                .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(signingCertificate)))
                .build(new JcaContentSignerBuilder(digestName + "WITH" + privateKey.getAlgorithm())
                        .setProvider(PROVIDER).build(privateKey), certificate));
    }

    public void open(OutputStream out) {
        this.out = out;
    }

    public void update(byte[] data) {
        content.writeBytes(data);
    }

    public void close() throws Exception {
        out.write(generator.generate(new CMSProcessableByteArray(content.toByteArray()), !detached)
                .getEncoded(ASN1Encoding.DER));
    }

    /**
     * The JDK's PKIX validator, with the chain's last certificate as the anchor and revocation
     * checking on.
     */
    private static void validate(List<X509Certificate> chain) throws GeneralSecurityException {
        X509Certificate root = chain.get(chain.size() - 1);
        PKIXParameters parameters = new PKIXParameters(Set.of(new TrustAnchor(root, null)));
        parameters.setRevocationEnabled(true);
        List<X509Certificate> path = chain.size() > 1 ? chain.subList(0, chain.size() - 1) : chain;
        CertPathValidator.getInstance("PKIX")
                .validate(CertificateFactory.getInstance("X.509").generateCertPath(path), parameters);
    }
}
