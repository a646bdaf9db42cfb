package ru.mellaren.egais.utm.adapter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

import ru.mellaren.testsupport.AdapterJobTests;
import ru.mellaren.testsupport.TestHttpServer;
import ru.mellaren.testsupport.TestWebSocketServer;

/**
 * The UTM adapter's jobs through the adapter program's own classes.
 */
class AdapterProgramTest extends AdapterTestBase implements AdapterJobTests {

    @Autowired
    ApplicationContext context;

    @Override
    public TestWebSocketServer ws() {
        return WS;
    }

    @Override
    public TestHttpServer http() {
        return HTTP;
    }

    @Override
    public ApplicationContext context() {
        return context;
    }
}
