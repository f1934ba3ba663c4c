/*
 * Stand-in for the broker's server, for development and tests: a small working replacement for
 * the broker's SOAP web service (http://localhost:8085/Service.asmx, the 18 methods the app calls)
 * and its WebSocket endpoint (ws://localhost:8086/), with real state loaded fresh from the data
 * files in stubs/server/data (or the directory named by -Dbroker.data) at every start().
 *
 * Tests: BrokerServer server = BrokerServer.start(); ... server.stop();
 * Alone (from the project directory, logging every call):
 *   mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/broker.cp -Dmdep.includeScope=test
 *   java -cp target/test-classes:$(cat target/broker.cp) broker.BrokerServer
 * System properties: broker.data (data directory), broker.verbose (log calls), broker.seed (rates).
 */
package broker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

public final class BrokerServer {

    public static final int HTTP_PORT = 8085;
    public static final int WS_PORT = 8086;
    public static final String PATH = "/Service.asmx";
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String TEMPURI = "http://tempuri.org/";

    private final Broker broker;
    private final boolean verbose;
    private final List<String> wsMessages = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer http;
    private ExecutorService executor;
    private WebSocketServer ws;

    private BrokerServer(Broker broker, boolean verbose) {
        this.broker = broker;
        this.verbose = verbose;
    }

    /**
     * Loads fresh state from the data files and listens on localhost:8085 (SOAP) and
     * localhost:8086 (WebSocket). Throws IllegalStateException when a port is taken or the data
     * cannot be read.
     */
    public static BrokerServer start() {
        return start(Boolean.getBoolean("broker.verbose"));
    }

    private static BrokerServer start(boolean verbose) {
        File dir = new File(System.getProperty("broker.data", "stubs/server/data"));
        Broker broker;
        try {
            broker = new Broker(dir);
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("broker stand-in: cannot load data from " + dir.getAbsolutePath() + ": " + e, e);
        }
        BrokerServer server = new BrokerServer(broker, verbose);
        try {
            server.listen();
        } catch (Exception e) {
            server.stop();
            throw new IllegalStateException("broker stand-in: cannot listen on localhost:" + HTTP_PORT + "/" + WS_PORT
                    + " (" + e + ")", e);
        }
        return server;
    }

    private void listen() throws Exception {
        InetAddress localhost = InetAddress.getByName("localhost");
        // NIO server sockets bind with SO_REUSEADDR on Unix, so a restart right after stop() works;
        // a port another process listens on still fails here.
        http = HttpServer.create(new InetSocketAddress(localhost, HTTP_PORT), 50);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "broker-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext(PATH, this::handle);
        http.createContext("/", ex -> reply(ex, 404, "text/plain; charset=utf-8", "Not found; the service is at " + PATH));
        http.start();

        final CountDownLatch started = new CountDownLatch(1);
        final Exception[] failure = new Exception[1];
        ws = new WebSocketServer(new InetSocketAddress(localhost, WS_PORT)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                log("ws open " + conn.getRemoteSocketAddress());
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                log("ws close " + code);
            }

            /** Keeps every text message and relays it to the other connected clients. */
            @Override
            public void onMessage(WebSocket conn, String message) {
                wsMessages.add(message);
                log("ws message " + message);
                List<WebSocket> others = new ArrayList<>();
                for (WebSocket c : getConnections()) if (c != conn && c.isOpen()) others.add(c);
                if (!others.isEmpty()) broadcast(message, others);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                if (conn == null) {
                    failure[0] = ex;
                    started.countDown();
                } else {
                    log("ws error " + ex);
                }
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        ws.setReuseAddr(true);
        ws.setDaemon(true);
        ws.start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IOException("WebSocket server did not start");
        if (failure[0] != null) throw failure[0];
        log("listening on http://localhost:" + HTTP_PORT + PATH + " and ws://localhost:" + WS_PORT + "/");
    }

    /** Frees both ports (promptly, so the next test class can start a new server). */
    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (ws != null) {
            try {
                ws.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ws = null;
        }
    }

    /** Starts the server alone and keeps it running (Ctrl-C stops it). */
    public static void main(String[] args) throws InterruptedException {
        final BrokerServer server = start(true);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Broker server stand-in: http://localhost:" + HTTP_PORT + PATH
                + "  ws://localhost:" + WS_PORT + "/  (Ctrl-C to stop)");
        new CountDownLatch(1).await();
    }

    // ---- Accessors for tests ----

    /** Every text message the WebSocket endpoint received, in order. */
    public List<String> getWebSocketMessages() {
        synchronized (wsMessages) {
            return new ArrayList<>(wsMessages);
        }
    }

    /** The account's current balance, or NaN for an unknown login ID. */
    public double getBalance(String loginId) {
        synchronized (broker) {
            Map<String, String> acc = broker.accounts.get(loginId);
            return acc == null ? Double.NaN : Broker.balance(acc);
        }
    }

    /** The account's open orders, each keyed by the GetOpenOrderDetail header (OpenOrderID, DealNo, TradeType, ...). */
    public List<Map<String, String>> getOpenOrders(String loginId) {
        return broker.openOrdersOf(loginId);
    }

    /** The account's current password (changed by ChangeAllowChangePassword), or null. */
    public String getPassword(String loginId) {
        synchronized (broker) {
            Map<String, String> acc = broker.accounts.get(loginId);
            return acc == null ? null : acc.get("Password");
        }
    }

    /** The DeviceToken last sent to Auto_Registration_Details_New, or null. */
    public String getLastDeviceToken() {
        synchronized (broker) {
            return broker.deviceTokens.isEmpty() ? null : broker.deviceTokens.get(broker.deviceTokens.size() - 1);
        }
    }

    /**
     * The login/logout records (GetAccountLoginDetail) and device token calls, in order, each
     * "time~LoginID~Action~DeviceType~IP~Mac~DeviceToken~ok|refused" or "time~DeviceToken~type~mac~token".
     */
    public List<String> getLoginRecords() {
        synchronized (broker) {
            return new ArrayList<>(broker.loginRecords);
        }
    }

    /** The registrations InsertRegistrationDetail accepted, each keyed by the request's field names. */
    public List<Map<String, String>> getRegistrations() {
        synchronized (broker) {
            return new ArrayList<>(broker.registrations);
        }
    }

    /** The version GetVersion answers (16 = the app's own; larger shows the update dialog). */
    public void setLatestVersion(int version) {
        synchronized (broker) {
            broker.settings.put("LatestVersion", String.valueOf(version));
        }
    }

    /** Closes or opens the whole market (login field 22 and the server's order checks). */
    public void setMarketClosed(boolean closed) {
        synchronized (broker) {
            broker.settings.put("MarketClosed", closed ? "1" : "0");
        }
    }

    // ---- SOAP over HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                reply(ex, 200, "text/plain; charset=utf-8", "Broker server stand-in: POST SOAP 1.1 requests here.");
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String method;
            Map<String, String> props = new LinkedHashMap<>();
            try {
                Element call = parseCall(body);
                method = call.getLocalName();
                for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n.getNodeType() == Node.ELEMENT_NODE) props.put(n.getLocalName(), n.getTextContent());
                }
            } catch (Exception e) {
                fault(ex, "soap:Client", "Bad SOAP request: " + e.getMessage());
                return;
            }
            Object result;
            try {
                result = broker.call(method, props);
            } catch (RuntimeException e) {
                log(method + " " + props + " failed: " + e);
                fault(ex, "soap:Server", method + " failed: " + e);
                return;
            }
            if (result == null) {
                fault(ex, "soap:Client", "Unknown method " + method);
                return;
            }
            StringBuilder inner = new StringBuilder();
            if (result instanceof String) {
                escape(inner, (String) result);
            } else {
                @SuppressWarnings("unchecked")
                List<Map<String, String>> rows = (List<Map<String, String>>) result;
                // An empty set is an empty NewDataSet element (the ksoap2 stand-in reads it as an
                // empty SoapObject, which HistoryActivity and UpdatesActivity cast to).
                inner.append("<NewDataSet>");
                for (Map<String, String> row : rows) {
                    inner.append("<Table>");
                    for (Map.Entry<String, String> e : row.entrySet()) {
                        inner.append('<').append(e.getKey()).append('>');
                        escape(inner, e.getValue());
                        inner.append("</").append(e.getKey()).append('>');
                    }
                    inner.append("</Table>");
                }
                inner.append("</NewDataSet>");
            }
            if (verbose) {
                String shown = result instanceof String ? (String) result : ((List<?>) result).size() + " rows";
                if (shown.length() > 300) shown = shown.substring(0, 300) + "...";
                log(method + " " + props + " -> " + shown);
            }
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                    + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                    + "<" + method + "Response xmlns=\"" + TEMPURI + "\"><" + method + "Result>" + inner
                    + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
            reply(ex, 200, "text/xml; charset=utf-8", xml);
        } finally {
            ex.close();
        }
    }

    /** The element under soap:Body, namespace-aware, with DOCTYPEs refused. */
    private static Element parseCall(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setExpandEntityReferences(false);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Element env = doc.getDocumentElement();
        if (!"Envelope".equals(env.getLocalName())) throw new IOException("no Envelope");
        for (Node n = env.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && "Body".equals(n.getLocalName())) {
                for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c.getNodeType() == Node.ELEMENT_NODE) return (Element) c;
                }
            }
        }
        throw new IOException("no method element in the Body");
    }

    private void fault(HttpExchange ex, String code, String message) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(SOAP_NS).append("\"><soap:Body><soap:Fault><faultcode>").append(code)
                .append("</faultcode><faultstring>");
        escape(sb, message);
        sb.append("</faultstring></soap:Fault></soap:Body></soap:Envelope>");
        log("fault: " + message);
        reply(ex, 500, "text/xml; charset=utf-8", sb.toString());
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        // one request a connection: no client keeps a socket that a stopped server left behind
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void escape(StringBuilder sb, String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
    }

    private void log(String s) {
        if (verbose) System.out.println("[broker " + Broker.now() + "] " + s);
    }
}
