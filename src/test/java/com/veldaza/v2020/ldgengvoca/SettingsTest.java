/*
 * Walks the settings screen opened from the home menu. It checks that the sound switch keeps its
 * state in a newly built instance of the screen. The reset entry asks first, and on confirmation
 * clears reminders, day progress and known words, cancels scheduled alarms, disables BootReceiver
 * and shows a toast. The remaining entries start a web-view intent and open the reminder and
 * notice screens. history packs the three reset-sensitive values into one list, so each state is
 * checked in a single assertion.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Switch;

import com.veldaza.v2020.ldgengvoca.data.DBPool;
import com.veldaza.v2020.ldgengvoca.data.Notification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen opened from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private DBPool db;

    @Before
    public void setUp() {
        DBPool.disposeInstance();
        db = DBPool.getInstance(RuntimeEnvironment.getApplication());
    }

    private Object history() {
        // Returns the number of reminders, whether day 1 of 2019 is finished and whether word 1 is
        // known.
        return Arrays.asList(db.getNotifications().size(), db.isDayFinished(2019, 1), db.isVocaKnown(2019, 1));
    }

    @Test
    public void settingsScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menuSettings).performClick();
        PushSettingActivity settings = Host.next(main);
        Switch sound = settings.findViewById(R.id.soundSwitch);
        assertTrue(sound.isChecked());
        sound.performClick();
        // A freshly built settings activity shows the switch off, so the tap was stored and did
        // not only change the view.
        assertFalse(((Switch) Robolectric.buildActivity(PushSettingActivity.class).setup().get()
                .findViewById(R.id.soundSwitch)).isChecked());

        // One active reminder on Monday (mask 2) gives exactly one scheduled alarm before the
        // reset.
        db.addNotification(new Notification(-1, true, 2, 8, 0));
        App app = (App) RuntimeEnvironment.getApplication();
        app.setupNotifications();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        db.checkDayAsFinished(2019, 1, true);
        db.checkVocaAsKnown(2019, 1, DBPool.VocaKnownOrNot.VocaKnown);
        settings.findViewById(R.id.layoutMenu3).performClick();
        // Declining the dialog must leave all three values as they were, checked as 1, true, true.
        Host.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(1, true, true), history());
        settings.findViewById(R.id.layoutMenu3).performClick();
        assertEquals("학습내역을\n초기화하시겠습니까?", Host.answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList(0, false, false), history());
        // The Monday alarm scheduled above is gone after the reset.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
        assertEquals("초기화 되었습니다.", ShadowToast.getTextOfLatestToast());

        // The privacy entry starts an ACTION_VIEW intent for a web page rather than one of the
        // app's screens.
        settings.findViewById(R.id.layoutMenuPrivacy).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://member.example/member/popup_info/private_agree", page.getDataString());
        settings.findViewById(R.id.layoutMenu2).performClick();
        assertTrue(Host.next(settings) instanceof PushNotiSettingActivity);
        settings.findViewById(R.id.layoutMenuNotice).performClick();
        assertTrue(Host.next(settings) instanceof NoticeActivity);
    }
}
