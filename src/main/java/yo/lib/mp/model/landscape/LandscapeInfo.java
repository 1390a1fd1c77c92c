package yo.lib.mp.model.landscape;

/** A landscape's identity: its id (for a native landscape, its name on the appdata server). */
public class LandscapeInfo {
    private final String id;

    public LandscapeInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
