package ru.mellaren.egais.common.enums;

/**
 * Each constant stands for the flag values given in its comment.
 */
public enum ChangeOwnershipStatus {

    IS_CHANGE, //ПриСоставленииАктаВозврата == Истина
    NOT_CHANGE //ПриСоставленииАктаВозврата == Ложь И ПриВозвратеПередачаОС == Ложь

}
