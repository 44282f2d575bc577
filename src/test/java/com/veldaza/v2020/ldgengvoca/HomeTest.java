package com.veldaza.v2020.ldgengvoca;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldaza.v2020.ldgengvoca.data.DBPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's progress and its menus. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        DBPool.disposeInstance();
    }

    @Test
    public void finishedDaysShowInTheProgress() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("0.0 %", ((TextView) home.get().findViewById(R.id.progressTxt)).getText().toString());

        // Finishing all words of a day, then coming back to the home screen.
        DBPool db = DBPool.getInstance(RuntimeEnvironment.getApplication());
        for (int day : new int[] { 1, 2, 3 }) {
            for (com.veldaza.v2020.ldgengvoca.data.Voca voca : db.getVocas(2019, day)) {
                db.checkVocaAsKnown(2019, voca._id, DBPool.VocaKnownOrNot.VocaKnown);
            }
        }
        home.pause().resume();
        assertEquals("3.0 %", ((TextView) home.get().findViewById(R.id.progressTxt)).getText().toString());
        assertEquals(3, ((ProgressBar) home.get().findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void eachMenuOpensItsScreen() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] menus = { R.id.menuStudy, R.id.menuMy, R.id.menuMp3, R.id.menuTeacher, R.id.menuSettings };
        Class<?>[] screens = { StudyMenuActivity.class, MywordActivity.class, Mp3MenuActivity.class,
                TeacherActivity.class, PushSettingActivity.class };
        for (int i = 0; i < menus.length; i++) {
            home.findViewById(menus[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
