package ru.ZalteVio.JCSP.MSCAPI;

/**
 * Stand-in for the ZalteVio provider's signing error; its message carries the provider's error code.
 */
public class MSHashNSignException extends Exception {

    public MSHashNSignException(String message) {
        super(message);
    }
}
