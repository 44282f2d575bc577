/*
 * Checks that the study settings screen stores each choice in shared preferences at once, and that
 * a study card resumed afterwards behaves by them. setUp opens day 1 of the 2019 set in
 * StudyActivity and records a shadow for every MediaPlayer created, so sounds can be counted and
 * their volume read. Each test taps options in settings, returns through back, which clears the
 * recorded players and resumes the card, and then steps the looper with runUntil until the card
 * reaches the expected state.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.veldaza.v2020.ldgengvoca.data.DBPool;
import com.veldaza.v2020.ldgengvoca.helper.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The study settings, kept at once and read back by the study cards. */
@RunWith(RobolectricTestRunner.class)
public class StudySettingsTest {
    /**
     * Filled in creation order by the create listener set in setUp. back empties it, so counts
     * start from the resumed card.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<StudyActivity> study;

    @Before
    public void setUp() throws Exception {
        DBPool.disposeInstance();
        Host.installExpansionFile();
        Host.playableSounds(100);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyActivity.class)
                .putExtra("studyType", StudyActivity.StudyType.day).putExtra("wordType", StudyActivity.WordType.all)
                .putExtra("day", 1).putExtra("DB_TYPE", 2019);
        study = Robolectric.buildActivity(StudyActivity.class, intent).setup();
    }

    /** Opens the settings from the study screen and taps the given views there. */
    private Activity settings(int... taps) throws Exception {
        study.get().findViewById(R.id.settingButton).performClick();
        // The card is paused while the settings screen is open, and back resumes it, so the card
        // goes through a pause and resume pair around the settings.
        study.pause();
        Activity settings = Host.next(study.get());
        for (int id : taps) {
            settings.findViewById(id).performClick();
        }
        return settings;
    }

    /** Back from the settings to the study card. */
    private void back(Activity settings) {
        settings.findViewById(R.id.backImgBtn).performClick();
        assertTrue(settings.isFinishing());
        // Players made before returning are dropped, so later counts and states refer only to the
        // resumed card's sounds.
        players.clear();
        study.resume();
    }

    /** Plays the sounds and the card's timers until the condition holds. */
    private boolean runUntil(Callable<Boolean> condition) throws Exception {
        // Runs up to 300 rounds of 50 ms simulated time, about 15 s in all. The short real sleep
        // also advances wall-clock time, which the interval test measures with System.nanoTime.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The condition is checked once more, so the result reflects the state after the last
        // round and is false on timeout.
        return condition.call();
    }

    private boolean pref(String key) {
        // An absent key reads as false, so an option that was never set counts as off.
        return SharedPreferenceHelper.loadBoolean(study.get(), key, false);
    }

    private View card(int id) {
        return study.get().findViewById(id);
    }

    @Test
    public void touchModeBlinkMuteAndExampleTouch() throws Exception {
        Activity settings = settings(R.id.btnTouch, R.id.btnTouchExample, R.id.btnSoundMute, R.id.btnFlicker);
        assertTrue(pref("setting_touch_key") && pref("setting_touch_example_key")
                && pref("setting_sound_mute_key") && pref("setting_flicker_key"));
        // With these options on, the first interval toggle cannot be used.
        assertFalse(settings.findViewById(R.id.toggleButton1).isEnabled());
        back(settings);

        // The word plays three times, blinking between plays, all muted; the meanings wait for a touch.
        boolean[] blinked = { false };
        // The card is done once the third player reaches END. blinked is a one-element array so
        // that the lambda can set it, and it stays true once the word is seen hidden at any poll.
        assertTrue(runUntil(() -> {
            blinked[0] |= card(R.id.txtWord).getVisibility() == View.INVISIBLE;
            return players.size() == 3 && players.get(2).getState() == ShadowMediaPlayer.State.END;
        }));
        assertTrue(blinked[0]);
        for (ShadowMediaPlayer player : players) {
            // Muting leaves each player's left volume at zero.
            assertEquals(0f, player.getLeftVolume(), 0f);
        }
        // 2.5 s of real time plus an idle, and the meaning is still hidden because no touch has
        // come yet.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, card(R.id.txtMeaning1).getVisibility());
        card(R.id.btnTouch).performClick();
        assertEquals(View.VISIBLE, card(R.id.txtMeaning1).getVisibility());
        // The touch shows the meaning and brings a fourth player.
        assertTrue(runUntil(() -> players.size() == 4));

        // The back waits for a touch before the example's meaning.
        card(R.id.btnFlip).performClick();
        // The back side's views are found only after the flip has inflated them, so runUntil waits
        // until txtSentence1 can be found.
        assertTrue(runUntil(() -> card(R.id.txtSentence1) != null));
        assertEquals(View.INVISIBLE, card(R.id.txtSentence_m1).getVisibility());
        card(R.id.btnTouch).performClick();
        assertEquals(View.VISIBLE, card(R.id.txtSentence_m1).getVisibility());
    }

    @Test
    public void oneSecondIntervalAndWholeDayPlay() throws Exception {
        Activity settings = settings(R.id.toggleButton1, R.id.btnDayAllPlay);
        assertEquals(1000, SharedPreferenceHelper.loadInt(study.get(), "setting_time_key", 0));
        assertTrue(pref("setting_day_all_play_key"));
        int[] toggles = { R.id.toggleButton1, R.id.toggleButton2, R.id.toggleButton3 };
        for (int i = 0; i < 3; i++) {
            // Only the first of the three interval toggles is checked after tapping it, so they
            // act as a single choice.
            assertEquals(i == 0, ((Checkable) settings.findViewById(toggles[i])).isChecked());
        }
        back(settings);

        // The word plays once, its meaning follows a second later, then the next card comes by itself.
        long start = System.nanoTime();
        // The meaning must appear between one and two seconds of real time after the card resumes.
        // For example, 1300 ms passes and 2100 ms fails.
        assertTrue(runUntil(() -> card(R.id.txtMeaning1).getVisibility() == View.VISIBLE));
        long millis = (System.nanoTime() - start) / 1000000;
        assertTrue(millis + " ms", millis >= 1000 && millis < 2000);
        // Under these settings the word sound plays once only.
        assertEquals(1, players.size());
        // Whole-day play moves to the day's second word, read from the database, without any
        // swipe.
        String next = DBPool.getInstance(study.get()).getVocas(2019, 1).get(1).word;
        assertTrue(runUntil(() -> ((TextView) card(R.id.txtWord)).getText().toString().equals(next)));
    }
}
