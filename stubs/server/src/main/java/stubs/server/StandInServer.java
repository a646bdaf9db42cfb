/*
 * Each frame on the command socket is one type byte followed by JSON, and the connection's path,
 * without its slash, names the client. A REGISTER whose id and key match the settings is accepted
 * unless another open connection holds that id. Accepted connections fill registered and clients,
 * which onClose empties, and the stdin loop sends EXECUTE through clients. The UTM side keeps
 * posted documents in memory under ids from a counter. The update side counts downloads per
 * program and clears the counts when the date changes, so once dailyLimit is reached the version
 * check answers 204 until the next day.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the three hosts that the programs talk to, which can't be had here: the command
 * server (WebSocket, paths /agent and /adapter), the UTM (HTTP) and the update server (HTTP). It
 * prints what it receives; a line typed on its standard input, "agent {CommandDto JSON}" or
 * "adapter {CommandDto JSON}", goes out as EXECUTE to that client. Settings: --name=value, see
 * DEFAULTS.
 */
public final class StandInServer {

    private static final Map<String, String> DEFAULTS = Map.ofEntries(
            Map.entry("wsPort", "18090"), Map.entry("utmPort", "18080"), Map.entry("updatePort", "18091"),
            Map.entry("agentUuid", "6f1c1f3e-2b1a-4c47-9d3e-0a6b1c2d3e4f"), Map.entry("agentKey", "agent-key"),
            Map.entry("publicId", "030000000001"), Map.entry("utmProxyKey", "utm-proxy-key"),
            Map.entry("agentVersion", "1.0.0"), Map.entry("agentJar", ""),
            Map.entry("adapterVersion", "1.0.0"), Map.entry("adapterJar", ""),
            Map.entry("dailyLimit", "3"));

    /** Client to server: REGISTER, RESPONSE, HEALTH_CHECK; server to client: EXECUTE, MANAGEMENT, HEALTH_CHECK_RESPONSE. */
    private static final String[] CLIENT_TYPES = {"?", "REGISTER", "RESPONSE", "HEALTH_CHECK"};
    private static final byte EXECUTE = 1;
    private static final byte MANAGEMENT = 2;
    private static final byte HEALTH_CHECK_RESPONSE = 3;
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, String> settings = new HashMap<>(DEFAULTS);
    /** The registered connection of each id (agentUuid or publicId), and the last registered one of each path. */
    private final Map<String, WebSocket> registered = new ConcurrentHashMap<>();
    private final Map<String, WebSocket> clients = new ConcurrentHashMap<>();
    private final Map<String, byte[]> documents = new ConcurrentHashMap<>();
    private final AtomicLong documentIds = new AtomicLong();
    private final Map<String, Integer> downloads = new ConcurrentHashMap<>();
    private LocalDate downloadDay = LocalDate.now();

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        for (String arg : args) {
            String[] pair = arg.replaceFirst("^--", "").split("=", 2);
            if (!DEFAULTS.containsKey(pair[0]) || pair.length < 2) {
                throw new IllegalArgumentException("Unknown argument " + arg + "; settings: " + DEFAULTS);
            }
            server.settings.put(pair[0], pair[1]);
        }
        server.start();
    }

    private int number(String name) {
        return Integer.parseInt(settings.get(name));
    }

    private void start() throws Exception {
        WebSocketServer commandServer = new WebSocketServer(new InetSocketAddress("localhost", number("wsPort"))) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                conn.setAttachment(handshake.getResourceDescriptor().replaceFirst("^/", ""));
                System.out.println(conn.<String>getAttachment() + " connected");
            }

            @Override
            public void onMessage(WebSocket conn, ByteBuffer message) {
                onClientMessage(conn, message);
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                System.out.println(conn.getAttachment() + " sent text, ignored: " + message);
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                registered.values().remove(conn);
                clients.values().remove(conn);
                System.out.println(conn.getAttachment() + " closed: " + code + " " + reason);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                System.out.println((conn == null ? "server" : conn.getAttachment()) + " error: " + ex);
            }

            @Override
            public void onStart() {
            }
        };
        commandServer.start();

        HttpServer utm = HttpServer.create(new InetSocketAddress("localhost", number("utmPort")), 0);
        utm.createContext("/", exchange -> answer(exchange, "utm", this::utm));
        utm.start();
        HttpServer update = HttpServer.create(new InetSocketAddress("localhost", number("updatePort")), 0);
        update.createContext("/", exchange -> answer(exchange, "update", this::update));
        update.start();
        System.out.println("Command server ws://localhost:" + number("wsPort") + "/agent and /adapter, UTM http://localhost:"
                + number("utmPort") + ", update server http://localhost:" + number("updatePort") + "/{agent|adapter}/version");
        System.out.println("Type: agent {CommandDto JSON} or adapter {CommandDto JSON}");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] command = line.trim().split("\\s+", 2);
            WebSocket client = clients.get(command[0]);
            if (command.length < 2 || client == null) {
                System.out.println("No client for: " + line);
                continue;
            }
            try {
                send(client, EXECUTE, MAPPER.readTree(command[1]));
                System.out.println(command[0] + " <- EXECUTE " + command[1]);
            } catch (IOException e) {
                System.out.println("Not JSON: " + e.getMessage());
            }
        }
    }

    private void onClientMessage(WebSocket conn, ByteBuffer message) {
        int type = message.get();
        JsonNode body;
        try {
            byte[] json = new byte[message.remaining()];
            message.get(json);
            body = MAPPER.readTree(json);
        } catch (IOException e) {
            System.out.println(conn.getAttachment() + " sent what is not JSON: " + e.getMessage());
            return;
        }
        System.out.println(conn.getAttachment() + " " + (type > 0 && type < 4 ? CLIENT_TYPES[type] : "type " + type) + " " + body);
        if (type == 1) {
            boolean agent = "agent".equals(conn.getAttachment());
            String id = body.path(agent ? "agentUuid" : "publicId").asText();
            String key = body.path(agent ? "agentKey" : "utmProxyKey").asText();
            String status;
            if (!id.equals(settings.get(agent ? "agentUuid" : "publicId")) || !key.equals(settings.get(agent ? "agentKey" : "utmProxyKey"))) {
                status = "REGISTER_TOKEN_NOT_VALID";
            } else if (registered.containsKey(id) && registered.get(id) != conn && registered.get(id).isOpen()) {
                status = "REGISTER_ALREADY_CONNECTED";
            } else {
                registered.put(id, conn);
                clients.put(conn.getAttachment(), conn);
                status = "REGISTER_COMPLETE";
            }
            send(conn, MANAGEMENT, Map.of("status", status));
            System.out.println(conn.getAttachment() + " <- MANAGEMENT " + status);
        } else if (type == 3) {
            send(conn, HEALTH_CHECK_RESPONSE, Map.of("status", "OK"));
        }
    }

    private static void send(WebSocket conn, byte type, Object body) {
        try {
            byte[] json = MAPPER.writeValueAsBytes(body);
            conn.send(ByteBuffer.allocate(json.length + 1).put(type).put(json).array());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private record Reply(int status, String contentType, byte[] body) {
        static Reply xml(int status, String xml) {
            return new Reply(status, "application/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    private interface Handler {
        Reply handle(HttpExchange exchange, byte[] body) throws IOException;
    }

    private static void answer(HttpExchange exchange, String host, Handler handler) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Reply reply = handler.handle(exchange, body);
        System.out.println(host + " " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status());
        exchange.getResponseHeaders().add("Content-Type", reply.contentType());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    /**
     * POST (multipart, part xml_file) to any path stores a document under a new id; GET /opt/out
     * lists the ids, GET /opt/out/{id} gives one, PUT stores its body, DELETE removes it.
     */
    private Reply utm(HttpExchange exchange, byte[] body) {
        String path = exchange.getRequestURI().getPath();
        String id = path.startsWith("/opt/out/") ? path.substring("/opt/out/".length()) : null;
        switch (exchange.getRequestMethod()) {
            case "POST": {
                byte[] document = xmlFilePart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                if (document == null) {
                    return Reply.xml(400, "<error>No part xml_file</error>");
                }
                String newId = String.valueOf(documentIds.incrementAndGet());
                documents.put(newId, document);
                return Reply.xml(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><A><url>" + newId + "</url></A>");
            }
            case "GET":
                if ("/opt/out".equals(path)) {
                    StringBuilder list = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><A>");
                    documents.keySet().stream().sorted().forEach(k -> list.append("<url>/opt/out/").append(k).append("</url>"));
                    return Reply.xml(200, list.append("</A>").toString());
                }
                return id != null && documents.containsKey(id)
                        ? new Reply(200, "application/xml", documents.get(id)) : Reply.xml(404, "<error>Not found</error>");
            case "PUT":
                if (id == null) {
                    return Reply.xml(404, "<error>Not found</error>");
                }
                documents.put(id, body);
                return Reply.xml(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><A><url>" + id + "</url></A>");
            case "DELETE":
                return id != null && documents.remove(id) != null
                        ? Reply.xml(200, "<A><deleted>" + id + "</deleted></A>") : Reply.xml(404, "<error>Not found</error>");
            default:
                return Reply.xml(405, "<error>Method not allowed</error>");
        }
    }

    private static byte[] xmlFilePart(String contentType, byte[] body) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return null;
        }
        // ISO-8859-1 keeps every byte as one char, so the document's own charset is left as it came
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary.group(1)))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).contains("name=\"xml_file\"")) {
                return part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /**
     * GET /{program}/version?currentVersion=V: 208 when V is the version held, 204 once the day's
     * downloads reached the limit, else {version, updateUrl}; GET /{program}/download: the file.
     */
    private synchronized Reply update(HttpExchange exchange, byte[] body) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length != 3 || !(path[1].equals("agent") || path[1].equals("adapter"))) {
            return Reply.xml(404, "<error>Not found</error>");
        }
        String program = path[1];
        String version = settings.get(program + "Version");
        if (!LocalDate.now().equals(downloadDay)) {
            downloads.clear();
            downloadDay = LocalDate.now();
        }
        if ("download".equals(path[2])) {
            String jar = settings.get(program + "Jar");
            if (jar.isEmpty()) {
                return Reply.xml(404, "<error>No file held for " + program + "</error>");
            }
            downloads.merge(program, 1, Integer::sum);
            return new Reply(200, "application/octet-stream", Files.readAllBytes(Path.of(jar)));
        }
        String query = "&" + exchange.getRequestURI().getQuery() + "&";
        if (query.contains("&currentVersion=" + version + "&")) {
            return new Reply(208, "text/plain", new byte[0]);
        }
        if (downloads.getOrDefault(program, 0) >= number("dailyLimit")) {
            return new Reply(204, "text/plain", new byte[0]);
        }
        String url = "http://localhost:" + number("updatePort") + "/" + program + "/download";
        return new Reply(200, "application/json", MAPPER.writeValueAsBytes(Map.of("version", version, "updateUrl", url)));
    }
}
