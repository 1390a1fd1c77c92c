/*
 * Picks a density step for the device's screen density.
 */
package app.display

import platform.DeviceInfo
import rs.lib.mp.pixi.DpiScales

/** The platform density as it is: the highest step not above it, and the ratio to that step. */
object SystemDensity {
    fun get(): DisplayDensity {
        val density = DeviceInfo.getScreenDensity()
        val scales = DpiScales.scales
        var index = 0
        // The scales must ascend. With scales 1, 1.5, 2 and 3 and a density of 2.6, the step is
        // index 2 and the ratio is 1.3; a density below the first scale gives index 0 and a ratio
        // under 1.
        while (index < scales.size - 1 && scales[index + 1] <= density) index++
        return DisplayDensity(index, density / scales[index])
    }
}
