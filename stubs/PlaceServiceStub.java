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

    // ---- groups ----

    // ---- group documents and photos ----

    // ---- group surveys and forms ----

    // ---- dashboard and settings ----

    // ---- place content (sync service) ----
    // Content lists of the place (article) and its store(s), each in the language asked (langue),
    // else in the default one (languedefault).

    /** The rows of the table whose fields have the values: field, value, field, value... */
    static List<Map<String, String>> where(String table, String... fieldsAndValues) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : rows(table)) {
            boolean match = true;
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                match &= String.valueOf(fieldsAndValues[i + 1]).equals(row.get(fieldsAndValues[i]));
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    /** The rows in the language asked, or in the default language when none is in it. */
    static List<Map<String, String>> inLanguage(List<Map<String, String>> rows, Map<String, String> request) {
        for (String language : new String[]{request.get("langue"), request.get("languedefault")}) {
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> row : rows) {
                if (language != null && language.equals(row.get("lang"))) {
                    found.add(row);
                }
            }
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

    /** A result element per row, with the given elements: element, field, element, field... */
    static String results(List<Map<String, String>> rows, String... elementsAndFields) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> row : rows) {
            String[] fields = elementsAndFields.clone();
            for (int i = 1; i < fields.length; i += 2) {
                fields[i] = row.get(fields[i]);
            }
            out.append(result(fields));
        }
        return out.toString();
    }

    static {
        // Configs: one result whose children are named by config name.
        OPS.put("PlaceApplicationGetMainDatasLangue", r -> {
            List<String> fields = new ArrayList<>();
            for (Map<String, String> config : rows("config")) {
                fields.add(config.get("name"));
                fields.add(config.get("value"));
            }
            return codeOk(r) ? result(fields.toArray(new String[0])) : "";
        });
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
                for (Map<String, String> row : inLanguage(where(source[0], "articleid", r.get("articleid"), "slider", "true"), r)) {
                    out.append(result("EventNewsId", row.get("id"), "EventNewsType", source[1], "EventNewsTitle", row.get("title"),
                            "EventNewsDescription", row.get("description"), "EventNewsPhoto", row.get("photo"),
                            "EventNewsUrl", row.get("url")));
                }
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
