package yo.lib.mp.model.landscape;

/** A landscape's identity: its id (for a native landscape, its name on the appdata server). */
public class LandscapeInfo {
    private final String id;
    private final LandscapeManifest manifest = new LandscapeManifest();

    public LandscapeInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public LandscapeManifest getManifest() {
        return manifest;
    }
}
