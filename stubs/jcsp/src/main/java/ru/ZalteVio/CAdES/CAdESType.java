package ru.ZalteVio.CAdES;

/**
 * Stand-in for the ZalteVio CAdES signature types; only CAdES-BES is made here.
 */
public enum CAdESType {
    CAdES_BES
}
