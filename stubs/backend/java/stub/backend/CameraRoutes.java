// Stand-in for the older camera screen's upload (`photos/upload`, JSON {spec_id, file: Base64, version_number}):
// makes the upload into the spec's photo (cropped to its aspect and scaled to its pixel size, as a JPEG), one per
// background colour of the spec (the plain background of the upload, the colour of its top corners, recoloured; for a
// spec without colours the one photo on its own backdrop), and
// for a printable spec a print sheet of each (copies at the spec's places); checks the made photo's size, file size and
// format against the spec (an item the spec lacks is answered absent), the background for plainness, and the face
// rules by whether a person stands out of the background; answers the order (fee from ercun.json) with the photos'
// addresses (files/<key>).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

final class CameraRoutes {
    /** Colour distance from the background beyond which a pixel belongs to the person. */
    private static final int THRESHOLD = 60;

    private CameraRoutes() {
    }

    static void register(BackendStub stub) {
        int fee;
        try (Reader reader = new InputStreamReader(CameraRoutes.class.getResourceAsStream("/stub/backend/ercun.json"), StandardCharsets.UTF_8)) {
            fee = JsonParser.parseReader(reader).getAsJsonObject().get("photoFee").getAsInt();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        AtomicLong serials = new AtomicLong(20261218501L);
        stub.route("POST photos/upload", req -> upload(stub, req.body, fee, serials.getAndIncrement()));
    }

    private static JsonObject upload(BackendStub stub, JsonObject body, int fee, long serial) {
        JsonObject spec = stub.specById(Integer.parseInt(BackendStub.text(body, "spec_id")));
        JsonObject params = spec.getAsJsonObject("photoParams");
        BufferedImage source = BackendStub.read(Base64.getMimeDecoder().decode(BackendStub.text(body, "file")));
        int width = params.getAsJsonArray("pxSize").get(0).getAsInt();
        int height = params.getAsJsonArray("pxSize").get(1).getAsInt();
        BufferedImage photo = cropAndScale(source, width, height);
        int background = BackendStub.average(photo.getRGB(0, 0), photo.getRGB(width - 1, 0));
        boolean plain = BackendStub.distance(source.getRGB(0, 0), source.getRGB(source.getWidth() - 1, 0)) <= THRESHOLD;
        int person = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                person += BackendStub.distance(photo.getRGB(x, y), background) > THRESHOLD ? 1 : 0;
            }
        }
        boolean someone = person >= 0.03 * width * height;
        boolean print = params.has("isPrint") && !params.get("isPrint").isJsonNull() && params.get("isPrint").getAsBoolean();
        JsonArray urls = new JsonArray();
        JsonArray printUrls = new JsonArray();
        long largest = 0;
        // A spec without background colours: the one photo on its own backdrop.
        JsonArray own = new JsonArray();
        own.add(JsonNull.INSTANCE);
        for (JsonElement colour : params.has("backgroundColor") ? params.getAsJsonArray("backgroundColor") : own) {
            BufferedImage made = colour.isJsonNull() ? photo : recolour(photo, background, colour.getAsJsonObject());
            byte[] jpeg = BackendStub.jpeg(made);
            largest = Math.max(largest, jpeg.length);
            urls.add("files/" + stub.putFile(jpeg));
            if (print) {
                printUrls.add("files/" + stub.putFile(BackendStub.jpeg(sheet(made, params.getAsJsonObject("placeParams")))));
            }
        }
        JsonArray limits = params.get("fileSize") instanceof JsonArray ? params.getAsJsonArray("fileSize") : null;
        boolean fileSize = limits == null || limits.size() < 2
                || largest >= limits.get(0).getAsLong() && largest <= limits.get(1).getAsLong();
        boolean format = !params.has("format") || "jpg".equalsIgnoreCase(params.get("format").getAsString());
        JsonArray rules = new JsonArray();
        for (JsonElement rule : spec.has("faceParams") ? spec.getAsJsonArray("faceParams") : new JsonArray()) {
            JsonObject item = new JsonObject();
            item.add("key", rule);
            item.addProperty("value", someone ? 1 : 0);
            rules.add(item);
        }
        JsonObject check = new JsonObject();
        check.addProperty("px_and_mm", 1);
        check.addProperty("file_size", fileSize ? 1 : 0);
        check.addProperty("ppi", 1);
        check.addProperty("photo_format", params.has("format") ? (Integer) (format ? 1 : 0) : null);
        check.addProperty("background_color", plain ? 1 : 0);
        check.add("spec_result", spec.has("faceParams") ? rules : null);
        JsonArray size = new JsonArray();
        size.add(width);
        size.add(height);
        JsonObject result = new JsonObject();
        result.addProperty("check", fileSize && format && plain && someone ? 1 : 0);
        result.addProperty("order_id", UUID.randomUUID().toString().replace("-", ""));
        result.addProperty("serial_number", String.valueOf(serial));
        result.addProperty("order_id_print", print ? UUID.randomUUID().toString().replace("-", "") : "");
        result.add("check_result", check);
        result.addProperty("is_print", print ? 1 : 0);
        result.addProperty("fee", fee / 100f);
        result.add("url", urls);
        result.add("url_print", printUrls);
        result.add("size", size);
        return BackendStub.result(result);
    }

    /** The middle of the picture at the asked aspect, scaled to the asked size. */
    private static BufferedImage cropAndScale(BufferedImage source, int width, int height) {
        int w = source.getWidth();
        int h = source.getHeight();
        int cw = Math.min(w, h * width / height);
        int ch = Math.min(h, w * height / width);
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, width, height, (w - cw) / 2, (h - ch) / 2, (w - cw) / 2 + cw, (h - ch) / 2 + ch, null);
        g.dispose();
        return out;
    }

    /** The background's pixels take the colour (top to bottom from startColor to endColor). */
    private static BufferedImage recolour(BufferedImage photo, int background, JsonObject colour) {
        int w = photo.getWidth();
        int h = photo.getHeight();
        int start = colour.get("startColor").getAsInt();
        int end = colour.get("endColor").getAsInt();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            int fill = BackendStub.mix(start, end, h == 1 ? 0 : (double) y / (h - 1));
            for (int x = 0; x < w; x++) {
                int rgb = photo.getRGB(x, y);
                out.setRGB(x, y, BackendStub.distance(rgb, background) <= THRESHOLD ? fill : rgb);
            }
        }
        return out;
    }

    /** A white 6-inch sheet (1800x1200) with a copy of the photo at each of the spec's places. */
    private static BufferedImage sheet(BufferedImage photo, JsonObject places) {
        BufferedImage out = new BufferedImage(1800, 1200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 1800, 1200);
        if (places != null) {
            for (JsonElement place : places.getAsJsonArray("params")) {
                g.drawImage(photo, place.getAsJsonArray().get(0).getAsInt(), place.getAsJsonArray().get(1).getAsInt(), null);
            }
        }
        g.dispose();
        return out;
    }
}
