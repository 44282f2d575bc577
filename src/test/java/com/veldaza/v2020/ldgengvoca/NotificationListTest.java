/*
 * Tests the reminder list and the add/edit screens against the alarms they schedule through
 * AlarmManager, read back via Robolectric's shadow. Before each test the DBPool singleton is
 * rebuilt and every scheduled alarm is cancelled. The codes helper is the shared check: for every
 * alarm it verifies weekday, time and a one-week window, then returns the sorted request codes,
 * which the asserts show to be notification id times 10000 plus the Calendar weekday. A reminder's
 * weekdays are a bitmask with bit (dow - 1) per day, so Sunday is 1 and Saturday is 64.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.veldaza.v2020.ldgengvoca.data.DBPool;
import com.veldaza.v2020.ldgengvoca.data.Notification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static java.util.Calendar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The notification list and the add/edit screen, and the alarms they set. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {
    private Application app;
    private DBPool db;

    @Before
    public void setUp() {
        // The pool singleton is disposed so that this test's reminders start from the fresh
        // database of this test's application.
        DBPool.disposeInstance();
        app = app();
        db = DBPool.getInstance(app);
        clearAlarms();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Drops the alarms App.onCreate set from the previous test's database. */
    static void clearAlarms() {
        AlarmManager am = app().getSystemService(AlarmManager.class);
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            am.cancel(a.operation);
        }
    }

    /** Sorted request codes of the alarms, each checked: its weekday, at hour:minute:00, within a week. */
    static List<Integer> codes(int hour, int minute) {
        List<Integer> codes = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (ScheduledAlarm a : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // The trigger time is read back into a Calendar to get its weekday. For a Monday alarm
            // dow is 2, so the code must end in 0002 and NOTI_NUM must be 1 << 1 = 2.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(a.triggerAtTime);
            int dow = c.get(DAY_OF_WEEK);
            int code = shadowOf(a.operation).getRequestCode();
            assertEquals(dow, code % 10000);
            assertEquals(1 << (dow - 1), shadowOf(a.operation).getSavedIntent().getIntExtra("NOTI_NUM", 0));
            assertEquals(Arrays.asList(hour, minute, 0, 0), Arrays.asList(c.get(HOUR_OF_DAY),
                    c.get(MINUTE), c.get(SECOND), c.get(MILLISECOND)));
            // The lower bound allows one minute of slack before now. The upper bound is seven days
            // of 86400000 ms, so a time already past today must land on the same weekday next week
            // and no later.
            assertTrue(a.triggerAtTime > now - 60000 && a.triggerAtTime <= now + 7 * 86400000L);
            codes.add(code);
        }
        // Sorting makes the result independent of the order in which alarms were scheduled, so it
        // compares directly with a literal list.
        codes.sort(null);
        return codes;
    }

    private static String row(ListView list, int i) {
        // The icon's source resource id is read so that the on icon and the off icon can be told
        // apart in the string.
        View v = list.getChildAt(i);
        return ((TextView) v.findViewById(R.id.notification_list_title)).getText() + " "
                + ((TextView) v.findViewById(R.id.notification_list_daytime)).getText() + " " + shadowOf(
                ((ImageView) v.findViewById(R.id.notification_list_enabled)).getDrawable()).getCreatedFromResId();
    }

    /** Rows, tap to edit, swipe to delete, and leaving sets the alarms again. */
    @Test
    public void listScreen() throws Exception {
        // The asserts below show ids assigned 1, 2, 3 in insertion order. The third reminder is
        // off and has no weekdays, and its row reads as such.
        db.addNotification(new Notification(-1, true, 2 | 8, 7, 5));
        db.addNotification(new Notification(-1, true, 1 | 64, 13, 30));
        db.addNotification(new Notification(-1, false, 0, 12, 0));
        ((App) app).setupNotifications();
        PushSettingActivity settings = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        // The settings screen's second menu entry starts the list, and its started intent is used
        // to build the list activity under a controller so the test can pause it later.
        settings.findViewById(R.id.layoutMenu2).performClick();
        ActivityController<PushNotiSettingActivity> c = Robolectric.buildActivity(PushNotiSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        PushNotiSettingActivity screen = c.get();
        ListView list = screen.findViewById(R.id.listView);
        assertEquals("알림 1 오전 07:05 / 월, 수요일 " + R.drawable.noti_ic_on, row(list, 0));
        assertEquals("알림 2 오후 01:30 / 일, 토요일 " + R.drawable.noti_ic_on, row(list, 1));
        assertEquals("알림 3 오후 12:00 / 없음 " + R.drawable.noti_ic_off, row(list, 2));

        // Tapping the second row starts the edit screen with that row's id, 2, in noti_id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(2, shadowOf(screen).getNextStartedActivity().getIntExtra("noti_id", 0));

        // A finger drags the first row to the right past half its width.
        View first = list.getChildAt(0);
        // The drag runs along the row's vertical middle, from x 10 to 80% of its width, with
        // events 100 ms apart: down, two moves, up.
        float y = first.getTop() + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        float[] xs = { 10, 40, 120, first.getWidth() * 0.8f };
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, action, xs[i], y, 0));
        }
        // A full second of idle time lets work the swipe posted with a delay run before the count
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, list.getCount());
        // Only reminder 2's alarms remain: Sunday gives 20000 + 1 and Saturday 20000 + 7. A
        // leftover 07:05 alarm of reminder 1 would fail the time check inside codes.
        assertEquals(Arrays.asList(20001, 20007), codes(13, 30));

        // Edited behind the list (as the add screen does), then the list is left.
        db.updateNotification(3, true, 4, 13, 30);
        // With the alarms cleared, anything codes reads after the pause can only come from the
        // screen rescheduling on pause.
        clearAlarms();
        c.pause();
        // Reminder 3 is now on with mask 4, bit 2, which is Tuesday (dow 3) at 13:30, so it adds
        // 30003.
        assertEquals(Arrays.asList(20001, 20007, 30003), codes(13, 30));
    }

    /** Add: weekdays and time saved, one alarm per chosen weekday; edit: switched off sets none. */
    @Test
    public void addAndEdit() throws Exception {
        PushNotiSettingActivity screen = Robolectric.buildActivity(PushNotiSettingActivity.class).setup().get();
        screen.findViewById(R.id.btnPushAdd).performClick();
        PushNotiAddActivity add = Host.next(screen);
        // Weekday buttons 2 and 4 give the mask 2 | 8, bits 1 and 3, which are Monday and
        // Wednesday, matching the codes + 2 and + 4 below.
        add.findViewById(R.id.notification_dow_2).performClick();
        add.findViewById(R.id.notification_dow_4).performClick();
        TimePicker picker = add.findViewById(R.id.notification_time_picker);
        picker.setHour(21);
        picker.setMinute(15);
        // The time label follows the picker, shown in 12-hour form, so 21:15 appears as the
        // afternoon 09:15.
        assertEquals("오후 09:15", ((TextView) add.findViewById(R.id.notification_time)).getText().toString());
        add.findViewById(R.id.SaveTxt).performClick();
        assertTrue(add.isFinishing());
        Notification n = db.getNotifications().get(0);
        assertEquals(Arrays.asList(true, 2 | 8, 21, 15), Arrays.asList(n.on, n.daysOfWeek, n.hour, n.minute));
        assertEquals(Arrays.asList(n._id * 10000 + 2, n._id * 10000 + 4), codes(21, 15));
        // Saving an active reminder also leaves BootReceiver enabled in the package manager.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));

        // The edit screen is built from an intent that carries noti_id, and it loads the saved
        // weekdays into its toggles.
        PushNotiAddActivity edit = Robolectric.buildActivity(PushNotiAddActivity.class,
                new Intent(app, PushNotiAddActivity.class).putExtra("noti_id", n._id)).setup().get();
        assertTrue(((ToggleButton) edit.findViewById(R.id.notification_dow_4)).isChecked());
        edit.findViewById(R.id.notification_use).performClick();
        edit.findViewById(R.id.SaveTxt).performClick();
        assertFalse(db.getNotification(n._id).on);
        // No alarm is left, so codes returns an empty list without checking any time, and the 0, 0
        // arguments are never compared.
        assertTrue(codes(0, 0).isEmpty());
    }

    /** Every weekday bit gives its own day; a time already past today goes a week ahead. */
    @Test
    public void weekdayBitsToAlarmDaysAndTimes() {
        // The time is set one hour in the past with all seven bits (127) on, so the alarm for
        // today's weekday has already passed.
        Calendar past = Calendar.getInstance();
        past.add(HOUR_OF_DAY, -1);
        db.addNotification(new Notification(-1, true, 127, past.get(HOUR_OF_DAY), past.get(MINUTE)));
        ((App) app).setupNotifications();
        // Every weekday gets one alarm for reminder 1, codes 10001 to 10007. Because codes rejects
        // trigger times before now, today's alarm must have moved a week ahead.
        assertEquals(Arrays.asList(10001, 10002, 10003, 10004, 10005, 10006, 10007),
                codes(past.get(HOUR_OF_DAY), past.get(MINUTE)));
    }

    /** Add opens a new entry up to 9 stored and refuses at 10. */
    @Test
    public void addRefusedAtTen() {
        // With nine stored rows, adding is still allowed, so the add screen is started.
        for (int i = 0; i < 9; i++) {
            db.addNotification(new Notification(-1, false, 0, 8, 0));
        }
        PushNotiSettingActivity screen = Robolectric.buildActivity(PushNotiSettingActivity.class).setup().get();
        screen.findViewById(R.id.btnPushAdd).performClick();
        assertNotNull(shadowOf(screen).getNextStartedActivity());
        // The tenth row makes the next tap refuse: no activity starts, and a dialog states the
        // limit.
        db.addNotification(new Notification(-1, false, 0, 8, 0));
        screen.findViewById(R.id.btnPushAdd).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("학습 알림 추가는 최대 10개까지 가능합니다.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
