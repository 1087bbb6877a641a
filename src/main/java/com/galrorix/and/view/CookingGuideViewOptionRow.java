/*
 * Shows one CMS cooking info item as a pressable row that opens the item's link in
 * OmahaWebViewActivity. The constructor only inflates the layout. bindData must be called to fill
 * the title, add the pressed selector and set the click handler.
 */
package com.galrorix.and.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.and.galrorix.R;
import com.galrorix.and.activity.OmahaWebViewActivity;
import com.galrorix.and.config.WebViewActivityConfiguration;
import com.galrorix.and.model.cms.cooking.info.MCmsCookingInfoInstance;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;

public class CookingGuideViewOptionRow extends LinearLayout {

    private TextView title;

    public CookingGuideViewOptionRow(Context context) {

        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.cooking_landing_activity_list_item_layout, this, true);
    }

    public void bindData(final MCmsCookingInfoInstance instance) {

        title = (TextView) findViewById(R.id.title_text);
        title.setText(instance.getTitle());

        // The pressed state uses view_pressed and the normal state uses the toolbelt white.
        // Calling bindData again repeats this and replaces the click listener.
        AppUtils.addStateListPressedSelector(getContext(), this, R.color.view_pressed, com.bb.toolbelt.R.color.white);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Thin-webfont.ttf", title);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is read at tap time from the instance given to the latest bindData
                // call. It opens in a web view set up with the toolbar logo and the webview menu.
                String url = instance.getLink();
                Intent intent = AppUtils.getIntentWebViewUrl(getContext(), OmahaWebViewActivity.class, url);
                AppUtils.configureIntentForWebViewActivity(intent, new WebViewActivityConfiguration.Builder()
                        .setToolbarLogo(R.drawable.toolbar_logo)
                        .setMenuResource(R.menu.omaha_webview_activity_menu)
                        .build()
                );
                getContext().startActivity(intent);
            }
        });
    }
}
