package ru.ZalteVio.AdES;

/**
 * Stand-in for the ZalteVio signing options: whether the signer's chain is validated before signing.
 */
public class Options {

    private boolean certificateValidation = true;

    public void disableCertificateValidation() {
        certificateValidation = false;
    }

    public boolean isCertificateValidation() {
        return certificateValidation;
    }
}
