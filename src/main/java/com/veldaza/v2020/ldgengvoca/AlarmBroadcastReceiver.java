/*
 * Posts a daily-word notification whenever a weekly study alarm fires, then re-arms that same
 * alarm for the next occurrence of its weekday and time. The alarm's Intent carries the
 * notification id, hour, minute and weekday bit. It is handed back unchanged to the next
 * PendingIntent, so each firing schedules the following one. The request code id * 10000 + weekday
 * index matches the one App uses to set and cancel these alarms.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.veldaza.v2020.ldgengvoca.data.DBPool;
import com.veldaza.v2020.ldgengvoca.data.Voca;
import com.veldaza.v2020.ldgengvoca.helper.Utils;

import java.util.Calendar;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    public static final String NOTIFICATION_TITLE = "오늘의 학습 단어입니다.";
    /**
     * Fixed id, so each new word notification replaces the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 44444;
    private static final String CHANNEL_ID = "VOCA_2019";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("wb", "received an alarm: " + intent);
        // Posting comes first; if it throws, the next alarm is never scheduled.
        sendNotification(context);
        setAlaram(context, intent);
    }

    private void sendNotification(Context context) {

        final Voca voca = DBPool.getInstance(context).getVocaForRandom(2018);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_noti)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setContentTitle(NOTIFICATION_TITLE)
                        .setContentText(String.format("%s - %s", voca.word, voca.wholeMeaningValue1));

        Intent targetIntent = new Intent(context, StudyActivity.class);
        targetIntent.putExtra("studyType", StudyActivity.StudyType.today);
        targetIntent.putExtra("study_id", voca._id);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(targetIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent whose extras are replaced, so a tap opens the word posted last.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O and must be registered before notify; creating one
        // again with the same id keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Comments", importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // Add as notification
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Computes the next firing from the extras it was fired with. Days ahead are (target + 7 -
     * today) % 7, so target 3 on day 6 gives (3 + 7 - 6) % 7 = 4. On its own weekday the offset is
     * 0, and a time already behind now moves a full week ahead.
     */
    private void setAlaram(Context context, Intent intent) {

        if (context == null && intent == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        int id = intent.getIntExtra(Utils.NOTI_ID, -1);
        int hour = intent.getIntExtra(Utils.NOTI_HOUR, 0);
        int minute = intent.getIntExtra(Utils.NOTI_MINUTE, 0);
        int dayOfWeekBit = intent.getIntExtra(Utils.NOTI_NUM, 0);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);

        // Turns the weekday bit into a Calendar weekday: bit 1 gives log2(1) + 1 = 1,
        // Calendar.SUNDAY, and bit 4 gives 3.
        int weekdayindex = (int) (Math.log(dayOfWeekBit) / Math.log(2)) + 1;

        cal.add(Calendar.SECOND, ((weekdayindex + 7 - cal.get(Calendar.DAY_OF_WEEK)) % 7) * App.NUM_SECONDS_PER_DAY);
        if (cal.compareTo(Calendar.getInstance()) < 0) {
            cal.add(Calendar.SECOND, 7 * App.NUM_SECONDS_PER_DAY);
        }

        int alarmId = id * 10000 + weekdayindex; //alarm id
        // Same request code as App's for this id and weekday, so this replaces the alarm that just
        // fired and stays cancellable by App.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, alarmId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //정확한 알림을 위하여 초를 삭제함
        long firstMillis = cal.getTimeInMillis() - cal.get(Calendar.SECOND) * 1000L - cal.get(Calendar.MILLISECOND);

        // setExactAndAllowWhileIdle also fires during Doze from M on; before KitKat plain set was
        // already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firstMillis, pIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, firstMillis, pIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, firstMillis, pIntent);
        }

    }
}
