/*
 * Rebuilds the weekly study alarms from the stored notification settings each time the app process
 * starts. Every saved entry is first cleared for each weekday in its bitmask. Then each
 * switched-on entry gets one exact alarm per chosen weekday, and AlarmBroadcastReceiver re-arms it
 * after each firing. Alarms are keyed by the request code _id * 10000 + weekday index, the same
 * formula the receiver and cancelNotification use. BootReceiver is enabled while any entry exists
 * and disabled when the list is empty.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.veldaza.v2020.ldgengvoca.data.DBPool;
import com.veldaza.v2020.ldgengvoca.data.Notification;
import com.veldaza.v2020.ldgengvoca.helper.Debug;
import com.veldaza.v2020.ldgengvoca.helper.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class App extends MultiDexApplication {

    /**
     * 86,400; used here and by the receiver to step a Calendar forward by whole days in seconds.
     */
    public final static int NUM_SECONDS_PER_DAY = 60 * 60 * 24;
    public static final String LOCAL_NOTI_MESSAGE_FORMAT = "오늘의 학습 단어입니다\n%s\n%s";

    @Override
    public void onCreate() {

        super.onCreate();
        // Runs on every process start, including one started just to deliver a broadcast, before
        // analytics are set up.
        setupNotifications();

        FlurryAgent.init(this, "FLURRY_API_KEY");

    }



    /**
     * Clears every weekday alarm of one entry. The Intent here carries no extras, but
     * PendingIntent matching ignores extras, so with the same request code it matches an alarm
     * whose Intent differs only in its extras.
     */
    public void cancelNotification(Notification n) {
        Log.v("st", String.format("canceling repeating notification (%02d:%02d ~)", n.hour, n.minute));
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Integer[] arrDaysOfWeek = {1, 2, 4, 8, 16, 32, 64};
        for (Integer dayOfWeekBit : arrDaysOfWeek) {
            // Example: daysOfWeek 5 holds bits 1 and 4, giving weekday indices 1 and 3 and request
            // codes _id * 10000 + 1 and _id * 10000 + 3.
            if ((n.daysOfWeek & dayOfWeekBit.intValue()) > 0) {

                int weekdayindex = (int) (Math.log(dayOfWeekBit.intValue()) / Math.log(2)) + 1;
                Debug.logE("st", "canceling notification for weekday: " + weekdayindex);
                Intent i = new Intent(this, AlarmBroadcastReceiver.class);
                // For _id 12 on weekday 1 the code is 120001.
                int id = n._id * 10000 + weekdayindex; //alarm id
                PendingIntent pIntent = PendingIntent.getBroadcast(this, id, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // cancel
                try {
                    alarmManager.cancel(pIntent);
                } catch (Exception e) {
                    Debug.logE("st", "notification was not canceled - " + e.toString());
                }

            }
        }
    }

    public void setupNotifications() {

        try {
            // Entries are read whether on or off. The whole method sits in one try, so an
            // exception anywhere leaves the remaining alarms unset and is only printed.
            ArrayList<Notification> list =
                    DBPool.getInstance(getApplicationContext()).getNotifications();


            //모든 알림을 취소함
            Debug.logE("st", "canceling all notifications...");
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Integer[] arrDaysOfWeek = {1, 2, 4, 8, 16, 32, 64};
            // Cancelling every stored entry first clears alarms of entries now switched off,
            // before the active ones are set again.
            for (Notification n : list) {
                for (Integer dayOfWeekBit : arrDaysOfWeek) {
                    if ((n.daysOfWeek & dayOfWeekBit) > 0) {
                        int weekdayindex = (int) (Math.log(dayOfWeekBit) / Math.log(2)) + 1;
                        Intent i = new Intent(this, AlarmBroadcastReceiver.class);
                        int id = n._id * 10000 + weekdayindex; //alarm id
                        PendingIntent pIntent = PendingIntent.getBroadcast(this, id, i, PendingIntent.FLAG_UPDATE_CURRENT);
                        // cancel
                        try {
                            alarmManager.cancel(pIntent);
                        } catch (Exception e) {
                            Debug.logE("st", "notification was not canceled - " + e.toString());
                        }

                    }
                }
            }


            //알림 설정함
            Log.v("st", "setting up notifications...");
            // The boot receiver is enabled as long as any entry exists, even if every one is
            // switched off.
            if (list.size() > 0) {
                ComponentName receiver = new ComponentName(getApplicationContext(), BootReceiver.class);
                PackageManager pm = getApplicationContext().getPackageManager();
                pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                for (Notification n : list) {
                    if (!n.on) {
                        continue;
                    }
                    for (Integer dayOfWeekBit : arrDaysOfWeek) {
                        if ((n.daysOfWeek & dayOfWeekBit) > 0) {
                            // After hour and minute are set, cal still holds the current seconds
                            // and milliseconds; they are subtracted further down.
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.HOUR_OF_DAY, n.hour);
                            cal.set(Calendar.MINUTE, n.minute);


                            int weekdayindex = (int) (Math.log(dayOfWeekBit) / Math.log(2)) + 1;
                            // Days until the chosen weekday: on Monday (2) aiming for Sunday (1),
                            // (1 + 7 - 2) % 7 = 6. On the same weekday the offset is 0, and a time
                            // already past is pushed one week ahead.
                            cal.add(Calendar.SECOND, ((weekdayindex + 7 - cal.get(Calendar.DAY_OF_WEEK)) % 7) * NUM_SECONDS_PER_DAY);
                            if (cal.compareTo(Calendar.getInstance()) < 0) {
                                cal.add(Calendar.SECOND, 7 * NUM_SECONDS_PER_DAY);
                            }
                            // Construct an intent that will execute the AlarmReceiver
                            Intent intent = Utils.getIntentAlarmExtra(getApplicationContext(), n._id, n.hour, n.minute, dayOfWeekBit);
                            // Create a PendingIntent to be triggered when the alarm goes off
                            int id = n._id * 10000 + weekdayindex; //alarm id
                            // FLAG_UPDATE_CURRENT replaces the extras of a pending alarm with the
                            // same code, so an edited hour or minute reaches the receiver.
                            PendingIntent pIntent = PendingIntent.getBroadcast(this, id,
                                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

                            //정확한 알림을 위하여 초를 삭제함
                            long firstMillis = cal.getTimeInMillis() - cal.get(Calendar.SECOND) * 1000L - cal.get(Calendar.MILLISECOND);

                            // Same version-dependent choice of exact alarm as in the receiver.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firstMillis, pIntent);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, firstMillis, pIntent);
                            } else {
                                alarmManager.set(AlarmManager.RTC_WAKEUP, firstMillis, pIntent);
                            }

                        }
                    }
                }
            } else {

                // Disable BootReceiver so that it doesn't get called on boot
                ComponentName receiver = new ComponentName(getApplicationContext(), BootReceiver.class);
                PackageManager pm = getApplicationContext().getPackageManager();
                pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
