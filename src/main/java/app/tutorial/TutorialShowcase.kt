/*
 * Builds a one-off showcase overlay that highlights a target view with a translated hint about
 * creating a landscape from a photo. A touch anywhere, or on the target itself, dismisses it. The
 * dismiss listener forwards to onDismiss, and display needs no handling.
 */
package app.tutorial

import android.app.Activity
import android.view.View

import androidx.core.content.ContextCompat

import i18n.Strings

import res.AppColors

import ui.Dimensions

import uk.co.deanwild.materialshowcaseview.IShowcaseListener
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

object TutorialShowcase {
    @JvmStatic
    fun createShowcase(activity: Activity, target: View, onDismiss: (() -> Unit)): MaterialShowcaseView {
        val textColor = ContextCompat.getColor(activity, AppColors.showcaseColor)
        return MaterialShowcaseView.Builder(activity)
            .setTarget(target)
            .setContentText(Strings.translate("Create landscape from your photo"))
            .setContentTextColor(textColor)
            .setDismissOnTouch(true)
            .setTargetTouchable(true)
            .setDismissOnTargetTouch(true)
            .setRadius(Dimensions.dpToPx(activity, 48) / 2)
            .setListener(object : IShowcaseListener {
                override fun onShowcaseDisplayed(view: MaterialShowcaseView) {
                    // No-op
                }

                override fun onShowcaseDismissed(view: MaterialShowcaseView) {
                    onDismiss()
                }
            })
            .build()
    }
}
