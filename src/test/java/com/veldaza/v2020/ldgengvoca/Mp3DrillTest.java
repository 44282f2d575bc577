/*
 * Exercises the MP3 drill screen on Robolectric with the expansion file that Host installs. It
 * covers picking days, playing their word parts in day order, pausing, stepping between words,
 * changing parts and the status notification. Playback is checked by comparing the sources Host
 * records as played with sources built from the same expansion zip. Timing is checked by stepping
 * the main looper's clock in 100 ms slices.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.veldaza.v2020.ldgengvoca.data.DBPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The MP3 drill plays the picked days' word parts from the expansion file. */
@RunWith(RobolectricTestRunner.class)
public class Mp3DrillTest {
    /**
     * Filled as sounds play. Host.playableSounds(100) makes each sound last 0.1 s, which the
     * timings below rely on.
     */
    private List<DataSource> played;
    private ZipResourceFile obb;

    @Before
    public void setUp() throws Exception {
        DBPool.disposeInstance();
        Host.installExpansionFile();
        played = Host.playableSounds(100);
        // Main version 7 with patch -1 opens only the main file, and sounds() reads entry offsets
        // from it.
        obb = APKExpansionSupport.getAPKExpansionZipFile(RuntimeEnvironment.getApplication(), 7, -1);
    }

    @Test
    public void homeMenuPlaysPickedDaysWithNotification() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.menuMp3).performClick();
        Mp3MenuActivity mp3 = Host.next(home);
        // All followed by Cancel leaves no day picked, so Play is disabled.
        tap(mp3, R.id.btnAll);
        tap(mp3, R.id.btnCancel);
        assertFalse(mp3.findViewById(R.id.btnPlay).isEnabled());
        // Day 2 is picked before day 1, yet playback starts at day 1.
        pick(mp3, 1);
        pick(mp3, 0);
        tap(mp3, R.id.btnPlay);
        assertEquals("기적의 영단어 DAY 1 (1/3)", text(mp3, R.id.txtDayMp3));
        assertEquals("begin", text(mp3, R.id.txtWordMp3));
        assertEquals("DAY 01 (1/3) begin", notice());

        // Each entry: a second's wait, then its 0.1 s sound; the word's three parts, then the next word.
        idle(3500);
        // Three entries at 1.1 s each end at 3.3 s, inside the 3.5 s idled, while the fourth sound
        // would only come at 4.4 s.
        assertEquals(sounds("1_1_word", "1_1_meaning", "1_1_example_en"), played);
        assertEquals("answer", text(mp3, R.id.txtWordMp3));
        assertEquals("DAY 01 (2/3) answer", notice());

        tap(mp3, R.id.btnPause);
        // While paused, five seconds pass with no new sound.
        idle(5000);
        assertEquals(3, played.size());
        tap(mp3, R.id.btnPlay);
        // After Play, the next part (word 2's word) sounds within half a second.
        idle(500);
        assertEquals(sounds("1_2_word"), played.subList(3, 4));

        // Changing the pick asks first: "no" plays on, "yes" stops.
        pick(mp3, 2);
        // "No" keeps playing, and by the end of the half second idled in answer a fifth sound has
        // played.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5, played.size());
        pick(mp3, 2);
        // "Yes" stops the drill and removes its notification.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(notice());
        idle(5000);
        assertEquals(5, played.size());

        tap(mp3, R.id.btnPlay);
        // Play after a stop starts again from the first word of the picked days.
        assertEquals("DAY 01 (1/3) begin", notice());
        tap(mp3, R.id.backImgBtn);
        assertTrue(mp3.isFinishing());
        // A device's back press ends in the activity's finish(); Robolectric's shadow skips it.
        mp3.finish();
        // Finishing removes the notification, and the idle below shows that no more sounds play.
        assertNull(notice());
        idle(5000);
        assertEquals(5, played.size());
    }

    @Test
    public void playListFollowsDayOrderAndEnabledParts() throws Exception {
        Mp3MenuActivity mp3 = open();
        tap(mp3, R.id.btnSetting);
        tap(mp3, R.id.mp3SettiingMeaning);
        tap(mp3, R.id.mp3SettiingSaveBtn);
        pick(mp3, 1);
        pick(mp3, 0);
        tap(mp3, R.id.btnPlay);
        // Seven entries at 1.1 s each make 7.7 s, plus 0.5 s to spare: day 1's three words with
        // word and example each, then day 2's first word.
        idle(7 * 1100 + 500);
        assertEquals(sounds("1_1_word", "1_1_example_en", "1_2_word", "1_2_example_en",
                "1_3_word", "1_3_example_en", "2_1_word"), played);
        assertEquals("기적의 영단어 DAY 2 (1/3)", text(mp3, R.id.txtDayMp3));
        // Saving parts while playing goes on from the next word of the whole list.
        tap(mp3, R.id.btnSetting);
        // With meaning turned back on, saving moves the drill to the next word in the whole list,
        // DAY 2 word 2.
        tap(mp3, R.id.mp3SettiingMeaning);
        tap(mp3, R.id.mp3SettiingSaveBtn);
        assertEquals("기적의 영단어 DAY 2 (2/3)", text(mp3, R.id.txtDayMp3));
    }

    @Test
    public void prevAndNextStepWholeWords() throws Exception {
        Mp3MenuActivity mp3 = open();
        pick(mp3, 0);
        tap(mp3, R.id.btnPlay);
        // Prev is off on the first word of the list.
        assertFalse(mp3.findViewById(R.id.btnPrev).isEnabled());
        idle(1500);
        tap(mp3, R.id.btnNext);
        assertEquals("answer", text(mp3, R.id.txtWordMp3));
        // A second Next before any idling skips word 2's sounds entirely and lands on the last
        // word, which turns Next off.
        tap(mp3, R.id.btnNext);
        assertFalse(mp3.findViewById(R.id.btnNext).isEnabled());
        // In the last word's meaning, Prev goes back to the word before it.
        idle(1500);
        tap(mp3, R.id.btnPrev);
        idle(1500);
        // Word 1 plays at the start, word 3 after the second Next, then word 2 after Prev; word 2
        // had not sounded before.
        assertEquals(sounds("1_1_word", "1_3_word", "1_2_word"), played);
        assertEquals("DAY 01 (2/3) answer", notice());
    }

    @Test
    public void lastPartStaysOnAndPartsAreKept() throws Exception {
        Mp3MenuActivity mp3 = open();
        tap(mp3, R.id.btnSetting);
        // With word and example turned off, meaning is the only part left, and tapping it does not
        // turn it off.
        tap(mp3, R.id.mp3SettiingWord);
        tap(mp3, R.id.mp3SettiingExample);
        tap(mp3, R.id.mp3SettiingMeaning);
        assertTrue(mp3.findViewById(R.id.imgSelectMeaning).isSelected());
        tap(mp3, R.id.mp3SettiingSaveBtn);
        assertFalse(mp3.findViewById(R.id.option1).isSelected());
        assertTrue(mp3.findViewById(R.id.option2).isSelected());
        assertFalse(mp3.findViewById(R.id.option3).isSelected());

        // Saving while stopped starts nothing.
        mp3 = open();
        pick(mp3, 0);
        tap(mp3, R.id.btnSetting);
        tap(mp3, R.id.mp3SettiingSaveBtn);
        idle(1500);
        assertTrue(played.isEmpty());
        tap(mp3, R.id.btnPlay);
        // Meaning only: 1_1_meaning sounds at 1.1 s and 1_2_meaning at 2.2 s, both inside the 2.5
        // s idled.
        idle(2500);
        assertEquals(sounds("1_1_meaning", "1_2_meaning"), played);
    }

    /** An expansion file that can't be read: Play shows the first word, with no sound. */
    @Test
    public void unreadableExpansionFile() throws Exception {
        // Replaces the installed expansion file with 22 bytes that hold no zip end record, so it
        // cannot be opened as a zip.
        Files.write(Host.installExpansionFile().toPath(), new byte[22]);
        Mp3MenuActivity mp3 = open();
        pick(mp3, 0);
        tap(mp3, R.id.btnPlay);
        idle(1500);
        assertEquals("begin", text(mp3, R.id.txtWordMp3));
        assertTrue(played.isEmpty());
    }

    private Mp3MenuActivity open() {
        return Robolectric.buildActivity(Mp3MenuActivity.class).setup().get();
    }

    /**
     * Turns part names into the form played holds: the entry mp3/<name>.mp3 becomes "@" plus the
     * byte offset where its data starts. Two lists therefore match only for the same entries in
     * the same order.
     */
    private List<DataSource> sounds(String... names) throws Exception {
        List<DataSource> list = new ArrayList<>();
        for (String name : names) {
            // A name the zip lacks gives null here, and the call below then fails the test.
            AssetFileDescriptor sound = obb.getAssetFileDescriptor("mp3/" + name + ".mp3");
            list.add(DataSource.toDataSource("@" + sound.getStartOffset()));
            // Only the offset is needed, so the descriptor is closed at once.
            sound.close();
        }
        return list;
    }

    /**
     * Idles half a second after the answer, which leaves room for one more sound when playback
     * goes on.
     */
    private static void answer(int button) {
        Host.answer(button);
        idle(500);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void pick(Activity a, int position) {
        ListView days = a.findViewById(R.id.listView);
        // getChildAt counts visible rows, so position and child index match only while the list is
        // scrolled to its top.
        days.performItemClick(days.getChildAt(position), position, position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Idles in short steps: idleFor moves the clock at once, so delays posted on the way would start from its end. */
    private static void idle(long ms) {
        // Rounds up to whole 100 ms steps: 150 gives two steps, that is 200 ms.
        for (; ms > 0; ms -= 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The drill's notification text, or null when none is shown. */
    private static String notice() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Reads the text of the first posted notification.
        return all.isEmpty() ? null : all.get(0).extras.getString(Notification.EXTRA_TEXT);
    }
}
