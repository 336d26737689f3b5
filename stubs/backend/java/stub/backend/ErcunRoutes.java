package stub.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in endpoints of the older screens of com.cymezo.ErcunIDPhoto: print orders (contact and delivery address
 * for a photo's print layout) and their detail; payment orders by Alipay or WeChat Pay, whose confirmation answers
 * unpaid unless test code marked the order paid (in {@link #paid}); the pay result; for the electronic photo the
 * comment-discount switch, promotion codes (resources/stub/backend/ercun.json; none covers the whole fee, an unknown
 * code is refused) and the extraction code of an order the test code made free.
 */
public final class ErcunRoutes {
    private ErcunRoutes() {
    }

    static void register(BackendStub stub) {
        JsonObject own;
        try (Reader reader = new InputStreamReader(ErcunRoutes.class.getResourceAsStream("/stub/backend/ercun.json"), StandardCharsets.UTF_8)) {
            own = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonObject codes = own.getAsJsonObject("promotionCodes");
        int photoFee = own.get("photoFee").getAsInt();
        stub.route("GET comment/status", req -> {
            JsonObject answer = new JsonObject();
            answer.add("control_status", own.get("commentControlStatus"));
            return answer;
        });
        stub.route("GET promotions/{code}", req -> {
            if (!codes.has(req.get("code").toUpperCase())) {
                return message(404, "优惠码无效");
            }
            JsonObject answer = new JsonObject();
            answer.add("price", codes.get(req.get("code").toUpperCase()));
            return answer;
        });
        stub.route("POST orders/extract-code", req -> {
            String orderId = BackendStub.text(req.body, "order_id");
            if (!paid(stub).has(orderId)) {
                return message(402, "订单未支付");
            }
            return message(200, String.format("%06d", Math.abs(orderId.hashCode()) % 1000000));
        });
        BackendStub.Route photoAlipay = req -> alipayOrder(req, photoAmount(req, codes, photoFee));
        BackendStub.Route photoWechat = req -> wechatOrder(req, photoAmount(req, codes, photoFee));
        stub.route("POST orders/{orderId}/payment", photoAlipay);
        stub.route("POST local/orders/{orderId}/payment", photoAlipay);
        stub.route("POST orders/{orderId}/wechatpay", photoWechat);
        stub.route("POST local/orders/{orderId}/wechatpay", photoWechat);
        Map<String, JsonObject> printOrders = new ConcurrentHashMap<>();
        AtomicLong serials = new AtomicLong(20210722001L);
        stub.route("POST print/orders", req -> {
            if (!req.body.has("order_id")) {
                return ServiceRoutes.printOrder(stub, req.body); // the print shop page's order (the newer screens)
            }
            String orderId = BackendStub.text(req.body, "order_id");
            for (String field : new String[]{"consignee_name", "consignee_phone", "consignee_addr"}) {
                if (orderId.isEmpty() || BackendStub.text(req.body, field).isEmpty()) {
                    return message(400, "订单信息不完整");
                }
            }
            JsonObject order = printOrders.computeIfAbsent(orderId, id -> new JsonObject());
            order.addProperty("serial_number", String.valueOf(serials.getAndIncrement()));
            for (String field : new String[]{"consignee_name", "consignee_phone", "consignee_addr"}) {
                order.addProperty(field, BackendStub.text(req.body, field));
            }
            order.addProperty("delivery_number", "");
            return message(200, "提交成功");
        });
        stub.route("GET print/orders/{orderId}", req -> {
            JsonObject order = printOrders.get(req.get("orderId"));
            return order == null ? message(404, "没有这个订单") : order.deepCopy();
        });
        BackendStub.Route printAlipay = req -> alipayOrder(req, printAmount(req));
        BackendStub.Route printWechat = req -> wechatOrder(req, printAmount(req));
        stub.route("POST orders/{orderId}/alipay", printAlipay);
        stub.route("POST local/orders/{orderId}/alipay", printAlipay);
        stub.route("POST orders/{orderId}/wechat", printWechat);
        stub.route("POST local/orders/{orderId}/wechat", printWechat);
        stub.route("POST orders/{orderId}/confirm", req -> paid(stub).has(req.get("orderId"))
                ? message(200, "支付成功") : message(402, "订单未支付"));
        stub.route("GET orders/{orderId}/result", req -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("paid", paid(stub).has(req.get("orderId")));
            return answer;
        });
    }

    /** The ids of the paid orders; only test code adds one (nothing here or in the app does). */
    public static JsonObject paid(BackendStub stub) {
        synchronized (stub) {
            if (!stub.data().has("paidOrders")) {
                stub.data().add("paidOrders", new JsonObject());
            }
            return stub.data().getAsJsonObject("paidOrders");
        }
    }

    /** The amount due in yuan: a normal print (print_type 1) is 15, an urgent one 30. */
    private static String printAmount(BackendStub.Request req) {
        return "2".equals(req.get("print_type")) ? "30.00" : "15.00";
    }

    /** The electronic photo's fee less the promotion code's discount and 1 yuan each for a share and a comment. */
    private static String photoAmount(BackendStub.Request req, JsonObject codes, int photoFee) {
        String code = req.getOrDefault("promotion_code", "").toUpperCase();
        int cents = photoFee - (codes.has(code) ? codes.get(code).getAsInt() : 0)
                - 100 * Integer.parseInt(req.getOrDefault("is_share", "0"))
                - 100 * Integer.parseInt(req.getOrDefault("is_comment", "0"));
        cents = Math.max(cents, 0);
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    private static JsonObject alipayOrder(BackendStub.Request req, String amount) {
        JsonObject answer = new JsonObject();
        answer.addProperty("order_string", "out_trade_no=" + req.get("orderId") + "&total_amount=" + amount
                + "&back_number=" + req.getOrDefault("back_number", "0") + "&subject=print");
        return answer;
    }

    private static JsonObject wechatOrder(BackendStub.Request req, String amount) {
        JsonObject pay = new JsonObject();
        pay.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        pay.addProperty("partnerid", "stub-partner");
        pay.addProperty("prepayid", "wx" + req.get("orderId") + "_" + amount.replace(".", ""));
        pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.addProperty("sign", Integer.toHexString((pay.get("noncestr").getAsString() + pay.get("prepayid").getAsString()).hashCode()));
        JsonObject answer = new JsonObject();
        answer.add("order_string", pay);
        return answer;
    }

    /** An answer that only carries a code and its message (the older screens read the message from "result"). */
    private static JsonObject message(int code, String text) {
        JsonObject answer = new JsonObject();
        answer.add("code", new JsonPrimitive(code));
        answer.addProperty("result", text);
        return answer;
    }
}
