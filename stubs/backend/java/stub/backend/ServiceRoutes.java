// Stand-in endpoints of customer service, settings, feedback and the print shop: the FAQ list, the latest
// app version, feedback (kept in the stand-in's data under "feedback", so a test can read it back) and
// print orders (kept under "printOrders", unpaid). Own data: /stub/backend/service.json.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

final class ServiceRoutes {
    private ServiceRoutes() {
    }

    static void register(BackendStub stub) {
        JsonObject service = load();
        stub.data().add("service", service);
        stub.data().add("feedback", new JsonArray());
        stub.data().add("printOrders", new JsonArray());
        stub.route("GET faqs", q -> BackendStub.result(faqs(stub)));
        stub.route("GET version", q -> version(stub));
        stub.route("POST feedback", q -> feedback(stub, q.body));
        stub.route("POST print/orders", q -> printOrder(stub, q.body));
    }

    // Each question points at its page among the stand-in's pages.
    private static JsonArray faqs(BackendStub stub) {
        JsonArray faqs = new JsonArray();
        for (JsonElement element : stub.data().getAsJsonObject("service").getAsJsonArray("faqs")) {
            JsonObject source = element.getAsJsonObject();
            JsonObject faq = new JsonObject();
            faq.add("question", source.get("question"));
            faq.addProperty("jumpUrl", stub.baseUrl() + "pages/" + source.get("page").getAsString());
            faqs.add(faq);
        }
        return faqs;
    }

    private static JsonObject version(BackendStub stub) {
        JsonObject answer = new JsonObject();
        answer.add("androidVersion", stub.data().getAsJsonObject("service").get("latestAndroidVersion"));
        return answer;
    }

    // Feedback is kept as sent, numbered; images come inline (Base64) or as uploads under image_key.
    private static JsonObject feedback(BackendStub stub, JsonObject body) {
        body.addProperty("id", stub.data().getAsJsonArray("feedback").size() + 1);
        stub.data().getAsJsonArray("feedback").add(body);
        return new JsonObject();
    }

    // A print order of a serial number's photo: it needs the consignee and a positive number of copies, and
    // starts unpaid; the page goes on with the image key it answers.
    static JsonObject printOrder(BackendStub stub, JsonObject body) {
        String serial = BackendStub.text(body, "serial_no");
        String name = BackendStub.text(body, "consigneeName");
        String phone = BackendStub.text(body, "consigneePhone");
        int copies = body.has("printNumber") ? body.get("printNumber").getAsInt() : 0;
        if (serial.isEmpty() || name.isEmpty() || phone.isEmpty() || copies <= 0) {
            throw new BackendStub.StubError(400, "收货信息不完整");
        }
        String imageKey = serial + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        JsonObject order = body.deepCopy();
        order.addProperty("imageKey", imageKey);
        order.addProperty("paid", false);
        stub.data().getAsJsonArray("printOrders").add(order);
        JsonObject answer = new JsonObject();
        answer.addProperty("imageKey", imageKey);
        return answer;
    }

    private static JsonObject load() {
        try (Reader reader = new InputStreamReader(ServiceRoutes.class.getResourceAsStream("/stub/backend/service.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
