/*
 * Works as a RelativeLayout that can swallow touches. While interception is on, it reports every
 * touch as handled without passing it to itself or its children. Interception starts off, because
 * the flag defaults to false.
 */
package com.galrorix.and.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

public class ClickInterceptor extends RelativeLayout {

    private boolean mInterceptClicks;

    public ClickInterceptor(@NonNull Context context) {
        super(context);
    }

    public ClickInterceptor(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickInterceptor(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClickInterceptor(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Short-circuits before super, so while the flag is set no child sees the event. Returning
        // true tells the parent the event was consumed.
        return mInterceptClicks || super.dispatchTouchEvent(ev);
    }

    public void setInterceptClicks(boolean intercept) {
        mInterceptClicks = intercept;
    }
}
