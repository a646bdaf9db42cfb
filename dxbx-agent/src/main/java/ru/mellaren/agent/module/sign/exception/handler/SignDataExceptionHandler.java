/*
 * Maps an exception raised while signing to one SignBaseException subclass by inspecting its
 * deepest cause. Each rule pairs an exact exception class with a fragment of that cause's message.
 * Rules are tried top to bottom and the first match wins. Anything unmatched becomes
 * UnknownSignException, so handle always returns a non-null result.
 */
package ru.mellaren.agent.module.sign.exception.handler;

import java.security.AccessControlException;
import java.security.cert.CertPathValidatorException;
import java.util.Objects;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.stereotype.Component;

import ru.ZalteVio.JCSP.MSCAPI.MSHashNSignException;
import ru.mellaren.agent.module.sign.exception.CancelledByUserException;
import ru.mellaren.agent.module.sign.exception.DetermineRevocationStatusException;
import ru.mellaren.agent.module.sign.exception.KeyError0x57Exception;
import ru.mellaren.agent.module.sign.exception.SignBaseException;
import ru.mellaren.agent.module.sign.exception.UnknownSignException;
import ru.mellaren.agent.module.sign.exception.WrongKeyPasswordException;

@Component
public class SignDataExceptionHandler {

    /**
     * MSHashNSignException appears in two rules, so the message fragment, not the class, decides
     * between cancellation and wrong password; two different rules both yield
     * WrongKeyPasswordException.
     */
    public SignBaseException handle(Exception e) {
        if (containsClassAndText(e, MSHashNSignException.class, "0x8010006e")) {
            return new CancelledByUserException(e);
        } else if (containsClassAndText(e, IllegalArgumentException.class, "Key ERROR: 0x57")) {
            return new KeyError0x57Exception(e);
        } else if (containsClassAndText(e, CertPathValidatorException.class,
                "Could not determine revocation status")) {
            return new DetermineRevocationStatusException(e);
        } else if (containsClassAndText(e, MSHashNSignException.class, "0x80090022")) {
            return new WrongKeyPasswordException(e);
        } else if (containsClassAndText(e, AccessControlException.class, "0x8010006b")) {
            // TODO: Проверить на реальной системе!
            return new WrongKeyPasswordException(e);
        } else {
            return new UnknownSignException(e);
        }
    }

    private boolean containsClassAndText(Exception ex, Class<?> cls, String text) {
        // Classes are compared with equals, so a subclass of cls as root cause does not match; a
        // root cause with a null message never matches.
        Throwable th = ExceptionUtils.getRootCause(ex);
        return cls.equals(th.getClass()) && Objects.nonNull(th.getMessage())
                && th.getMessage().contains(text);
    }
}
