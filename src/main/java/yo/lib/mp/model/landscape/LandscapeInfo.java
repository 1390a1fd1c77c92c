/*
 * The manifest is made empty along with the info and the same instance is always returned, so
 * changes to it are seen by every holder. Attributes live in a HashMap: setting a key again keeps
 * the latest value, and unknown keys read null.
 */
package yo.lib.mp.model.landscape;

import java.util.HashMap;
import java.util.Map;
import kotlinx.serialization.json.JsonElement;

/** A landscape's identity: its id (for a native landscape, its name on the appdata server). */
public class LandscapeInfo {
    private final String id;
    private final LandscapeManifest manifest = new LandscapeManifest();
    private final Map<String, JsonElement> attributes = new HashMap<>();

    public LandscapeInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public LandscapeManifest getManifest() {
        return manifest;
    }

    /** A value kept with the landscape under [key], or null. */
    public JsonElement getJson(String key) {
        return attributes.get(key);
    }

    /** Keeps [value] under [key]; null removes it. */
    public void setAttribute(String key, JsonElement value) {
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
    }
}
