/*
 * Shows the details of one timer that has not started yet, found by the unique id in the launching
 * intent, and closes at once if no timer comes back. It fills the header, description, estimated
 * time, temperature, method header and instructions, hiding each view whose value is empty, then
 * loads a circular food image with Glide. Tapping the underlined start text or the bottom Start
 * button opens BeforeCookingActivity for a result, and an OK result is passed straight back to
 * this screen's caller. Delete removes the timer and closes with no result set.
 */
package com.galrorix.and.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.and.galrorix.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.galrorix.and.activity.omahabase.TimerBaseActivity;
import com.galrorix.and.config.ActivityConfiguration;
import com.galrorix.and.timer.Timer;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;

import utils.BBUtils;

public class CookTimerNotStartedInfoActivity extends TimerBaseActivity
{
    private static final int REQUEST_ID_STEPS = 1;
    /**
     * The only request code checked in onActivityResult; success under it is forwarded to the
     * caller.
     */
    private static final int REQUEST_START_TIMER = 2;
    /**
     * Loaded once in doCreate. The bottom buttons, click handlers and bindData exist only on the
     * branch where it is non-empty, so they can use it without checking.
     */
    private Timer                mTimer;
    private TextView vFoodHeader;
    private TextView vFoodDescription;
    private TextView vEstimatedCookingLabel;
    private TextView vEstimatedCookingTime;
    private TextView vTemperature;
    private TextView vInstructionsHeader;
    private TextView vInstructionsText;
    private ImageView vImage;

    @Override
    protected void doCreate(Bundle inSavedInstanceState)
    {
        super.doCreate(inSavedInstanceState);
        showLoadingDialog();
        AppUtils.styleToolbarTextView(vToolbar, "fonts/ProximaNova-Sbold.otf", com.bb.toolbelt.R.dimen.text_medium);
        // -1 is passed when the extra is missing; the emptiness check below decides whether to
        // continue or finish.
        mTimer = Timer.get(this, getIntent().getLongExtra(CookingTimesActivity.EXTRA_TIMER_UNIQUE_ID, -1L));
        if (!BBUtils.isEmpty(mTimer))
        {
            // With attachToRoot true, inflate returns vMainContent itself, so the lookups below
            // search the whole content area.
            View root = LayoutInflater.from(this).inflate(R.layout.cook_timer_not_started_info_layout, vMainContent, true);
            // Built before the fields are found; its listeners read mTimer only when clicked.
            setupBottomButtonBar();
            vFoodHeader = (TextView) root.findViewById(R.id.timer_food_header);
            vFoodDescription = (TextView) root.findViewById(R.id.timer_food_description);
            vEstimatedCookingLabel = (TextView) root.findViewById(R.id.est_time_label);
            vEstimatedCookingTime = (TextView) root.findViewById(R.id.total_estimated_time);
            vTemperature = (TextView) root.findViewById(R.id.timer_temperature);
            vInstructionsHeader = (TextView) root.findViewById(R.id.timer_instructions_header);
            vInstructionsText = (TextView) root.findViewById(R.id.timer_instructions_text);
            vImage = (ImageView) root.findViewById(R.id.timer_food_image);

            TextView start = (TextView) root.findViewById(R.id.start_timer_textview);
            // Underlined so it reads as a link; a tap does the same as the bottom Start button.
            start.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            start.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    startTimer();
                }
            });
            AppUtils.addStateListPressedSelector(this, start, R.color.view_pressed, com.bb.toolbelt.R.color.white);

            TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", start);
            TypefaceUtils.applyTypeface("fonts/ProximaNova-Thin-webfont.ttf", vFoodHeader);
            TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vFoodDescription, vEstimatedCookingLabel, vTemperature, vInstructionsText);
            TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", vInstructionsHeader, vEstimatedCookingTime);

            // From API 21 the shadow comes from a background drawable plus native elevation; older
            // versions have no elevation, so the image is wrapped instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                vImage.setBackground(ContextCompat.getDrawable(this, R.drawable.circular_image_shadow));
                vImage.setElevation(getResources().getDimensionPixelOffset(R.dimen.gifting_popular_image_elevation));
            }
            else // wrap the image in a layout that draws the shadow
            {
                // The image is detached first because a view can have only one parent; the wrapper
                // is then inserted as the first child of the old parent.
                ViewGroup imageParent = (ViewGroup) vImage.getParent();
                imageParent.removeView(vImage);

                RelativeLayout imageWrapper = new RelativeLayout(this);
                imageWrapper.setBackground(ContextCompat.getDrawable(this, R.drawable.circular_image_shadow));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imageWrapper.setLayoutParams(layoutParams);

                int imageWrapperTopMargin = getResources().getDimensionPixelOffset(R.dimen.gifting_popular_imagewrapper_paddingtop);
                int imageWrapperBottomPadding = getResources().getDimensionPixelOffset(R.dimen.gifting_popular_imagewrapper_paddingbottom);
                int shadowThickness = getResources().getDimensionPixelOffset(R.dimen.shadow_thickness);

                // The bottom margin is the padding dimension minus the shadow thickness, and the
                // wrapper pads its bottom by that same thickness, so the total space under the
                // image equals the padding dimension. For example, 16px padding and 4px shadow
                // give a 12px margin plus 4px padding.
                layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.shadow_margin_start), imageWrapperTopMargin,
                        getResources().getDimensionPixelOffset(R.dimen.shadow_margin_end), imageWrapperBottomPadding - shadowThickness);
                imageWrapper.setPadding(0,0,0,shadowThickness);
                imageWrapper.addView(vImage);

                imageParent.addView(imageWrapper, 0);
            }

            // A zero or negative duration hides both the label and the value rather than showing
            // an empty time.
            if (mTimer.getDurationSeconds() > 0)
            {
                vEstimatedCookingLabel.setText(getString(R.string.est_cook_time));
                vEstimatedCookingTime.setText(AppUtils.getFormattedDuration(getApplicationContext(), mTimer.getDurationSeconds(), false));
            }
            else
            {
                vEstimatedCookingLabel.setVisibility(View.GONE);
                vEstimatedCookingTime.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mTimer.getMeat()))
            {
                vFoodHeader.setText(mTimer.getMeat());
            }
            else
            {
                vFoodHeader.setVisibility(View.GONE);
            }

            // The builder is reused below for the instructions and cleared there, so the
            // description is read out with toString first.
            StringBuilder descriptionSb = AppUtils.buildFoodTimerDescription(this, mTimer);
            vFoodDescription.setText(descriptionSb.toString());
            vFoodDescription.setVisibility(TextUtils.isEmpty(descriptionSb) ? View.GONE : View.VISIBLE);

            if (!TextUtils.isEmpty(mTimer.getTemperature()))
            {
                // The label resource and the temperature are joined with no separator, so any
                // spacing must come from the string resource.
                String temperatureString = getString(R.string.target_internal_temp) + mTimer.getTemperature();
                vTemperature.setText(temperatureString);
            }
            else
            {
                vTemperature.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(mTimer.getMethod()))
            {
                String instructionLabel = mTimer.getMethod() + getString(R.string.instructions);
                vInstructionsHeader.setText(instructionLabel);
            }
            else
            {
                vInstructionsHeader.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mTimer.getInstructions()))
            {
                // Paragraphs are split on blank lines and rejoined with two HTML line breaks,
                // because Html.fromHtml treats plain newlines as spaces. For example,
                // "Sear.\n\nRest." becomes "Sear.<br/><br/>Rest.<br/><br/>", with breaks after the
                // last paragraph too.
                String[] split = mTimer.getInstructions().split("\n\n");
                descriptionSb.setLength(0);
                for (String section : split)
                {
                    descriptionSb.append(section);
                    descriptionSb.append("<br/><br/>");
                }

                // Newer platforms use the overload that takes mode flags; older ones fall back to
                // the one-argument form.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
                {
                    vInstructionsText.setText(Html.fromHtml(descriptionSb.toString(), Html.FROM_HTML_MODE_LEGACY, null, null));
                }
                else
                {
                    //noinspection deprecation
                    vInstructionsText.setText(Html.fromHtml(descriptionSb.toString()));
                }
            }
            else
            {
                vInstructionsText.setVisibility(View.GONE);
            }

            // Must run after vImage is found, since the image load targets it.
            bindData();

            hideLoadingDialog();

            setTitle(getString(R.string.cook_timer).toUpperCase());
            AppUtils.styleToolbarTextView(vToolbar, "fonts/ProximaNova-Sbold.otf", com.bb.toolbelt.R.dimen.text_medium);

            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        else
        {
            finish();
        }
    }

    /**
     * Wraps the single id in an array because BeforeCookingActivity takes a list of ids. The call
     * is made for a result so that a successful start can close this screen too.
     */
    private void startTimer()
    {
        long id = mTimer.getUniqueId();
        long[] ids = { id };
        startActivityForResult(new Intent(this, BeforeCookingActivity.class)
                                       .putExtra(BeforeCookingActivity.EXTRA_TIMER_UNIQUE_IDS, ids)
                                       .putExtra(BeforeCookingActivity.EXTRA_TIMER_START_TOGETHER_OR_END_TOGETHER,
                                                 Timer.START_TOGETHER), REQUEST_START_TIMER);
    }

    private void setupBottomButtonBar()
    {
        // Inflated against vAnchorBottom so it gets that parent's layout params, but not attached,
        // because addView attaches it on the next line.
        LinearLayout buttons = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.delete_start_bottom_buttons_layout, vAnchorBottom, false);
        vAnchorBottom.addView(buttons);
        Button deleteButton = (Button) buttons.findViewById(R.id.delete_button);
        Button startButton = (Button) buttons.findViewById(R.id.start_button);

        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", deleteButton, startButton);

        // Both buttons get a ripple in the pressed color as their background.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
        {
            startButton.setBackground(new RippleDrawable(ColorStateList.valueOf(getResources().getColor(R.color.view_pressed)), null, null));
            deleteButton.setBackground(new RippleDrawable(ColorStateList.valueOf(getResources().getColor(R.color.view_pressed)), null, null));
        }

        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Deletes and closes without setResult, so the caller sees a non-OK result and
                // just refreshes its own list.
                Timer.delete(CookTimerNotStartedInfoActivity.this, mTimer);
                finish();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startTimer();
            }
        });
    }

    /**
     * Picks a drawable resource id from the timer's meat title and loads it through Glide as a
     * center-cropped bitmap. The overridden setResource wraps the bitmap in a
     * RoundedBitmapDrawable set to circular, so the image shows as a circle instead of the plain
     * bitmap.
     */
    public void bindData()
    {
        //set center drawable
        Glide.with(getApplicationContext())
             .load(AppUtils.getResourceFromMeatTitle(mTimer.getMeat()))
             .asBitmap()
             .centerCrop()
             .into(new BitmapImageViewTarget(vImage)
             {
                 @Override
                 protected void setResource(Bitmap resource)
                 {
                     RoundedBitmapDrawable circularBitmapDrawable =
                             RoundedBitmapDrawableFactory.create(getResources(), resource);
                     circularBitmapDrawable.setCircular(true);
                     vImage.setImageDrawable(circularBitmapDrawable);
                 }
             });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful start is handled: the same result code and data go back to the caller,
        // and this screen closes so the flow does not return here. Any other result leaves the
        // details on screen.
        if (requestCode == REQUEST_START_TIMER && resultCode == RESULT_OK)
        {
            setResult(resultCode, data);
            finish();
        }
    }

    @NonNull
    @Override
    protected ActivityConfiguration buildActivityConfiguration()
    {
        // Asks the base activity for a toolbar, which the title and up navigation set in doCreate
        // depend on.
        return new ActivityConfiguration.Builder().hasToolbar().build();
    }
}
