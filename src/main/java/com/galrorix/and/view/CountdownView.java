/*
 * Base row view for a RecyclerView that shows a countdown driven by a StateChangingChronometer and
 * restyles itself whenever the chronometer reaches a new state. A list of CountdownViewState
 * objects goes to the chronometer through setStates. After that, start, stop and the chronometer's
 * own onStateReached callback pass the current state to updateUI, which copies its texts,
 * visibilities, colour, text size, alpha and base onto the child views. An optional outside
 * listener hears of each reached state after the view has updated itself. setMenu wires an
 * overflow button to a PopupMenu, and the hosting Context can fill that menu and handle its
 * clicks.
 */
package com.galrorix.and.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.MenuRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public abstract class CountdownView extends LinearLayout implements StateChangingChronometer.IOnStateChangeListener {

    protected LinearLayout vTimeContainerView;
    protected StateChangingChronometer vStateChangingChronometerView;
    protected TextView vInView;
    protected TextView vTitleView;
    protected TextView vSubtitleView;
    protected TextView vBodyView;
    protected TextView vResumeView;
    protected ImageView vCheckImageView;
    protected ImageView vPlayImageView;
    protected ImageButton vMenuButton;
    @MenuRes
    private int mMenuRes;

    /**
     * Outside listener, told of each reached state only after updateUI has run, so it observes the
     * view already restyled; null means no one is told.
     */
    protected StateChangingChronometer.IOnStateChangeListener mOnStateChangeListener;
    protected LinearLayout vTextContainer;

    public CountdownView(Context context) {
        super(context);
        init();
    }

    public CountdownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shared by both constructors: the layout is inflated into this view before any findViewById
     * lookup, so every child field is set once construction returns.
     */
    private void init() {
        inflate(getContext(), R.layout.countdown_view, this);
        // Full width and wrap-content height as RecyclerView item params, with the minimum height
        // taken from a dimension resource.
        setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.timer_countdown_view_minimum_height));
        setBackgroundColor(Color.WHITE);

        vTimeContainerView = (LinearLayout) findViewById(R.id.time_container);
        vInView = (TextView) findViewById(R.id.in);
        vStateChangingChronometerView = (StateChangingChronometer) findViewById(R.id.rolling_timer);
        vCheckImageView = (ImageView) findViewById(R.id.check);
        // The check icon is tinted white here once, so states only toggle its visibility and never
        // its colour.
        vCheckImageView.setImageDrawable(AppUtils.getTintedDrawable(getContext(), R.drawable.check, Color.WHITE));
        vPlayImageView = (ImageView) findViewById(R.id.play_button);
        vTextContainer = (LinearLayout) findViewById(R.id.countdown_view_text_container);
        vTitleView = (TextView) findViewById(R.id.title);
        vSubtitleView = (TextView) findViewById(R.id.subtitle);
        vBodyView = (TextView) findViewById(R.id.body);
        vResumeView = (TextView) findViewById(R.id.resume);

        // Registers this view as the chronometer's listener; every state change therefore passes
        // through onStateReached below before reaching mOnStateChangeListener.
        vStateChangingChronometerView.setOnStateChangeListener(this);
        vMenuButton = (ImageButton) findViewById(R.id.menu);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", vTitleView);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf",
                    vInView,
                    vStateChangingChronometerView,
                    vSubtitleView,
                    vBodyView,
                    vResumeView);
            // Gives the text area a pressed-state background: the view_pressed colour while
            // pressed and white otherwise.
            AppUtils.addStateListPressedSelector(getContext(),
                    vTextContainer,
                    ContextCompat.getColor(getContext(), R.color.view_pressed),
                    Color.WHITE);
    }

    public void setOnStateChangeListener(StateChangingChronometer.IOnStateChangeListener onStateChangeListener) {
        mOnStateChangeListener = onStateChangeListener;
    }

    /**
     * Every state passed here must be a CountdownViewState, because start, stop and onStateReached
     * cast the chronometer's states to that type and would throw ClassCastException otherwise.
     */
    public void setStates(List<StateChangingChronometer.State> states) {
        vStateChangingChronometerView.setStates(states);
    }

    /**
     * Starts the chronometer, then applies its current state at once instead of waiting for the
     * first state-reached callback.
     */
    void start() {
        vStateChangingChronometerView.start();
        //Update UI with first state
        updateUI((CountdownViewState) vStateChangingChronometerView.getCurrentState());
    }

    /**
     * Applies whatever state the chronometer reports after stopping; a null current state leaves
     * the views unchanged because updateUI returns early.
     */
    void stop() {
        vStateChangingChronometerView.stop();
        //Update UI with stopped state
        updateUI((CountdownViewState) vStateChangingChronometerView.getCurrentState());
    }

    @Override
    public void onStateReached(StateChangingChronometer.State reachedState) {
        // The cast relies on setStates having been given CountdownViewState instances only.
        CountdownViewState countdownViewState = (CountdownViewState) reachedState;
        updateUI(countdownViewState);
        // The view is updated before forwarding, so a listener reading the child views sees the
        // new state.
        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onStateReached(reachedState);
        }
    }

    /**
     * Several fields work as "keep current" markers instead of overwrites: a null title, subtitle
     * or body keeps the old text, and a text size of -1 keeps the old size. One alpha value is
     * applied alike to the title, subtitle, body, "in" label and chronometer.
     */
    void updateUI(CountdownViewState countdownViewState) {
        if (countdownViewState == null) {
            return;
        }

        setTextViewText(vTitleView, countdownViewState.getTitle());
        vTitleView.setVisibility(countdownViewState.getTitleViewVisibility());
        setTextViewText(vSubtitleView, countdownViewState.getSubtitle());
        vTitleView.setAlpha(countdownViewState.getTextAlpha());
        vSubtitleView.setVisibility(countdownViewState.getSubtitleViewVisibility());
        setTextViewText(vBodyView, countdownViewState.getBody());
        vSubtitleView.setAlpha(countdownViewState.getTextAlpha());
        vBodyView.setVisibility(countdownViewState.getBodyViewVisibility());
        vBodyView.setAlpha(countdownViewState.getTextAlpha());
        setTextViewTextSize(vStateChangingChronometerView, countdownViewState.getStateChangingChronometerTextSize());
        // The state's time container colour is set as the background of this whole view, not of
        // vTimeContainerView.
        setBackgroundColor(countdownViewState.getTimeContainerViewColor());
        vInView.setVisibility(countdownViewState.getInViewVisibility());
        vInView.setAlpha(countdownViewState.getTextAlpha());
        vCheckImageView.setVisibility(countdownViewState.getCheckImageViewVisibility());
        vPlayImageView.setVisibility(countdownViewState.getPlayImageViewVisibility());
        vResumeView.setVisibility(countdownViewState.getResumeViewVisibility());
        vStateChangingChronometerView.setVisibility(countdownViewState.getStateChangingChronometerViewVisibility());
        vStateChangingChronometerView.setBase(countdownViewState.getBase());
        vStateChangingChronometerView.setAlpha(countdownViewState.getTextAlpha());
    }

    /**
     * Null means "leave as is", so a state cannot clear a label by passing null; an empty string
     * does clear it.
     */
    private void setTextViewText(TextView textView, @Nullable String text) {
        if (text != null) {
            textView.setText(text);
        }
    }

    /**
     * -1 keeps the current size; any other value is read as raw pixels, so a size of 48 means 48
     * px rather than 48 sp.
     */
    private void setTextViewTextSize(TextView textView, int textSize) {
        if (textSize != -1) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * Shows the menu button and stores the menu resource that showMenu inflates later; each call
     * replaces the click listener, so only the latest extra reaches the popup callbacks.
     */
    public void setMenu(@MenuRes final int menuRes, CharSequence menuButtonContentDescription, final Object popupMenuCreatedExtra) {
        vMenuButton.setVisibility(VISIBLE);
        mMenuRes = menuRes;
        vMenuButton.setContentDescription(menuButtonContentDescription);
        vMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(popupMenuCreatedExtra);
            }
        });
    }

    /**
     * Builds a new PopupMenu on each click. The Context gets a chance to adjust the menu only if
     * it implements IOnCreatePopupMenuListener, and receives item clicks only if it implements
     * PopupMenu.OnMenuItemClickListener; otherwise the menu shows without click handling.
     */
    void showMenu(final Object extra) {
        PopupMenu popup = new PopupMenu(getContext(), vMenuButton);
        popup.getMenuInflater().inflate(mMenuRes, popup.getMenu());
        if (getContext() instanceof IOnCreatePopupMenuListener) {
            ((IOnCreatePopupMenuListener) getContext()).onCreatePopupMenu(popup, extra);
        }
        if (getContext() instanceof PopupMenu.OnMenuItemClickListener) {
            popup.setOnMenuItemClickListener((PopupMenu.OnMenuItemClickListener) getContext());
        }
        popup.show();
    }

    /**
     * Paused look, traced through updateUI. The check icon, "in" label and chronometer are GONE,
     * while the play icon, title, subtitle, body and resume label are VISIBLE. The background
     * turns the gray colour resource. Size -1 and the null texts leave the current text size and
     * texts unchanged, and all text takes the paused alpha from resources. Id, duration and base
     * are -1.
     */
    public CountdownViewState getPausedState() {
        return new CountdownViewState(-1,
                -1,
                -1,
                null,
                View.GONE,
                View.VISIBLE,
                View.GONE,
                ContextCompat.getColor(getContext(), R.color.countdown_view_gray),
                GONE,
                -1,
                View.VISIBLE,
                null,
                View.VISIBLE,
                null,
                View.VISIBLE,
                null,
                View.VISIBLE,
                AppUtils.getFloatFromResource(getResources(), R.dimen.countdown_view_text_alpha_paused),
                null);
    }

    /**
     * Replaces the chronometer's whole state list with a one-item list holding only the paused
     * state.
     */
    public void updateUIToShowPausedState() {
        List<StateChangingChronometer.State> states = new ArrayList<>(1);
        states.add(getPausedState());
        setStates(states);
    }

    public void setOnTimeContainerClickedListener(OnClickListener onClickListener) {
        vTimeContainerView.setOnClickListener(onClickListener);
    }

    /**
     * Implemented by the hosting Context to customise the popup before it is shown; extra is the
     * object given to setMenu.
     */
    public interface IOnCreatePopupMenuListener {
        void onCreatePopupMenu(PopupMenu popupMenu, Object extra);
    }

    /**
     * Marks int fields that hold View visibility constants such as VISIBLE, INVISIBLE or GONE;
     * with SOURCE retention the annotation is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Visibility {}

    /**
     * One visual configuration of the row, applied by updateUI when the chronometer reaches it.
     * Visibility fields take View constants, the colour is a packed ARGB int, and textAlpha runs
     * from 0 (transparent) to 1 (opaque).
     */
    public static class CountdownViewState extends StateChangingChronometer.State {
        private Object mExtra;
        @Visibility
        private int mCheckImageViewVisibility;
        @Visibility
        private int mPlayImageViewVisibility;
        @Visibility
        private int mInViewVisibility;
        private int mTimeContainerViewColor;
        @Visibility
        private int mStateChangingChronometerViewVisibility;
        private int mStateChangingChronometerTextSize;
        private String mTitle;
        @Visibility
        private int mTitleViewVisibility;
        private String mSubtitle;
        @Visibility
        private int mSubtitleViewVisibility;
        private String mBody;
        @Visibility
        private int mBodyViewVisibility;
        @Visibility
        private int mResumeViewVisibility;
        private float mTextAlpha;

        public CountdownViewState(int id,
                                  long duration,
                                  long base,
                                  String format,
                                  final int checkImageViewVisibility,
                                  final int playImageViewVisibility,
                                  final int inViewVisibility,
                                  final int timeContainerViewColor,
                                  final int stateChangingChronometerViewVisibility,
                                  final int stateChangingChronometerTextSize,
                                  final int titleViewVisibility,
                                  final String title,
                                  final int subtitleViewVisibility,
                                  final String subtitle,
                                  final int bodyViewVisibility,
                                  final String body,
                                  final int resumeViewVisibility,
                                  final float textAlpha,
                                  final Object extra) {
            // Id, duration, base and format are handled by the superclass; the remaining arguments
            // only describe how the views look.
            super(id, duration, base, format);
            mCheckImageViewVisibility = checkImageViewVisibility;
            mPlayImageViewVisibility = playImageViewVisibility;
            mInViewVisibility = inViewVisibility;
            mTimeContainerViewColor = timeContainerViewColor;
            mStateChangingChronometerViewVisibility = stateChangingChronometerViewVisibility;
            mStateChangingChronometerTextSize = stateChangingChronometerTextSize;
            mTitle = title;
            mTitleViewVisibility = titleViewVisibility;
            mSubtitle = subtitle;
            mSubtitleViewVisibility = subtitleViewVisibility;
            mBody = body;
            mBodyViewVisibility = bodyViewVisibility;
            mResumeViewVisibility = resumeViewVisibility;
            mTextAlpha = textAlpha;
            mExtra = extra;
        }

        public int getCheckImageViewVisibility() {return mCheckImageViewVisibility;}

        public int getPlayImageViewVisibility() {return mPlayImageViewVisibility;}

        public int getInViewVisibility() {return mInViewVisibility;}

        public int getTimeContainerViewColor() {return mTimeContainerViewColor;}

        public int getStateChangingChronometerTextSize() {return mStateChangingChronometerTextSize;}

        public int getStateChangingChronometerViewVisibility() {return mStateChangingChronometerViewVisibility;}

        public String getTitle() {return mTitle;}

        public int getTitleViewVisibility() {return mTitleViewVisibility;}

        public String getSubtitle() {return mSubtitle;}

        public int getSubtitleViewVisibility() {return mSubtitleViewVisibility;}

        public String getBody() {return mBody;}

        public int getBodyViewVisibility() {return mBodyViewVisibility;}

        public int getResumeViewVisibility() {return mResumeViewVisibility;}

        public float getTextAlpha() {return mTextAlpha;}

        public Object getExtra() {
            return mExtra;
        }
    }

}
