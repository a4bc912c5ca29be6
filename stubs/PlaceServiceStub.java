/*
 * Stand-in for the place's SOAP web service (PlaceServiceV8.asmx) and its content host, for runs
 * and tests of the app on this machine. It is not the real server: it holds one place's data in
 * memory, loaded from an XML data file, and answers each operation the app calls from that data
 * and the request. Posts and saves add rows that later requests return; nothing is written back
 * to the file.
 *
 *   java stubs/PlaceServiceStub.java <port> <data.xml>      (port 0 takes a free one)
 *
 * It listens on 127.0.0.1 only and prints its URL. POSTs are SOAP 1.1 requests, dispatched by
 * their SOAPAction; replies carry unprefixed <result> elements. GETs are content files asked
 * through it as an http proxy (http://any.host/upload/...): they are served from the folder
 * "files" beside the data file.
 *
 * The data file's root carries the place's app code; each child element is a row of the table
 * named by the element, its attributes the row's fields.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class PlaceServiceStub {

    interface Op {
        /** @return the content of the operation's Result element */
        String answer(Map<String, String> request) throws Exception;
    }

    static final Map<String, Op> OPS = new HashMap<>();
    /** Rows by table, in file order. */
    static final Map<String, List<Map<String, String>>> DATA = new HashMap<>();
    static String appCode;
    static File filesDir;

    public static void main(String[] args) throws Exception {
        File dataFile = new File(args[1]).getAbsoluteFile();
        load(dataFile);
        filesDir = new File(dataFile.getParentFile(), "files");
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", PlaceServiceStub::handle);
        server.start();
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        System.out.flush();
    }

    static void load(File file) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                .getDocumentElement();
        appCode = root.getAttribute("code");
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Map<String, String> row = new LinkedHashMap<>();
                NamedNodeMap attributes = n.getAttributes();
                for (int i = 0; i < attributes.getLength(); i++) {
                    row.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
                }
                rows(n.getNodeName()).add(row);
            }
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                byte[] file = content(exchange.getRequestURI().getPath());
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction"))
                    .replace("\"", "").replace("http://tempuri.org/", "");
            Op op = OPS.get(action);
            if (op == null) {
                send(exchange, 500, fault("No operation " + action), "text/xml; charset=utf-8");
                return;
            }
            String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<" + action + "Response xmlns=\"http://tempuri.org/\"><" + action + "Result>"
                    + op.answer(parameters(body))
                    + "</" + action + "Result></" + action + "Response></soap:Body></soap:Envelope>";
            send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8), "text/xml; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, fault(String.valueOf(e)), "text/xml; charset=utf-8");
        }
    }

    /** The children of the operation element in the SOAP body, by local name. */
    static Map<String, String> parameters(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Node bodyNode = doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
        Map<String, String> parameters = new HashMap<>();
        for (Node op = bodyNode.getFirstChild(); op != null; op = op.getNextSibling()) {
            if (op.getNodeType() == Node.ELEMENT_NODE) {
                for (Node p = op.getFirstChild(); p != null; p = p.getNextSibling()) {
                    if (p.getNodeType() == Node.ELEMENT_NODE) {
                        parameters.put(p.getLocalName(), p.getTextContent());
                    }
                }
            }
        }
        return parameters;
    }

    /** A content file under /upload/, from the files folder; null when there is none. */
    static byte[] content(String path) throws IOException {
        if (!path.startsWith("/upload/")) {
            return null;
        }
        File file = new File(filesDir, path).getCanonicalFile();
        if (!file.toPath().startsWith(filesDir.getCanonicalFile().toPath()) || !file.isFile()) {
            return null;
        }
        return Files.readAllBytes(file.toPath());
    }

    static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] fault(String message) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(message)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    // ---- data ----

    static List<Map<String, String>> rows(String table) {
        return DATA.computeIfAbsent(table, t -> new ArrayList<>());
    }

    /** The first row of the table whose field has the value, null when there is none. */
    static Map<String, String> find(String table, String field, String value) {
        for (Map<String, String> row : rows(table)) {
            if (String.valueOf(value).equals(row.get(field))) {
                return row;
            }
        }
        return null;
    }

    /** Adds a row with the next free numeric id and returns that id. */
    static String insert(String table, Map<String, String> row) {
        long max = 0;
        for (Map<String, String> r : rows(table)) {
            max = Math.max(max, Long.parseLong(r.getOrDefault("id", "0")));
        }
        row.put("id", String.valueOf(max + 1));
        rows(table).add(row);
        return row.get("id");
    }

    static boolean codeOk(Map<String, String> request) {
        return appCode.equals(request.get("thecode"));
    }

    // ---- replies ----

    /** A result element with the given child elements, in order: name, value, name, value... */
    static String result(String... fields) {
        StringBuilder out = new StringBuilder("<result>");
        for (int i = 0; i < fields.length; i += 2) {
            out.append('<').append(fields[i]).append('>').append(escape(fields[i + 1]))
                    .append("</").append(fields[i]).append('>');
        }
        return out.append("</result>").toString();
    }

    /** A result element holding one value. */
    static String value(Object value) {
        return "<result>" + escape(String.valueOf(value)) + "</result>";
    }

    /** The page thebegin..theend (1-based, inclusive) of the results. */
    static String page(List<String> results, Map<String, String> request) {
        int begin = Math.max(1, Integer.parseInt(request.get("thebegin")));
        int end = Math.min(results.size(), Integer.parseInt(request.get("theend")));
        return begin > end ? "" : String.join("", results.subList(begin - 1, end));
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- sign-in: IntranetConnect, IntranetVerif, IntranetGetPassword, IntranetGetConfig ----
    static {
        // The member id when email and password match, 0 otherwise.
        OPS.put("IntranetConnect", r -> {
            for (Map<String, String> member : rows("member")) {
                if (codeOk(r) && member.get("email").equalsIgnoreCase(r.get("email"))
                        && member.get("password").equals(r.get("password"))) {
                    return value(member.get("id"));
                }
            }
            return value(0);
        });
        OPS.put("IntranetVerif", r -> value(codeOk(r) && find("member", "id", r.get("memberid")) != null
                ? r.get("memberid") : "0"));
        // 1 when a member has this email (the password is then mailed), 0 otherwise.
        OPS.put("IntranetGetPassword", r -> {
            for (Map<String, String> member : rows("member")) {
                if (codeOk(r) && member.get("email").equalsIgnoreCase(r.get("email"))) {
                    return "1";
                }
            }
            return "0";
        });
        OPS.put("IntranetGetConfig", r -> {
            List<String> fields = new ArrayList<>();
            for (Map<String, String> config : rows("intraconfig")) {
                fields.add(config.get("name"));
                fields.add(config.get("value"));
            }
            return codeOk(r) ? result(fields.toArray(new String[0])) : "";
        });
    }

    // ---- home feed and events ----
    // homeitem rows: the member's feed (memberid), each pointing at a message, event, document,
    // photo, form or survey (type ms, ev, dc, ph, fo, su; refid) of a group (groupid, 0 for none).
    // event rows: a member's (memberid) or a group's (groupid) event with title, category, desc,
    // photo, file, hour and min. Its first and last days are begin and end (yyyy-MM-ddTHH:mm:ss),
    // or day and endday: a number of days from the stand-in's today (day="0" is today, "-1"
    // yesterday), at hour:min. Without end or endday the event lasts one day.
    static {
        // The member's feed, newest first, paged.
        OPS.put("IntranetHomeContent", r -> {
            List<Map<String, String>> items = new ArrayList<>();
            for (Map<String, String> item : rows("homeitem")) {
                if (codeOk(r) && r.get("memberid").equals(item.get("memberid"))) {
                    items.add(item);
                }
            }
            items.sort((a, b) -> b.getOrDefault("date", "").compareTo(a.getOrDefault("date", "")));
            List<String> results = new ArrayList<>();
            for (Map<String, String> item : items) {
                results.add(result("IntraHomeCurrentId", item.get("refid"), "IntraGroupeId", item.get("groupid"),
                        "IntraHomeAdmin", item.get("admin"), "IntraHomeType", item.get("type"),
                        "IntraHomeDate", item.get("date"), "IntraHomeTitle", item.get("title"),
                        "IntraHomeDesc", item.get("desc"), "IntraHomePhoto", item.get("photo"),
                        "IntraProfile", item.get("profile")));
            }
            return page(results, r);
        });
        OPS.put("IntranetGetEvent", r -> events(r, "memberid", r.get("memberid"), false));
        OPS.put("IntranetTodayEvent", r -> events(r, "memberid", r.get("memberid"), true));
        OPS.put("IntranetGroupeGetEvent", r -> events(r, "groupid", r.get("groupeid"), false));
        OPS.put("IntranetGroupeGetEventAlone", r -> events(r, "id", r.get("eventid"), false));
    }

    /** The events whose field has the value, by first day; with today, only those on today. */
    static String events(Map<String, String> r, String field, String value, boolean today) {
        List<String[]> events = new ArrayList<>();
        String now = java.time.LocalDate.now().toString();
        for (Map<String, String> event : rows("event")) {
            String begin = eventDate(event, "begin", "day");
            String end = eventDate(event, "end", "endday");
            String last = (end == null ? begin : end).substring(0, 10);
            if (codeOk(r) && value.equals(event.get(field))
                    && (!today || (begin.substring(0, 10).compareTo(now) <= 0 && last.compareTo(now) >= 0))) {
                events.add(new String[]{begin, result("IntraEventTitle", event.get("title"),
                        "IntraCatEventName", event.get("category"), "IntraEventPhoto", event.get("photo"),
                        "IntraEventDesc", event.get("desc"), "IntraEventDateBegin", begin,
                        "IntraEventDateEnd", end, "IntraEventHour", event.get("hour"),
                        "IntraEventMin", event.get("min"), "IntraEventFile", event.get("file"))});
            }
        }
        events.sort((a, b) -> a[0].compareTo(b[0]));
        StringBuilder out = new StringBuilder();
        for (String[] event : events) {
            out.append(event[1]);
        }
        return out.toString();
    }

    /** The event's date given as is, or as days from today at its hour:min; null when not given. */
    static String eventDate(Map<String, String> event, String date, String days) {
        if (event.containsKey(date) || !event.containsKey(days)) {
            return event.get(date);
        }
        return java.time.LocalDate.now().plusDays(Long.parseLong(event.get(days))) + String.format("T%02d:%02d:00",
                Integer.parseInt(event.getOrDefault("hour", "0")), Integer.parseInt(event.getOrDefault("min", "0")));
    }

    // ---- messages and contacts ----

    // ---- groups ----

    // ---- group documents and photos ----

    // ---- group surveys and forms ----

    // ---- dashboard and settings ----

    // ---- place content (sync service) ----
}
