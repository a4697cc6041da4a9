/*
 * Stand-in shop server: a small working replacement, on this machine, for the shop server that the
 * app talks to (JsonDownloader, BaseURL http://localhost:8765/). It is not that server: it answers
 * the routes the app calls, in the shapes the app parses, from seed.json beside it and from what it
 * keeps in memory (customers, carts, wish lists, addresses, orders). Tests and the start launcher
 * run it in-process; `main` runs it alone.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ShopServer {

    public static final int PORT = 8765;
    static final File DIR = new File("stubs/shopserver");
    private static ShopServer running;

    private HttpServer http;
    private JSONObject seed;
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final List<JSONObject> customers = new ArrayList<>();
    private final Map<String, JSONArray> carts = new HashMap<>();
    private final Map<String, List<String>> wishlists = new HashMap<>();
    private final Map<String, List<JSONObject>> addresses = new HashMap<>();
    private final Map<String, String> defaultAddress = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private int nextCustomerId, nextAddressId, nextOrderId;
    /** Each request's query, in order of arrival. */
    public final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());

    /** Starts the server once for this JVM, with the seed data loaded afresh. */
    public static synchronized ShopServer start() throws Exception {
        if (running == null) {
            System.setProperty("java.awt.headless", "true");
            ShopServer s = new ShopServer();
            s.reset();
            s.http = HttpServer.create(new InetSocketAddress(PORT), 0);
            s.http.createContext("/", s::handle);
            s.http.setExecutor(Executors.newCachedThreadPool());
            s.http.start();
            running = s;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Shop server on http://localhost:" + PORT + "/");
    }

    /** Stops the server, so that the app finds nobody answering; start() brings it back. */
    public static synchronized void stop() {
        if (running != null) running.http.stop(0);
        running = null;
    }

    /** Drops everything kept in memory and reloads the seed data. */
    public void reset() throws Exception {
        load(new JSONObject(new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()), StandardCharsets.UTF_8)));
    }

    /** A copy of the data the server was loaded with. */
    public synchronized JSONObject seed() throws Exception {
        return new JSONObject(seed.toString());
    }

    /** Drops everything kept in memory and loads the given data, in seed.json's shape. */
    public synchronized void load(JSONObject data) throws Exception {
        seed = data;
        requests.clear();
        products.clear(); customers.clear(); carts.clear(); wishlists.clear();
        addresses.clear(); defaultAddress.clear(); orders.clear();
        nextCustomerId = 100; nextAddressId = 100; nextOrderId = 1000;
        for (JSONObject p : list(seed.getJSONArray("products")))
            products.put(p.getString("product_id"), p);
        for (JSONObject c : list(seed.getJSONArray("customers"))) {
            String id = c.getString("customer_id");
            List<JSONObject> own = new ArrayList<>();
            for (JSONObject a : list(c.getJSONArray("addresses"))) {
                a.put("customer_id", id);
                own.add(a);
                defaultAddress.putIfAbsent(id, a.getString("address_id"));
            }
            addresses.put(id, own);
            customers.add(c);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            requests.add(String.valueOf(ex.getRequestURI().getRawQuery()));
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = ex.getRequestURI().getPath();
            String route = q.getOrDefault("route", "");
            if (path.endsWith("/index.php") || path.equals("/")) {
                send(ex, 200, "text/html", html("فروشگاه", "<p>" + seed.getJSONObject("contact").getString("config_name") + "</p>"));
            } else if (route.equals("product/getproductimage")) {
                // Plain bytes: the JDK's URLConnection.getContent() turns image/png into an image source, not a stream.
                send(ex, 200, "application/octet-stream", image(q));
            } else if (route.equals("page/gethtml")) {
                String html = seed.getJSONObject("html").optString(q.getOrDefault("htmlcode", ""), "");
                send(ex, 200, "text/html", ("<html><body style='margin:0;background:#" + q.getOrDefault("bgcolor", "ffffff")
                        + "'>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (route.equals("customer/loginforcheckout")) {
                send(ex, 200, "text/html", loginForCheckout(q));
            } else if (path.contains("/api/")) {
                String body;
                synchronized (this) {
                    body = api(route, q, form).toString();
                }
                send(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json", ("{\"isCatch\":\"1\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") || type.endsWith("json") ? "; charset=utf-8" : ""));
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Query values arrive raw: a '+' is a literal plus, except in comment (URLEncoder). */
    static Map<String, String> query(String raw) throws Exception {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(k, URLDecoder.decode(k.equals("comment") ? v : v.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return m;
    }

    static Map<String, String> form(String raw) throws Exception {
        Map<String, String> m = new HashMap<>();
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0)
                m.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static String b64(String s) throws Exception {
        if (s == null || s.isEmpty()) return "";
        s = s.replace(' ', '+');
        while (s.length() % 4 != 0) s += "=";
        return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ routes

    private Object api(String route, Map<String, String> q, Map<String, String> form) throws Exception {
        switch (route) {
            case "page/getmainpage": return mainPage();
            case "page/getcontactinfo": return seed.getJSONObject("contact");
            case "alarm/getnotifyinfo": return seed.getJSONObject("notify");
            case "customer/getallcountryzone": return seed.getJSONArray("countries");
            case "product/getallproduct": return page(productsOfCategory(q), q);
            case "product/searchproductbykeyword": return page(search(b64(q.get("query"))), q);
            case "product/getallproductbymodule": return page(moduleProducts(q.get("module")), q);
            case "product/getfiltergroupandfilterofcategory": return filterGroups(q.get("category_id"));
            case "product/getproductdetail": return detail(q.get("productid"));
            case "product/getproductattribute": return attributes(q.get("productid"));
            case "product/getproductreview": return reviews(q.get("productid"));
            case "productwishlist/getcustomerwishlist": return wishlist(q, form);
            case "customer/login": return login(form.getOrDefault("email", ""), form.getOrDefault("password", ""));
            case "customer/signup": return signup(new JSONObject(form.get("data")));
            case "customer/getcustomeraddresses": return addresses(q, form);
            case "customer/updatecarts": return updateCarts(q);
            case "customer/updatecartsforguest":
                return new JSONObject().put("info", new JSONObject().put("customer_id", "").put("firstname", "").put("lastname", "")
                        .put("customer_group_id", "1").put("email", "")).put("cart", enrich(new JSONArray(orEmpty(b64(q.get("carts"))))));
            case "customer/getcheckoutpreparingmethods":
                return prepare(carts.getOrDefault(q.get("cid"), new JSONArray()), ownAddress(q.get("cid"), q.get("said")), ownAddress(q.get("cid"), q.get("paid")), q);
            case "customer/getcheckoutpreparingmethodsforguest":
                return prepare(new JSONArray(orEmpty(b64(q.get("carts")))), guestAddress(q.get("shaddress")), guestAddress(q.get("paddress")), q);
            case "customer/addneworder":
                return addOrder(q.get("cid"), carts.getOrDefault(q.get("cid"), new JSONArray()), ownAddress(q.get("cid"), q.get("said")), ownAddress(q.get("cid"), q.get("paid")), q);
            case "customer/addneworderforguest":
                return addOrder("0", new JSONArray(orEmpty(b64(q.get("carts")))), guestAddress(q.get("shaddress")), guestAddress(q.get("paddress")), q);
            case "product/getallorders": return allOrders(q.get("customer_id"), q.get("scs"));
            default: return new JSONObject().put("isCatch", "1").put("message", "unknown route " + route);
        }
    }

    private JSONObject mainPage() throws Exception {
        JSONObject r = new JSONObject();
        JSONArray cats = new JSONArray();
        for (JSONObject c : list(seed.getJSONArray("categories")))
            cats.put(new JSONObject().put("category_id", c.get("category_id")).put("image", c.get("image"))
                    .put("parent_id", c.get("parent_id")).put("name", c.get("name")));
        JSONArray modules = new JSONArray();
        for (JSONObject m : list(seed.getJSONArray("modules"))) {
            List<JSONObject> items = moduleProducts(m.getString("name"));
            modules.put(new JSONObject().put("list", rows(items.subList(0, Math.min(6, items.size())))).put("name", m.get("name"))
                    .put("title", m.get("title")).put("count", String.valueOf(items.size())).put("htmlid", m.get("htmlid")).put("timer", m.get("timer")));
        }
        return r.put("banners", seed.getJSONArray("banners")).put("modules", modules).put("cats", cats)
                .put("colors", seed.getJSONObject("colors")).put("splashimage", seed.get("splashimage"))
                .put("sendtofriends", seed.get("sendtofriends")).put("version", seed.get("version"))
                .put("versionUpdateMessage", seed.get("versionUpdateMessage")).put("versionNeedUpdate", seed.get("versionNeedUpdate"));
    }

    private byte[] image(Map<String, String> q) throws Exception {
        String name = new File(b64(q.get("url"))).getName();
        File f = new File(DIR, "images/" + name);
        BufferedImage src = ImageIO.read(name.isEmpty() || !f.isFile() ? new File(DIR, "images/placeholder.png") : f);
        int w = Integer.parseInt(q.getOrDefault("width", "200")), h = Integer.parseInt(q.getOrDefault("height", "200"));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        out.createGraphics().drawImage(src, 0, 0, w, h, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        return bytes.toByteArray();
    }

    private List<JSONObject> productsOfCategory(Map<String, String> q) throws Exception {
        List<String> filters = new ArrayList<>();
        for (String f : q.getOrDefault("filter", "").split(","))
            if (!f.isEmpty()) filters.add(f);
        boolean inStock = filters.remove("0");
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject p : products.values()) {
            if (!strings(p.getJSONArray("categories")).contains(q.get("cat"))) continue;
            if (inStock && num(p.getString("quantity")) <= 0) continue;
            if (!filters.isEmpty() && strings(p.getJSONArray("filters")).stream().noneMatch(filters::contains)) continue;
            r.add(p);
        }
        String[] sort = q.getOrDefault("sort", "").split("-");
        if (sort.length == 2) {
            Map<JSONObject, String> text = new HashMap<>();
            Map<JSONObject, Double> value = new HashMap<>();
            for (JSONObject p : r) {
                text.put(p, p.getString(sort[0].equals("points") || sort[0].equals("price") ? "model" : sort[0]));
                value.put(p, sort[0].equals("price") ? unitPrice(p, "") : sort[0].equals("points") ? num(p.getString("points")) : 0);
            }
            Comparator<JSONObject> c = Comparator.comparing((JSONObject p) -> value.get(p)).thenComparing(text::get);
            r.sort(sort[1].equals("DESC") ? c.reversed() : c);
        }
        return r;
    }

    private List<JSONObject> search(String keyword) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        String k = keyword.trim().toLowerCase();
        for (JSONObject p : products.values())
            if (!k.isEmpty() && (p.getString("name").toLowerCase().contains(k) || p.getString("model").toLowerCase().contains(k)))
                r.add(p);
        return r;
    }

    private List<JSONObject> moduleProducts(String name) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject m : list(seed.getJSONArray("modules")))
            if (m.getString("name").equals(name))
                for (String id : strings(m.getJSONArray("products")))
                    r.add(products.get(id));
        return r;
    }

    private static JSONArray page(List<JSONObject> all, Map<String, String> q) throws Exception {
        int from = Integer.parseInt(q.getOrDefault("from", "0")), limit = Integer.parseInt(q.getOrDefault("limit", "30"));
        return rows(all.subList(Math.min(from, all.size()), Math.min(from + limit, all.size())));
    }

    private JSONArray filterGroups(String categoryId) throws Exception {
        JSONArray r = new JSONArray();
        for (JSONObject c : list(seed.getJSONArray("categories")))
            if (c.getString("category_id").equals(categoryId))
                for (JSONObject g : list(seed.getJSONArray("filter_groups")))
                    if (strings(c.getJSONArray("filter_groups")).contains(g.getString("filter_group_id")))
                        r.put(g);
        return r;
    }

    private JSONObject detail(String id) throws Exception {
        JSONObject p = products.get(id);
        if (p == null) return new JSONObject().put("isCatch", "1").put("message", "no product " + id);
        JSONObject info = new JSONObject().put("product_id", id).put("image", p.get("image")).put("price", p.get("price"))
                .put("name", p.get("name")).put("description", p.get("description")).put("model", p.get("model"))
                .put("quantity", p.get("quantity")).put("optionexist", p.getJSONArray("options").length() > 0 ? "1" : "0")
                .put("stock_status", p.get("stock_status")).put("producturl", "http://localhost:" + PORT + "/index.php?route=product/product&product_id=" + id)
                .put("pricewithdiscount", p.optString("special", ""));
        JSONArray images = new JSONArray();
        for (String img : strings(p.getJSONArray("images")))
            images.put(new JSONObject().put("image", img));
        List<JSONObject> related = new ArrayList<>();
        for (String r : strings(p.getJSONArray("related")))
            related.add(products.get(r));
        JSONObject r = new JSONObject().put("info", info).put("images", images).put("optionlist", p.getJSONArray("options")).put("related", rows(related));
        return p.has("timer") ? r.put("timer", p.get("timer")) : r;
    }

    private JSONArray attributes(String ids) throws Exception {
        JSONArray r = new JSONArray();
        for (String id : ids.split(","))
            if (products.containsKey(id))
                r.put(new JSONObject().put("product_id", id).put("list", products.get(id).getJSONArray("attributes")));
        return r;
    }

    private JSONArray reviews(String id) throws Exception {
        JSONArray r = new JSONArray();
        JSONObject p = products.get(id);
        if (p != null)
            for (JSONObject rv : list(p.getJSONArray("reviews")))
                r.put(new JSONObject(rv.toString()).put("product_id", id).put("persiandate", jalali(LocalDate.parse(rv.getString("date_added")))));
        return r;
    }

    private JSONObject wishlist(Map<String, String> q, Map<String, String> form) throws Exception {
        List<String> list = wishlists.computeIfAbsent(q.get("customer_id"), k -> new ArrayList<>());
        String type = q.getOrDefault("type", ""), message = "";
        if (!type.isEmpty()) {
            String id = new JSONObject(form.get("data")).getString("product_id");
            if (type.equals("add")) {
                message = list.contains(id) ? "این محصول در فهرست علاقه‌مندی‌های شما هست" : "به علاقه‌مندی‌ها افزوده شد";
                if (!list.contains(id) && products.containsKey(id)) list.add(id);
            } else if (list.remove(id)) {
                message = "از علاقه‌مندی‌ها حذف شد";
            }
        }
        List<JSONObject> items = new ArrayList<>();
        for (String id : list) items.add(products.get(id));
        return new JSONObject().put("success", "1").put("message", message).put("list", rows(items));
    }

    private JSONObject customerByEmail(String email) throws Exception {
        for (JSONObject c : customers)
            if (c.getString("email").equalsIgnoreCase(email)) return c;
        return null;
    }

    private JSONObject customerById(String id) throws Exception {
        for (JSONObject c : customers)
            if (c.getString("customer_id").equals(id)) return c;
        return null;
    }

    private JSONObject envelope(JSONObject c) throws Exception {
        JSONObject info = new JSONObject();
        for (String k : new String[]{"customer_id", "firstname", "lastname", "customer_group_id", "email"})
            info.put(k, c.get(k));
        return new JSONObject().put("info", info).put("cart", enrich(carts.getOrDefault(c.getString("customer_id"), new JSONArray())));
    }

    private JSONObject login(String email, String password) throws Exception {
        JSONObject c = customerByEmail(email);
        if (c == null || !c.getString("password").equals(password))
            return new JSONObject().put("message", "ایمیل یا رمز عبور نادرست است");
        return envelope(c);
    }

    private JSONObject signup(JSONObject d) throws Exception {
        for (String k : new String[]{"firstname", "lastname", "email", "password", "telephone", "address_1", "city", "country_id", "zone_id"})
            if (d.optString(k).trim().isEmpty())
                return new JSONObject().put("success", "0").put("message", "اطلاعات ناقص است: " + k);
        if (customerByEmail(d.getString("email")) != null)
            return new JSONObject().put("success", "0").put("message", "این ایمیل قبلا ثبت شده است");
        String id = String.valueOf(nextCustomerId++);
        JSONObject c = new JSONObject().put("customer_id", id).put("customer_group_id", "1");
        for (String k : new String[]{"firstname", "lastname", "email", "password", "telephone", "fax"})
            c.put(k, d.optString(k));
        customers.add(c);
        addresses.put(id, new ArrayList<>());
        saveAddress(id, d.put("address_id", "").put("isdefault", "1"));
        return new JSONObject().put("success", "1").put("message", "ثبت نام با موفقیت انجام شد");
    }

    private void saveAddress(String cid, JSONObject d) throws Exception {
        List<JSONObject> own = addresses.computeIfAbsent(cid, k -> new ArrayList<>());
        JSONObject a = ownAddress(cid, d.optString("address_id"));
        if (a == null) {
            a = new JSONObject().put("address_id", String.valueOf(nextAddressId++));
            own.add(a);
        }
        for (String k : new String[]{"firstname", "lastname", "company", "address_1", "address_2", "city", "postcode", "country_id", "zone_id"})
            a.put(k, d.optString(k));
        a.put("customer_id", cid);
        if (d.optString("isdefault").equals("1") || !defaultAddress.containsKey(cid))
            defaultAddress.put(cid, a.getString("address_id"));
    }

    private JSONObject ownAddress(String cid, String addressId) throws Exception {
        for (JSONObject a : addresses.getOrDefault(cid, new ArrayList<>()))
            if (a.getString("address_id").equals(addressId)) return a;
        return null;
    }

    private JSONObject guestAddress(String b64) throws Exception {
        try {
            return new JSONObject(b64(b64));
        } catch (JSONException e) {
            return null;
        }
    }

    private JSONObject addresses(Map<String, String> q, Map<String, String> form) throws Exception {
        String cid = q.get("cid"), type = q.getOrDefault("type", ""), message = "";
        if (customerById(cid) == null)
            return new JSONObject().put("list", new JSONArray()).put("message", "مشتری یافت نشد");
        if (type.equals("add") || type.equals("edit")) {
            JSONObject d = new JSONObject(form.get("data"));
            if (type.equals("edit") && ownAddress(cid, d.optString("address_id")) == null) message = "آدرس یافت نشد";
            else {
                saveAddress(cid, type.equals("add") ? d.put("address_id", "") : d);
                message = "آدرس ذخیره شد";
            }
        } else if (type.equals("remove")) {
            JSONObject a = ownAddress(cid, new JSONObject(form.get("data")).optString("address_id"));
            if (a != null) {
                addresses.get(cid).remove(a);
                if (a.getString("address_id").equals(defaultAddress.get(cid))) defaultAddress.remove(cid);
                message = "آدرس حذف شد";
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject a : addresses.get(cid))
            list.put(new JSONObject(a.toString()).put("isdefault", a.getString("address_id").equals(defaultAddress.get(cid)) ? "1" : "0")
                    .put("fulladdress", fullAddress(a)));
        return new JSONObject().put("list", list).put("message", message);
    }

    private String fullAddress(JSONObject a) throws Exception {
        String country = "", zone = "";
        for (JSONObject c : list(seed.getJSONArray("countries")))
            if (c.getString("country_id").equals(a.optString("country_id"))) {
                country = c.getString("name");
                for (JSONObject z : list(c.getJSONArray("zones")))
                    if (z.getString("zone_id").equals(a.optString("zone_id"))) zone = z.getString("name");
            }
        return a.optString("firstname") + " " + a.optString("lastname") + "، " + country + "، " + zone + "، " + a.optString("city") + "، "
                + (a.optString("address_1") + " " + a.optString("address_2")).trim() + "، " + a.optString("postcode");
    }

    private JSONObject updateCarts(Map<String, String> q) throws Exception {
        JSONObject c = customerById(q.get("cid"));
        if (c == null || !c.getString("email").equalsIgnoreCase(q.get("email")) || !token(q.get("email")).equals(q.get("scs")))
            return new JSONObject().put("isCatch", "1").put("message", "invalid customer or token");
        if ("1".equals(q.get("withupdate"))) {
            JSONArray sent = new JSONArray(orEmpty(b64(q.get("carts"))));
            JSONArray cart = q.containsKey("t") ? carts.getOrDefault(c.getString("customer_id"), new JSONArray()) : new JSONArray();
            for (JSONObject line : list(sent)) {
                JSONObject same = null;
                for (JSONObject l : list(cart))
                    if (l.getString("product_id").equals(line.getString("product_id")) && l.optString("option").equals(line.optString("option")))
                        same = l;
                if (same != null) same.put("count", same.getInt("count") + line.getInt("count"));
                else cart.put(line);
            }
            carts.put(c.getString("customer_id"), cart);
        }
        return envelope(c);
    }

    // ------------------------------------------------------------------ prices and cart lines

    /** Unit price of a product with the options chosen: the special price if any, plus surcharges. */
    private double unitPrice(JSONObject p, String option) throws Exception {
        double price = num(p.optString("special").isEmpty() ? p.getString("price") : p.getString("special"));
        for (String[] chosen : chosenOptions(p, option))
            price += chosen[2].equals("false") ? 0 : (chosen[3].equals("-") ? -1 : 1) * num(chosen[2]);
        return price;
    }

    /** Each chosen option as {option name, value name or text, price, prefix}. */
    private static List<String[]> chosenOptions(JSONObject p, String option) throws Exception {
        List<String[]> r = new ArrayList<>();
        JSONObject sel = option == null || option.trim().isEmpty() ? new JSONObject() : new JSONObject(option);
        for (JSONObject o : list(p.getJSONArray("options"))) {
            Object v = sel.opt(o.getString("product_option_id"));
            if (v == null) continue;
            List<String> ids = v instanceof JSONArray ? strings((JSONArray) v) : List.of(v.toString());
            if (o.getString("type").startsWith("text")) {
                if (!v.toString().isEmpty()) r.add(new String[]{o.getString("name"), v.toString(), "false", "+"});
                continue;
            }
            for (JSONObject ov : list(o.getJSONArray("product_option_value")))
                if (ids.contains(ov.getString("product_option_value_id")))
                    r.add(new String[]{o.getString("name"), ov.getString("name"), ov.getString("price"), ov.getString("price_prefix")});
        }
        return r;
    }

    private JSONArray enrich(JSONArray lines) throws Exception {
        JSONArray r = new JSONArray();
        for (JSONObject line : list(lines)) {
            JSONObject p = products.get(line.optString("product_id"));
            if (p == null) continue;
            String option = line.optString("option");
            JSONArray desc = new JSONArray();
            for (String[] chosen : chosenOptions(p, option))
                desc.put(new JSONObject().put("name", chosen[0]).put("value", chosen[1]));
            r.put(row(p).put("price", money(unitPrice(p, option))).put("pricewithdiscount", "").put("count", String.valueOf(line.optInt("count", 1)))
                    .put("option", option).put("recurring_id", line.optString("recurring_id")).put("optionDesc", desc));
        }
        return r;
    }

    static JSONObject row(JSONObject p) throws Exception {
        return new JSONObject().put("product_id", p.get("product_id")).put("image", p.get("image")).put("price", p.get("price"))
                .put("name", p.get("name")).put("pricewithdiscount", p.optString("special", "")).put("quantity", p.get("quantity"));
    }

    static JSONArray rows(List<JSONObject> items) throws Exception {
        JSONArray r = new JSONArray();
        for (JSONObject p : items) r.put(row(p));
        return r;
    }

    // ------------------------------------------------------------------ checkout and orders

    /** Lines and totals of an order from enriched cart lines; null shipping leaves shipping out. */
    private JSONObject orderOf(JSONArray cart, JSONObject shipping, String coupon) throws Exception {
        JSONArray lines = new JSONArray(), totals = new JSONArray();
        double sub = 0;
        for (JSONObject l : list(cart)) {
            double unit = num(l.getString("price")), total = unit * num(l.getString("count"));
            sub += total;
            lines.put(new JSONObject().put("product_id", l.get("product_id")).put("name", l.get("name"))
                    .put("quantity", l.get("count")).put("price", money(unit)).put("total", money(total)));
        }
        totals.put(new JSONObject().put("code", "sub_total").put("title", "جمع جزء").put("value", money(sub)));
        double total = sub;
        if (shipping != null) {
            total += num(shipping.getString("cost"));
            totals.put(new JSONObject().put("code", "shipping").put("title", shipping.getString("title")).put("value", shipping.getString("cost")));
        }
        JSONObject c = findCoupon(coupon);
        if (c != null) {
            double off = Math.round(sub * num(c.getString("percent")) / 100);
            total -= off;
            totals.put(new JSONObject().put("code", "coupon").put("title", c.getString("name")).put("value", money(-off)));
        }
        totals.put(new JSONObject().put("code", "total").put("title", "جمع کل").put("value", money(total)));
        return new JSONObject().put("order_id", "").put("date_added", "").put("persian_date_added", "").put("status", "").put("total", money(total))
                .put("products", lines).put("totals", totals).put("histories", new JSONArray());
    }

    private JSONObject findCoupon(String code) throws Exception {
        for (JSONObject c : list(seed.getJSONArray("coupons")))
            if (c.getString("code").equalsIgnoreCase(code == null ? "" : code.trim())) return c;
        return null;
    }

    /** Why the checkout of the enriched cart lines can't go on, or null. */
    private String refusal(JSONArray cart, JSONObject shippingAddress, JSONObject paymentAddress, Map<String, String> q) throws Exception {
        if (cart.length() == 0) return "سبد خرید شما خالی است";
        if (shippingAddress == null || paymentAddress == null) return "آدرس انتخاب شده معتبر نیست";
        if (!q.getOrDefault("coupon", "").trim().isEmpty() && findCoupon(q.get("coupon")) == null) return "کد تخفیف معتبر نیست";
        if (!q.getOrDefault("voucher", "").trim().isEmpty()) return "کارت هدیه معتبر نیست";
        return null;
    }

    private JSONObject prepare(JSONArray sent, JSONObject shippingAddress, JSONObject paymentAddress, Map<String, String> q) throws Exception {
        JSONArray cart = enrich(sent);
        String why = refusal(cart, shippingAddress, paymentAddress, q);
        if (why != null) return new JSONObject().put("message", why).put("success", "0");
        JSONArray shipping = new JSONArray(), payment = new JSONArray();
        for (JSONObject s : list(seed.getJSONArray("shipping_methods")))
            shipping.put(new JSONObject().put("key", s.get("key")).put("value", s.getString("title") + " (" + s.getString("cost") + " تومان)"));
        for (JSONObject p : list(seed.getJSONArray("payment_methods")))
            payment.put(new JSONObject().put("key", p.get("key")).put("value", p.get("title")));
        return new JSONObject().put("message", "").put("success", "1").put("shippingmethods", shipping).put("paymentmethods", payment)
                .put("products", orderOf(cart, null, q.get("coupon")));
    }

    private JSONObject addOrder(String cid, JSONArray sent, JSONObject shippingAddress, JSONObject paymentAddress, Map<String, String> q) throws Exception {
        JSONArray cart = enrich(sent);
        String why = refusal(cart, shippingAddress, paymentAddress, q);
        JSONObject shipping = null;
        for (JSONObject s : list(seed.getJSONArray("shipping_methods")))
            if (s.getString("key").equals(q.get("smethod"))) shipping = s;
        boolean paymentOk = false;
        for (JSONObject p : list(seed.getJSONArray("payment_methods")))
            paymentOk |= p.getString("key").equals(q.get("pmethod"));
        if (why == null && (shipping == null || !paymentOk)) why = "روش ارسال یا پرداخت معتبر نیست";
        if (why != null) return new JSONObject().put("success", "0").put("message", why).put("orderid", "");
        JSONObject order = orderOf(cart, shipping, q.get("coupon"));
        String id = String.valueOf(nextOrderId++), comment = q.getOrDefault("comment", "");
        JSONObject first = history(order, "در انتظار بررسی", comment);
        order.put("order_id", id).put("customer_id", cid).put("date_added", first.get("date_added")).put("persian_date_added", first.get("persian_date_added"))
                .put("payment_method", q.get("pmethod")).put("comment", comment)
                .put("email", cid.equals("0") ? paymentAddress.optString("email") : customerById(cid).getString("email"));
        order.getJSONArray("histories").put(first);
        orders.add(0, order);
        if (!cid.equals("0")) carts.remove(cid);
        return new JSONObject().put("success", "1").put("message", "سفارش شما ثبت شد").put("orderid", id);
    }

    /** A status history row dated now; the order takes its status. */
    private static JSONObject history(JSONObject order, String status, String comment) throws Exception {
        LocalDateTime now = LocalDateTime.now();
        order.put("status", status);
        return new JSONObject().put("date_added", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))).put("status", status)
                .put("comment", comment).put("notify", "0").put("persian_date_added", jalali(now.toLocalDate()));
    }

    private JSONArray allOrders(String cid, String scs) throws Exception {
        if (!token(cid).equals(scs)) throw new IllegalArgumentException("invalid token");
        JSONArray r = new JSONArray();
        for (JSONObject o : orders)
            if (o.getString("customer_id").equals(cid)) r.put(o);
        return r;
    }

    /** The browser page that signs the customer in and confirms the order with its payment method. */
    private synchronized byte[] loginForCheckout(Map<String, String> q) throws Exception {
        JSONObject au = new JSONObject(b64(q.get("au")).replace('\'', '"'));
        JSONObject order = null;
        for (JSONObject o : orders)
            if (o.getString("order_id").equals(au.optString("orderid"))) order = o;
        JSONObject c = customerByEmail(au.optString("username"));
        boolean allowed = order != null && (order.getString("customer_id").equals("0")
                || (c != null && c.getString("password").equals(au.optString("password")) && c.getString("customer_id").equals(order.getString("customer_id"))));
        if (!allowed) return html("خطا", "<p>سفارش یافت نشد</p>");
        order.put("payment_method", au.optString("code"));
        order.getJSONArray("histories").put(history(order, "در حال پردازش", "پرداخت: " + au.optString("code")));
        return html("سفارش تایید شد", "<p>سفارش شماره " + order.getString("order_id") + " تایید شد</p>");
    }

    // ------------------------------------------------------------------ helpers

    private static byte[] html(String title, String body) throws Exception {
        return ("<!DOCTYPE html><html dir='rtl'><head><meta charset='utf-8'><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** The scs token: digits of md5(first five digits of md5(x) * 50 + 20). */
    static String token(String x) throws Exception {
        int first = Integer.parseInt(md5(x == null ? "" : x).replaceAll("\\D+", "").substring(0, 5));
        return md5(String.valueOf(first * 50 + 20)).replaceAll("\\D+", "");
    }

    /** A Gregorian date as a Jalali (Persian calendar) date, yyyy/mm/dd. */
    static String jalali(LocalDate d) throws Exception {
        int[] monthDays = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy = d.getYear(), gm = d.getMonthValue(), gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + d.getDayOfMonth() + monthDays[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30, jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return String.format("%d/%02d/%02d", jy, jm, jd);
    }

    static double num(String s) throws Exception {
        return Double.parseDouble(s);
    }

    static String money(double v) throws Exception {
        return String.valueOf(Math.round(v));
    }

    static String orEmpty(String s) throws Exception {
        return s.trim().isEmpty() ? "[]" : s;
    }

    static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) r.add(a.getJSONObject(i));
        return r;
    }

    static List<String> strings(JSONArray a) throws Exception {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) r.add(a.get(i).toString());
        return r;
    }
}
