package ru.mellaren.egais.utm.adapter;

import ru.mellaren.testsupport.AdapterJobTests;

/**
 * The UTM adapter's jobs through the adapter program's own classes.
 */
class AdapterProgramTest extends AdapterTestBase implements AdapterJobTests {
}
