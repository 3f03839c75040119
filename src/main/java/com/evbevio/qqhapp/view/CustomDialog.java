/*
 * Builds the loading dialog's view in code: a vertical LinearLayout with a rounded, translucent
 * black background holds a ProgressBar above a TextView. The constructor sets that panel as the
 * content view. setTitle writes into the TextView, so callers can change the text at any time
 * after construction.
 */
package com.evbevio.qqhapp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog: a spinner above a text that reads "正在加载..." until setTitle replaces it
 * (the WebView screens show the load percentage there). Callers pass R.style.CustomDialog.
 */
public class CustomDialog extends Dialog {

    private TextView mTitleTV;

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        // All sizes go through dp, so 20 dp is 20 px at density 1.0 and 60 px at density 3.0.
        int pad = dp(context, 20);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(pad, pad, pad, pad);
        panel.setMinimumWidth(dp(context, 120));
        GradientDrawable bg = new GradientDrawable();
        // An alpha of 0xCC is 204 of 255, so the black is about 80% opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(dp(context, 8));
        panel.setBackground(bg);

        ProgressBar progressBar = new ProgressBar(context);
        panel.addView(progressBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mTitleTV = new TextView(context);
        mTitleTV.setText("正在加载...");
        mTitleTV.setTextColor(Color.WHITE);
        mTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitleTV.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(context, 10);
        panel.addView(mTitleTV, lp);

        setContentView(panel);
    }

    /** Shows the title in the dialog's own text, since the style has no window title. */
    @Override
    public void setTitle(CharSequence title) {
        mTitleTV.setText(title);
    }

    private static int dp(Context context, int value) {
        // applyDimension returns a float that the cast truncates: 8 dp at density 1.5 gives 12.0,
        // and 20 dp at 2.625 gives 52.5, which is stored as 52.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
