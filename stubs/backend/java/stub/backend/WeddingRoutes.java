// Stand-in for the wedding-photo compositing service and the portrait ("figure") photo backend: the wedding task
// cuts the couple out of the uploaded photo (the backdrop colour, read at the photo's corners, becomes transparent)
// and gives it with and without a skin-whitening beauty step, ready from the second poll on; the backdrops
// (wedding: MarrySpec.background_pic_url, portrait: figure/backgrounds) are plain colour pictures made from
// data.json's colours; serial numbers for both kinds of order (a wedding serial's record keeps the backdrops'
// colours, a portrait serial's for all backdrops the person on each).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

final class WeddingRoutes {
    private static final int BACKDROP_WIDTH = 200;
    private static final int BACKDROP_HEIGHT = 132;

    private final BackendStub stub;
    private final Map<String, JsonObject> tasks = new ConcurrentHashMap<>();
    private final Map<String, Integer> polls = new ConcurrentHashMap<>();
    private final AtomicInteger serials = new AtomicInteger(1);
    private final JsonArray figureBackgrounds = new JsonArray();
    private final JsonArray marryBackdrops = new JsonArray();

    private WeddingRoutes(BackendStub stub) {
        this.stub = stub;
    }

    static void register(BackendStub stub) {
        WeddingRoutes routes = new WeddingRoutes(stub);
        routes.makeBackdrops();
        stub.route("POST wedding", routes::startWedding);
        stub.route("GET wedding/{taskId}", routes::weddingResult);
        stub.route("GET figure/backgrounds", q -> BackendStub.result(routes.figureBackgrounds));
        stub.route("POST serials/marry", routes::marrySerial);
        stub.route("POST serials/figure", routes::figureSerial);
    }

    // data.json names the backdrops by colour; the app downloads them, so each becomes a picture served under files/.
    private void makeBackdrops() {
        JsonElement marry = stub.data().get("marrySpec");
        if (marry != null && marry.isJsonObject()) {
            JsonArray urls = new JsonArray();
            for (JsonElement colour : marry.getAsJsonObject().getAsJsonArray("background_pic_url")) {
                urls.add(stub.fileUrl(stub.putFile(solid(colour.getAsString()))));
                JsonObject backdrop = new JsonObject();
                backdrop.addProperty("startColor", Integer.parseInt(colour.getAsString().substring(1), 16));
                backdrop.add("endColor", backdrop.get("startColor"));
                marryBackdrops.add(backdrop);
            }
            marry.getAsJsonObject().add("background_pic_url", urls);
        }
        for (JsonElement element : stub.data().getAsJsonArray("figureBackgrounds")) {
            JsonObject background = new JsonObject();
            background.add("name", element.getAsJsonObject().get("name"));
            background.addProperty("url", stub.fileUrl(stub.putFile(solid(element.getAsJsonObject().get("color").getAsString()))));
            figureBackgrounds.add(background);
        }
    }

    private JsonObject startWedding(BackendStub.Request request) {
        String key = request.body.has("key") ? request.body.get("key").getAsString() : "";
        if (stub.file(key) == null) {
            throw new BackendStub.StubError(404, "图片不存在");
        }
        String taskId = "wedding" + serials.getAndIncrement();
        tasks.put(taskId, request.body);
        polls.put(taskId, 0);
        JsonObject payload = new JsonObject();
        payload.addProperty("task_id", taskId);
        return payload;
    }

    // Not ready on the first poll; then the cut-out, whitened by the first person's skinwhite level, and as it is.
    private JsonObject weddingResult(BackendStub.Request request) {
        String taskId = request.get("taskId");
        JsonObject task = tasks.get(taskId);
        if (task == null) {
            throw new BackendStub.StubError(404, "任务不存在");
        }
        if (polls.merge(taskId, 1, Integer::sum) == 1) {
            throw new BackendStub.StubError(400, "制作未完成，请稍候");
        }
        BufferedImage cutout = cutout(read(stub.file(task.get("key").getAsString())));
        JsonArray levels = task.getAsJsonArray("fair_level_list");
        int white = levels.size() > 0 ? levels.get(0).getAsJsonObject().get("skinwhite").getAsInt() : 0;
        JsonObject result = new JsonObject();
        result.addProperty("image_url", stub.fileUrl(stub.putFile(BackendStub.png(whiten(cutout, white)))));
        result.addProperty("not_fair_image_url", stub.fileUrl(stub.putFile(BackendStub.png(cutout))));
        return BackendStub.result(result);
    }

    private JsonObject marrySerial(BackendStub.Request request) {
        String taskId = request.body.has("taskid") ? request.body.get("taskid").getAsString() : "";
        if (!tasks.containsKey(taskId) || polls.getOrDefault(taskId, 0) < 2) {
            throw new BackendStub.StubError(400, "结婚照尚未制作完成");
        }
        JsonObject params = stub.specById(9999).getAsJsonObject("photoParams");
        int unit = stub.data().getAsJsonObject("marrySpec").getAsJsonObject("place_params").getAsJsonArray("params").size();
        JsonObject record = new JsonObject();
        record.add("backgroundColor", marryBackdrops);
        return serial("M", record, BackendStub.text(request.body, "imageKey"), params.get("specId"), params.get("specName"), unit);
    }

    private JsonObject figureSerial(BackendStub.Request request) {
        String key = request.body.has("imageKey") ? request.body.get("imageKey").getAsString() : "";
        int backNumber = request.body.has("backNumber") ? request.body.get("backNumber").getAsInt() : -2;
        if (stub.file(key) == null) {
            throw new BackendStub.StubError(404, "图片不存在");
        }
        if (backNumber < -1 || backNumber >= figureBackgrounds.size()) {
            throw new BackendStub.StubError(400, "背景序号无效");
        }
        JsonObject figure = figureSpec(request.body.has("specId") ? request.body.get("specId").getAsString() : "");
        // The serial's picture: the person cut out as photos/make does, on backdrop backNumber (-1: on each, side by side,
        // and kept on each alone).
        JsonArray px = figure.getAsJsonArray("px_size");
        BufferedImage person = PhotoRoutes.cropAndScale(read(stub.file(key)), px.get(0).getAsInt(), px.get(1).getAsInt());
        PhotoRoutes.cutOut(person);
        int count = backNumber == -1 ? figureBackgrounds.size() : 1;
        BufferedImage picture = new BufferedImage(person.getWidth() * count, person.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        JsonArray keys = new JsonArray();
        for (int i = 0; i < count; i++) {
            g.setColor(Color.decode(stub.data().getAsJsonArray("figureBackgrounds").get(Math.max(backNumber, i)).getAsJsonObject().get("color").getAsString()));
            g.fillRect(i * person.getWidth(), 0, person.getWidth(), person.getHeight());
            g.drawImage(person, i * person.getWidth(), 0, null);
            if (backNumber == -1) {
                keys.add(stub.putFile(BackendStub.png(picture.getSubimage(i * person.getWidth(), 0, person.getWidth(), person.getHeight()))));
            }
        }
        g.dispose();
        JsonObject record = new JsonObject();
        if (backNumber == -1) {
            record.add("keys", keys);
        }
        return serial("F", record, stub.putFile(BackendStub.png(picture)), figure.get("spec_id"), figure.get("name"), figure.getAsJsonArray("params").size());
    }

    private JsonObject figureSpec(String specId) {
        JsonObject figure = stub.figureSpec(specId);
        if (figure == null) {
            throw new BackendStub.StubError(404, "no figure spec with id " + specId);
        }
        return figure;
    }

    // The serial's record, where the print data and the orders find it: what the caller keeps in it, the picture, its
    // spec and how many fit a sheet.
    private JsonObject serial(String prefix, JsonObject record, String key, JsonElement specId, JsonElement specName, int unit) {
        String serialNumber = prefix + String.format("%08d", serials.getAndIncrement());
        record.addProperty("key", key);
        record.add("specId", specId);
        record.add("specName", specName);
        record.addProperty("unitPerPrinting", unit);
        stub.serials().put(serialNumber, record);
        JsonObject result = new JsonObject();
        result.addProperty("serialNumber", serialNumber);
        return BackendStub.result(result);
    }

    // Pixels near the colour of the four corners are backdrop; a photo with nothing else shows no one.
    private static BufferedImage cutout(BufferedImage source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] corners = {source.getRGB(0, 0), source.getRGB(w - 1, 0), source.getRGB(0, h - 1), source.getRGB(w - 1, h - 1)};
        int r = 0;
        int g = 0;
        int b = 0;
        for (int c : corners) {
            r += (c >> 16) & 0xff;
            g += (c >> 8) & 0xff;
            b += c & 0xff;
        }
        r /= 4;
        g /= 4;
        b /= 4;
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int kept = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = source.getRGB(x, y);
                int d = Math.abs(((c >> 16) & 0xff) - r) + Math.abs(((c >> 8) & 0xff) - g) + Math.abs((c & 0xff) - b);
                if (d > 60) {
                    out.setRGB(x, y, c | 0xff000000);
                    kept++;
                }
            }
        }
        if (kept == 0) {
            throw new BackendStub.StubError(500, "未检测到人像，请重新选择照片");
        }
        return out;
    }

    // Each whitening level moves the kept pixels a tenth of the way towards white.
    private static BufferedImage whiten(BufferedImage cutout, int level) {
        BufferedImage out = new BufferedImage(cutout.getWidth(), cutout.getHeight(), BufferedImage.TYPE_INT_ARGB);
        double t = Math.min(1.0, level / 10.0);
        for (int y = 0; y < cutout.getHeight(); y++) {
            for (int x = 0; x < cutout.getWidth(); x++) {
                int c = cutout.getRGB(x, y);
                int a = c >>> 24;
                int r = (int) Math.round(((c >> 16) & 0xff) + (255 - ((c >> 16) & 0xff)) * t);
                int g = (int) Math.round(((c >> 8) & 0xff) + (255 - ((c >> 8) & 0xff)) * t);
                int b = (int) Math.round((c & 0xff) + (255 - (c & 0xff)) * t);
                out.setRGB(x, y, a == 0 ? 0 : (a << 24) | (r << 16) | (g << 8) | b);
            }
        }
        return out;
    }

    private static byte[] solid(String colour) {
        BufferedImage image = new BufferedImage(BACKDROP_WIDTH, BACKDROP_HEIGHT, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(colour.substring(1), 16);
        for (int y = 0; y < BACKDROP_HEIGHT; y++) {
            for (int x = 0; x < BACKDROP_WIDTH; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        return BackendStub.png(image);
    }

    private static BufferedImage read(byte[] bytes) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image == null) {
                throw new BackendStub.StubError(400, "图片无法识别");
            }
            return image;
        } catch (IOException e) {
            throw new BackendStub.StubError(400, "图片无法识别");
        }
    }
}
