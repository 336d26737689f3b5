// Stand-in for the backend's home tools: the crop order (checks the uploaded crop against the asked pixel size
// and file size; kept with the other orders, its serial's record holds the crop and its name), the change of background
// (recolours the uploaded photo's background to each of the app's six backdrops; its serial's record holds the six)
// and the photo check (the uploaded file's pixel size, file size and format against the spec of
// data.json; the face items are a plain stand-in that passes each item of the spec when the photo can be read).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.util.UUID;

final class ToolRoutes {
    // The backdrops in the app's order (ChangeBackgroundActivity.colors): top colour, bottom colour.
    private static final int[][] BACKDROPS = {
            {0x438edb, 0x438edb}, {0xffffff, 0xffffff}, {0xff0000, 0xff0000},
            {0x338fb2, 0x338fb2}, {0xe3e5e5, 0xf8f8f8}, {0x66b5f2, 0xcce9fc}};

    private ToolRoutes() {
    }

    static void register(BackendStub stub) {
        stub.route("POST orders/crop", req -> cropOrder(stub, req.body));
        stub.route("POST photos/background", req -> changeBackground(stub, req.body.get("imageKey").getAsString()));
        stub.route("POST photos/check", req -> check(stub, req.body));
    }

    private static JsonObject cropOrder(BackendStub stub, JsonObject request) {
        byte[] file = upload(stub, request.get("key").getAsString());
        BufferedImage image = BackendStub.read(file);
        JsonArray size = request.getAsJsonArray("size");
        JsonArray picSize = request.getAsJsonArray("picSize");
        if (image.getWidth() != size.get(0).getAsInt() || image.getHeight() != size.get(1).getAsInt()) {
            throw new BackendStub.StubError(400, "照片尺寸不符");
        }
        if (file.length < picSize.get(0).getAsInt() || file.length > picSize.get(1).getAsInt()) {
            throw new BackendStub.StubError(400, "照片大小不符");
        }
        JsonObject record = new JsonObject();
        record.add("key", request.get("key"));
        record.add("specName", request.get("name"));
        String serial = UUID.randomUUID().toString().replace("-", "");
        stub.serials().put(serial, record);
        JsonObject order = new JsonObject();
        order.add("fee", stub.data().getAsJsonObject("configurations").get("basePrice"));
        order.addProperty("orderId", OrderRoutes.of(stub).confirm(serial, false, 0));
        return BackendStub.result(order);
    }

    private static JsonObject changeBackground(BackendStub stub, String imageKey) {
        BufferedImage photo = BackendStub.read(upload(stub, imageKey));
        JsonArray urls = new JsonArray();
        JsonArray keys = new JsonArray();
        for (int[] backdrop : BACKDROPS) {
            keys.add(stub.putFile(BackendStub.png(onBackdrop(photo, backdrop[0], backdrop[1]))));
            urls.add(stub.fileUrl(keys.get(keys.size() - 1).getAsString()));
        }
        JsonObject record = new JsonObject();
        record.add("keys", keys);
        String serial = UUID.randomUUID().toString().replace("-", "");
        stub.serials().put(serial, record);
        JsonObject result = new JsonObject();
        result.addProperty("serialNumber", serial);
        result.add("fileNameList", urls);
        return BackendStub.result(result);
    }

    // The photo on a backdrop: its background (a cut-out's transparent pixels, else every pixel near the colour of its
    // top corners) takes the backdrop's colour, from top to bottom for a gradient.
    static BufferedImage onBackdrop(BufferedImage photo, int top, int bottom) {
        int w = photo.getWidth();
        int h = photo.getHeight();
        int background = BackendStub.average(photo.getRGB(0, 0), photo.getRGB(w - 1, 0));
        boolean cutOut = photo.getRGB(0, 0) >>> 24 == 0;
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            int colour = BackendStub.mix(top, bottom, h == 1 ? 0 : (double) y / (h - 1));
            for (int x = 0; x < w; x++) {
                int rgb = photo.getRGB(x, y);
                out.setRGB(x, y, (cutOut ? rgb >>> 24 == 0 : BackendStub.distance(rgb, background) < 60) ? colour : rgb);
            }
        }
        return out;
    }

    private static JsonObject check(BackendStub stub, JsonObject request) {
        JsonObject spec = stub.specById(request.get("id").getAsInt());
        JsonObject params = spec.getAsJsonObject("photoParams");
        byte[] file = upload(stub, request.get("imageKey").getAsString());
        BufferedImage image = BackendStub.read(file);
        JsonArray px = params.getAsJsonArray("pxSize");
        boolean pxAndMm = image.getWidth() == px.get(0).getAsInt() && image.getHeight() == px.get(1).getAsInt();
        JsonArray limits = params.getAsJsonArray("fileSize");
        Boolean fileSize = limits == null || limits.size() < 2 ? null
                : file.length >= limits.get(0).getAsInt() && file.length <= limits.get(1).getAsInt();
        boolean format = params.get("format").getAsString().equalsIgnoreCase(BackendStub.format(file));
        JsonArray items = new JsonArray();
        for (JsonElement face : spec.getAsJsonArray("faceParams")) {
            JsonObject item = new JsonObject();
            item.add("key", face);
            item.addProperty("value", true);
            items.add(item);
        }
        JsonObject photoCheck = new JsonObject();
        photoCheck.addProperty("pxAndMm", pxAndMm);
        photoCheck.addProperty("fileSize", fileSize);
        photoCheck.addProperty("photoFormat", format);
        JsonObject result = new JsonObject();
        result.addProperty("check", pxAndMm && !Boolean.FALSE.equals(fileSize) && format);
        result.add("specResult", items);
        result.add("photoCheck", photoCheck);
        return result;
    }

    private static byte[] upload(BackendStub stub, String key) {
        byte[] file = stub.file(key);
        if (file == null) {
            throw new BackendStub.StubError(404, "no uploaded file " + key);
        }
        return file;
    }
}
