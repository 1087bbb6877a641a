/*
 * Runs a first-launch tutorial as a swipeable pager with one or two pages, depending on the
 * Android version. On Android M and later there is a location-permission page followed by a timer
 * page; on older versions only the timer page is shown. The nested fragments cast their host to
 * TutorialActivity to reach its permission helpers, its pager and startHomeActivity, so they only
 * work inside this activity. Leaving through the skip link or the timer page's launch button
 * records that the tutorial was seen, then replaces this activity with the home screen.
 */
package com.galrorix.and.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.and.galrorix.R;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.PermissionsChecker;
import com.galrorix.and.util.TypefaceUtils;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialActivity extends FragmentActivity {
    public static final String KEY_SHOW_TUTORIAL = "KEY_SHOW_TUTORIAL";
    /**
     * Request code matched in onRequestPermissionsResult; only a result carrying this code updates
     * the location page.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 0;
    /**
     * Kept as a field so the location fragment can move the pager through getViewPager.
     */
    private ViewPager vPager;
    /**
     * Prefixed to the package name to build the Uri that opens this app's system details screen.
     */
    private final String PACKAGE_URL_SCHEME = "package:"; // Used in our start intent call for location permissions.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_activity);

        vPager = findViewById(R.id.pager);
        CirclePageIndicator indicator = findViewById(R.id.indicator);

        final TextView skip = findViewById(R.id.skip);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Thin-Italic-webfont.ttf", skip);
        AppUtils.addSpanUnderline(skip, skip.getText().toString());
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());


        vPager.setAdapter(adapter);
        // The indicator is bound after the adapter is set, so it draws one dot per adapter page.
        indicator.setViewPager(vPager);
        vPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Combines page index and scroll fraction; for example, halfway from page 0 to
                // page 1 gives 0.5.
                float seek = position + positionOffset;
                if (seek < 2) {
                    skip.setAlpha(1);
                } else if (seek < 2) {
                    skip.setAlpha(1 - positionOffset);
                } else {
                    skip.setAlpha(0);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startHomeActivity();
            }
        });
    }

    /**
     * Called both by the skip link and by the timer page's button, so either exit marks the
     * tutorial as seen.
     */
    protected void startHomeActivity() {
        SharedPreferences prefs = getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE);
        // Stores false under KEY_SHOW_TUTORIAL in the private app preferences; apply writes
        // asynchronously and does not block the click.
        prefs.edit().putBoolean(KEY_SHOW_TUTORIAL, false).apply();

        startActivity(AppUtils.getIntent(this, TopLevelActivity.class));
        // Finishing removes the tutorial from the back stack, so Back from the home screen does
        // not return here.
        finish();

    }

    public static class MyAdapter extends FragmentPagerAdapter {

        MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Runtime permission requests exist only from M on, so older devices get a single page
            // without the location step.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? 1 : 2;
        }

        @Override
        public Fragment getItem(int pos) {
            switch (pos) {
                case 0:
                    // Position 0 depends on the version: the timer page when it is the only page,
                    // otherwise the location page.
                    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? TutorialTimerFragment.newInstance() : TutorialLocationFragment.newInstance();
                case 1:
                    return TutorialTimerFragment.newInstance();
                // With getCount returning at most 2, only positions 0 and 1 are requested through
                // the adapter.
                default:
                    return TutorialLocationFragment.newInstance();
            }
        }

    }

    private static void setTextHtml(Context context, int id, TextView textView) {
        // From N on, the two-argument overload is used with FROM_HTML_MODE_LEGACY; older versions
        // only have the one-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(context.getResources().getText(id).toString()));
        } else {
            textView.setText(Html.fromHtml(context.getResources().getText(id).toString(), Html.FROM_HTML_MODE_LEGACY));
        }
    }

    public static class TutorialLocationFragment extends Fragment {
        public static TutorialLocationFragment newInstance() {
            return new TutorialLocationFragment();
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.tutorial_location_fragment, container, false);
            ImageView bg = view.findViewById(R.id.image);
            TextView title = view.findViewById(R.id.fragment_title);
            TextView body = view.findViewById(R.id.fragment_body);
            View buttonLocation = view.findViewById(R.id.allow_location_button);
            View buttonDismiss = view.findViewById(R.id.not_now_button);
            Glide.with(getActivity()).load(R.drawable.ftue_location_bg).into(bg);
            setTextHtml(getActivity(), R.string.tutorial_location_fragment_title, title);
            setTextHtml(getActivity(), R.string.tutorial_location_fragment_body, body);
            TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", title);
            TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", body);

            buttonLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests the permission only when it is not already granted; if it is
                    // granted, the tap does nothing.
                    if (!((TutorialActivity) getActivity()).hasLocationPermission()) {
                        ((TutorialActivity) getActivity()).requestLocationPermission();
                    }
                }
            });

            buttonDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TutorialActivity) getActivity()).getViewPager().setCurrentItem(1, true);
                }
            });

            return view;
        }
    }

    public static class TutorialTimerFragment extends Fragment {
        public static TutorialTimerFragment newInstance() {
            return new TutorialTimerFragment();
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.tutorial_timer_fragment, container, false);
            ImageView bg = view.findViewById(R.id.image);
            TextView title = view.findViewById(R.id.fragment_title);
            TextView body = view.findViewById(R.id.fragment_body);
            TextView button = view.findViewById(R.id.button_launch);
            Glide.with(getActivity()).load(R.drawable.ftue_timer_bg).into(bg);
            setTextHtml(getActivity(), R.string.tutorial_timer_fragment_title, title);
            setTextHtml(getActivity(), R.string.tutorial_timer_fragment_body, body);
            TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", title);
            TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", body);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TutorialActivity) getActivity()).startHomeActivity();

                }
            });
            return view;
        }
    }

    /**
     * Checks only coarse location, the same permission that requestLocationPermission asks for.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer comes back asynchronously through onRequestPermissionsResult with
     * REQUEST_CODE_LOCATION_PERMISSION.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            if (PermissionsChecker.hasAllPermissionsGranted(grantResults)) {
                // The activity-level lookup finds the button inside the location fragment's view,
                // which is attached in the pager.
                TextView button = findViewById(R.id.allow_location_button);
                // The label is replaced and "Not now" is hidden, leaving no further action on that
                // page.
                button.setText("Allowed");
                // INVISIBLE rather than GONE keeps the space of the hidden button, so the layout
                // does not shift.
                findViewById(R.id.not_now_button).setVisibility(View.INVISIBLE);
            } else {
                // When the request was denied and no rationale should be shown, the system will
                // not prompt again, so the user is directed to the settings screen instead.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Anchored to the view with id parent; the action opens the app's details
                    // settings so the user can grant location there.
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.parent),
                            getString(R.string.location_permission_denied),
                            Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.settings), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Open up application details screen.
                                    Intent intent = new Intent();
                                    intent.setAction(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // For example, a package name of com.example gives the Uri
                                    // package:com.example, which the details-settings action uses
                                    // to pick the app.
                                    Uri uri = Uri.parse(PACKAGE_URL_SCHEME + getPackageName());
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                    snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white));
                    snackbar.show();
                }
            }
        }
    }

    private ViewPager getViewPager() {
        return vPager;
    }
}
