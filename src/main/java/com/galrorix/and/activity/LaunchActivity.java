package com.galrorix.and.activity;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.and.galrorix.R;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.LeanplumPushNotificationCustomizer;
import com.leanplum.LeanplumPushService;
import com.leanplum.annotations.Parser;
import com.galrorix.and.activity.base.BaseLaunchActivity;
import com.galrorix.and.model.account.MAccountInfo;
import com.galrorix.and.model.account.MApiResponse;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.CmsManager;
import com.galrorix.and.util.SessionManager;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.IOException;

import network.okhttp.MainThreadCallback;
import network.okhttp.OkHttpUtils;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for determining the current session state of the application and redirecting the
 * user to the appropriate activity accordingly.
 * <p>
 * Responsible for fetching and loading CMS content.
 * <p>
 * CMS Fetch: There are four possible cases for CMS fetching:
 * (i) Not connected to the internet
 * (ii) Connected to the internet, but with slow throughput, causing rest requests to timeout
 * (iii) Connected to the internet, but with no fast connection, causing rest requests to fail and
 * return status codes other than 200.
 * (iv) Connected to the internet, with an appropriate throughput rate.
 * <p>
 * (i) and (ii) are covered by the onException() callback of the CmsManager.IOnLoadUrlListener
 * implementation. (iii) is covered by the onFailure() callback. In the event of either (i), (ii) or
 * (iii), the cms data is loaded from a previous session if one is available. If a previous session
 * cannot be found, then the user is notified of the error that has occurred and the app terminates.
 * (iv) is handled by onSuccess.
 * <p>
 * Actions that must be complete before the app can start:
 * <ul>
 * <li>{@link #CMS_FETCH}</li>
 * <li>{@link #CHECK_LOGIN_STATUS}</li>
 * <li>{@link #INIT_BRANCH_IO}</li>
 * </ul>
 */
public class LaunchActivity extends BaseLaunchActivity {

  public static final String CMS_FETCH = "CMS_FETCH";
  public static final String CHECK_LOGIN_STATUS = "CHECK_LOGIN_STATUS";
  public static final String INIT_BRANCH_IO = "INIT_BRANCH_IO";

  private String mBranchIoLink;

  @Override
  protected void doCreate(Bundle savedInstanceState) {
    setContentView(R.layout.launch_activity);
  }

  @Override
  protected void onStart() {
    super.onStart();
    configureSession();
  }

  private void configureSession() {
    // All three tasks are registered before any work starts, and before the ping, so neither the
    // minimum delay ending before the ping answers nor a task that completes synchronously can
    // make the manager see only complete tasks and fire onAllTasksComplete() early.
    mTaskManager.registerTask(CMS_FETCH);
    mTaskManager.registerTask(CHECK_LOGIN_STATUS);
    mTaskManager.registerTask(INIT_BRANCH_IO);
    Request request =
      new Request.Builder().url(AppUtils.addBaseUrl(getString(com.bb.toolbelt.R.string.base_url),
                                                    getString(R.string.route_ping))).build();
    // The ping's outcome is ignored: success, HTTP failure and I/O exception all proceed to
    // initialize(), so startup never blocks on this request.
    OkHttpUtils.getClient(this).newCall(request).enqueue(new MainThreadCallback() {
      @Override
      public void onSuccess(String responseString, int statusCode) {
        initialize();
      }

      @Override
      public void onFailure(String responseString, int statusCode) {
        initialize();
      }

      @Override
      public void onException(IOException e) {
        initialize();
      }
    });
  }

  private void initialize() {
    fetchCms();
    checkLoginStatus();
    initializeLeanplum();
    initializeBranchIo();
  }

  private void fetchCms() {
    CmsManager.loadUrl(this, new CmsManager.IOnLoadUrlListener() {
      @Override
      public void onSuccess() {
        mTaskManager.setTaskComplete(CMS_FETCH);
      }

      @Override
      public void onFailure() {
        // A failed fetch falls back to CMS data stored by an earlier session; only when none
        // exists is the launch aborted.
        if (CmsManager.isCmsDataInSharedPreferences(LaunchActivity.this)) {
          mTaskManager.setTaskComplete(CMS_FETCH);
        } else {
          showErrorDialogAndQuit();
        }
      }

      @Override
      public void onException() {
        if (CmsManager.isCmsDataInSharedPreferences(LaunchActivity.this)) {
          mTaskManager.setTaskComplete(CMS_FETCH);
        } else {
          showErrorDialogAndQuit();
        }
      }
    });
  }

  private void checkLoginStatus() {
    // When the session timestamp check returns false, no server call is made and the login task
    // completes at once.
    if (AppUtils.checkAndUpdateSessionTimestamp(this)) {
      SessionManager.getInstance().checkLoginStatus(this, new SessionManager.Callback() {
        @Override
        public void result(boolean success, @Nullable MAccountInfo accountInfo,
          @Nullable MApiResponse errorResponse) {
          if (success) {
            mTaskManager.setTaskComplete(CHECK_LOGIN_STATUS);
          } else {
            // Reached when the server reports no valid session; a stored local login is replayed
            // with saved credentials.
            SessionManager sessionManager = SessionManager.getInstance();
            // If we were logged in last time, try to log in again with the stored credentials.
            if (sessionManager.isLoggedInLocal(LaunchActivity.this)) {
              sessionManager.login(LaunchActivity.this, sessionManager.getUsername(),
                sessionManager.getPassword(), new SessionManager.Callback() {
                  @Override
                  public void result(boolean success, @Nullable MAccountInfo accountInfo,
                    @Nullable MApiResponse errorResponse) {
                    // The task completes whatever the re-login result, so a failed login still
                    // lets the app start, logged out.
                    mTaskManager.setTaskComplete(CHECK_LOGIN_STATUS);
                  }
                });
            } else {
              mTaskManager.setTaskComplete(CHECK_LOGIN_STATUS);
            }
          }
        }
      });
    } else {
      mTaskManager.setTaskComplete(CHECK_LOGIN_STATUS);
    }
  }

  private void initializeLeanplum() {
    Leanplum.setApplicationContext(getApplication());

    Parser.parseVariables(this);
    LeanplumActivityHelper.enableLifecycleCallbacks(getApplication());

    // Only the NotificationCompat path sets the small icon and accent colour; the platform
    // Notification.Builder variant is left as an empty callback.
    LeanplumPushService.setCustomizer(new LeanplumPushNotificationCustomizer() {
      @Override
      public void customize(NotificationCompat.Builder notificationBuilder, Bundle extras) {
        notificationBuilder.setSmallIcon(R.drawable.push_notification_icon);
        notificationBuilder.setColor(ContextCompat.getColor(LaunchActivity.this, R.color.accent));
      }

      @Override
      public void customize(Notification.Builder notificationBuilder, Bundle extras, @Nullable Notification.Style style) {
      }
    });

    // The app id and production key must be set before Leanplum.start(), which uses them.
    Leanplum.setAppIdForProductionMode(getString(R.string.leanplum_app_id),
      getString(R.string.leanplum_prod_key));

    Leanplum.start(getApplication());
  }

  private void initializeBranchIo() {
    Branch branch = Branch.getInstance();
    branch.initSession(new Branch.BranchReferralInitListener() {
      @Override
      public void onInitFinished(JSONObject referringParams, BranchError error) {
        if (error == null) {
          try {
            // Only a present, readable "$canonical_url" is kept; any other referral data is
            // ignored.
            if (referringParams != null && referringParams.has("$canonical_url") &&
              referringParams.getString("$canonical_url") != null) {
              Log.i("BRANCH SDK", "referringParams contains link!");
              mBranchIoLink = referringParams.getString("$canonical_url");
            }
          } catch (JSONException e) {
            Log.w("BRANCH SDK", "Exception: " + e.getMessage());
          }
        } else {
          Log.w("BRANCH SDK", "BranchError: " + error.getMessage());
        }

        // Completes on every path, including Branch errors and JSON errors, so a missing deep link
        // never stalls launch.
        mTaskManager.setTaskComplete(INIT_BRANCH_IO);
      }
    }, this.getIntent().getData(), this);
  }

  @Override
  public void onAllTasksComplete() {
    // Link priority: Branch canonical URL first, then an "omahapp" scheme intent, otherwise the
    // tutorial or top-level screen.
    if (!TextUtils.isEmpty(mBranchIoLink)) {
      AppUtils.handleDeepLink(this, mBranchIoLink);
    } else if (getIntent() != null && getIntent().getData() != null && !TextUtils.isEmpty(
      getIntent().getData().getScheme()) && getIntent().getData()
      .getScheme()
      .equals("omahapp") && getIntent().getData().getHost() != null) {
      String url = getIntent().getData().getHost()
        + (getIntent().getData().getHost().equals("http") || getIntent().getData().getHost().equals("https")
        ? ":" : "") + getIntent().getData().getPath();
      AppUtils.handleDeepLink(this, url);
    } else {
      SharedPreferences prefs = getSharedPreferences("com.galrorix.and.APP_PREFS", MODE_PRIVATE);
      // The tutorial is shown while "KEY_SHOW_TUTORIAL" is absent, because it defaults to true.
      startActivity(AppUtils.getIntent(this,
        prefs.getBoolean(TutorialActivity.KEY_SHOW_TUTORIAL, true) ? TutorialActivity.class :
          TopLevelActivity.class));
    }
    finish();
  }

  @Override
  public void onNewIntent(Intent intent) {
    // Stores the new intent so that onAllTasksComplete() reads the latest deep link data, not the
    // one the activity was created with.
    this.setIntent(intent);
  }

  private void showErrorDialogAndQuit() {

    // Skipped while finishing so that a second fetch callback cannot show a dialog on a closing
    // activity.
    if (!isFinishing()) {
      // The dialog cannot be cancelled, and any dismissal ends the activity, so without CMS data
      // the user can only quit.
      new MaterialDialog.Builder(this).title(R.string.cms_fetch_fail_title)
        .content(R.string.cms_fetch_fail_content)
        .cancelable(false)
        .dismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialogInterface) {
            LaunchActivity.this.finish();
          }
        })
        .positiveText(R.string.ok)
        .build()
        .show();
    }
  }
}
