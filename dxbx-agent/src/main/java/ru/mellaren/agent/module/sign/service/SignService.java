/*
 * Signs a byte array in two steps: SigningKeyBuilder resolves a key from the signer and password,
 * then DataSigner produces the signature bytes for the requested AgentSignType.
 */
package ru.mellaren.agent.module.sign.service;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import ru.mellaren.agent.module.sign.beans.SigningKey;
import ru.mellaren.agent.module.sign.common.AgentSignType;
import ru.mellaren.agent.module.sign.components.DataSigner;
import ru.mellaren.agent.module.sign.components.SigningKeyBuilder;

@Service
@RequiredArgsConstructor
public class SignService {

    private final SigningKeyBuilder signingKeyBuilder;
    private final DataSigner dataSigner;

    public byte[] sign(byte[] dataToSign,
                       String signer,
                       String keyPassword,
                       AgentSignType signType) {
        // Key building runs first, so its failures surface before any data is signed.
        SigningKey signingKey = signingKeyBuilder.build(signer, keyPassword);
        return dataSigner.sign(dataToSign, signingKey, signType);
    }
}
