/*
 * Immutable pair of a certificate chain and its private key, used together when signing.
 */
package ru.mellaren.agent.module.sign.beans;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import lombok.Value;

@Value
public class SigningKey {

    List<X509Certificate> certificates;

    PrivateKey privateKey;

}
