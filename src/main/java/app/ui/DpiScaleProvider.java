/*
 * Chooses a DisplayDensity. AdaptiveDpiScale computes one from the device's screen density for
 * phones and screens under 8.0 diagonal, and uses SystemDensity otherwise. computeScale walks the
 * DpiScales step table to find a step index and the density's ratio to that step.
 */
package app.ui;

import app.debug.DebugConfig;
import platform.DeviceInfo;
import app.device.ScreenMetrics;
import app.display.DisplayDensity;
import app.display.SystemDensity;

import rs.lib.mp.pixi.DpiScales;

public abstract class DpiScaleProvider {
    public abstract DisplayDensity getScale();

    public static final class AdaptiveDpiScale extends DpiScaleProvider {

        // Picks the first scale step above the screen density, stopping at step 5.
        private final DisplayDensity computeScale() {
            float density = DeviceInfo.getScreenDensity() * 1.0F;
            float scale = 1.0F;
            int index = 0;
            int count = DpiScales.INSTANCE.getScales().length;

            // If no step exceeds the density and the table has five or fewer steps, the loop ends
            // with index equal to count and scale holding the last step. With an empty table,
            // index stays 0 and scale stays 1.0.
            while (index < count) {
                scale = DpiScales.INSTANCE.getScales()[index];
                if (density < scale || index == 5) {
                    break;
                }

                ++index;
            }

            // The ratio is density over the chosen step. For hypothetical steps 1.0, 1.5 and 2.0
            // and density 1.75, this gives index 2 and ratio 0.875.
            return new DisplayDensity(index, density / scale);
        }

        @Override
        public DisplayDensity getScale() {
            boolean debug = DebugConfig.enabled;
            // In debug mode a missing debug density is an error. It is checked before either
            // branch below runs.
            if (debug) {
                if (DisplayDensity.Companion.getDebugDensity() == null) {
                    throw new IllegalStateException("MpDebug.DPI must be set");
                }
            }

            // Phones, or any screen under 8.0 diagonal, use the computed step. Larger non-phone
            // screens take SystemDensity.
            return DeviceInfo.INSTANCE.isPhone() || ScreenMetrics.INSTANCE.getDiagonal() < 8.0 ? this.computeScale() : SystemDensity.INSTANCE.get();
        }

    }
}
