/*
 * Exposes the showcase text colour's resource id, not a resolved colour.
 */
package res

import landscape.app.R

object AppColors {
    val showcaseColor = R.color.showcase_text
}
