package ru.mellaren.egais.common.enums;

/**
 * Two-letter codes. UL and FO are both legal entities from different registers.
 */
public enum PersonType {

    UL, //для ЮЛ из реестра российских ОГРН. Может ли ЮЛ быть из регистра ИП заграницей? В реквизит ИНН указывается ИНН контрагента
    FL, //для ФЛ из реестра российских ИНН
    FO, //для ЮЛ из реестра Иностранных организаций Учредитель.
    TS, //банк и/или касса
    TR  //Транспорт: Океан/суша/воздух

}
