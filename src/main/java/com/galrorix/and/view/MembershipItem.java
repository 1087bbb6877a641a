/*
 * A vertical, padded membership card. init inflates the layout, sets the white background with a
 * pressed-state colour, and applies the fonts. bindData fills the title, subtitle and HTML list
 * from an MMembership, hiding each field that is empty, then colours the title and a star icon by
 * the membership's active state.
 */
package com.galrorix.and.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.galrorix.and.model.account.MMembership;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;

import utils.BBUtils;

/**
 * This class contains all the code needed to set up a membership item
 */
public class MembershipItem extends LinearLayout {

    /**
     * Looked up once in init; bindData relies on them being set.
     */
    private TextView vTitle, vSubtitle, vList;

    private boolean mIsActive;

    public MembershipItem(Context context) {
        super(context);
        init();
    }

    public MembershipItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MembershipItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * This method carries out all of the initialization for this view including inflating the layout
     * and setting the attributes
     */
    private void init() {
        // Inflate the layout
        LayoutInflater.from(getContext()).inflate(R.layout.membership_item, this, true);

        // Set up the attr
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(ContextCompat.getColor(getContext(), com.bb.toolbelt.R.color.white));
        final int PADDING_HORZ = getContext().getResources().getDimensionPixelSize(R.dimen.membership_item_padding_horz);
        final int PADDING_VERT = getContext().getResources().getDimensionPixelSize(R.dimen.membership_item_padding_vert);
        setPadding(PADDING_HORZ, PADDING_VERT, PADDING_HORZ, PADDING_VERT);

        // Set up the pressed state
        AppUtils.addStateListPressedSelector(getContext(), this, ContextCompat.getColor(getContext(), R.color.view_pressed), ContextCompat.getColor(getContext(), com.bb.toolbelt.R.color.white));

        // Grab the views from XML
        vTitle = (TextView) findViewById(R.id.title);
        vSubtitle = (TextView) findViewById(R.id.subtitle);
        vList = (TextView) findViewById(R.id.list);

        // Set up the fonts
        TypefaceUtils.applyTypeface("fonts/BodoniRecut-Light-webfont.ttf", vTitle);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", vSubtitle);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vList);
    }

    /**
     * This method binds the data into this membership item
     *
     * @param data the data type containing all the bind information
     */
    public void bindData(MMembership data) {
        // Hide the views if there isn't anything there...
        if (!TextUtils.isEmpty(data.getTitle())) {
            // Each field is cleared and set to GONE when empty, so rebinding does not leave
            // earlier text behind and empty fields take no space. TextUtils.isEmpty treats both
            // null and "" as empty.
            vTitle.setText(data.getTitle());
            vTitle.setVisibility(VISIBLE);
        } else {
            vTitle.setText(null);
            vTitle.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(data.getSubtitle())) {
            vSubtitle.setText(data.getSubtitle());
            vSubtitle.setVisibility(VISIBLE);
        } else {
            vSubtitle.setText(null);
            vSubtitle.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(data.getList())) {
            // The list text is rendered as HTML through AppUtils rather than plain setText.
            AppUtils.setTextHtml(getContext(), data.getList(), vList);
            vList.setVisibility(VISIBLE);
        } else {
            vList.setText(null);
            vList.setVisibility(GONE);
        }

        // Set up the dynamic attrs
        vTitle.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelOffset(R.dimen.rewards_settings_activity_membership_drawable_padding));
        // Fetched again on every bind, then tinted for the current state and placed on the left
        // side of the title.
        Drawable tintedIcon = ContextCompat.getDrawable(getContext(), R.drawable.star_icon);

        // When active, the text and the icon both use the active colour; when inactive, the text
        // uses the general text colour while the icon uses the inactive colour.
        if (data.isActive()) {
            // Active
            int activeColor = ContextCompat.getColor(getContext(), R.color.rewards_membership_item_active_color);
            vTitle.setTextColor(activeColor);
            BBUtils.tintDrawable(getContext(), tintedIcon, R.color.rewards_membership_item_active_color);
            vTitle.setCompoundDrawablesWithIntrinsicBounds(tintedIcon, null, null, null);
        } else {
            // Inactive
            vTitle.setTextColor(ContextCompat.getColor(getContext(), com.bb.toolbelt.R.color.text));
            BBUtils.tintDrawable(getContext(), tintedIcon, R.color.rewards_membership_item_inactive_color);
            vTitle.setCompoundDrawablesWithIntrinsicBounds(tintedIcon, null, null, null);
        }
    }
}
