/*
 * Adds a rounded, full-width Help button to an existing screen and opens HelpActivity when it is
 * tapped. attach first finds a LinearLayout by walking the view tree depth-first with
 * findLinearLayout. It then builds the button in code, with sizes scaled by screen density, and
 * appends it as the last child. Any failure while building the button or starting the activity is
 * logged, and the screen is left as it was.
 */
package il.lansafen.moked.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Appends a "Help" launcher button to the first LinearLayout found under the
 * given view. Built in code, without a layout resource.
 */
public final class HelpLauncherHook {

    /**
     * Nothing checks for a button that is already there, so calling attach twice on the same tree
     * adds two buttons.
     */
    public static void attach(View root) {
        if (root == null) return;
        LinearLayout inner = findLinearLayout(root);
        if (inner == null) return;
        // Append a programmatic button after the last existing child.
        try {
            Context ctx = root.getContext();
            float density = ctx.getResources().getDisplayMetrics().density;
            TextView btn = new TextView(ctx);
            // Use a fixed string if R.string.menu_help isn't present.
            String label = "❓";
            try {
                // getIdentifier looks the string up by name in the app's own package and returns 0
                // when it is absent, which leaves the icon-only label.
                int id = ctx.getResources().getIdentifier("menu_help", "string", ctx.getPackageName());
                if (id != 0) label = "❓ " + ctx.getString(id);
            } catch (Throwable ignored) {}
            btn.setText(label);
            btn.setTextColor(0xFFFFFFFF);
            btn.setTextSize(15);
            btn.setTypeface(null, android.graphics.Typeface.BOLD);
            btn.setGravity(android.view.Gravity.CENTER);
            GradientDrawable bg = new GradientDrawable();
            // Sizes are given in dp and multiplied by density. On a density-2 screen the button is
            // 112 px high, with a 48 px top margin and a 28 px corner radius.
            bg.setCornerRadius(14 * density);
            bg.setColor(0xFF1F2937);
            bg.setStroke((int) (1 * density), 0xFF374151);
            btn.setBackground(bg);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (56 * density));
            lp.topMargin = (int) (24 * density);
            btn.setLayoutParams(lp);
            btn.setPadding((int) (14 * density), 0, (int) (14 * density), 0);
            btn.setClickable(true);
            btn.setFocusable(true);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    try {
                        Intent i = new Intent(ctx, HelpActivity.class);
                        // NEW_TASK lets startActivity succeed when ctx is not an Activity context.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(i);
                    } catch (Throwable t) {
                        Log.w("HelpLauncher", "launch failed", t);
                    }
                }
            });
            inner.addView(btn);
        } catch (Throwable t) {
            Log.w("HelpLauncher", "attach failed", t);
        }
    }

    private static LinearLayout findLinearLayout(View root) {
        if (root instanceof LinearLayout) return (LinearLayout) root;
        // A ScrollView with a child always returns from this branch, with the result or null, so
        // only its first child is searched. An empty one falls through to the loop below and
        // yields null.
        if (root instanceof ScrollView) {
            ScrollView sv = (ScrollView) root;
            if (sv.getChildCount() > 0) {
                View c = sv.getChildAt(0);
                if (c instanceof LinearLayout) return (LinearLayout) c;
                return findLinearLayout(c);
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            // Children are tried in order and the search returns at the first hit. The root itself
            // wins if it is a LinearLayout; otherwise the first match in depth-first order wins.
            for (int i = 0; i < g.getChildCount(); i++) {
                LinearLayout ll = findLinearLayout(g.getChildAt(i));
                if (ll != null) return ll;
            }
        }
        return null;
    }
}
