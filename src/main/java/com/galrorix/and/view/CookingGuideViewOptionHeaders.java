/*
 * Builds the cooking landing header block: a full-width, wrap-height LinearLayout with a bottom
 * margin, an upper-cased title and a subheader, both in the regular font.
 */
package com.galrorix.and.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bb.toolbelt.R;
import com.galrorix.and.util.TypefaceUtils;

public class CookingGuideViewOptionHeaders extends LinearLayout {

    public CookingGuideViewOptionHeaders (Context context) {

        super(context);
        init();
    }

    private void init() {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The spacing dimen comes from the toolbelt R, while the layout, ids and strings come from
        // the app's R.
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.spacing);
        setLayoutParams(layoutParams);

        LayoutInflater.from(getContext()).inflate(com.and.galrorix.R.layout.cooking_landing_headers_view, this, true);

        TextView vHeader = findViewById(com.and.galrorix.R.id.cooking_landing_activity_header);
        vHeader.setText(getContext().getString(com.and.galrorix.R.string.cooking_guide_title).toUpperCase());
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vHeader);
        // The subheader keeps the text its layout gives it; only its typeface is set.
        TextView vSubHeader = findViewById(com.and.galrorix.R.id.cooking_landing_activity_subheader);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vSubHeader);
    }
}
