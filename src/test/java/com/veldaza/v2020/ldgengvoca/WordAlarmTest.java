/*
 * Drives the weekly word alarm through Robolectric's shadows. A notification saved in DBPool is
 * scheduled by App.setupNotifications and fired through the shadow AlarmManager. The test then
 * checks that the same alarm is set a week ahead, that a notification is shown, and that tapping
 * it runs study, then test, then home. A second test checks that a boot broadcast sets the alarms
 * again and that BootReceiver is enabled only while notifications are stored. setUp resets DBPool
 * and clears the alarms before each test, so each test sees only the alarms it sets.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.veldaza.v2020.ldgengvoca.data.DBPool;
import com.veldaza.v2020.ldgengvoca.data.Notification;
import com.veldaza.v2020.ldgengvoca.data.Voca;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;

import static java.util.Calendar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The word alarm with its study, test and home, and the alarms set again on boot. */
@RunWith(RobolectricTestRunner.class)
public class WordAlarmTest {
    private Application app;
    private DBPool db;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        DBPool.disposeInstance();
        app = RuntimeEnvironment.getApplication();
        db = DBPool.getInstance(app);
        // Clears the alarms so that the first or next scheduled alarm checked later comes from
        // this test.
        NotificationListTest.clearAlarms();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** The alarm of a minute ago fires: word notification, the same alarm a week ahead, and its tap's study -> test -> home. */
    @Test
    public void wordAlarm() throws Exception {
        // The slot is the start of the previous minute, so it has already passed; at 14:37:25 it
        // becomes 14:36:00.
        Calendar slot = Calendar.getInstance();
        slot.set(SECOND, 0);
        slot.set(MILLISECOND, 0);
        slot.add(MINUTE, -1);
        int dow = slot.get(DAY_OF_WEEK);
        // The day mask has one bit for the slot's weekday, using Calendar's numbering that starts
        // at Sunday = 1. For Wednesday (4) it is 1 << 3 = 8.
        db.addNotification(new Notification(-1, true, 1 << (dow - 1), slot.get(HOUR_OF_DAY), slot.get(MINUTE)));
        ((App) app).setupNotifications();
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // Runs the work the fired alarm posted to the main looper before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        ScheduledAlarm next = alarms.getNextScheduledAlarm();
        // The slot's minute has passed this week, so the next alarm is at the same time seven days
        // on.
        slot.add(DAY_OF_YEAR, 7);
        assertEquals(slot.getTimeInMillis(), next.triggerAtTime);
        // The request code is 10000 plus the day of the week, so a Tuesday (3) alarm has 10003.
        assertEquals(10000 + dow, shadowOf(next.operation).getRequestCode());

        android.app.Notification shown = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(AlarmBroadcastReceiver.NOTIFICATION_ID);
        Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
        // The last saved intent is the study screen that the tap opens.
        Intent study = tap[tap.length - 1];
        assertEquals(StudyActivity.StudyType.today, study.getSerializableExtra("studyType"));
        // Looks up the word named by the intent's study_id, so the notification text can be
        // compared with it.
        Voca voca = db.getVoca(2019, study.getIntExtra("study_id", 0));
        assertEquals("오늘의 학습 단어입니다.", shadowOf(shown).getContentTitle());
        assertEquals(voca.word + " - " + voca.wholeMeaningValue1, shadowOf(shown).getContentText());

        Host.installExpansionFile();
        Host.playableSounds(300);
        StudyActivity studyScreen = Robolectric.buildActivity(StudyActivity.class, study).setup().get();
        View card = ((ViewFlipper) studyScreen.findViewById(R.id.viewFlipper)).getCurrentView();
        long t = SystemClock.uptimeMillis();
        // Drags the card upward from y 500 to y 300 over 100 ms; this leads to a dialog, and its
        // positive button is then pressed.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestActivity test = Host.next(studyScreen);
        assertEquals(TestActivity.TestType.today, test.testType);
        // Clicks only the button that shows the word's meaning; if none matches, nothing is
        // clicked and the final assertion fails.
        for (int id : new int[] { R.id.answerBtn1, R.id.answerBtn2, R.id.answerBtn3, R.id.answerBtn4 }) {
            Button b = test.findViewById(id);
            if (b.getText().toString().equals(voca.wholeMeaningValue1)) {
                b.performClick();
            }
        }
        // Moves the main looper's clock on by a second, so a delayed step posted after the answer
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
    }

    /** Boot sets the alarms again; the receiver is enabled only while notifications exist. */
    @Test
    public void boot() {
        PackageManager pm = app.getPackageManager();
        ComponentName receiver = new ComponentName(app, BootReceiver.class);
        // Mask 2 is Monday's bit, with the alarm at 8:00.
        db.addNotification(new Notification(-1, true, 2, 8, 0));
        ((App) app).setupNotifications();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));
        // Clears the alarms so the one checked next can only have been set by the boot broadcast.
        NotificationListTest.clearAlarms();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // 10002 is 10000 plus Monday's day of the week (2).
        assertEquals(10002, shadowOf(alarms.getNextScheduledAlarm().operation).getRequestCode());

        // With no notifications left, setting up again turns the boot receiver off.
        db.deleteAllNotifications();
        ((App) app).setupNotifications();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
    }
}
