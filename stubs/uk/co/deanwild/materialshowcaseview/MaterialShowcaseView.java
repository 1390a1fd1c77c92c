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
        shown = true;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.a(this);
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
            listener.b(this);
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
        public Builder i(String text) {
            view.text = text;
            return this;
        }

        /** The text colour. */
        public Builder e(int color) {
            view.textColor = color;
            return this;
        }

        /** Dismiss on a touch anywhere. */
        public Builder h(boolean value) {
            view.dismissOnTouch = value;
            return this;
        }

        /** The target takes touches through the mask. */
        public Builder c(boolean value) {
            view.targetTouchable = value;
            return this;
        }

        /** Dismiss on a touch of the target. */
        public Builder b(boolean value) {
            view.dismissOnTargetTouch = value;
            return this;
        }

        /** The spotlight's radius in pixels. */
        public Builder f(int radius) {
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
