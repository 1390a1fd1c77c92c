/*
 * Progress bar widget built from two ColorBox children: a full-size background and a bar inset by
 * padding whose width follows percent. setPadding and setProgress store values and call
 * invalidate, and doLayout then sizes both boxes from the current width, height, padding and
 * percent. The color and alpha setters write straight to the boxes and skip unchanged values.
 */
package app.ui;

import rs.core.MpLoggerKt;
import rs.lib.mp.pixi.ColorBox;

public final class SimpleProgressIndicator extends Widget {
    private final ColorBox background;
    private final ColorBox progressBar;
    private float padding;
    private float percent;

    public SimpleProgressIndicator() {
        this.background = new ColorBox();
        this.progressBar = new ColorBox();
        this.padding = 2.0F;
        this.background.setColor(16777215);
        this.background.setSize(4.0F, 4.0F);
        // The background is added before the bar, so the bar comes after it in child order.
        this.addChild(this.background);
        this.progressBar.setColor(3796484);
        this.progressBar.setSize(4.0F, 4.0F);
        this.addChild(this.progressBar);
        // The default size is 200 by 4. With the default padding of 2, the bar's height lays out
        // as 4 - 2 * 2 = 0.
        this.setSize(200.0F, 4.0F);
    }

    public final void setBackgroundAlpha(float alpha) {
        if (this.background.getAlpha() == alpha) {
            return;
        }

        this.background.setAlpha(alpha);
    }

    public final void setBackgroundColor(int color) {
        if (this.background.getColor() == color) {
            return;
        }

        this.background.setColor(color);
    }

    public final void setBarAlpha(float alpha) {
        if (this.progressBar.getAlpha() == alpha) {
            return;
        }

        this.progressBar.setAlpha(alpha);
    }

    public final void setBarColor(int color) {
        if (this.progressBar.getColor() == color) {
            return;
        }

        this.progressBar.setColor(color);
    }

    public final void setPadding(float padding) {
        if (this.padding == padding) {
            return;
        }

        this.padding = padding;
        // Padding only matters at layout, so a change just invalidates and doLayout applies it.
        this.invalidate();
    }

    public final void setProgress(float value) {
        // NaN is logged and ignored, leaving the previous percent in place. NaN would otherwise
        // slip past both clamps, since every comparison with NaN is false.
        if (Float.isNaN(value)) {
            MpLoggerKt.severe("SimpleProgressIndicator.set-progress(), percent is Float.NaN");
            return;
        }

        float percent = value;
        // Clamped to 0..100, so -5 becomes 0 and 150 becomes 100.
        if (value < 0.0F) {
            percent = 0.0F;
        }

        if (percent > 100.0F) {
            percent = 100.0F;
        }

        this.percent = percent;
        this.invalidate();
    }

    @Override
    protected void doLayout() {
        float fraction = this.percent / 100.0F;
        this.background.setWidth(this.getWidth());
        this.background.setHeight(this.getHeight());
        this.progressBar.setX(this.padding);
        this.progressBar.setY(this.padding);
        // The bar's width is the filled share of the total width minus padding on both sides,
        // floored at 0. With width 200 and padding 2, percent 50 gives 200 * 0.5 - 4 = 96, and
        // percent 1 gives 2 - 4, which floors to 0.
        this.progressBar.setWidth(Math.max(0.0F, this.getWidth() * fraction - this.padding * (float)2));
        // The height is inset by padding at top and bottom, matching the X and Y offsets set
        // above.
        this.progressBar.setHeight(this.getHeight() - this.padding * (float)2);
    }
}
