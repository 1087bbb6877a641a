/*
 * Schedules exact wall-clock alarms for cooking timers and, when each alarm fires, posts a
 * notification that opens the running-timers screen. setSingularTimer gives every alarm its own
 * request code and records it in SharedPreferences under its timer id, in a JSON map from timer
 * ids to lists of request codes. The cancel methods read that map back and cancel alarms by
 * request code. When an alarm marked as the last step fires, onReceive updates Timer state and
 * tells the one registered listener, if it is still alive.
 */
package com.galrorix.and.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.and.galrorix.R;
import com.google.gson.reflect.TypeToken;
import com.galrorix.and.MainApplication;
import com.galrorix.and.activity.CookTimersRunningActivity;
import com.galrorix.and.timer.Timer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import utils.GsonUtils;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    /**
     * Used for each of the four vibration pattern entries: a 100 ms wait, then buzz, pause and
     * buzz of 100 ms each.
     */
    private static final long VIBRATION_MILLIS = 100;
    private static String TIMER_TITLE_TAG = "com.galrorix.and.TIMER_TITLE";
    private static String TIMER_DETAILS_TAG = "com.galrorix.and.TIMER_DETAILS";
    private static String UNIQUE_BROADCAST_ID_TAG = "com.galrorix.and.UNIQUE_BROADCAST_ID_TAG";


    /**
     * Holds only one listener at a time. The weak reference lets the listener be collected even
     * though this static field still points to it.
     */
    private static WeakReference<ITimerCompleteListener> sTimerCompleteListener;

    private static String TIMER_IS_LAST_STEP = "com.galrorix.and.TIMER_IS_LAST_STEP";
    private static String TIMER_UNIQUE_ID = "com.galrorix.and.TIMER_UNIQUE_ID";

    // HashMap of Timer IDs to Request IDs that are running (allows us to cancel multiple notif if needbe)
    private static String TIMER_IDS_TO_REQUEST_IDS_HASHMAP = "com.galrorix.and.TIMER_IDS_TO_REQUEST_IDS_HASHMAP";

    @SuppressLint("WakelockTimeout")
    @Override
    public void onReceive(Context context, Intent intent) {
        // A partial wake lock keeps the CPU running until the notification is posted; it is
        // released at the end of this method.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WAKE_LOCK_FLAG");
        wakeLock.acquire();

        boolean isLastStep = intent.getBooleanExtra(TIMER_IS_LAST_STEP, false);
        // Only the final step of a timer updates Timer state and notifies the listener. Earlier
        // steps skip straight to posting a notification.
        if (isLastStep) {
            Timer.timerFinished(context);
            boolean areAllFinished = Timer.areAllActiveTimersComplete(context);

            ITimerCompleteListener listener = sTimerCompleteListener != null ? sTimerCompleteListener.get() : null;
            if (listener != null) {
                // Passes -1 when the intent carries no timer id.
                listener.onTimerComplete(intent.getLongExtra(TIMER_UNIQUE_ID, -1), areAllFinished);
            }

            // Once no active timer is left running, all timers are cleared in one call.
            if (areAllFinished) {
                Timer.cancelAllTimers(context);
            }



        }
        // This runs for every alarm, last step or not, so each step posts its own notification.
        String title = intent.getStringExtra(TIMER_TITLE_TAG);
        String stringDetails = intent.getStringExtra(TIMER_DETAILS_TAG);
        Intent timersRunningIntent = new Intent(context, CookTimersRunningActivity.class);
        // CLEAR_TOP means an existing running-timers screen is brought forward instead of another
        // copy being stacked on top of it.
        timersRunningIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, AppUtils.getUniqueInteger(context, UNIQUE_BROADCAST_ID_TAG), timersRunningIntent, 0);
        // Title and details are joined on two lines for the expanded notification view.
        String bigTextNotif = title + "\n" + stringDetails;

        Notification n = new NotificationCompat.Builder(context, MainApplication.STEAK_TIMER_NOTIFICATION_CHANNEL_ID)
                .setContentTitle(title)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.timer_icon)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigTextNotif))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(new long[]{VIBRATION_MILLIS,VIBRATION_MILLIS,VIBRATION_MILLIS,VIBRATION_MILLIS})
                .setContentIntent(contentIntent)
                .build();

        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // The notification id comes from a separate getUniqueInteger call from the one used
            // for the PendingIntent request code.
            notificationManager.notify(AppUtils.getUniqueInteger(context, UNIQUE_BROADCAST_ID_TAG), n);
        }

        wakeLock.release();
    }


    // SET AN ALARM FOR A TIME IN THE FUTURE
    @SuppressLint("ApplySharedPref")
    public static void setSingularTimer(Context context, long timeInMillis, String title, String stringDetails, Long timerId, boolean isTimerLast) {
        // Put together the intent for the broadcast
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        // These extras are read back in onReceive when the alarm fires.
        intent.putExtra(TIMER_TITLE_TAG, title);
        intent.putExtra(TIMER_DETAILS_TAG, stringDetails);
        intent.putExtra(TIMER_IS_LAST_STEP, isTimerLast);
        intent.putExtra(TIMER_UNIQUE_ID, timerId);

        // grab unique stamp so multiple alarms can be set to broadcast without overwriting.
        int uniqueId = AppUtils.getUniqueInteger(context, UNIQUE_BROADCAST_ID_TAG);
        // Writes an empty map the first time, so that the read below gets JSON text and not null.
        // Gson would turn null into a null map, and containsKey would then throw.
        if (!context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE).contains(TIMER_IDS_TO_REQUEST_IDS_HASHMAP)) {
            context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE)
                    .edit()
                    .putString(TIMER_IDS_TO_REQUEST_IDS_HASHMAP, GsonUtils.getGson().toJson(new HashMap<Long, List<Integer>>()))
                    .commit();
        }
        // The TypeToken makes Gson turn the JSON key strings back into Long keys, so containsKey
        // can match the Long timerId.
        HashMap<Long, List<Integer>> timerIdsToRequestIds = GsonUtils.getGson().fromJson(context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE).getString(TIMER_IDS_TO_REQUEST_IDS_HASHMAP, null), new TypeToken<LinkedHashMap<Long, List<Integer>>>(){}.getType());
        // A timer id can collect several request codes, one for each alarm set for it. For
        // example, setting two steps for timer 7 stores {7: [a, b]}, so cancelling timer 7 later
        // removes both alarms.
        if (timerIdsToRequestIds.containsKey(timerId)) {
            timerIdsToRequestIds.get(timerId).add(uniqueId);
            context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE)
                    .edit()
                    .putString(TIMER_IDS_TO_REQUEST_IDS_HASHMAP, GsonUtils.getGson().toJson(timerIdsToRequestIds))
                    .commit();
        } else {
            List<Integer> newReqIds = new ArrayList<>();
            newReqIds.add(uniqueId);
            timerIdsToRequestIds.put(timerId, newReqIds);
            context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE)
                    .edit()
                    .putString(TIMER_IDS_TO_REQUEST_IDS_HASHMAP, GsonUtils.getGson().toJson(timerIdsToRequestIds))
                    .commit();
        }


        // Get the alarm manager and set it to execute the above intent at the specified time.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC_WAKEUP with setExact fires at the given wall-clock time even if the device is
            // asleep. Android treats PendingIntents with the same request code and an equal intent
            // as the same one and replaces it, so the unique request code keeps each alarm
            // separate.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, PendingIntent.getBroadcast(context, uniqueId, intent, 0));
        }
    }

    public static void cancelAllTimerNotifications(Context context) {
        // Extras are not part of PendingIntent matching, so this bare intent with the same target
        // class and a stored request code finds the alarm that was set.
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);

        // If nothing was ever scheduled, the map key is missing and there is nothing to cancel.
        if (!context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE).contains(TIMER_IDS_TO_REQUEST_IDS_HASHMAP)) {
            return;
        }

        HashMap<Long, List<Integer>> timerIdsToRequestIds = GsonUtils.getGson().fromJson(context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE).getString(TIMER_IDS_TO_REQUEST_IDS_HASHMAP, null), new TypeToken<LinkedHashMap<Long, List<Integer>>>(){}.getType());

        Set<Long> timerIds = timerIdsToRequestIds.keySet();
        // Cancels every stored request code for every timer id, using the same request codes that
        // setSingularTimer stored.
        for (Long timerId : timerIds) {
            List<Integer> requestIds = timerIdsToRequestIds.get(timerId);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (Integer uniqueId : requestIds) {
                if (alarmManager != null) {
                    alarmManager.cancel(PendingIntent.getBroadcast(context, uniqueId, intent, 0));
                }
            }

        }
    }

    // Cancels the pending alarms registered for a single timer id
    public static void cancelTimerNotificationsForSingularTimer(Context context, long timerId) {
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);

        if (!context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE).contains(TIMER_IDS_TO_REQUEST_IDS_HASHMAP)) {
            return;
        }

        HashMap<Long, List<Integer>> timerIdsToRequestIds = GsonUtils.getGson().fromJson(context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE).getString(TIMER_IDS_TO_REQUEST_IDS_HASHMAP, null), new TypeToken<LinkedHashMap<Long, List<Integer>>>(){}.getType());

        // Returns if the stored JSON parses to null.
        if (timerIdsToRequestIds == null) {
            return;
        }

        // A timer id that was never scheduled is skipped without any change.
        if (timerIdsToRequestIds.containsKey(timerId)) {
            List<Integer> listOfPendingAlarmReqIds = timerIdsToRequestIds.get(timerId);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (Integer requestId : listOfPendingAlarmReqIds) {
                if (alarmManager != null) {
                    alarmManager.cancel(PendingIntent.getBroadcast(context, requestId, intent, 0));
                }
            }

        }
    }


    /**
     * Replaces any listener registered before.
     */
    public static void registerTimerCompleteListener(ITimerCompleteListener listener) {
        sTimerCompleteListener = new WeakReference<>(listener);
    }

    public static void deregisterTimerCompleteListener(ITimerCompleteListener listenerToRemove) {
        if (sTimerCompleteListener != null) {
            ITimerCompleteListener current = sTimerCompleteListener.get();
            // Clears the field when the caller's listener is the current one or when the old one
            // has already been collected. A different live listener is left in place.
            if (current == null || current.equals(listenerToRemove)) {
                sTimerCompleteListener = null;
            }
        }
    }

}
