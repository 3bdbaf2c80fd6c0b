/*
 * Stand-in for the SlideSwitch widget library, which no reachable registry serves. Written from
 * the app's calls only: an on/off switch drawn as a plain track and knob (green on, grey off, faded
 * while it can't be slid). A tap or slide on a slideable switch flips it; every change of state,
 * by touch or by setState, calls the listener's open() or close().
 */
package com.leaking.slideswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SlideSwitch extends View {

    public interface SlideListener {
        void open();

        void close();
    }

    private boolean state;
    private boolean slideable = true;
    private SlideListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
        invalidate();
    }

    public void setState(boolean state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        invalidate();
        if (listener != null) {
            if (state) {
                listener.open();
            } else {
                listener.close();
            }
        }
    }

    public boolean isOpen() {
        return state;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        if (slideable) {
            setState(!state);
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth(), r = h / 2;
        paint.setColor(state ? Color.parseColor("#7CB92E") : Color.parseColor("#BDBDBD"));
        paint.setAlpha(slideable ? 255 : 110);
        track.set(0, 0, w, h);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(state ? w - r : r, r, r - 3, paint);
    }
}
