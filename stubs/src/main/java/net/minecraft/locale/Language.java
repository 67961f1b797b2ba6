// Stand-in for Minecraft's Language: en_us strings from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.packs.resources.ClassPathResourceManager;

public final class Language {
    private static volatile Language instance;
    private final Map<String, String> strings;

    private Language(Map<String, String> strings) {
        this.strings = strings;
    }

    /** Loaded once, on first use. */
    public static Language getInstance() {
        if (instance == null) {
            synchronized (Language.class) {
                if (instance == null) instance = new Language(load());
            }
        }
        return instance;
    }

    public String getOrDefault(String key, String fallback) { return strings.getOrDefault(key, fallback); }

    private static Map<String, String> load() {
        Map<String, String> out = new HashMap<>();
        ClassPathResourceManager.scan("assets").forEach((path, url) -> {
            if (!path.matches("assets/[^/]+/lang/en_us\\.json")) return;
            try (InputStream in = url.openStream()) {
                JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                if (json.isJsonObject())
                    json.getAsJsonObject().entrySet().forEach(e -> {
                        // Values that are not JSON primitives are skipped silently here, whereas
                        // Minecraft's loader rejects any value that is not a string.
                        if (e.getValue().isJsonPrimitive()) out.put(e.getKey(), e.getValue().getAsString());
                    });
            } catch (Exception e) {
                org.slf4j.LoggerFactory.getLogger(Language.class).warn("Could not read {}", path, e);
            }
        });
        return out;
    }
}
