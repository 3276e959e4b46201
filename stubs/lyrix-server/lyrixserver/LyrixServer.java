// Stand-in for the LyriX alarm server, which can't be had here: a small SOAP 1.1 server on this
// machine that answers the calls the app's ServiceCaller makes. Messages and object labels come
// only from lines typed on its standard input (see input()).
// Start: java stubs/lyrix-server/lyrixserver/LyrixServer.java PORT USER:PASSWORD [USER:PASSWORD ...]
package lyrixserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class LyrixServer {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final HttpServer http;
    private final Map<String, String> accounts;
    /** session id -> its queue of message elements, filled once the session registers */
    private final Map<String, Deque<String>> sessions = new ConcurrentHashMap<>();
    private final Set<String> registered = ConcurrentHashMap.newKeySet();
    private final Map<String, String> labels = new ConcurrentHashMap<>();
    /** counts on from the start second, so a later run does not hand out an id again */
    private int nextMessID = (int) (System.currentTimeMillis() / 1000);

    public LyrixServer(int port, Map<String, String> accounts) throws IOException {
        this.accounts = accounts;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * One typed line:
     * "message CODE|SOURCE|CAUSE|ALARMLEVEL[|NAME=VALUE...]" queues a message to every registered
     * session (SOURCE or CAUSE may be left empty); "object NAME LABEL" gives an object its label.
     */
    public synchronized String input(String line) {
        String[] words = line.trim().split(" ", 2);
        if (words.length == 2 && words[0].equals("object")) {
            String[] object = words[1].trim().split(" ", 2);
            if (object.length < 2) return "usage: object NAME LABEL";
            labels.put(object[0], object[1].trim());
            return "object " + object[0] + " is labelled " + object[1].trim();
        }
        if (words.length == 2 && words[0].equals("message")) {
            String[] parts = words[1].split("\\|", -1);
            if (parts.length < 4) return "usage: message CODE|SOURCE|CAUSE|ALARMLEVEL[|NAME=VALUE...]";
            int level;
            try {
                level = Integer.parseInt(parts[3].trim());
            } catch (NumberFormatException e) {
                return "alarm level must be a number: " + parts[3];
            }
            StringBuilder fields = new StringBuilder();
            for (int i = 4; i < parts.length; i++) {
                String[] field = parts[i].split("=", 2);
                fields.append("<item>").append(el("name", field[0].trim()))
                        .append(el("value", field.length > 1 ? field[1].trim() : "")).append("</item>");
            }
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            String now = utc.format(new Date());
            String messID = String.valueOf(nextMessID++);
            String message = "<return>" + el("messID", messID) + el("code", parts[0].trim())
                    + el("sourceObject", parts[1].trim()) + el("causeObject", parts[2].trim())
                    + el("alarmLevel", String.valueOf(level)) + el("priority", String.valueOf(level))
                    + el("time", now) + el("regTime", now) + el("online", "true") + el("service", "false")
                    + "<additionalFields>" + fields + "</additionalFields></return>";
            int queued = 0;
            for (String session : registered) {
                sessions.get(session).add(message);
                queued++;
            }
            return "message " + messID + " queued for " + queued + " session(s)";
        }
        return "unknown input: " + line;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element call = firstChild(firstChild(factory.newDocumentBuilder()
                    .parse(exchange.getRequestBody()).getDocumentElement()));
            String method = call.getLocalName();
            body = answer(method, call);
            if (!method.equals("getMessageData") || body.contains("<return>")) System.out.println(method);
        } catch (SoapFault fault) {
            status = 500;
            body = "<soapenv:Fault><faultcode>soapenv:" + fault.code + "</faultcode>"
                    + el("faultstring", fault.getMessage()) + el("faultactor", fault.actor) + "</soapenv:Fault>";
            System.out.println("fault " + fault.code + ": " + fault.getMessage());
        } catch (Exception e) {
            status = 500;
            body = "<soapenv:Fault><faultcode>soapenv:Server</faultcode>"
                    + el("faultstring", String.valueOf(e)) + el("faultactor", "Server") + "</soapenv:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + ENV
                + "\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(String method, Element call) throws SoapFault {
        String response = "<ns:" + method + "Response xmlns:ns=\"" + call.getNamespaceURI() + "\">";
        String end = "</ns:" + method + "Response>";
        if (method.equals("logonWithSession")) {
            String password = accounts.get(param(call, "aUserName"));
            if (password == null || !password.equals(param(call, "aPassword"))) {
                throw new SoapFault("IncorrectLogonException", "Logon", "wrong user name or password");
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, new ArrayDeque<>());
            return response + el("return", session) + end;
        }
        Deque<String> queue = sessions.get(param(call, "aSession"));
        if (queue == null) {
            throw new SoapFault("ProcessingError", "Session", "unknown session " + param(call, "aSession"));
        }
        switch (method) {
            case "getMessages":
                registered.add(param(call, "aSession"));
                return response + end;
            case "getMessageData":
                StringBuilder messages = new StringBuilder();
                for (int count = Integer.parseInt(param(call, "aCount")); count > 0 && !queue.isEmpty(); count--) {
                    messages.append(queue.poll());
                }
                return response + messages + end;
            case "getObjectByID":
                String name = param(call, "aId");
                if (!labels.containsKey(name)) {
                    throw new SoapFault("ObjectNotExist", "Object", "no object " + name);
                }
                return response + "<return><id>" + el("additionalID", "") + el("primaryID", name)
                        + el("systemID", "") + "</id>" + el("label", labels.get(name)) + "</return>" + end;
            case "logoff":
                registered.remove(param(call, "aSession"));
                sessions.remove(param(call, "aSession"));
                return response + end;
            default:
                throw new SoapFault("ProcessingError", "Server", "unknown method " + method);
        }
    }

    private static String param(Element call, String name) {
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName())) return n.getTextContent();
        }
        return null;
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && !"Header".equals(n.getLocalName())) return (Element) n;
        }
        throw new IllegalArgumentException("no element in " + parent.getLocalName());
    }

    private static String el(String name, String text) {
        return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</" + name + ">";
    }

    private static class SoapFault extends Exception {
        final String code;
        final String actor;

        SoapFault(String code, String actor, String text) {
            super(text);
            this.code = code;
            this.actor = actor;
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: LyrixServer PORT USER:PASSWORD [USER:PASSWORD ...]");
            System.exit(2);
        }
        Map<String, String> accounts = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] account = args[i].split(":", 2);
            accounts.put(account[0], account.length > 1 ? account[1] : "");
        }
        LyrixServer server = new LyrixServer(Integer.parseInt(args[0]), accounts);
        System.out.println("listening on 127.0.0.1:" + server.port());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) System.out.println(server.input(line));
        }
    }
}
