/*
 * Fills a grid with four tappable cooking categories: steak, fish, roasts and BBQ. Each tile opens
 * CookingGuidesActivity with its category id in KEY_CATEGORY. The grid matches its parent's width
 * and wraps its content using LinearLayout params, so it is meant to sit in a LinearLayout. Taps
 * cast the context to Activity, so this view must be created with an Activity context.
 */
package com.galrorix.and.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.and.galrorix.R;
import com.galrorix.and.activity.cookingguides.CookingGuidesActivity;
import com.galrorix.and.util.TypefaceUtils;

public class CookingGuideViewOptionGrid extends GridLayout {

    /**
     * Category ids sent as KEY_CATEGORY, one value for each tile.
     */
    private static final int STEAK_ID = 1;
    private static final int FISH_ID = 2;
    private static final int ROASTS_ID = 3;
    private static final int BBQ_ID = 4;

    public CookingGuideViewOptionGrid (Context context) {

        super(context);
        init();

    }

    private void init() {

        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LayoutInflater.from(getContext()).inflate(R.layout.cook_landing_grid_layout_view, this, true);

        TextView vSteak = findViewById(R.id.steak_title);
        // Three titles get upper-cased strings in the default locale. The BBQ title is not set
        // here and keeps whatever the layout gives it, though it still gets the typeface below.
        vSteak.setText(getContext().getString(R.string.steak_lowercase).toUpperCase());
        TextView vFish = findViewById(R.id.fish_title);
        vFish.setText(getContext().getString(R.string.fish_lowercase).toUpperCase());
        TextView vRoasts = findViewById(R.id.roasts_title);
        vRoasts.setText(getContext().getString(R.string.roasts_lowercase).toUpperCase());
        TextView vBbq = findViewById(R.id.bbq_title);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vSteak, vFish, vRoasts, vBbq);

        RelativeLayout vSteakContainer = findViewById(R.id.steak_layout);
        // Every tile starts the activity for a result with the same request code, 1, so a result
        // cannot be told apart by request code. Only the category extra differs between tiles.
        vSteakContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callingIntent = new Intent(getContext(), CookingGuidesActivity.class);
                callingIntent.putExtra(CookingGuidesActivity.KEY_CATEGORY, STEAK_ID);
                ((Activity) getContext()).startActivityForResult(callingIntent, 1);
            }
        });

        RelativeLayout vFishContainer = findViewById(R.id.fish_layout);
        vFishContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callingIntent = new Intent(getContext(), CookingGuidesActivity.class);
                callingIntent.putExtra(CookingGuidesActivity.KEY_CATEGORY, FISH_ID);
                ((Activity) getContext()).startActivityForResult(callingIntent, 1);
            }
        });

        RelativeLayout vRoastContainer = findViewById(R.id.roasts_layout);
        vRoastContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callingIntent = new Intent(getContext(), CookingGuidesActivity.class);
                callingIntent.putExtra(CookingGuidesActivity.KEY_CATEGORY, ROASTS_ID);
                ((Activity) getContext()).startActivityForResult(callingIntent, 1);
            }
        });

        RelativeLayout vBbqContainer = findViewById(R.id.bbq_layout);
        vBbqContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callingIntent = new Intent(getContext(), CookingGuidesActivity.class);
                callingIntent.putExtra(CookingGuidesActivity.KEY_CATEGORY, BBQ_ID);
                ((Activity) getContext()).startActivityForResult(callingIntent, 1);
            }
        });

    }
}
