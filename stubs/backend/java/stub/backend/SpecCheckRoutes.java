// Stand-in for the older screens' spec search and photo check (api.ApiService.searchSpec/checkPhoto): the specs of
// data.json that match the keyword (as `GET specs/search` matches them) in the older field names, and the check of
// a photo sent as base64 against a spec: its pixel size, file size, format, density (JPEG's JFIF header) and
// background colour (the top corners against the spec's backdrops), each answered absent when the spec lacks it; a
// photo that can't be read has no face, one that can passes each face rule of the spec.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

final class SpecCheckRoutes {
    private SpecCheckRoutes() {
    }

    static void register(BackendStub stub) {
        stub.route("GET spec/search", req -> {
            JsonArray specs = new JsonArray();
            for (JsonElement spec : stub.search(req.get("keyword"))) {
                specs.add(olderSpec(spec.getAsJsonObject()));
            }
            JsonObject answer = new JsonObject();
            answer.add("specs", specs);
            return answer;
        });
        stub.route("POST spec/check", req -> check(stub.specById(Integer.parseInt(BackendStub.text(req.body, "spec_id"))),
                Base64.getDecoder().decode(BackendStub.text(req.body, "file").replaceAll("\\s", ""))));
    }

    private static JsonObject olderSpec(JsonObject spec) {
        JsonObject params = spec.getAsJsonObject("photoParams");
        JsonObject older = new JsonObject();
        older.addProperty("spec_id", params.get("specId").getAsString());
        older.addProperty("name", params.get("specName").getAsString());
        older.add("width_px", params.getAsJsonArray("pxSize").get(0));
        older.add("height_px", params.getAsJsonArray("pxSize").get(1));
        older.add("width_mm", params.getAsJsonArray("mmSize").get(0));
        older.add("height_mm", params.getAsJsonArray("mmSize").get(1));
        older.addProperty("ppi", params.has("dpi") ? params.get("dpi").getAsString() : "");
        JsonArray fileSize = params.get("fileSize") instanceof JsonArray ? params.getAsJsonArray("fileSize") : null;
        older.addProperty("file_size_min", fileSize != null && fileSize.size() > 1 ? fileSize.get(0).getAsString() : "");
        older.addProperty("file_size_max", fileSize != null && fileSize.size() > 1 ? fileSize.get(1).getAsString() : "");
        older.add("photo_format", params.get("format"));
        JsonArray colours = new JsonArray();
        JsonArray given = params.getAsJsonArray("backgroundColor");
        for (JsonElement element : given == null ? colours : given) {
            JsonObject colour = element.getAsJsonObject();
            JsonObject olderColour = new JsonObject();
            olderColour.add("color_name", colour.get("colorName"));
            olderColour.addProperty("start_color", colour.get("startColor").getAsString());
            olderColour.addProperty("enc_color", colour.get("endColor").getAsString());
            colours.add(olderColour);
        }
        // The older backend sends the colours as a JSON text.
        older.addProperty("background_color", given == null ? null : colours.toString());
        older.add("options", spec.get("faceParams"));
        return older;
    }

    private static JsonObject check(JsonObject spec, byte[] file) {
        JsonObject params = spec.getAsJsonObject("photoParams");
        BufferedImage image = read(file);
        if (image == null) {
            throw new BackendStub.StubError(400, "没有检测到人脸");
        }
        JsonArray px = params.getAsJsonArray("pxSize");
        int pxAndMm = pass(image.getWidth() == px.get(0).getAsInt() && image.getHeight() == px.get(1).getAsInt());
        JsonArray limits = params.get("fileSize") instanceof JsonArray ? params.getAsJsonArray("fileSize") : null;
        Integer fileSize = limits == null || limits.size() < 2 ? null
                : pass(file.length >= limits.get(0).getAsInt() && file.length <= limits.get(1).getAsInt());
        Integer format = !params.has("format") ? null
                : pass(params.get("format").getAsString().equalsIgnoreCase(BackendStub.format(file)));
        Integer density = jfifDensity(file);
        Integer ppi = density == null || !params.has("dpi") ? null : pass(density == params.get("dpi").getAsInt());
        int corner = BackendStub.average(image.getRGB(0, 0), image.getRGB(image.getWidth() - 1, 0));
        JsonArray colours = params.getAsJsonArray("backgroundColor");
        boolean backdrop = colours == null;
        for (JsonElement colour : colours == null ? new JsonArray() : colours) {
            backdrop |= BackendStub.distance(corner, colour.getAsJsonObject().get("startColor").getAsInt()) < 60;
        }
        JsonObject result = new JsonObject();
        result.addProperty("px_and_mm", pxAndMm);
        result.addProperty("file_size", fileSize);
        result.addProperty("ppi", ppi);
        result.addProperty("photo_format", format);
        result.addProperty("background_color", colours == null ? null : pass(backdrop));
        // The face rules: a plain stand-in that passes each rule of the spec once the photo could be read.
        JsonArray faceRules = new JsonArray();
        for (JsonElement rule : spec.has("faceParams") ? spec.getAsJsonArray("faceParams") : new JsonArray()) {
            JsonObject item = new JsonObject();
            item.add("key", rule);
            item.addProperty("value", 1);
            faceRules.add(item);
        }
        result.add("spec_result", spec.has("faceParams") ? faceRules : null);
        boolean passed = pxAndMm == 1 && !Integer.valueOf(0).equals(fileSize) && !Integer.valueOf(0).equals(format)
                && !Integer.valueOf(0).equals(ppi) && backdrop;
        JsonObject answer = new JsonObject();
        answer.addProperty("check_result", pass(passed));
        answer.add("result", result);
        return answer;
    }

    private static int pass(boolean passed) {
        return passed ? 1 : 0;
    }

    private static BufferedImage read(byte[] file) {
        try {
            return ImageIO.read(new ByteArrayInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    // The pixels per inch a JPEG's JFIF header gives (units 1), or null when it gives none.
    private static Integer jfifDensity(byte[] file) {
        if (file.length < 18 || (file[2] & 0xff) != 0xff || (file[3] & 0xff) != 0xe0
                || file[6] != 'J' || file[7] != 'F' || file[8] != 'I' || file[9] != 'F' || file[13] != 1) {
            return null;
        }
        return ((file[14] & 0xff) << 8) | (file[15] & 0xff);
    }
}
