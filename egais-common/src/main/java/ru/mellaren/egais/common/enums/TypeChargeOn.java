package ru.mellaren.egais.common.enums;

/**
 * Basis for charging stock on. Each constant's comment names its case.
 */
public enum TypeChargeOn {

    PURCHASED_BEFORE_01_01_2016, //Акцизное вино, полученное до 01.01.2016 на основании учетных регистров в присутствии члена комиссии
    REGRADING, //Пересортица
    EXCESS, //Допостановка избыточной недовведенной продукции, выявленной в результате проведения итоговой инвентаризации
    PRODUCTION_OR_MERGE //Переинвентаризация - перегруппировка обезличенных остатков при изменении учетной единицы (производство/объединение)

}
