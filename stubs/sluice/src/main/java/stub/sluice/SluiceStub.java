// Stand-in for the vendor's Sluice server (local tests only). Serves, on 127.0.0.1 only:
//   /soapwebservice.php      SOAP sendPost(type, database, json), Axis 1.4 rpc/encoded, answers computed from data/*.json
//   /exchange/               update page whose last link is the newest zip in updates/, and the zips
//   /terminal/images.json    {"listPhoto":[{fileName,fileHash(MD5 hex),fileSize}]} of images/, and /terminal/images/<file>
//   /terminal/<path>         the files under terminal/ (version notes and help pages)
// Usage: java -jar target/sluice-stub.jar [port] [folder with data/, updates/, images/, terminal/]   (defaults: 61523, this project's folder)
package stub.sluice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SluiceStub {
    /** The program's key (com.talvilia.SOAP.Security): AES-128/ECB/PKCS5. */
    static final byte[] KEY = "PLACEHOLDER_KEY!".getBytes(StandardCharsets.UTF_8);

    static Path home;
    static Map<String, Object> catalog, clients, tasks;
    static List<Map<String, Object>> users;
    static final List<Map<String, Object>> orders = new ArrayList<>();          // {login, id, guid, goods}
    static final Map<String, Map<String, Object>> results = new HashMap<>();    // mission id -> result as received
    static final List<Object> comments = new ArrayList<>();
    static final List<Object> fuel = new ArrayList<>();                         // fuel entries as received with the reports
    static final Map<String, Map<String, Object>> baskets = new HashMap<>();    // client id -> {products, facets}

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 61523;
        home = args.length > 1 ? Path.of(args[1]) : defaultHome();
        users = list(read("users.json"), "users");
        catalog = read("catalog.json");
        clients = read("clients.json");
        tasks = read("tasks.json");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/soapwebservice.php", SluiceStub::soap);
        server.createContext("/exchange/", SluiceStub::exchange);
        server.createContext("/terminal/", SluiceStub::terminal);
        server.start();
        System.out.println("Sluice stand-in on http://127.0.0.1:" + port + "/ with data from " + home.toAbsolutePath());
        users.forEach(u -> System.out.println("  user " + str(u, "login") + " / " + str(u, "password") + " (" + str(u, "role") + ")"));
    }

    static Path defaultHome() throws Exception {
        Path code = Path.of(SluiceStub.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        return code.getParent().getParent(); // target/sluice-stub.jar or target/classes -> stubs/sluice
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> read(String name) throws IOException {
        return (Map<String, Object>) Json.parse(Files.readString(home.resolve("data").resolve(name)));
    }

    // ---- data helpers (keys compared without case: the program's JSON property names come from its bean getters)
    static Object get(Map<String, Object> m, String key) {
        for (Map.Entry<String, Object> e : m.entrySet()) if (e.getKey().equalsIgnoreCase(key)) return e.getValue();
        return null;
    }
    static String keyOf(Map<String, Object> m, String key) {
        return m.keySet().stream().filter(k -> k.equalsIgnoreCase(key)).findFirst().orElse(key);
    }
    static String str(Map<String, Object> m, String key) { Object v = get(m, key); return v == null ? "" : String.valueOf(v); }
    static double num(Map<String, Object> m, String key) {
        Object v = get(m, key);
        return v instanceof Number ? ((Number) v).doubleValue() : v == null || String.valueOf(v).isEmpty() ? 0 : Double.parseDouble(String.valueOf(v));
    }
    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Map<String, Object> m, String key) { return (Map<String, Object>) get(m, key); }
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = get(m, key);
        return v == null ? new ArrayList<>() : (List<Map<String, Object>>) v;
    }
    static List<Map<String, Object>> clientsOf(Map<String, Object> user) {
        return list(clients, "clients").stream().filter(c -> "trader_role".equals(str(user, "role"))
                ? str(c, "trader").equals(str(user, "login")) : str(c, "id").equals(str(user, "client"))).collect(Collectors.toList());
    }
    static Map<String, Object> product(String id) {
        return list(catalog, "products").stream().filter(p -> str(p, "id").equals(id)).findFirst().orElse(null);
    }

    // ---- crypto as the program does it
    static byte[] aes(int mode, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY, "AES"));
        return c.doFinal(in);
    }
    /** The program reads: Compressor.unzipString(Base64.decodeBase64(Security.decrypt(reply))). */
    static String encodeReply(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(bytes)) { z.write(text.getBytes(StandardCharsets.UTF_8)); }
        byte[] inner = Base64.getEncoder().encode(bytes.toByteArray());
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, inner));
    }
    static String md5Base64(String s) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    /** "Auth={json}&Key={json}&Gate=1&Client=id": JSON values are read whole, so '&' inside them does no harm. */
    static Map<String, Object> parsePayload(String s) {
        Map<String, Object> out = new LinkedHashMap<>();
        int pos = 0;
        while (pos < s.length()) {
            int eq = s.indexOf('=', pos);
            String key = s.substring(pos, eq);
            pos = eq + 1;
            if (pos < s.length() && (s.charAt(pos) == '{' || s.charAt(pos) == '[')) {
                Object[] v = Json.parseAt(s, pos);
                out.put(key, v[0]);
                pos = (int) v[1];
            } else {
                int amp = s.indexOf('&', pos);
                out.put(key, s.substring(pos, amp < 0 ? s.length() : amp));
                pos = amp < 0 ? s.length() : amp;
            }
            if (pos < s.length() && s.charAt(pos) == '&') pos++;
        }
        return out;
    }

    // ---- SOAP
    static void soap(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 200, "text/plain; charset=utf-8", "Sluice stand-in: POST a SOAP sendPost here".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element call = (Element) f.newDocumentBuilder().parse(ex.getRequestBody()).getElementsByTagNameNS("*", "sendPost").item(0);
            Map<String, String> args = new HashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) args.put(n.getLocalName(), n.getTextContent());
            String payload = new String(aes(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(args.get("json"))), StandardCharsets.UTF_8);
            String answer;
            synchronized (SluiceStub.class) { answer = answer(args.get("type"), parsePayload(payload)); }
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><SOAP-ENV:Body>"
                    + "<ns1:sendPostResponse xmlns:ns1=\"" + call.getNamespaceURI() + "\"><return xsi:type=\"xsd:string\">"
                    + encodeReply(answer) + "</return></ns1:sendPostResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>";
            send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            String fault = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<SOAP-ENV:Body><SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>"
                    + String.valueOf(e).replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>";
            send(ex, 500, "text/xml; charset=utf-8", fault.getBytes(StandardCharsets.UTF_8));
        }
    }

    @SuppressWarnings("unchecked")
    static String answer(String type, Map<String, Object> req) throws Exception {
        Map<String, Object> auth = (Map<String, Object>) req.get("Auth");
        Map<String, Object> user = users.stream().filter(u -> str(u, "login").equals(str(auth, "login"))).findFirst().orElse(null);
        System.out.println(type + " from " + str(auth, "login"));
        if ("ureg".equals(type)) {
            Map<String, Object> r = new LinkedHashMap<>();
            if (user != null && str(user, "password").equals(str(auth, "pass"))) {
                r.put("uid", str(user, "uid"));
                r.put("role", str(user, "role"));
            } else r.put("reason", "Неверный логин или пароль");
            return Json.write(r);
        }
        if (user == null || !md5Base64(str(user, "password")).equals(str(auth, "pass").trim()) || !str(user, "uid").equals(str(auth, "uid")))
            return "Отказано в доступе: учетная запись не найдена, пройдите регистрацию заново";
        switch (type) {
            case "catalog": return Scripts.catalog();
            case "price": return Scripts.price(user);
            case "tasks": return Scripts.tasks(user);
            case "ship": return Scripts.ship(user);
            case "orders": {
                List<Object> answered = new ArrayList<>();
                for (Map<String, Object> o : list((Map<String, Object>) req.get("Orders"), "orders")) {
                    Map<String, Object> stored = new LinkedHashMap<>();
                    stored.put("login", str(user, "login"));
                    stored.put("id", str(o, "id"));
                    stored.put("guid", UUID.randomUUID().toString());
                    stored.put("goods", list(o, "goods"));
                    orders.add(stored);
                    System.out.println("  order " + Json.write(o) + " -> " + stored.get("guid"));
                    Map<String, Object> a = new LinkedHashMap<>();
                    a.put(keyOf(o, "id"), get(o, "id"));
                    a.put(keyOf(o, "guid"), stored.get("guid"));
                    answered.add(a);
                }
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("State", true);
                r.put("Orders", answered);
                return Json.write(r);
            }
            case "results": {
                Map<String, Object> reports = (Map<String, Object>) req.get("Results");
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("State", true);
                for (String kind : new String[]{"Results", "Comments"}) {
                    List<Object> ids = new ArrayList<>();
                    for (Map<String, Object> x : list(reports, kind)) {
                        if (kind.equals("Results")) results.put(str(x, "id"), x); else comments.add(x);
                        System.out.println("  " + kind + " " + Json.write(x));
                        Map<String, Object> a = new LinkedHashMap<>();
                        a.put(keyOf(x, "id"), get(x, "id"));
                        ids.add(a);
                    }
                    r.put(kind, ids);
                }
                Object f = get(reports, "Fuel"); // kept and logged; the program reads no word back on it ("Fuel" must stay out)
                if (f != null) { fuel.add(f); System.out.println("  Fuel " + Json.write(f)); }
                return Json.write(r);
            }
            case "gbdownload": {
                Map<String, Object> b = new LinkedHashMap<>();
                b.put("id_client", str(req, "Client"));
                b.putAll(basket(str(req, "Client")));
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("State", true);
                r.put("Basket", b);
                return Json.write(r);
            }
            case "gbupload": {
                Map<String, Object> sent = (Map<String, Object>) req.get("Basket");
                Map<String, Object> b = basket(str(sent, "id_client"));
                for (String kind : new String[]{"products", "facets"}) {
                    List<Map<String, Object>> rows = list(sent, kind);
                    List<String> authors = rows.stream().map(x -> str(x, "author")).collect(Collectors.toList());
                    list(b, kind).removeIf(x -> authors.contains(str(x, "author")));
                    list(b, kind).addAll(rows);
                }
                return "Корзина клиента " + str(sent, "id_client") + " сохранена: товаров " + list(b, "products").size()
                        + ", фасовок " + list(b, "facets").size();
            }
            case "gbclear": {
                Map<String, Object> clear = (Map<String, Object>) req.get("Clear");
                Map<String, Object> b = basket(str(clear, "id_client"));
                for (String kind : new String[]{"products", "facets"})
                    list(b, kind).removeIf(x -> Boolean.TRUE.equals(get(clear, "all")) || str(x, "author").equals(str(clear, "author")));
                return "Корзина клиента " + str(clear, "id_client") + " очищена";
            }
            default: return "Неизвестный запрос: " + type;
        }
    }

    static Map<String, Object> basket(String client) {
        return baskets.computeIfAbsent(client, k -> {
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("products", new ArrayList<>());
            b.put("facets", new ArrayList<>());
            return b;
        });
    }

    // ---- update page and images
    static void exchange(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/exchange/".length());
        File[] zips = home.resolve("updates").toFile().listFiles((d, n) -> n.matches("[0-9.]+\\.zip"));
        List<File> sorted = zips == null ? new ArrayList<>() : Arrays.stream(zips)
                .sorted(Comparator.comparing(f -> Arrays.stream(f.getName().replace(".zip", "").split("\\."))
                        .map(v -> String.format("%08d", Integer.parseInt(v))).collect(Collectors.joining("."))))
                .collect(Collectors.toList());
        if (name.isEmpty()) {
            String page = "<html><head><meta charset=\"utf-8\"><title>exchange</title></head><body>\n" + sorted.stream()
                    .map(f -> "<a href=\"" + f.getName() + "\">" + f.getName() + "</a><br>").collect(Collectors.joining("\n")) + "\n</body></html>";
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else file(ex, sorted, name, "application/zip");
    }

    static void terminal(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File[] images = home.resolve("images").toFile().listFiles(File::isFile);
        List<File> all = images == null ? new ArrayList<>() : Arrays.asList(images);
        if (path.equals("/terminal/images.json")) {
            List<Object> photos = new ArrayList<>();
            for (File f : all) {
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("fileName", f.getName());
                try {
                    StringBuilder hex = new StringBuilder();
                    for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) hex.append(String.format("%02x", b));
                    p.put("fileHash", hex.toString());
                } catch (Exception e) { throw new IOException(e); }
                p.put("fileSize", f.length());
                photos.add(p);
            }
            send(ex, 200, "application/json; charset=utf-8", Json.write(Map.of("listPhoto", photos)).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/terminal/images/")) file(ex, all, path.substring("/terminal/images/".length()), "image/png");
        else {
            Path root = home.resolve("terminal");
            List<File> pages = new ArrayList<>();
            if (Files.isDirectory(root)) try (Stream<Path> s = Files.walk(root)) { s.filter(Files::isRegularFile).forEach(p -> pages.add(p.toFile())); }
            String name = path.substring("/terminal/".length());
            File f = pages.stream().filter(x -> root.relativize(x.toPath()).toString().replace('\\', '/').equals(name)).findFirst().orElse(null);
            if (f == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, name.endsWith(".htm") ? "text/html; charset=utf-8" : "application/octet-stream", Files.readAllBytes(f.toPath()));
        }
    }

    /** Sends one of the listed files by name, so nothing outside the folder can be asked for. */
    static void file(HttpExchange ex, List<File> files, String name, String type) throws IOException {
        File f = files.stream().filter(x -> x.getName().equals(name)).findFirst().orElse(null);
        if (f == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
