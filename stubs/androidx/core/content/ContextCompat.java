// Stand-in for androidx.core's ContextCompat (not served by the reachable registries): getColor only.
package androidx.core.content;

import android.content.Context;

public final class ContextCompat {
    private ContextCompat() {
    }

    /**
     * Always calls Context.getColor, which needs API 23; the library's ContextCompat falls back to
     * Resources.getColor below that.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
