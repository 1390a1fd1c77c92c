/*
 * Converts dp to pixels by screen density, rounded to the nearest whole pixel: 10 dp at density
 * 2.625 is 26.25, so 26.
 */
package ui

import android.content.Context
import kotlin.math.roundToInt

object Dimensions {
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
