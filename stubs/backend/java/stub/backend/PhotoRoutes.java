// Stand-in for the backend's photo endpoints (ID-photo making): the face-cutting service `photos/make` (crops the
// uploaded picture to the spec's aspect, scales it to the spec's pixel size and cuts the person out of a plain
// background, lightening the person by the requested whitening, dressing the shoulders in a chosen suit), the clothes catalogue, the pose groups, and the serial
// numbers of finished photos, and the print data of every serial number, whichever area issued it (BackendStub.serials).
// Catalogues come from /stub/backend/photos.json.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

final class PhotoRoutes {
    /** Colour distance from the background beyond which a pixel belongs to the person. */
    private static final int THRESHOLD = 60;
    /** Below this share of person pixels the picture holds no one. */
    private static final double MIN_PERSON = 0.03;

    private final BackendStub stub;
    private final JsonObject photos;
    private final Map<String, Integer> suitColors = new ConcurrentHashMap<>();
    private final AtomicLong nextSerial = new AtomicLong(20261218001L);

    private PhotoRoutes(BackendStub stub, JsonObject photos) {
        this.stub = stub;
        this.photos = photos;
    }

    static void register(BackendStub stub) {
        JsonObject photos;
        try (Reader reader = new InputStreamReader(PhotoRoutes.class.getResourceAsStream("/stub/backend/photos.json"), StandardCharsets.UTF_8)) {
            photos = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        PhotoRoutes routes = new PhotoRoutes(stub, photos);
        stub.route("POST photos/make", routes::make);
        stub.route("GET clothes", q -> routes.clothes());
        stub.route("GET postures", q -> BackendStub.result(photos.get("postures")));
        stub.route("POST serials", routes::serial);
        stub.route("GET serials/{serialNumber}/print", routes::print);
    }

    // {"result": [{"key", "imageUrl"}], "beautyIntermediateResult": base64 of the person mask}: one picture for
    // each entry of clothSetFileName ("-1" or none: without a suit).
    private JsonObject make(BackendStub.Request request) {
        JsonObject body = request.body;
        byte[] upload = body.has("imageKey") ? stub.file(body.get("imageKey").getAsString()) : null;
        if (upload == null) {
            throw new BackendStub.StubError(404, "图片不存在，请重新上传");
        }
        BufferedImage source = read(upload);
        int[] size = pxSize(body);
        BufferedImage photo = cropAndScale(source, size[0], size[1]);
        boolean[] person = cutOut(photo);
        whiten(photo, person, body);
        List<String> suits = new ArrayList<>();
        if (body.has("clothSetFileName") && body.get("clothSetFileName").isJsonArray()) {
            body.getAsJsonArray("clothSetFileName").forEach(e -> suits.add(e.getAsString()));
        } else {
            suits.add("-1");
        }
        JsonArray results = new JsonArray();
        for (String suit : suits) {
            BufferedImage dressed = dress(photo, person, suit);
            String key = stub.putFile(BackendStub.png(dressed));
            JsonObject item = new JsonObject();
            item.addProperty("key", key);
            item.addProperty("imageUrl", stub.fileUrl(key));
            results.add(item);
        }
        byte[] mask = new byte[person.length];
        for (int i = 0; i < person.length; i++) {
            mask[i] = (byte) (person[i] ? 255 : 0);
        }
        JsonObject answer = BackendStub.result(results);
        answer.addProperty("beautyIntermediateResult", Base64.getEncoder().encodeToString(mask));
        return answer;
    }

    private static BufferedImage read(byte[] bytes) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image == null) {
                throw new BackendStub.StubError(400, "图片格式无法识别，请重新拍照");
            }
            return image;
        } catch (IOException e) {
            throw new BackendStub.StubError(400, "图片格式无法识别，请重新拍照");
        }
    }

    private int[] pxSize(JsonObject body) {
        JsonArray px;
        if (body.has("specId") && !body.get("specId").isJsonNull() && body.get("specId").getAsInt() != 0) {
            JsonObject figure = stub.figureSpec(body.get("specId").getAsString()); // a portrait spec
            px = figure != null ? figure.getAsJsonArray("px_size") : stub.specById(body.get("specId").getAsInt()).getAsJsonObject("photoParams").getAsJsonArray("pxSize");
        } else if (body.has("customParams") && body.get("customParams").isJsonObject()) {
            px = body.getAsJsonObject("customParams").getAsJsonArray("pxSize");
        } else {
            throw new BackendStub.StubError(400, "缺少规格");
        }
        return new int[]{px.get(0).getAsInt(), px.get(1).getAsInt()};
    }

    // The largest part of the picture with the spec's aspect ratio, centred, scaled to the spec's pixel size.
    static BufferedImage cropAndScale(BufferedImage source, int width, int height) {
        int cropWidth = source.getWidth();
        int cropHeight = (int) Math.round((double) cropWidth * height / width);
        if (cropHeight > source.getHeight()) {
            cropHeight = source.getHeight();
            cropWidth = (int) Math.round((double) cropHeight * width / height);
        }
        int left = (source.getWidth() - cropWidth) / 2;
        int top = (source.getHeight() - cropHeight) / 2;
        BufferedImage photo = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = photo.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, width, height, left, top, left + cropWidth, top + cropHeight, null);
        g.dispose();
        return photo;
    }

    // The background is the mean colour of the picture's edge; pixels near it become transparent. Gives the person.
    static boolean[] cutOut(BufferedImage photo) {
        int w = photo.getWidth();
        int h = photo.getHeight();
        long r = 0;
        long g = 0;
        long b = 0;
        int n = 0;
        for (int x = 0; x < w; x++) {
            for (int y : new int[]{0, 1}) {
                int p = photo.getRGB(x, y);
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
                n++;
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x : new int[]{0, 1, w - 2, w - 1}) {
                int p = photo.getRGB(x, y);
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
                n++;
            }
        }
        int br = (int) (r / n);
        int bg = (int) (g / n);
        int bb = (int) (b / n);
        boolean[] person = new boolean[w * h];
        int count = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = photo.getRGB(x, y);
                int dr = ((p >> 16) & 0xff) - br;
                int dg = ((p >> 8) & 0xff) - bg;
                int db = (p & 0xff) - bb;
                if (Math.sqrt(dr * dr + dg * dg + db * db) > THRESHOLD) {
                    person[y * w + x] = true;
                    count++;
                } else {
                    photo.setRGB(x, y, 0);
                }
            }
        }
        if (count < MIN_PERSON * w * h) {
            throw new BackendStub.StubError(400, "未检测到人像，请重新拍照");
        }
        return person;
    }

    // The re-process of the beauty the device can't do: beautifyLoadMap's skinwhite (0..10) lightens the person.
    private static void whiten(BufferedImage photo, boolean[] person, JsonObject body) {
        JsonElement map = body.get("beautifyLoadMap");
        double white = map != null && map.isJsonObject() && map.getAsJsonObject().has("skinwhite")
                ? Math.min(10, map.getAsJsonObject().get("skinwhite").getAsInt()) / 10.0 * 0.35 : 0;
        if (white <= 0) {
            return;
        }
        int w = photo.getWidth();
        for (int i = 0; i < person.length; i++) {
            if (person[i]) {
                int p = photo.getRGB(i % w, i / w);
                int rgb = 0;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int v = (p >> shift) & 0xff;
                    rgb |= (int) Math.round(v + (255 - v) * white) << shift;
                }
                photo.setRGB(i % w, i / w, (p & 0xff000000) | rgb);
            }
        }
    }

    // The person's pixels in the lowest third (the shoulders) take the suit's colour.
    private BufferedImage dress(BufferedImage photo, boolean[] person, String suit) {
        Integer color = suitColor(suit);
        if (color == null) {
            return photo;
        }
        int w = photo.getWidth();
        int h = photo.getHeight();
        BufferedImage dressed = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean shoulder = y >= h * 2 / 3 && person[y * w + x];
                dressed.setRGB(x, y, shoulder ? 0xff000000 | color : photo.getRGB(x, y));
            }
        }
        return dressed;
    }

    private Integer suitColor(String suit) {
        if ("-1".equals(suit)) {
            return null;
        }
        for (JsonElement group : photos.getAsJsonArray("clothes")) {
            for (JsonElement cloth : group.getAsJsonObject().getAsJsonArray("value")) {
                if (cloth.getAsJsonObject().get("clothesKey").getAsString().equals(suit)) {
                    return Color.decode(cloth.getAsJsonObject().get("color").getAsString()).getRGB() & 0xffffff;
                }
            }
        }
        throw new BackendStub.StubError(404, "没有这件服装: " + suit);
    }

    // {"data": [{"groupName", "value": [{"clothesKey", "url"}]}]}; each suit's picture is a swatch of its colour.
    private JsonObject clothes() {
        JsonArray groups = new JsonArray();
        for (JsonElement element : photos.getAsJsonArray("clothes")) {
            JsonArray value = new JsonArray();
            for (JsonElement c : element.getAsJsonObject().getAsJsonArray("value")) {
                String key = c.getAsJsonObject().get("clothesKey").getAsString();
                JsonObject cloth = new JsonObject();
                cloth.addProperty("clothesKey", key);
                cloth.addProperty("url", stub.fileUrl(swatch(key)));
                value.add(cloth);
            }
            JsonObject group = new JsonObject();
            group.add("groupName", element.getAsJsonObject().get("groupName"));
            group.add("value", value);
            groups.add(group);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", groups);
        return answer;
    }

    private String swatch(String suit) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(suitColor(suit)));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        return stub.putFile(BackendStub.png(image));
    }

    // A serial number for one made picture (its key) of a spec.
    private JsonObject serial(BackendStub.Request request) {
        JsonObject body = request.body;
        String key = body.has("key") ? body.get("key").getAsString() : null;
        if (key == null || stub.file(key) == null) {
            throw new BackendStub.StubError(404, "图片不存在");
        }
        String serialNumber = String.valueOf(nextSerial.getAndIncrement());
        stub.serials().put(serialNumber, body);
        JsonObject result = new JsonObject();
        result.addProperty("serialNumber", serialNumber);
        return BackendStub.result(result);
    }

    // {"imageUrl", "specName", "unitPerPrinting"}: the picture of the serial and how many fit a print sheet.
    private JsonObject print(BackendStub.Request request) {
        JsonObject order = stub.serials().get(request.get("serialNumber"));
        if (order == null) {
            throw new BackendStub.StubError(404, "没有这个流水号");
        }
        String specName;
        int unit;
        if (order.has("unitPerPrinting")) {
            specName = order.get("specName").getAsString();
            unit = order.get("unitPerPrinting").getAsInt();
        } else if (order.has("specId") && !order.get("specId").isJsonNull()) {
            JsonObject params = stub.specById(order.get("specId").getAsInt()).getAsJsonObject("photoParams");
            specName = params.get("specName").getAsString();
            unit = params.get("placeParams") instanceof JsonObject ? params.getAsJsonObject("placeParams").getAsJsonArray("params").size() : 0;
        } else {
            specName = order.getAsJsonObject("customParams").get("specName").getAsString();
            unit = 0;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("imageUrl", stub.fileUrl(order.get("key").getAsString()));
        answer.addProperty("specName", specName);
        answer.addProperty("unitPerPrinting", unit);
        return answer;
    }
}
