// Stand-in for the showcase library's view (not served by the reachable registries): a View laid
// over the activity's content that spotlights a target with a text; only the members that
// TutorialShowcase calls, plus show and hide.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MaterialShowcaseView extends FrameLayout {
    private View target;
    private String text;
    private int textColor;
    private boolean dismissOnTouch;
    private boolean targetTouchable;
    private boolean dismissOnTargetTouch;
    private int radius;
    private IShowcaseListener listener;
    private boolean shown;

    public MaterialShowcaseView(Activity activity) {
        super(activity);
        // Any click dismisses when dismissOnTouch is set, and touches never reach the target; the
        // target flags are ignored, unlike the library, which passes touches over a touchable
        // target through and can dismiss on them.
        setOnClickListener(v -> {
            if (dismissOnTouch) {
                hide();
            }
        });
    }

    public View getTarget() {
        return target;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getRadius() {
        return radius;
    }

    public boolean isShown() {
        return shown;
    }

    public void show(Activity activity) {
        if (shown) {
            return;
        }
        // Draws nothing here; the library draws a mask round the target and the text.
        shown = true;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onShowcaseDisplayed(this);
        }
    }

    public void hide() {
        if (!shown) {
            return;
        }
        shown = false;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onShowcaseDismissed(this);
        }
    }

    public static class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        /** The content text. */
        public Builder setContentText(String text) {
            view.text = text;
            return this;
        }

        /** The text colour. */
        public Builder setContentTextColor(int color) {
            view.textColor = color;
            return this;
        }

        /** Dismiss on a touch anywhere. */
        public Builder setDismissOnTouch(boolean value) {
            view.dismissOnTouch = value;
            return this;
        }

        /** The target takes touches through the mask. */
        public Builder setTargetTouchable(boolean value) {
            view.targetTouchable = value;
            return this;
        }

        /** Dismiss on a touch of the target. */
        public Builder setDismissOnTargetTouch(boolean value) {
            view.dismissOnTargetTouch = value;
            return this;
        }

        /** The spotlight's radius in pixels. */
        public Builder setRadius(int radius) {
            view.radius = radius;
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            view.listener = listener;
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }
    }
}
