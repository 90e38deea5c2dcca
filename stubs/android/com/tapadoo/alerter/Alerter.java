// A replacement of the Alerter library (com.tapadoo.alerter), written from the app's calls:
// an alert bar (icon, title, text, buttons) laid over the top of the activity's content. One
// alert at a time: showing a new one removes the old one. It hides itself after its duration
// (3000 ms unless set, never with infinite duration), on a tap, or through Alerter.hide().
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library, which slides its alert in and out, the stub adds the bar to the content view
 * and removes it at once, so the show and hide listeners run straight away. The static current
 * field is the link between the alert shown, hide() and the next show().
 */
public final class Alerter {

    private static Alerter current;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinearLayout bar;
    private final ImageView icon;
    private final TextView title;
    private final TextView text;
    private final LinearLayout buttons;
    private long duration = 3000;
    private boolean infiniteDuration;
    private boolean iconPulse;
    private OnHideAlertListener onHideListener;
    private OnShowAlertListener onShowListener;
    private boolean shown;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideAlert();
        }
    };

    private Alerter(Activity activity) {
        this.activity = activity;
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setPadding(padding, padding, padding, padding);
        bar.setBackgroundColor(Color.parseColor("#1DC9B7"));
        bar.setClickable(true);
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAlert();
            }
        });
        icon = new ImageView(activity);
        icon.setVisibility(View.GONE);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        iconParams.rightMargin = padding;
        bar.addView(icon, iconParams);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(activity);
        title.setVisibility(View.GONE);
        text = new TextView(activity);
        text.setVisibility(View.GONE);
        buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        column.addView(title);
        column.addView(text);
        column.addView(buttons);
        bar.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    /** Hides the alert currently shown, if any, and calls its hide listener. */
    public static void hide() {
        if (current != null) current.hideAlert();
    }

    public Alerter setTitle(String title) {
        this.title.setText(title);
        this.title.setVisibility(View.VISIBLE);
        return this;
    }

    public Alerter setText(String text) {
        this.text.setText(text);
        this.text.setVisibility(View.VISIBLE);
        return this;
    }

    public Alerter enableIconPulse(boolean pulse) {
        iconPulse = pulse;
        return this;
    }

    public Alerter setIcon(int iconId) {
        icon.setImageResource(iconId);
        icon.setVisibility(View.VISIBLE);
        return this;
    }

    public Alerter setIconColorFilter(int color) {
        icon.setColorFilter(color);
        return this;
    }

    public Alerter setDuration(long milliseconds) {
        duration = milliseconds;
        return this;
    }

    public Alerter enableInfiniteDuration(boolean infiniteDuration) {
        this.infiniteDuration = infiniteDuration;
        return this;
    }

    public Alerter setBackgroundColorInt(int color) {
        bar.setBackgroundColor(color);
        return this;
    }

    public Alerter setBackgroundDrawable(Drawable drawable) {
        bar.setBackground(drawable);
        return this;
    }

    public Alerter setTextAppearance(int textAppearance) {
        text.setTextAppearance(textAppearance);
        return this;
    }

    public Alerter setTitleAppearance(int textAppearance) {
        title.setTextAppearance(textAppearance);
        return this;
    }

    public Alerter setOnHideListener(OnHideAlertListener listener) {
        onHideListener = listener;
        return this;
    }

    public Alerter setOnShowListener(OnShowAlertListener listener) {
        onShowListener = listener;
        return this;
    }

    public Alerter addButton(String text, int style, View.OnClickListener onClick) {
        Button button = new Button(new ContextThemeWrapper(activity, style), null, style);
        button.setText(text);
        button.setOnClickListener(onClick);
        buttons.addView(button);
        return this;
    }

    /** Puts the bar over the top of the activity's content, replacing the alert shown before. */
    public void show() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null || shown) return;
        if (current != null) current.remove();
        content.addView(bar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        shown = true;
        current = this;
        if (iconPulse && icon.getVisibility() == View.VISIBLE) {
            ScaleAnimation pulse = new ScaleAnimation(1f, 1.15f, 1f, 1.15f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            pulse.setDuration(1000);
            pulse.setRepeatCount(Animation.INFINITE);
            pulse.setRepeatMode(Animation.REVERSE);
            icon.startAnimation(pulse);
        }
        if (onShowListener != null) onShowListener.onShow();
        if (!infiniteDuration) handler.postDelayed(hideRunnable, duration);
    }

    private void hideAlert() {
        if (!shown) return;
        remove();
        if (onHideListener != null) onHideListener.onHide();
    }

    private void remove() {
        handler.removeCallbacks(hideRunnable);
        icon.clearAnimation();
        ViewGroup parent = (ViewGroup) bar.getParent();
        if (parent != null) parent.removeView(bar);
        shown = false;
        if (current == this) current = null;
    }
}
