package com.wooplr.spotlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Spotlight's SpotlightView and its Builder, written from the one caller
 * (FreaderTopicMaterial.showShowcase). show() lays a mask over the activity with a ring cut out
 * around the target view, a line from the ring to a heading and sub-heading, fading in as timed.
 * A touch (once shown, when enableDismissAfterShown) or Back dismisses it as configured;
 * performClick(true) passes a touch on the target to it. Each usageId is shown only once
 * (remembered in the shared preferences file "spotlight").
 */
public class SpotlightView extends FrameLayout {

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LinearLayout texts;
    private final TextView heading, subHeading;
    private View target;
    private int maskColor = 0xdc000000;
    private long introDuration = 400, lineDuration = 300, textDuration = 400;
    private boolean performClick, dismissOnTouch, dismissOnBackPress, dismissAfterShown;
    boolean shown;
    private float cx, cy, radius;

    SpotlightView(Context context) {
        super(context);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setFocusableInTouchMode(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4);
        texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        heading = new TextView(context);
        subHeading = new TextView(context);
        texts.addView(heading);
        texts.addView(subHeading);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = params.rightMargin = Math.round(24 * getResources().getDisplayMetrics().density);
        addView(texts, params);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int[] ownLocation = new int[2], targetLocation = new int[2];
        getLocationInWindow(ownLocation);
        cx = getWidth() / 2f;
        cy = getHeight() / 2f;
        radius = 0;
        if (target != null && target.getWidth() > 0) {
            target.getLocationInWindow(targetLocation);
            cx = targetLocation[0] - ownLocation[0] + target.getWidth() / 2f;
            cy = targetLocation[1] - ownLocation[1] + target.getHeight() / 2f;
            radius = Math.max(target.getWidth(), target.getHeight()) * 0.75f;
        }
        int gap = texts.getLeft(), h = texts.getMeasuredHeight();
        int top = cy < getHeight() / 2f ? (int) (cy + radius + 2 * gap) : (int) (cy - radius - 2 * gap - h);
        texts.layout(gap, top, texts.getRight(), top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(maskColor);
        if (radius > 0) {
            canvas.drawCircle(cx, cy, radius, clearPaint);
            canvas.drawCircle(cx, cy, radius, linePaint);
            float textY = texts.getTop() > cy ? texts.getTop() : texts.getBottom();
            canvas.drawLine(cx, cy + (textY > cy ? radius : -radius), cx, textY, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && dismissOnTouch && (shown || !dismissAfterShown)) {
            dismiss();
            if (performClick && radius > 0 && Math.hypot(event.getX() - cx, event.getY() - cy) <= radius) {
                target.performClick();
            }
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && dismissOnBackPress) {
            if (event.getAction() == KeyEvent.ACTION_UP) dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public static class Builder {
        private final Activity activity;
        private final SpotlightView view;
        private String usageId;

        public Builder(Activity activity) {
            this.activity = activity;
            this.view = new SpotlightView(activity);
        }

        public Builder introAnimationDuration(long ms) { view.introDuration = ms; return this; }
        public Builder lineAnimDuration(long ms) { view.lineDuration = ms; return this; }
        public Builder fadeinTextDuration(long ms) { view.textDuration = ms; return this; }
        public Builder performClick(boolean enabled) { view.performClick = enabled; return this; }
        public Builder dismissOnTouch(boolean enabled) { view.dismissOnTouch = enabled; return this; }
        public Builder dismissOnBackPress(boolean enabled) { view.dismissOnBackPress = enabled; return this; }
        public Builder enableDismissAfterShown(boolean enabled) { view.dismissAfterShown = enabled; return this; }
        public Builder maskColor(int color) { view.maskColor = color; return this; }
        public Builder lineAndArcColor(int color) { view.linePaint.setColor(color); return this; }
        public Builder headingTvColor(int color) { view.heading.setTextColor(color); return this; }
        public Builder headingTvSize(int sp) { view.heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp); return this; }
        public Builder headingTvText(String text) { view.heading.setText(text); return this; }
        public Builder subHeadingTvColor(int color) { view.subHeading.setTextColor(color); return this; }
        public Builder subHeadingTvSize(int sp) { view.subHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp); return this; }
        public Builder subHeadingTvText(String text) { view.subHeading.setText(text); return this; }
        public Builder target(View target) { view.target = target; return this; }
        public Builder usageId(String id) { usageId = id; return this; }

        /** Adds the overlay to the activity's window, unless this usageId was shown before. */
        public SpotlightView show() {
            android.content.SharedPreferences prefs = activity.getSharedPreferences("spotlight", Context.MODE_PRIVATE);
            if (usageId != null && prefs.getBoolean(usageId, false)) {
                return null;
            }
            if (usageId != null) prefs.edit().putBoolean(usageId, true).apply();
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                    new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.requestFocus();
            view.setAlpha(0f);
            view.texts.setAlpha(0f);
            view.animate().alpha(1f).setDuration(view.introDuration);
            // Here lineDuration only delays the text fade: the ring and line are drawn at once
            // with the mask, not drawn out over lineDuration as in the library.
            view.texts.animate().alpha(1f).setStartDelay(view.introDuration + view.lineDuration)
                    .setDuration(view.textDuration).withEndAction(new ShownRunnable(view));
            return view;
        }
    }
}
