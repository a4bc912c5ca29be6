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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /** A content file under /upload/, uploaded or from the files folder; null when there is none. */
    static byte[] content(String path) throws IOException {
        if (!path.startsWith("/upload/") || UPLOADS.containsKey(path)) {
            return UPLOADS.get(path);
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

    /** The rows that pass the test, in order. */
    static List<Map<String, String>> where(List<Map<String, String>> rows, Predicate<Map<String, String>> test) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : rows) {
            if (test.test(row)) {
                found.add(row);
            }
        }
        return found;
    }

    /** The rows of the table whose fields have the values: field, value, field, value... */
    static List<Map<String, String>> where(String table, String... fieldsAndValues) {
        return where(rows(table), row -> {
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                if (!String.valueOf(fieldsAndValues[i + 1]).equals(row.get(fieldsAndValues[i]))) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The first row of the table whose fields have the values, null when there is none. */
    static Map<String, String> find(String table, String... fieldsAndValues) {
        List<Map<String, String>> found = where(table, fieldsAndValues);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A new row with the fields: field, value, field, value... */
    static Map<String, String> row(String... fieldsAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return row;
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

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** Now on the zone's clock, as the data writes dates (the form dates are UTC, the others local). */
    static String now(ZoneId zone) {
        return LocalDateTime.now(zone).format(DATE);
    }

    /** "First Last" of the member with this id, empty when there is none. */
    static String memberName(String id) {
        Map<String, String> member = find("member", "id", id);
        return member == null ? "" : member.get("firstname") + " " + member.get("lastname");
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

    /** The rows, each as the function writes it. */
    static String results(List<Map<String, String>> rows, Function<Map<String, String>, String> result) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> row : rows) {
            out.append(result.apply(row));
        }
        return out.toString();
    }

    /** A result element per row, with the given elements: element, field, element, field... */
    static String results(List<Map<String, String>> rows, String... elementsAndFields) {
        return results(rows, row -> {
            String[] fields = elementsAndFields.clone();
            for (int i = 1; i < fields.length; i += 2) {
                fields[i] = row.get(fields[i]);
            }
            return result(fields);
        });
    }

    /** One result whose children are named by the table's rows (name), each holding its value. */
    static String configs(String table) {
        List<String> fields = new ArrayList<>();
        for (Map<String, String> config : rows(table)) {
            fields.add(config.get("name"));
            fields.add(config.get("value"));
        }
        return result(fields.toArray(new String[0]));
    }

    /** A result element holding one value. */
    static String value(Object value) {
        return "<result>" + escape(String.valueOf(value)) + "</result>";
    }

    /** The page thebegin..theend (1-based, inclusive) of the rows. */
    static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> request) {
        int begin = Math.max(1, Integer.parseInt(request.get("thebegin")));
        int end = Math.min(rows.size(), Integer.parseInt(request.get("theend")));
        return begin > end ? new ArrayList<>() : rows.subList(begin - 1, end);
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- sign-in: IntranetConnect, IntranetVerif, IntranetGetPassword, IntranetGetConfig ----
    static {
        // The member id when email and password match, 0 otherwise.
        OPS.put("IntranetConnect", r -> {
            List<Map<String, String>> members = where(rows("member"), m -> codeOk(r)
                    && m.get("email").equalsIgnoreCase(r.get("email")) && m.get("password").equals(r.get("password")));
            return value(members.isEmpty() ? "0" : members.get(0).get("id"));
        });
        OPS.put("IntranetVerif", r -> value(codeOk(r) && find("member", "id", r.get("memberid")) != null
                ? r.get("memberid") : "0"));
        // 1 when a member has this email (the password is then mailed), 0 otherwise.
        OPS.put("IntranetGetPassword", r -> where(rows("member"), m -> codeOk(r)
                && m.get("email").equalsIgnoreCase(r.get("email"))).isEmpty() ? "0" : "1");
        OPS.put("IntranetGetConfig", r -> codeOk(r) ? configs("intraconfig") : "");
    }

    // ---- home feed and events ----
    // homeitem rows: the member's feed (memberid), each pointing at a message, event, document,
    // photo, form or survey (type ms, ev, dc, ph, fo, su; refid) of a group (groupid, 0 for none).
    // event rows: a member's (memberid) or a group's (groupid) event with title, category, desc,
    // photo, file, hour and min. Its first and last days are begin and end (yyyy-MM-ddTHH:mm:ss),
    // or day and endday: a number of days from the stand-in's today (day="0" is today, "-1"
    // yesterday), at hour:min. Without end or endday the event lasts one day.

    /** The page of feed items, with the elements of both feeds, then the ones given: element, field... */
    static String homeItems(List<Map<String, String>> items, Map<String, String> r, String... more) {
        List<String> fields = new ArrayList<>(List.of("IntraHomeCurrentId", "refid", "IntraGroupeId", "groupid",
                "IntraHomeAdmin", "admin", "IntraHomeType", "type", "IntraHomeDate", "date", "IntraHomeTitle", "title",
                "IntraHomeDesc", "desc", "IntraHomePhoto", "photo"));
        fields.addAll(List.of(more));
        return results(page(items, r), fields.toArray(new String[0]));
    }

    static {
        // The member's feed, newest first, paged.
        OPS.put("IntranetHomeContent", r -> {
            List<Map<String, String>> items = where("homeitem", "memberid", r.get("memberid"));
            items.sort((a, b) -> b.getOrDefault("date", "").compareTo(a.getOrDefault("date", "")));
            return codeOk(r) ? homeItems(items, r, "IntraProfile", "profile") : "";
        });
        OPS.put("IntranetGetEvent", r -> events(r, "memberid", r.get("memberid"), false));
        OPS.put("IntranetTodayEvent", r -> events(r, "memberid", r.get("memberid"), true));
        OPS.put("IntranetGroupeGetEvent", r -> events(r, "groupid", r.get("groupeid"), false));
        OPS.put("IntranetGroupeGetEventAlone", r -> events(r, "id", r.get("eventid"), false));
    }

    /** The events whose field has the value, by first day; with today, only those on today. */
    static String events(Map<String, String> r, String field, String value, boolean today) {
        List<String[]> events = new ArrayList<>();
        String now = LocalDate.now().toString();
        for (Map<String, String> event : where("event", field, value)) {
            String begin = eventDate(event, "begin", "day");
            String end = eventDate(event, "end", "endday");
            String last = (end == null ? begin : end).substring(0, 10);
            if (!today || (begin.substring(0, 10).compareTo(now) <= 0 && last.compareTo(now) >= 0)) {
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
        return codeOk(r) ? out.toString() : "";
    }

    /** The event's date given as is, or as days from today at its hour:min; null when not given. */
    static String eventDate(Map<String, String> event, String date, String days) {
        if (event.containsKey(date) || !event.containsKey(days)) {
            return event.get(date);
        }
        return LocalDate.now().plusDays(Long.parseLong(event.get(days))) + String.format("T%02d:%02d:00",
                Integer.parseInt(event.getOrDefault("hour", "0")), Integer.parseInt(event.getOrDefault("min", "0")));
    }

    // ---- messages and contacts ----

    /** A message or comment as IntranetMessageWSControl.getMessages reads it; a message to a member names him. */
    static String messageResult(Map<String, String> m) {
        return result("IntraMessageId", m.get("id"), "IntraMessageMessage", m.get("content"),
                "IntraMessageDate", m.get("date"), "IntraMessageCreator", memberName(m.get("creatorid")),
                "creatorid", m.get("creatorid"), "IntraMessageFile", m.get("file"),
                "Destinataire", "0".equals(m.get("parentid")) ? memberName(m.get("destid")) : "");
    }

    /** The messages that pass the test, newest first. */
    static List<Map<String, String>> messages(Predicate<Map<String, String>> test) {
        List<Map<String, String>> found = where(rows("message"), test);
        found.sort(Comparator.comparing((Map<String, String> m) -> m.get("date"))
                .thenComparing(m -> Long.parseLong(m.get("id"))).reversed());
        return found;
    }

    /** Adds a message, or a comment on message pereid, from the request and answers its id. */
    static String postMessage(Map<String, String> r, String destId, String groupId, String file) {
        return value(insert("message", row("creatorid", r.get("creatorid"), "destid", destId, "groupid", groupId,
                "parentid", r.get("pereid"), "content", r.get("message"), "date", now(ZoneId.systemDefault()),
                "file", file)));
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

    /** The members the rows name in the field (those that exist). */
    static List<Map<String, String>> members(List<Map<String, String>> rows, String field) {
        List<Map<String, String>> members = new ArrayList<>();
        for (Map<String, String> row : rows) {
            Map<String, String> member = find("member", "id", row.get(field));
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }

    /** The members whose name holds the key, in any case; all with null. */
    static List<Map<String, String>> named(List<Map<String, String>> members, String key) {
        return where(members, m -> key == null || memberName(m.get("id")).toLowerCase().contains(key.toLowerCase()));
    }

    /** The members the member may add (not himself, not yet his contacts) whose name holds the key. */
    static List<Map<String, String>> others(String memberId, String key) {
        return named(where(rows("member"), m -> !m.get("id").equals(memberId)
                && find("mycontact", "memberid", memberId, "contactid", m.get("id")) == null), key);
    }

    static {
        // Messages to or from the member, not in a group and not comments.
        OPS.put("IntranetGetMessage", r -> codeOk(r) ? results(page(messages(m -> "0".equals(m.get("groupid"))
                && "0".equals(m.get("parentid")) && (r.get("memberid").equals(m.get("creatorid"))
                || r.get("memberid").equals(m.get("destid")))), r), PlaceServiceStub::messageResult) : "");
        // A new message to a member, or a comment on message pereid; the new id.
        OPS.put("IntranetPostMessageDestinataire", r -> codeOk(r) ? postMessage(r, r.get("destinataire"), "0", "") : value(0));
        OPS.put("IntranetGetMessageChild", r -> codeOk(r)
                ? results(messages(m -> r.get("messageid").equals(m.get("parentid"))), PlaceServiceStub::messageResult) : "");
        OPS.put("IntranetGroupeGetMessageAlone", r -> {
            Map<String, String> m = find("message", "id", r.get("messageid"));
            return codeOk(r) && m != null ? messageResult(m) : "";
        });
        OPS.put("IntranetUpdateContact", r -> codeOk(r) ? results(members(where("mycontact", "memberid", r.get("memberid")),
                "contactid"), PlaceServiceStub::contactResult) : "");
        OPS.put("IntranetGetContact", r -> codeOk(r)
                ? results(page(others(r.get("memberid"), null), r), PlaceServiceStub::contactResult) : "");
        OPS.put("IntranetSearchContact", r -> codeOk(r)
                ? results(others(r.get("memberid"), r.get("thesearch")), PlaceServiceStub::contactResult) : "");
        OPS.put("IntranetAddContact", r -> {
            if (!codeOk(r) || find("member", "id", r.get("contactid")) == null
                    || find("mycontact", "memberid", r.get("memberid"), "contactid", r.get("contactid")) != null) {
                return value(0);
            }
            rows("mycontact").add(row("memberid", r.get("memberid"), "contactid", r.get("contactid")));
            return value(1);
        });
        OPS.put("IntranetRemoveContact", r -> value(codeOk(r) && rows("mycontact").removeAll(
                where("mycontact", "memberid", r.get("memberid"), "contactid", r.get("contactid"))) ? 1 : 0));
    }

    // ---- groups ----
    // Tables group (id, name, desc, type, and the sections it shows: ismessage, ismember, isevent,
    // isdoc, isphoto, issurvey, isform), groupmember (groupid, memberid, right) and the group
    // messages (message rows with a groupid; comments have a parentid).

    /** The group's members whose name holds the search, or all with null. */
    static List<Map<String, String>> groupContacts(String groupId, String search) {
        return named(members(where("groupmember", "groupid", groupId), "memberid"), search);
    }

    static {
        OPS.put("IntranetGroupList", r -> codeOk(r) ? results(where(rows("group"),
                g -> find("groupmember", "groupid", g.get("id"), "memberid", r.get("memberid")) != null),
                "IntraGroupeId", "id", "IntraGroupeName", "name", "IntraGroupeDesc", "desc", "IntraGroupeType", "type",
                "IntraGroupeIsMessage", "ismessage", "IntraGroupeIsMember", "ismember", "IntraGroupeIsEvent", "isevent",
                "IntraGroupeIsDoc", "isdoc", "IntraGroupeIsPhoto", "isphoto", "IntraGroupeIsSurvey", "issurvey",
                "IntraGroupeIsForm", "isform") : "");
        // FR (no posting) for a member who is not in the group.
        OPS.put("IntranetGroupGetRight", r -> {
            Map<String, String> member = find("groupmember", "groupid", r.get("groupeid"), "memberid", r.get("memberid"));
            return value(member == null || !codeOk(r) ? "FR" : member.get("right"));
        });
        OPS.put("IntranetGroupGetContent", r -> codeOk(r) ? homeItems(where("homeitem", "groupid", r.get("groupeid")), r) : "");
        // The group's messages, or the comments on one of them, newest first.
        OPS.put("IntranetGroupeGetMessage", r -> codeOk(r) ? results(page(messages(m -> !"0".equals(m.get("groupid"))
                && r.get("groupeid").equals(m.get("groupid")) && "0".equals(m.get("parentid"))), r),
                PlaceServiceStub::messageResult) : "");
        OPS.put("IntranetGroupGetMessageChild", r -> codeOk(r) ? results(messages(m -> !"0".equals(m.get("groupid"))
                && r.get("messageid").equals(m.get("parentid"))), PlaceServiceStub::messageResult) : "");
        // A message (pereid 0) or a comment on one; the reply is the new message's id.
        OPS.put("IntranetGroupePostMessage", r -> !codeOk(r)
                || find("groupmember", "groupid", r.get("groupeid"), "memberid", r.get("creatorid")) == null ? value(0)
                : postMessage(r, "0", r.get("groupeid"),
                        r.get("filename").isEmpty() ? "" : "http://place.example/upload/" + r.get("filename")));
        OPS.put("IntranetGroupeGetContact", r -> codeOk(r)
                ? results(page(groupContacts(r.get("groupeid"), null), r), PlaceServiceStub::contactResult) : "");
        OPS.put("IntranetGroupeSearchContact", r -> codeOk(r)
                ? results(groupContacts(r.get("groupeid"), r.get("thesearch")), PlaceServiceStub::contactResult) : "");
    }

    // ---- group documents and photos ----
    // Tables doccategory (id, groupid, title), document (id, groupid, categoryid, creatorid, title,
    // desc, date, file), album (id, groupid, title), photo (id, groupid, albumid, creatorid, title,
    // desc, date, file), doccomment (id, documentid, ...) and photocomment (id, photoid, ...) with
    // creatorid, content, date, file. A file is a path under /upload/; uploads are kept in memory.

    static final Map<String, byte[]> UPLOADS = new HashMap<>();

    static String dpFileUrl(String path) {
        return path == null || path.isEmpty() ? "" : "http://content-host.example" + path;
    }

    /** Keeps an uploaded file (Base64 in filecode) and returns its path, "" without a file. */
    static String dpUpload(Map<String, String> r, String folder) {
        if (r.get("filename") == null || r.get("filename").isEmpty()) {
            return "";
        }
        String path = "/upload/" + folder + "/" + r.get("filename");
        UPLOADS.put(path, Base64.getMimeDecoder().decode(r.get("filecode")));
        return path;
    }

    static String dpDocument(Map<String, String> d) {
        return result("IntraDocId", d.get("id"), "IntraDocCatId", d.get("categoryid"), "IntraDocTitle", d.get("title"),
                "IntraDocDesc", d.get("desc"), "IntraDocDate", d.get("date"),
                "IntraDocCreator", memberName(d.get("creatorid")), "IntraDocFile", dpFileUrl(d.get("file")));
    }

    static String dpPhoto(Map<String, String> p) {
        return result("IntraPictureId", p.get("id"), "IntraGaleryId", p.get("albumid"), "IntraPictureTitle", p.get("title"),
                "IntraPictureDesc", p.get("desc"), "IntraPictureDate", p.get("date"),
                "IntraPictureCreator", memberName(p.get("creatorid")), "IntraPictureFile", dpFileUrl(p.get("file")));
    }

    static String dpComments(String table, String field, String value) {
        return results(where(table, field, value), c -> result("IntraCommentCreator", memberName(c.get("creatorid")),
                "IntraCommentMessage", c.get("content"), "IntraCommentDate", c.get("date"),
                "IntraCommentFile", dpFileUrl(c.get("file"))));
    }

    /** Adds a comment row for the item and returns its id. */
    static String dpComment(Map<String, String> r, String table, String field, String itemId) {
        return value(insert(table, row(field, itemId, "creatorid", r.get("creatorid"), "content", r.get("message"),
                "date", now(ZoneId.systemDefault()), "file", dpUpload(r, "comments"))));
    }

    /** Adds a document or photo row from a post and returns its id. */
    static String dpPost(Map<String, String> r, String table, String categoryField) {
        return value(insert(table, row("groupid", r.get("groupeid"), categoryField, r.get("catid"),
                "creatorid", r.get("memberid"), "title", r.get("thetitle"), "desc", r.get("thedesc"),
                "date", now(ZoneId.systemDefault()), "file", dpUpload(r, "groups/" + r.get("groupeid")))));
    }

    static {
        OPS.put("IntranetGroupeGetDocCategory", r -> !codeOk(r) ? "" : results(where("doccategory", "groupid", r.get("groupeid")),
                "IntraDocCatId", "id", "IntraDocCatTitle", "title"));
        OPS.put("IntranetGroupeGetDoc", r -> !codeOk(r) ? "" : results(where("document", "groupid", r.get("groupeid")), PlaceServiceStub::dpDocument));
        OPS.put("IntranetGroupeGetDocAlone", r -> !codeOk(r) ? "" : results(where("document", "id", r.get("docid")), PlaceServiceStub::dpDocument));
        OPS.put("IntranetGroupeDocAdd", r -> !codeOk(r) ? "" : dpPost(r, "document", "categoryid"));
        OPS.put("IntranetGroupeGetDocComment", r -> !codeOk(r) ? "" : dpComments("doccomment", "documentid", r.get("docid")));
        OPS.put("IntranetGroupeDocPostComment", r -> !codeOk(r) ? "" : dpComment(r, "doccomment", "documentid", r.get("docid")));
        OPS.put("IntranetGroupeGetGalery", r -> !codeOk(r) ? "" : results(where("album", "groupid", r.get("groupeid")),
                "IntraGaleryId", "id", "IntraGaleryTitle", "title"));
        OPS.put("IntranetGroupeGetPicture", r -> !codeOk(r) ? "" : results(where("photo", "groupid", r.get("groupeid")), PlaceServiceStub::dpPhoto));
        OPS.put("IntranetGroupeGetPictureAlone", r -> !codeOk(r) ? "" : results(where("photo", "id", r.get("pictureid")), PlaceServiceStub::dpPhoto));
        OPS.put("IntranetGroupePictureAdd", r -> !codeOk(r) ? "" : dpPost(r, "photo", "albumid"));
        OPS.put("IntranetGroupeGetPictureComment", r -> !codeOk(r) ? "" : dpComments("photocomment", "photoid", r.get("pictureid")));
        OPS.put("IntranetGroupePicturePostComment", r -> !codeOk(r) ? "" : dpComment(r, "photocomment", "photoid", r.get("pictureid")));
    }

    // ---- group surveys and forms ----
    // Tables: form (id, groupid, type form|survey, title, echange), question (id, formid, title,
    // type TX|UP|DT|DL|RB, order), questionitem (id, questionid, text), response (id, formid,
    // memberid, date, statut), answer (id, responseid, questionid, text, date, itemid),
    // exchange (id, responseid, date, client, text, file).

    /** A date of the data (UTC, no offset) as the form parsers' strict pattern reads it. */
    static String formDate(String date) {
        return date == null || date.isEmpty() ? "" : date + "+0000";
    }

    /** An xs:dateTime the app sends (fraction and offset optional) as a data date. */
    static String formDateIn(String text) {
        Matcher m = Pattern
                .compile("(\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d)(?:\\.\\d+)?(Z|[+-]\\d\\d:?\\d\\d)?").matcher(text.trim());
        if (!m.matches()) {
            return "";
        }
        LocalDateTime local = LocalDateTime.parse(m.group(1));
        ZoneOffset offset = ZoneOffset.of(m.group(2) == null ? "Z"
                : m.group(2).length() == 5 ? m.group(2).substring(0, 3) + ":" + m.group(2).substring(3) : m.group(2));
        return local.atOffset(offset).withOffsetSameInstant(ZoneOffset.UTC).format(DATE);
    }

    /** The form's questions in their order. */
    static List<Map<String, String>> formQuestions(String formId) {
        List<Map<String, String>> questions = where("question", "formid", formId);
        questions.sort((a, b) -> Integer.parseInt(a.get("order")) - Integer.parseInt(b.get("order")));
        return questions;
    }

    /** The responses to the group's forms, the member's own ones or the others'. */
    static String formResponses(Map<String, String> r, boolean own) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> form : where("form", "groupid", r.get("groupeid"), "type", "form")) {
            out.append(results(where(where("response", "formid", form.get("id")),
                    response -> response.get("memberid").equals(r.get("membreid")) == own),
                    response -> result("IntraFormId", form.get("id"), "IntraFormTitle", form.get("title"),
                            "IntraFormIsEchange", form.get("echange"), "IntraFormRespId", response.get("id"),
                            "IntraFormRespDate", formDate(response.get("date")), "IntraFormRespStatut", response.get("statut"))));
        }
        return codeOk(r) ? out.toString() : "";
    }

    static String formItems(String questionId) {
        return results(where("questionitem", "questionid", questionId), "IntraFormQItemId", "id", "IntraFormQItemText", "text");
    }

    /** Saves an answer to the response and answers its id. */
    static String formAnswer(Map<String, String> r, String field, String value) {
        return value(insert("answer", row("responseid", r.get("ResponseId"), "questionid", r.get("QuestionId"), field, value)));
    }

    static String formExchanges(Map<String, String> r) {
        String out = results(where("exchange", "responseid", r.get("ResponseId")), e -> result("IntraFormExchId", e.get("id"),
                "IntraFormExchDate", formDate(e.get("date")), "AppIsClient", e.get("client"),
                "IntraFormExchFile", e.get("file"), "IntraFormExchText", e.get("text")));
        return !r.containsKey("thecode") || codeOk(r) ? out : "";
    }

    static {
        OPS.put("IntranetGetFormList", r -> codeOk(r) ? results(where("form", "groupid", r.get("groupeid"), "type", "form"),
                "IntraFormId", "id", "IntraFormTitle", "title", "IntraFormIsEchange", "echange") : "");
        OPS.put("IntranetMyFormList", r -> formResponses(r, true));
        // The responses a manager handles: the other members' responses to the group's forms.
        OPS.put("IntranetManageFormList", r -> formResponses(r, false));
        OPS.put("IntranetFormQuestion", r -> codeOk(r) ? results(formQuestions(r.get("FormId")),
                "IntraFormQuestId", "id", "IntraFormQuestTitle", "title", "IntraFormQuestTypeId", "type") : "");
        OPS.put("IntranetFormQuestionItem", r -> formItems(r.get("questionId")));
        OPS.put("IntranetFormSave", r -> !codeOk(r) || find("form", "id", r.get("FormId")) == null ? ""
                : result("IntraFormRespId", insert("response", row("formid", r.get("FormId"), "memberid", r.get("MemberId"),
                        "date", now(ZoneOffset.UTC), "statut", "0"))));
        OPS.put("IntranetFormTextSave", r -> formAnswer(r, "text", r.get("MyResponse")));
        OPS.put("IntranetFormDateSave", r -> formAnswer(r, "date", formDateIn(r.get("MyResponse"))));
        OPS.put("IntranetFormFileSave", r -> formAnswer(r, "text", r.get("theFile")));
        OPS.put("IntranetFormItemSave", r -> {
            Map<String, String> item = find("questionitem", "id", r.get("ItemId"));
            Map<String, String> row = new LinkedHashMap<>(r);
            row.put("QuestionId", item.get("questionid"));
            return formAnswer(row, "itemid", item.get("id"));
        });
        // One result per answer of the response, in the order of the form's questions.
        OPS.put("IntranetFormResponseListQuestion", r -> {
            if (r.containsKey("thecode") && !codeOk(r)) {
                return "";
            }
            StringBuilder out = new StringBuilder();
            for (Map<String, String> q : formQuestions(r.get("FormId"))) {
                out.append(results(where("answer", "responseid", r.get("ResponseId"), "questionid", q.get("id")),
                        a -> result("IntraFormQuestId", q.get("id"), "IntraFormQuestTypeId", q.get("type"),
                                "IntraFormRespText", a.getOrDefault("text", ""), "IntraFormQItemId", a.getOrDefault("itemid", "0"),
                                "IntraFormRespDate", formDate(a.get("date")))));
            }
            return out.toString();
        });
        // The texts of the items chosen in the response for the question.
        OPS.put("IntranetFormResponseListQuestionItem", r -> results(where(where("answer",
                "responseid", r.get("ResponseId"), "questionid", r.get("QuestionId")), a -> a.containsKey("itemid")),
                a -> result("IntraFormQItemId", a.get("itemid"),
                        "IntraFormQItemText", find("questionitem", "id", a.get("itemid")).get("text"))));
        OPS.put("IntranetFormExchangeList", PlaceServiceStub::formExchanges);
        OPS.put("IntranetFormExchangeSave", r -> !codeOk(r) || find("response", "id", r.get("ResponseId")) == null ? ""
                : value(insert("exchange", row("responseid", r.get("ResponseId"), "date", now(ZoneOffset.UTC),
                        "client", r.get("Isclient"), "text", r.get("thetext"), "file", r.get("thefile")))));
        OPS.put("IntranetFormClose", r -> {
            Map<String, String> response = find("response", "id", r.get("ResponseId"));
            if (!codeOk(r) || response == null || !response.get("formid").equals(r.get("formid"))) {
                return value(0);
            }
            response.put("statut", r.get("Statut"));
            return value(1);
        });
        // The group's surveys the member has not answered yet.
        OPS.put("IntranetGroupeGetSurveyList", r -> codeOk(r) ? results(where(where("form", "groupid", r.get("groupeid"), "type", "survey"),
                s -> find("response", "formid", s.get("id"), "memberid", r.get("memberid")) == null),
                "IntraFormId", "id", "IntraFormTitle", "title") : "");
        // The group's surveys that have results: those answered at least once.
        OPS.put("IntranetGroupeResultList", r -> codeOk(r) ? results(where(where("form", "groupid", r.get("groupeid"), "type", "survey"),
                s -> find("response", "formid", s.get("id")) != null), "IntraFormId", "id", "IntraFormTitle", "title") : "");
        OPS.put("IntranetGroupeSurveyGetQuestion", r -> codeOk(r) ? results(formQuestions(r.get("survey")), "IntraFormQuestId", "id",
                "IntraFormQuestTitle", "title", "IntraFormQuestTypeId", "type", "IntraFormQuestOrder", "order") : "");
        OPS.put("IntranetGroupeSurveyGetItem", r -> codeOk(r) ? formItems(r.get("question")) : "");
        // How many answers picked each item of the question.
        OPS.put("PlaceAppReportResponseItem", r -> codeOk(r) ? results(where("questionitem", "questionid", r.get("QuestionId")),
                item -> result("IntraFormQItemText", item.get("text"),
                        "nb", String.valueOf(where("answer", "itemid", item.get("id")).size()))) : "");
        OPS.put("PlaceAppReportResponseText", r -> codeOk(r) ? results(where(where("answer", "questionid", r.get("QuestionId")),
                a -> a.containsKey("text")), "IntraFormRespText", "text") : "");
    }

    // ---- dashboard and settings ----
    static {
        // The member id when the old password is the member's, which the new one then replaces; 0
        // otherwise.
        OPS.put("IntranetChangePassword", r -> {
            Map<String, String> member = find("member", "id", r.get("memberid"));
            if (codeOk(r) && member != null && member.get("password").equals(r.get("oldpwd"))) {
                member.put("password", r.get("pwd"));
                return value(member.get("id"));
            }
            return value(0);
        });
    }

    // ---- place content (sync service) ----
    // Content lists of the place (article) and its store(s), each in the language asked (langue),
    // else in the default one (languedefault).

    /** The rows in the language asked, or in the default language when none is in it. */
    static List<Map<String, String>> inLanguage(List<Map<String, String>> rows, Map<String, String> request) {
        for (String language : new String[]{request.get("langue"), request.get("languedefault")}) {
            List<Map<String, String>> found = where(rows, row -> language != null && language.equals(row.get("lang")));
            if (!found.isEmpty()) {
                return found;
            }
        }
        return new ArrayList<>();
    }

    /** The first thenumber rows. */
    static List<Map<String, String>> first(List<Map<String, String>> rows, Map<String, String> request) {
        return rows.subList(0, Math.min(rows.size(), Integer.parseInt(request.get("thenumber"))));
    }

    static {
        // Configs: one result whose children are named by config name.
        OPS.put("PlaceApplicationGetMainDatasLangue", r -> codeOk(r) ? configs("config") : "");
        OPS.put("PlaceApplicationGetTraductionFile", r -> results(inLanguage(rows("translation"), r),
                "TraductionId", "id", "TraductionName", "name", "TraductionValue", "value"));
        OPS.put("PlaceApplicationGetLangue", r -> codeOk(r)
                ? results(rows("language"), "LangueCode", "code", "LangueTitle", "title") : "");
        OPS.put("PlaceApplicationGetAlertDevice", r -> codeOk(r)
                ? results(inLanguage(where("alert", "deviceid", r.get("thedeviceid")), r), "AlertId", "id", "AlertName", "name") : "");
        OPS.put("PlaceApplicationNotifyThemeListForm", r -> results(inLanguage(where("notifytheme", "articleid", r.get("articleid")), r),
                "NotifyThemeId", "id", "NotifyThemeName", "name"));

        // Stores: categories, their sub-categories, their items; the countries a store delivers to.
        OPS.put("PlaceApplicationGetThemeV2", r -> results(inLanguage(where("storecategory", "storeid", r.get("storeid")), r),
                "ThemeId", "id", "ThemeStoreId", "storeid", "ThemeLogo", "logo"));
        OPS.put("PlaceApplicationGetSubThemeV2", r -> results(inLanguage(where("storesubcategory",
                "storeid", r.get("storeid"), "categoryid", r.get("themeid")), r),
                "SubThemeId", "id", "SubThemeStoreId", "storeid", "SubThemeThemeId", "categoryid", "SubThemeLogo", "logo"));
        OPS.put("PlaceApplicationGetItemV2", r -> results(inLanguage(where("storeitem",
                "storeid", r.get("storeid"), "subcategoryid", r.get("subthemeid")), r), "ItemLogo", "logo"));
        OPS.put("PlaceApplicationCountryList", r -> results(inLanguage(where("country", "storeid", r.get("storeid")), r),
                "CountryId", "id", "CountryName", "name"));

        // Events (eventitem) by category, the home's first ones, the events of the places (locationevent).
        OPS.put("PlaceApplicationGetEventCategory", r -> results(inLanguage(where("eventcategory", "articleid", r.get("articleid")), r),
                "EventCategoryId", "id", "EventCategoryLogo", "logo"));
        OPS.put("PlaceApplicationGetEventLanguage", r -> results(inLanguage(where("eventitem",
                "articleid", r.get("articleid"), "categoryid", r.get("categoryid")), r), "EventId", "id", "EventPhoto", "photo"));
        OPS.put("PlaceApplicationGetEventHomeLangueHomeV2", r -> results(first(inLanguage(where("eventitem",
                "articleid", r.get("articleid")), r), r), "EventId", "id", "EventPhoto", "photo"));
        OPS.put("PlaceApplicationGetPlaceEvent", r -> results(where("locationevent", "articleid", r.get("articleid")),
                "EventId", "id", "EventPhoto", "photo"));

        // News: the news page's list, the home's (home="true"); the slider's events and news (slider="true").
        OPS.put("PlaceApplicationGetNews", r -> results(inLanguage(where("news", "articleid", r.get("articleid")), r),
                "NewsId", "id", "NewsPhoto", "photo"));
        OPS.put("PlaceApplicationGetNewsHomeHome", r -> results(first(inLanguage(where("news",
                "articleid", r.get("articleid"), "home", "true"), r), r), "NewsId", "id", "NewsPhoto", "photo"));
        OPS.put("PlaceApplicationGetHomeEventNews", r -> {
            StringBuilder out = new StringBuilder();
            for (String[] source : new String[][]{{"eventitem", "EV"}, {"news", "NW"}}) {
                out.append(results(inLanguage(where(source[0], "articleid", r.get("articleid"), "slider", "true"), r),
                        row -> result("EventNewsId", row.get("id"), "EventNewsType", source[1], "EventNewsTitle", row.get("title"),
                                "EventNewsDescription", row.get("description"), "EventNewsPhoto", row.get("photo"),
                                "EventNewsUrl", row.get("url"))));
            }
            return out.toString();
        });

        // Gallery: all pictures of the place, or its galleries and the pictures of each.
        OPS.put("PlaceApplicationGetPictures", r -> results(where("picture", "articleid", r.get("articleid")), "PictureUrl", "url"));
        OPS.put("PlaceApplicationGetGalleryPictures", r -> results(where("gallery", "articleid", r.get("articleid")),
                "GalleryId", "id", "GalleryLogo", "logo"));
        OPS.put("PlaceApplicationPicturesForGetGallery", r -> results(where("picture", "galleryid", r.get("galleryid")),
                "PictureUrl", "url"));

        OPS.put("PlaceApplicationGetContact", r -> codeOk(r)
                ? results(where("placecontact", "articleid", r.get("articleid")), "ContactId", "id", "ContactName", "name") : "");
        OPS.put("PlaceApplicationGetVideo", r -> results(where("video", "articleid", r.get("articleid")),
                "VideoId", "id", "VideoArticleId", "articleid", "VideoFile", "file", "VideoThumbnail", "thumbnail"));
        OPS.put("PlaceApplicationGetPlacesPlace", r -> codeOk(r) ? results(inLanguage(rows("location"), r),
                "PlaceArticleId", "articleid", "PlaceImage", "image", "PlaceCategoryId", "categoryid",
                "PlaceCategoryLogo", "categorylogo") : "");
        OPS.put("PlaceApplicationGetCoupon", r -> results(where("coupon", "articleid", r.get("articleid")),
                "CouponId", "id", "CouponPhoto", "photo"));

        // Ads: themes, their sub-themes, their ads, each ad's images.
        OPS.put("PlaceApplicationAdsThemeList", r -> results(inLanguage(rows("adstheme"), r), "AdsThemeId", "id", "AdsThemeLogo", "logo"));
        OPS.put("PlaceApplicationAdsSubThemeList", r -> results(inLanguage(where("adssubtheme", "themeid", r.get("themeid")), r),
                "AdsSubThemeId", "id", "AdsSubThemeThemeId", "themeid", "AdsSubThemeLogo", "logo"));
        OPS.put("PlaceApplicationAdsList", r -> results(where("ads", "subthemeid", r.get("subthemeid")), "AdsId", "id", "AdsImage", "image"));
        OPS.put("PlaceApplicationGetAnnonceImage", r -> results(where("adsimage", "adsid", r.get("adsid")), "AdsImageName", "name"));

        // "My apps": theme categories and their applications, or all applications.
        OPS.put("PlaceApplicationGetAppThemeList", r -> results(inLanguage(rows("themecategory"), r), "ThemeCategoryId", "id"));
        OPS.put("PlaceApplicationGetThemeListApplications", r -> results(inLanguage(where("application",
                "categoryid", r.get("themecategoryid")), r), "ApplicationId", "id"));
        OPS.put("PlaceApplicationGetApplicationsV2", r -> codeOk(r)
                ? results(inLanguage(rows("application"), r), "ApplicationId", "id") : "");
    }
}
