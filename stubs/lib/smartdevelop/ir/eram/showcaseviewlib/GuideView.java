// Stand-in for the ShowcaseView (GuideView) library: show() lays a dimmed overlay over the activity's
// window with the target view left clear and outlined, and a box with the title and content text
// below the target (above it when the target is in the lower half). A tap as the DismissType says
// removes the overlay and calls the GuideListener with the target view.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class GuideView extends FrameLayout {

    private final View targetView;
    private final float targetPadding;
    private final float cornerRadius;
    private final DismissType dismissType;
    private final GuideListener guideListener;
    private final LinearLayout messageView;
    private final RectF targetRect = new RectF();
    private final Path dimPath = new Path();
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float margin;

    private GuideView(Builder builder) {
        super(builder.context);
        targetView = builder.targetView;
        targetPadding = dp(builder.targetViewPadding);
        cornerRadius = builder.roundRect ? dp(12) : 0f;
        dismissType = builder.dismissType;
        guideListener = builder.guideListener;
        margin = dp(16);

        setWillNotDraw(false);
        setClickable(true);
        dimPaint.setColor(0xB3000000);
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(dp(2));

        messageView = new LinearLayout(getContext());
        messageView.setOrientation(LinearLayout.VERTICAL);
        messageView.setBackgroundColor(Color.WHITE);
        int padding = (int) dp(12);
        messageView.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(getContext());
        titleView.setText(builder.title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        messageView.addView(titleView);

        if (builder.contentText != null && builder.contentText.length() > 0) {
            TextView contentView = new TextView(getContext());
            contentView.setText(builder.contentText);
            contentView.setTextColor(Color.DKGRAY);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            messageView.addView(contentView);
        }

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) margin;
        params.rightMargin = (int) margin;
        addView(messageView, params);
    }

    /** Adds the overlay to the activity's window (or the target's root view); a shown guide stays as it is. */
    public void show() {
        if (getParent() != null) return;
        findRoot().addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Removes the overlay and calls the listener; does nothing when the guide is not shown. */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) return;
        parent.removeView(this);
        if (guideListener != null) guideListener.onDismiss(targetView);
    }

    private ViewGroup findRoot() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            return (ViewGroup) ((Activity) context).getWindow().getDecorView();
        }
        return (ViewGroup) targetView.getRootView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] target = new int[2];
        int[] own = new int[2];
        targetView.getLocationInWindow(target);
        getLocationInWindow(own);
        float x = target[0] - own[0];
        float y = target[1] - own[1];
        targetRect.set(x - targetPadding, y - targetPadding,
                x + targetView.getWidth() + targetPadding, y + targetView.getHeight() + targetPadding);
        float messageTop = targetRect.centerY() < getHeight() / 2f
                ? targetRect.bottom + margin
                : targetRect.top - margin - messageView.getHeight();
        messageView.setTranslationY(Math.max(0f, messageTop));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        dimPath.reset();
        dimPath.addRect(0f, 0f, getWidth(), getHeight(), Path.Direction.CW);
        dimPath.addRoundRect(targetRect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.drawPath(dimPath, dimPaint);
        // Only the outline is drawn around the target here. The library also draws an indicator
        // between the target and the message box: a line ending in a small circle. This stub
        // leaves that indicator out.
        canvas.drawRoundRect(targetRect, cornerRadius, cornerRadius, outlinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean onTarget = targetRect.contains(event.getX(), event.getY());
            if (dismissType == DismissType.anywhere) {
                performClick();
            } else if ((dismissType == DismissType.outside && !onTarget)
                    || (dismissType == DismissType.targetView && onTarget)) {
                dismiss();
            }
        }
        return true;
    }

    /** A click (a tap, or performClick) dismisses a guide of DismissType.anywhere. */
    @Override
    public boolean performClick() {
        super.performClick();
        if (dismissType == DismissType.anywhere) dismiss();
        return true;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Context context;
        private View targetView;
        private String title;
        private String contentText;
        private boolean roundRect = true;
        private int targetViewPadding;
        private DismissType dismissType = DismissType.anywhere;
        private GuideListener guideListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTargetView(View view) {
            targetView = view;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setRoundRect(boolean roundRect) {
            this.roundRect = roundRect;
            return this;
        }

        /** Space in dp between the target view and its outline. */
        public Builder setTargetViewPadding(int padding) {
            targetViewPadding = padding;
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public Builder setGuideListener(GuideListener guideListener) {
            this.guideListener = guideListener;
            return this;
        }

        public GuideView build() {
            return new GuideView(this);
        }
    }
}
