/*
 * Stand-in for the EasyDialog library, which no reachable registry serves. Written from the app's
 * calls only: show() puts the given layout, on the given background colour, in a full-screen
 * dialog tinted with the outside colour, just below (gravity 1) or above the attached view; a touch
 * outside the box dismisses it when asked. It does not animate: the animation setters only chain.
 */
package com.michael.easydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class EasyDialog {

    private static final int GRAVITY_BOTTOM = 1;

    private final Dialog dialog;
    private final FrameLayout outside;
    private final FrameLayout box;
    private View attachedView;
    private int gravity = GRAVITY_BOTTOM;
    private boolean matchParent;
    private int marginLeft, marginRight;

    public EasyDialog(Context context) {
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        outside = new FrameLayout(context);
        box = new FrameLayout(context);
        box.setClickable(true);
        outside.addView(box);
        dialog.setContentView(outside);
    }

    public EasyDialog setLayout(View layout) {
        box.removeAllViews();
        box.addView(layout);
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        box.setBackgroundColor(color);
        return this;
    }

    public EasyDialog setLocationByAttachedView(View view) {
        attachedView = view;
        return this;
    }

    public EasyDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public EasyDialog setAnimationTranslationShow(int direction, int duration, float... values) {
        return this;
    }

    public EasyDialog setAnimationAlphaShow(int duration, float... values) {
        return this;
    }

    public EasyDialog setAnimationTranslationDismiss(int direction, int duration, float... values) {
        return this;
    }

    public EasyDialog setAnimationAlphaDismiss(int duration, float... values) {
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean touchOutsideDismiss) {
        outside.setOnClickListener(!touchOutsideDismiss ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return this;
    }

    public EasyDialog setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    public EasyDialog setMarginLeftAndRight(int left, int right) {
        marginLeft = left;
        marginRight = right;
        return this;
    }

    public EasyDialog setOutsideColor(int color) {
        outside.setBackgroundColor(color);
        return this;
    }

    public EasyDialog show() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = marginLeft;
        params.rightMargin = marginRight;
        if (attachedView != null) {
            int[] location = new int[2];
            attachedView.getLocationInWindow(location);
            if (gravity == GRAVITY_BOTTOM) {
                params.gravity = Gravity.TOP;
                params.topMargin = location[1] + attachedView.getHeight();
            } else {
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = attachedView.getRootView().getHeight() - location[1];
            }
        }
        // No pointer triangle is drawn toward the attached view, unlike the library, which draws
        // one at the box's edge.
        box.setLayoutParams(params);
        dialog.show();
        return this;
    }
}
