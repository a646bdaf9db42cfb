/*
 * Constants naming each document kind handled, spanning queries, stock reports, acts, waybills,
 * tickets and signatures.
 */
package ru.mellaren.egais.common.enums;

public enum DocumentType {
    /**
     * The constants are listed alphabetically, so inserting one shifts every later ordinal().
     */
    ACT_CHARGE_ON,
    ACT_FIX_BARCODE,
    ACT_WRITE_OFF_SHOP,
    ACT_WRITE_OFF_STORE,
    AP_INFO,
    FORM_A,
    FORM_B_HISTORY_REQUEST,
    FORM_B_HISTORY_REPLY,
    FORM_B_REG_INFO,
    INFO_VERSION_TTN,
    INVENTORYREGINFO,
    NATTN_REPORT,
    QUERY_AP,
    QUERY_FORM_1,
    QUERY_NATTN,
    QUERY_RESEND_DOC,
    QUERY_RESTS_B_FORM,
    QUERY_RESTS_SHOP,
    QUERY_RESTS_STORE,
    REQUEST_REPEAL_ACT_WRITE_OFF,
    REQUEST_REPEAL_WAY_BILL,
    RESTS_SHOP_REPORT,
    RESTS_STORE_REPORT,
    REST_B_CODE,
    SIGN,
    TICKET,
    WAY_BILL,
    WAY_BILL_ACT

}
