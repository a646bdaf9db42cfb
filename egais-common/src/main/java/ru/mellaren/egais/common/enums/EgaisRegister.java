package ru.mellaren.egais.common.enums;

/**
 * Only two parts. Each reply falls before or after the last exchange.
 */
public enum EgaisRegister {

    FIRST, //First register (first part of replies: before last exchange)
    SECOND //Second register (second part of replies: after last exchange)

}
