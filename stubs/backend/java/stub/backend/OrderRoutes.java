// Stand-in for the backend's orders, payment, e-mail, print parameters, account and wallet endpoints. Orders are
// confirmed from a serial number and priced from the configurations; every order and recharge stays unpaid: only
// test code marks one paid (orderState). A paid order gets its standard and HD photos: the picture it was made from
// on the backdrop its backNumber names (one on each for -1) and that picture at twice the size; an unpaid one only the
// first at a quarter of its size for the order list.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class OrderRoutes {

    private static final Map<BackendStub, OrderRoutes> BY_STUB = Collections.synchronizedMap(new WeakHashMap<>());

    private final BackendStub stub;
    private final Map<String, JsonObject> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<JsonObject> emails = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JsonObject> recharges = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<String> payRequests = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger sequence = new AtomicInteger();
    private JsonObject account;

    private OrderRoutes(BackendStub stub) {
        this.stub = stub;
    }

    static void register(BackendStub stub) {
        OrderRoutes routes = new OrderRoutes(stub);
        BY_STUB.put(stub, routes);
        stub.route("POST orders/confirm", routes::confirm);
        stub.route("GET orders/{orderId}/paid", q -> paidState(routes.order(q.get("orderId"))));
        stub.route("GET orders", q -> routes.list());
        stub.route("GET orders/{orderId}", q -> BackendStub.result(routes.view(routes.order(q.get("orderId")))));
        stub.route("DELETE orders/{orderId}", q -> routes.delete(q.get("orderId")));
        stub.route("POST orders/{orderId}/email", routes::email);
        stub.route("POST purse/alipay", q -> routes.alipay(q.get("order")));
        stub.route("POST purse/wechat", q -> BackendStub.result(routes.wechat(q.get("order"))));
        stub.route("GET user/info", q -> routes.userInfo());
        stub.route("POST user/login/wechat", q -> routes.login("wechat", q.body.get("code")));
        stub.route("POST user/login/qq", q -> routes.login("qq", q.body.get("openid")));
        stub.route("POST user/logout", q -> routes.logout());
        stub.route("GET purse/offers", q -> routes.offers());
        stub.route("POST purse/orders", routes::recharge);
    }

    /** The order stand-in of a running backend stand-in. */
    public static OrderRoutes of(BackendStub stub) {
        return BY_STUB.get(stub);
    }

    /** A serial number for a photo of this spec, as the serials endpoint gives one. */
    public String issueSerial(int specId) {
        String serial = "SN" + System.nanoTime();
        JsonArray px = stub.specById(specId).getAsJsonObject("photoParams").getAsJsonArray("pxSize");
        JsonObject record = new JsonObject();
        record.addProperty("specId", specId);
        record.addProperty("key", stub.putFile(photo(px.get(0).getAsInt(), px.get(1).getAsInt())));
        stub.serials().put(serial, record);
        return serial;
    }

    /** The orders, newest last. */
    public List<JsonObject> orders() {
        return new ArrayList<>(orders.values());
    }

    /** The e-mail requests received: orderId, address, useDefault, customData. */
    public List<JsonObject> emails() {
        return new ArrayList<>(emails);
    }

    /** The orders whose payment parameters (Alipay or WeChat Pay) were asked for, in order. */
    public List<String> payRequests() {
        return new ArrayList<>(payRequests);
    }

    /** The recharge orders received. */
    public List<JsonObject> recharges() {
        return new ArrayList<>(recharges.values());
    }

    /** An order or recharge as kept ("orderState": paid); only test code marks one paid, nothing here or in the app does. */
    public JsonObject order(String orderId) {
        JsonObject order = orderId == null ? null : orders.getOrDefault(orderId, recharges.get(orderId));
        if (order == null) {
            throw new BackendStub.StubError(404, "no order " + orderId);
        }
        return order;
    }

    private JsonObject confirm(BackendStub.Request q) {
        String serial = q.body.has("serialNumber") ? q.body.get("serialNumber").getAsString() : "";
        boolean clothed = q.body.has("clothed") && q.body.get("clothed").getAsBoolean();
        int backNumber = q.body.has("backNumber") ? q.body.get("backNumber").getAsInt() : 0;
        JsonObject answer = new JsonObject();
        answer.addProperty("orderId", confirm(serial, clothed, backNumber));
        return answer;
    }

    /** Confirms an order for a serial number, as the app's confirm request does; gives its id. */
    public String confirm(String serial, boolean clothed, int backNumber) {
        if (serial.isEmpty()) {
            throw new BackendStub.StubError(400, "serialNumber missing");
        }
        // The price follows the configurations: clothes and several backdrops (backNumber -1) cost more.
        boolean multi = backNumber == -1;
        JsonObject config = stub.data().getAsJsonObject("configurations");
        int basic = config.get("basePrice").getAsInt();
        int fee = config.get(clothed && multi ? "bothPrice" : clothed ? "clothPrice" : multi ? "backgroundPrice" : "basePrice").getAsInt();
        JsonObject record = stub.serials().getOrDefault(serial, new JsonObject());
        JsonElement id = record.get("specId");
        Integer specId = id == null || id.isJsonNull() ? null : id.getAsInt();
        JsonObject params = specId == null ? null : stub.specById(specId).getAsJsonObject("photoParams");

        JsonObject order = new JsonObject();
        String orderId = String.format("%d%04d", System.currentTimeMillis() / 1000, sequence.incrementAndGet());
        order.addProperty("orderId", orderId);
        order.addProperty("specId", specId == null ? 0 : specId);
        order.addProperty("specName", params != null ? params.get("specName").getAsString()
                : record.has("specName") ? record.get("specName").getAsString() : "证件照");
        order.addProperty("serialNumber", serial);
        order.addProperty("backNumber", backNumber);
        order.addProperty("fee", fee);
        order.addProperty("waiver_amount", 0);
        order.addProperty("isPrint", false);
        order.addProperty("isFair", false);
        order.addProperty("orderState", false);
        long now = System.currentTimeMillis() / 1000;
        order.addProperty("createTime", now);
        order.addProperty("outTime", now + 7 * 24 * 3600);
        JsonObject addParams = new JsonObject();
        addParams.add("backgroundColor", params == null || !params.has("backgroundColor") ? new JsonArray() : params.get("backgroundColor"));
        order.add("specAddParams", addParams);
        JsonObject composition = new JsonObject();
        composition.addProperty("basicPrice", basic);
        JsonArray items = new JsonArray();
        if (fee > basic) {
            JsonObject item = new JsonObject();
            item.addProperty("name", clothed && multi ? "换装+多背景" : clothed ? "换装" : "多背景");
            item.addProperty("exp", String.format("¥%.2f", (fee - basic) / 100.0));
            items.add(item);
        }
        composition.add("additionalComposition", items);
        order.add("composition", composition);
        orders.put(orderId, order);
        return orderId;
    }

    private static JsonObject paidState(JsonObject order) {
        JsonObject answer = new JsonObject();
        answer.add("payState", order.get("orderState"));
        return answer;
    }

    // An order as the app reads it: its photos and extraction code only once it is paid.
    private JsonObject view(JsonObject order) {
        JsonObject view = order.deepCopy();
        view.remove("backNumber");
        JsonArray urls = new JsonArray();
        JsonArray extra = new JsonArray();
        if (order.get("orderState").getAsBoolean()) {
            if (!order.has("photo")) {
                JsonArray hdUrls = new JsonArray();
                for (String key : pictures(order)) {
                    urls.add(stub.fileUrl(key));
                    hdUrls.add(stub.fileUrl(stub.putFile(scaled(stub.file(key), 2))));
                }
                order.add("photo", urls);
                order.add("hdPhoto", hdUrls);
            }
            urls = order.getAsJsonArray("photo");
            JsonObject hd = new JsonObject();
            hd.addProperty("type", "high_definition");
            hd.add("urls", order.get("hdPhoto"));
            extra.add(hd);
            view.remove("photo");
            view.remove("hdPhoto");
            view.addProperty("extractionCode", md5(order.get("orderId").getAsString()).substring(0, 6).toUpperCase());
        } else {
            if (!order.has("preview")) {
                order.addProperty("preview", stub.fileUrl(stub.putFile(scaled(stub.file(pictures(order).get(0)), 0.25))));
            }
            urls.add(order.get("preview"));
        }
        view.remove("preview");
        view.add("url", urls);
        view.add("urlExtra", extra);
        return view;
    }

    // The keys of the order's photos: its serial's picture on the backdrop backNumber names (-1: one on each), as kept
    // on each (a change of background, a portrait for -1) or put on its spec's, as a JPEG; with no backdrops, as it is.
    private List<String> pictures(JsonObject order) {
        JsonObject record = stub.serials().get(order.get("serialNumber").getAsString());
        if (record == null) {
            throw new BackendStub.StubError(404, "没有这个流水号");
        }
        int backNumber = order.get("backNumber").getAsInt();
        JsonArray backdrops = record.has("keys") ? record.getAsJsonArray("keys") : backdrops(record);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < backdrops.size(); i++) {
            if (backNumber == -1 || backNumber == i) {
                JsonElement backdrop = backdrops.get(i);
                keys.add(stub.putFile(BackendStub.jpeg(record.has("keys") ? BackendStub.read(stub.file(backdrop.getAsString()))
                        : ToolRoutes.onBackdrop(BackendStub.read(stub.file(record.get("key").getAsString())),
                        backdrop.getAsJsonObject().get("startColor").getAsInt(), backdrop.getAsJsonObject().get("endColor").getAsInt()))));
            }
        }
        if (keys.isEmpty()) {
            keys.add(record.get("key").getAsString());
        }
        return keys;
    }

    // A serial's backdrops ({startColor, endColor}): its own (a wedding's), its custom spec's or its spec's backgroundColor.
    private JsonArray backdrops(JsonObject record) {
        JsonElement id = record.get("specId");
        JsonObject params = record.has("backgroundColor") ? record
                : record.has("customParams") && record.get("customParams").isJsonObject() ? record.getAsJsonObject("customParams")
                : id != null && !id.isJsonNull() ? stub.specById(id.getAsInt()).getAsJsonObject("photoParams") : record;
        return params.has("backgroundColor") ? params.getAsJsonArray("backgroundColor") : new JsonArray();
    }

    // A picture at this many times its size, in its own format (a PNG keeps its transparency).
    private static byte[] scaled(byte[] file, double times) {
        BufferedImage source = BackendStub.read(file);
        boolean png = "png".equals(BackendStub.format(file));
        BufferedImage image = new BufferedImage((int) (source.getWidth() * times), (int) (source.getHeight() * times),
                png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, image.getWidth(), image.getHeight(), null);
        g.dispose();
        return png ? BackendStub.png(image) : BackendStub.jpeg(image);
    }

    private JsonObject list() {
        JsonArray list = new JsonArray();
        List<JsonObject> all = orders();
        Collections.reverse(all);
        for (JsonObject order : all) {
            list.add(view(order));
        }
        JsonObject answer = new JsonObject();
        answer.add("orderListFinalOrdered", list);
        return answer;
    }

    private JsonObject delete(String orderId) {
        order(orderId);
        orders.remove(orderId);
        return new JsonObject();
    }

    private JsonObject email(BackendStub.Request q) {
        JsonObject order = order(q.get("orderId"));
        if (!order.get("orderState").getAsBoolean()) {
            throw new BackendStub.StubError(400, "订单未支付");
        }
        String address = q.body.has("address") ? q.body.get("address").getAsString() : "";
        if (!address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new BackendStub.StubError(400, "邮箱地址不正确");
        }
        JsonObject mail = q.body.deepCopy();
        mail.addProperty("orderId", q.get("orderId"));
        emails.add(mail);
        return new JsonObject();
    }

    // An Alipay order string for the order's fee; the app hands it to the Alipay SDK.
    private JsonObject alipay(String orderId) {
        JsonObject order = unpaid(orderId);
        String content = "out_trade_no=" + orderId + "&total_amount=" + String.format("%.2f", order.get("fee").getAsInt() / 100.0)
                + "&subject=" + order.get("specName").getAsString();
        // The order string here is signed with a plain MD5 of its own fields and has no app_id,
        // method or sign_type, unlike Alipay's app-payment order strings, which carry those fields
        // and an RSA signature made with the merchant's private key.
        return BackendStub.result(new com.google.gson.JsonPrimitive(content + "&sign=" + md5(content)));
    }

    // WeChat Pay parameters for the order: a prepay id and a signature over the fields.
    private JsonObject wechat(String orderId) {
        unpaid(orderId);
        JsonObject params = new JsonObject();
        params.addProperty("appid", stub.data().getAsJsonObject("configurations").has("wechatAppId")
                ? stub.data().getAsJsonObject("configurations").get("wechatAppId").getAsString() : "wx0000000000000000");
        params.addProperty("noncestr", md5(orderId + System.nanoTime()).substring(0, 16));
        params.addProperty("packageValue", "Sign=WXPay");
        params.addProperty("partnerid", "1900000109");
        params.addProperty("prepayid", "wx" + md5(orderId).substring(0, 24));
        params.addProperty("timestamp", (int) (System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
            signed.append(entry.getKey()).append('=').append(entry.getValue().getAsString()).append('&');
        }
        // The signature here is an MD5 over the fields in insertion order, each followed by '&',
        // with no merchant key, unlike WeChat Pay's app-payment sign, which is made over the
        // ASCII-sorted fields (with "package" rather than "packageValue") followed by the
        // merchant's API key.
        params.addProperty("sign", md5(signed.toString()).toUpperCase());
        return params;
    }

    private JsonObject unpaid(String orderId) {
        JsonObject order = order(orderId);
        if (order.get("orderState").getAsBoolean()) {
            throw new BackendStub.StubError(400, "订单已支付");
        }
        payRequests.add(orderId);
        return order;
    }

    private synchronized JsonObject userInfo() {
        JsonObject result = new JsonObject();
        boolean bound = account != null;
        result.addProperty("whether_bind_account", bound);
        result.add("nickname", bound ? account.get("nickname") : null);
        long bonus = 0; // the largest bonus of a recharge offer, its value less its price
        for (JsonElement offer : offers().getAsJsonArray("paid_offer")) {
            bonus = Math.max(bonus, offer.getAsJsonObject().get("value").getAsLong() - offer.getAsJsonObject().get("price").getAsLong());
        }
        result.addProperty("balance_amount", bonus);
        result.add("nick_id", bound ? account.get("nick_id") : null);
        result.add("head_url", bound ? account.get("head_url") : null);
        long balance = 0;
        for (JsonObject recharge : recharges()) {
            if (bound && recharge.get("orderState").getAsBoolean() && account.get("nick_id").equals(recharge.get("nick_id"))) {
                balance += recharge.get("value").getAsLong();
            }
        }
        result.addProperty("balance", balance);
        return BackendStub.result(result);
    }

    private synchronized JsonObject login(String platform, JsonElement credential) {
        if (credential == null || credential.getAsString().isEmpty()) {
            throw new BackendStub.StubError(401, "登录失败");
        }
        account = new JsonObject();
        String id = md5(platform + credential.getAsString()).substring(0, 8);
        account.addProperty("nick_id", id);
        account.addProperty("nickname", ("wechat".equals(platform) ? "微信用户" : "QQ用户") + id.substring(0, 4));
        account.addProperty("head_url", stub.fileUrl(stub.putFile(avatar())));
        return new JsonObject();
    }

    private synchronized JsonObject logout() {
        account = null;
        return new JsonObject();
    }

    private JsonObject offers() {
        JsonArray offers = new JsonArray();
        long[][] values = {{1000, 1000}, {3200, 3000}, {5500, 5000}};
        for (int i = 0; i < values.length; i++) {
            JsonObject offer = new JsonObject();
            offer.addProperty("activity", "recharge" + (i + 1));
            offer.addProperty("value", values[i][0]);
            offer.addProperty("price", values[i][1]);
            offers.add(offer);
        }
        JsonObject answer = new JsonObject();
        answer.add("paid_offer", offers);
        return answer;
    }

    // A recharge order of the account for one of the offers, paid as an order is; like every order it stays unpaid.
    private synchronized JsonObject recharge(BackendStub.Request q) {
        String activity = q.body.has("activity") ? q.body.get("activity").getAsString() : "";
        for (JsonElement offer : offers().getAsJsonArray("paid_offer")) {
            if (offer.getAsJsonObject().get("activity").getAsString().equals(activity)) {
                JsonObject recharge = offer.getAsJsonObject().deepCopy();
                recharge.addProperty("orderId", "R" + System.currentTimeMillis() + sequence.incrementAndGet());
                recharge.addProperty("orderState", false);
                recharge.add("fee", recharge.get("price"));
                recharge.add("specName", recharge.get("activity"));
                recharge.add("nick_id", account == null ? null : account.get("nick_id"));
                recharges.put(recharge.get("orderId").getAsString(), recharge);
                JsonObject answer = new JsonObject();
                answer.add("orderId", recharge.get("orderId"));
                return answer;
            }
        }
        throw new BackendStub.StubError(404, "no offer " + activity);
    }

    // A photo placeholder: a light blue backdrop with a grey head-and-shoulders shape.
    private static byte[] photo(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x438EDB));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.GRAY);
        g.fillOval(width / 3, height / 5, width / 3, height * 2 / 5);
        g.fillOval(width / 8, height * 3 / 5, width * 3 / 4, height * 4 / 5);
        g.dispose();
        return BackendStub.jpeg(image);
    }

    // An avatar placeholder: one grey disc.
    private static byte[] avatar() {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillOval(0, 0, 96, 96);
        g.dispose();
        return BackendStub.png(image);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
