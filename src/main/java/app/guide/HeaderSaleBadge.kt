/*
 * Sets up the header's more button and drives it: its size, icon and alpha skin, a colored badge
 * when a billing SDK upgrade is due or an unseen sale applies, and opening the main menu on press.
 * setupSkin must run first. It registers an added-to-stage listener that fires once, removes
 * itself and posts updateBadge to the main thread, which then posts showBadge to the header's
 * thread. dispose sets a flag that turns later posted calls into no-ops.
 */
package app.guide

import rs.core.event.EmptyEventListener
import rs.core.event.EventListener
import rs.core.formatStackTrace
import rs.core.severe
import rs.lib.mp.gl.ui.AlphaSkin
import rs.lib.mp.gl.ui.TreeActor
import rs.lib.mp.pixi.TextureImage
import runtime.BuildConfig
import settings.Options
import app.MainThread
import app.wallpaper.view.WallpaperStage
import yo.core.options.DevOptions
import yo.core.options.GeneralOptions
import yo.lib.mp.model.YoModel

class HeaderSaleBadge(private val header: Header) {
    private val addedListener = AddedToStageListener()
    /**
     * Set by dispose and checked by showBadge and openMenu, which can still run after disposal
     * because both are posted to a thread.
     */
    private var isDisposed = false
    private val actionListener = ActionListener()

    fun dispose() {
        this.isDisposed = true
        getButton().onAction.removeListener(actionListener)
        getButton().onAddedToStage.removeListener(addedListener)
        // The skin is touched only while the button is on a stage. A failure while hiding the
        // badge is rethrown in debug builds and logged as severe otherwise.
        if (getButton().stage != null) {
            val skin = getButton().getSkin() as AlphaSkin
            if (skin.isBadgeVisible()) {
                try {
                    skin.hideBadge()
                } catch (ex: Exception) {
                    val message = """
                        Unexpected crash, cause...
                        ${formatStackTrace(ex)}
                        """.trimIndent()
                    if (BuildConfig.debug) {
                        throw IllegalStateException(message)
                    }
                    severe(message)
                }
            }
        }
    }

    fun setupSkin() {
        // The device scale multiplies the header's button size for the minimum width and height,
        // so a size of 40 at scale 2 gives 80; the width itself is set unscaled.
        val s = this.header.getController().getContainer().requireStage().renderer.context.device.config.getScale()
        val atlas = WallpaperStage.getInstance().requireUiAtlas()
        // In controller mode 2 the button is hidden, but its icon, skin and both listeners are
        // still set below.
        if (this.header.getController().getMode() == 2) {
            this.getButton().isVisible = (false)
        }
        this.getButton().setMinWidth(this.header.buttonSize * s)
        this.getButton().setMinHeight(this.header.buttonSize * s)
        this.getButton().setWidth(this.header.buttonWidth)
        this.getButton().setIcon(TextureImage(atlas.findRegion("ic_more_vert_white_24dp")))
        this.getButton().setSkinName("alpha")
        this.getButton().onAction.add(this.actionListener)
        this.getButton().onAddedToStage.add(this.addedListener)
    }

    private fun getButton(): TreeActor {
        return this.header.moreButton
    }

    // Reads the license and billing state, then shows the badge on the header's thread
    private fun updateBadge() {
        val model = YoModel
        val saleMode = model.licenseManager.isSaleMode
        // Stays true only when upgrade info exists and the shutdown is either forced or no more
        // than 30 days away.
        var upgradeRequired = true
        // Outside sale mode the sale counts as unseen. In sale mode with no discount feature id it
        // counts as seen, which blocks the sale badge.
        val saleSeen = if (saleMode) {
            val featureId = model.licenseManager.discountSaleFeatureId
            if (featureId != null) GeneralOptions.isFeatureSeen(featureId) else true
        } else {
            false
        }
        // Passed to setBadgeColor as -1 when no upgrade is due, so only the upgrade case picks the
        // red color.
        var color = -1
        val billingModel = YoModel.billingModel
        // With 31 days left and no forced shutdown the upgrade is cleared; with 30 days left it
        // stays required.
        if (billingModel.findRuStoreSdkUpgradeInfo() == null
            || !DevOptions.isBillingShutdownForced() && billingModel.daysLeftToBillingSdkShutdown > 30
        ) {
            upgradeRequired = false
        }
        if (upgradeRequired) {
            // red badge while a billing SDK upgrade is due
            color = 0xAA0000
        }
        // The && terms bind first, so the badge shows for a due upgrade alone. Otherwise it needs
        // a free license in sale mode, badge and offer enabled, and the sale not yet seen.
        if (upgradeRequired || model.licenseManager.isFree && GeneralOptions.isSaleBadgeEnabled()
            && GeneralOptions.isSaleOfferAllowed() && model.licenseManager.isSaleMode && !saleSeen
        ) {
            header.threadController.post {
                showBadge(color)
            }
        }
    }

    private fun showBadge(color: Int) {
        if (this.isDisposed) {
            return
        }
        val skin = getButton().getSkin() as AlphaSkin
        skin.setBadgeColor(color)
        skin.showBadge()
    }

    private fun openMenu() {
        if (this.isDisposed) {
            return
        }
        this.header.getController().getMainMenu().open(if (Options.isIosStyle()) 1 else 2)
    }

    /**
     * This is one-shot: it removes itself on the first added-to-stage event, so the badge state is
     * read once per setupSkin.
     */
    private inner class AddedToStageListener() : EmptyEventListener() {
        override fun onEvent() {
            this@HeaderSaleBadge.getButton().onAddedToStage.removeListener(this)
            val thread = MainThread.get()
            thread.post {
                updateBadge()
            }
        }
    }

    /**
     * A press hides any visible badge at once, then posts the menu opening to the main thread;
     * openMenu skips the opening if the badge was disposed by then.
     */
    private inner class ActionListener() : EventListener<TreeActor> {
        override fun onEvent(value: TreeActor) {
            val skin = this@HeaderSaleBadge.getButton().getSkin() as AlphaSkin
            if (skin.isBadgeVisible()) {
                skin.hideBadge()
            }
            val thread = MainThread.get()
            thread.post {
                openMenu()
            }
        }
    }
}
