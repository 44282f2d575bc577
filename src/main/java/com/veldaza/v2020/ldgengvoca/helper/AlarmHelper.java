/*
 * Schedules and cancels one-shot broadcasts to a receiver class through AlarmManager. An alarm is
 * identified by its receiver class and request code, so a later unRegistAlarm call with the same
 * pair cancels whatever registAlarm set.
 */
package com.veldaza.v2020.ldgengvoca.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class AlarmHelper {
    public static void registAlarm(Context context, Class<?> receiverClass, int requestCode, long timeMilli, HashMap<String, Object> params) {

        Intent intent = new Intent(context, receiverClass);
        // params must not be null. Each value is stored as its String.valueOf form, so a receiver
        // reads every extra as a String, and a null value arrives as the text "null".
        for(String key : params.keySet()) {
            intent.removeExtra(key);
            intent.putExtra(key, String.valueOf(params.get(key)));
        }
        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent for the same class and request
        // code but swaps in these extras, so registering again replaces the earlier alarm instead
        // of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake a sleeping device.
        alarmManager.set(AlarmManager.RTC, timeMilli, pendingIntent);
    }

    /**
     * receiverClass and requestCode must equal the ones given to registAlarm.
     */
    public static void unRegistAlarm(Context context, Class<?> receiverClass, int requestCode) {
        Intent intent = new Intent(context, receiverClass);
        // PendingIntent matching ignores extras, so this bare intent still finds the alarm set
        // with parameters.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
