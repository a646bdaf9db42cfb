package ru.mellaren.egais.common.enums;

/**
 * Kind and direction together: return or invoice, to me or from me.
 */
public enum WbType {

    WB_RETURN_TO_ME, //возврат, адресуемый мне
    WB_INVOICE_TO_ME, //накладная, адресуемая мне
    WB_RETURN_FROM_ME, //возврат от меня
    WB_INVOICE_FROM_ME //накладная от меня

}
