package ru.mellaren.testsupport;

/**
 * The servers on localhost that the tests of a module share: the command server's WebSocket side,
 * and HTTP for the UTM and the update server.
 */
public final class TestServers {

    public static final TestWebSocketServer WS = TestWebSocketServer.startOnLocalhost();
    public static final TestHttpServer HTTP = new TestHttpServer();

    private TestServers() {
    }
}
