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

    // ---- messages and contacts ----

    /** "First Last" of the member with this id, empty when there is none. */
    static String memberName(String id) {
        Map<String, String> member = find("member", "id", id);
        return member == null ? "" : member.get("firstname") + " " + member.get("lastname");
    }

    /** A message or comment as IntranetMessageWSControl.getMessages reads it; a message to a member names him. */
    static String messageResult(Map<String, String> m) {
        return result("IntraMessageId", m.get("id"), "IntraMessageMessage", m.get("content"),
                "IntraMessageDate", m.get("date"), "IntraMessageCreator", memberName(m.get("creatorid")),
                "creatorid", m.get("creatorid"), "IntraMessageFile", m.get("file"),
                "Destinataire", "0".equals(m.get("parentid")) ? memberName(m.get("destid")) : "");
    }

    /** The messages that pass the test, newest first, as results. */
    static List<String> messages(java.util.function.Predicate<Map<String, String>> test) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> m : rows("message")) {
            if (test.test(m)) {
                found.add(m);
            }
        }
        found.sort(java.util.Comparator.comparing((Map<String, String> m) -> m.get("date"))
                .thenComparing(m -> Long.parseLong(m.get("id"))).reversed());
        List<String> results = new ArrayList<>();
        for (Map<String, String> m : found) {
            results.add(messageResult(m));
        }
        return results;
    }

    /** A member as IntranetContactWSControl.getContacts reads a contact (member lists of groups too). */
    static String contactResult(Map<String, String> member) {
        return result("IntraContactId", member.get("id"), "IntraContactFirstName", member.get("firstname"),
                "IntraContactLastName", member.get("lastname"), "IntraContactFunction", member.get("function"),
                "IntraContactCategory", member.get("category"), "IntraContactCompany", member.get("company"),
                "IntraContactPhoto", member.get("photo"), "IntraContactTel", member.get("tel"),
                "IntraContactTel2", member.get("tel2"), "IntraContactEmail", member.get("email"),
                "IntraContactDeviceType", member.get("devicetype"));
    }

    static boolean isContact(String memberId, String contactId) {
        for (Map<String, String> c : rows("mycontact")) {
            if (c.get("memberid").equals(memberId) && c.get("contactid").equals(contactId)) {
                return true;
            }
        }
        return false;
    }

    /** The members the member may add (not himself, not yet his contacts) whose name holds the key. */
    static List<String> others(String memberId, String key) {
        List<String> results = new ArrayList<>();
        for (Map<String, String> member : rows("member")) {
            String name = (member.get("firstname") + " " + member.get("lastname")).toLowerCase();
            if (!member.get("id").equals(memberId) && !isContact(memberId, member.get("id"))
                    && name.contains(key.toLowerCase())) {
                results.add(contactResult(member));
            }
        }
        return results;
    }

    static {
        // Messages to or from the member, not in a group and not comments.
        OPS.put("IntranetGetMessage", r -> codeOk(r) ? page(messages(m -> "0".equals(m.get("groupid"))
                && "0".equals(m.get("parentid")) && (r.get("memberid").equals(m.get("creatorid"))
                || r.get("memberid").equals(m.get("destid")))), r) : "");
        // A new message to a member, or a comment on message pereid; the new id.
        OPS.put("IntranetPostMessageDestinataire", r -> {
            if (!codeOk(r)) {
                return value(0);
            }
            Map<String, String> m = new LinkedHashMap<>();
            m.put("creatorid", r.get("creatorid"));
            m.put("destid", r.get("destinataire"));
            m.put("groupid", "0");
            m.put("parentid", r.get("pereid"));
            m.put("content", r.get("message"));
            m.put("date", java.time.LocalDateTime.now().format(
                    java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
            m.put("file", "");
            return value(insert("message", m));
        });
        OPS.put("IntranetGetMessageChild", r -> codeOk(r)
                ? String.join("", messages(m -> r.get("messageid").equals(m.get("parentid")))) : "");
        OPS.put("IntranetGroupeGetMessageAlone", r -> {
            Map<String, String> m = find("message", "id", r.get("messageid"));
            return codeOk(r) && m != null ? messageResult(m) : "";
        });
        OPS.put("IntranetUpdateContact", r -> {
            StringBuilder out = new StringBuilder();
            for (Map<String, String> c : rows("mycontact")) {
                Map<String, String> member = find("member", "id", c.get("contactid"));
                if (codeOk(r) && c.get("memberid").equals(r.get("memberid")) && member != null) {
                    out.append(contactResult(member));
                }
            }
            return out.toString();
        });
        OPS.put("IntranetGetContact", r -> codeOk(r) ? page(others(r.get("memberid"), ""), r) : "");
        OPS.put("IntranetSearchContact", r -> codeOk(r) ? String.join("", others(r.get("memberid"), r.get("thesearch"))) : "");
        OPS.put("IntranetAddContact", r -> {
            if (!codeOk(r) || find("member", "id", r.get("contactid")) == null
                    || isContact(r.get("memberid"), r.get("contactid"))) {
                return value(0);
            }
            Map<String, String> c = new LinkedHashMap<>();
            c.put("memberid", r.get("memberid"));
            c.put("contactid", r.get("contactid"));
            rows("mycontact").add(c);
            return value(1);
        });
        OPS.put("IntranetRemoveContact", r -> value(codeOk(r) && rows("mycontact").removeIf(c ->
                c.get("memberid").equals(r.get("memberid")) && c.get("contactid").equals(r.get("contactid"))) ? 1 : 0));
    }

    // ---- groups ----

    // ---- group documents and photos ----

    // ---- group surveys and forms ----

    // ---- dashboard and settings ----

    // ---- place content (sync service) ----
}
