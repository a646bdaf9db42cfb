/*
 * Starts during construction on an ephemeral localhost port. One handler for every path records
 * each request's method, URI, Content-Type and full body, then answers with whatever the current
 * responder returns for it. Until respond is called, every request gets 404 "not set". The request
 * list and the volatile responder are replaced and read by test threads while the server thread
 * uses them.
 */
package ru.mellaren.testsupport;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * An HTTP server on localhost for the tests, standing for the UTM and the update server: keeps
 * every request and answers with what the test sets.
 */
public class TestHttpServer {

    public record Request(String method, URI uri, String contentType, byte[] body) {
        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public record Reply(int status, String contentType, byte[] body) {
        public static Reply of(int status, String contentType, String body) {
            return new Reply(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private volatile Function<Request, Reply> responder = r -> Reply.of(404, "text/plain", "not set");

    public TestHttpServer() {
        try {
            // Port 0 lets the system pick a free port, which url reads back from the bound
            // address.
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", exchange -> {
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes());
            requests.add(request);
            Reply reply = responder.apply(request);
            exchange.getResponseHeaders().add("Content-Type", reply.contentType());
            // An empty reply body gets -1, which HttpServer takes as no body, since 0 would mean
            // chunked encoding. Any other body has its exact length fixed.
            exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body());
            }
        });
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void respond(Function<Request, Reply> responder) {
        this.responder = responder;
    }

    public List<Request> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }
}
