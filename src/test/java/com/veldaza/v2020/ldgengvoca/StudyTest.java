/*
 * Exercises the day study screen through Robolectric. setUp rebuilds the DBPool singleton,
 * installs the expansion file and keeps the list that Host.playableSounds returns, where played
 * sources appear. sound rebuilds sources from expansion-file entries so they can be compared with
 * it. swipe sends a 200-pixel vertical drag to the current ViewFlipper child: up marks the word
 * known and down not known. The end of a pass raises a dialog that Host.answer presses. Tests
 * cover a whole day reached from the home menu, a pass ending on a down swipe, the card's buttons
 * and the back key, and an unreadable expansion file.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.veldaza.v2020.ldgengvoca.data.DBPool;
import com.veldaza.v2020.ldgengvoca.data.Voca;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static com.veldaza.v2020.ldgengvoca.Host.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Studying a day: cards, sounds, swipes, end-of-pass dialogs, flip, word list, bookmark, back. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {
    private List<DataSource> played;
    private DBPool db;

    @Before
    public void setUp() throws Exception {
        DBPool.disposeInstance();
        Host.installExpansionFile();
        db = DBPool.getInstance(RuntimeEnvironment.getApplication());
        played = Host.playableSounds(100);
    }

    /** Home -> day list -> day 1: word then meaning sound, up known, down not known, the unknown word again, finished, test; home shows 1 %. */
    @Test
    public void studyDay() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.menuStudy).performClick();
        Activity menu = Host.next(home.get());
        ListView list = menu.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.btnStudy).performClick();
        Activity study = Host.next(menu);
        // The first card of day 1 shows the day label, position 1 of 3 and the word begin.
        assertTrue(Host.texts(study).containsAll(Arrays.asList("DAY 01", "1/3", "begin")));
        DataSource meaning = sound("mp3/1_1_meaning.mp3");
        // Runs up to 500 rounds of 100 ms simulated time, stopping once the meaning sound has
        // played. The word sound must have been the first one played.
        for (int i = 0; i < 500 && !played.contains(meaning); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(sound("mp3/1_1_word.mp3"), played.get(0));
        assertTrue(played.contains(meaning));
        assertTrue(Host.texts(study).contains("동. 시작하다"));

        // Up, down, up over the three words leaves two known and one unknown, and the last swipe
        // ends the pass.
        swipe(study, true);
        swipe(study, false);
        assertTrue(Host.texts(study).contains("carry"));
        swipe(study, true);
        assertEquals(1, db.getNumNotKnownVocas(2019, 1));
        assertFalse(db.isDayFinished(2019, 1));
        // Here the negative button restudies only the unknown word, shown as answer at 1/1. In
        // passEndingDown the positive button goes to the test screen instead.
        assertEquals("아는 단어 2개 / 모르는 단어 1개\n모르는 단어만 학습하시겠습니까?", answer(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(Host.texts(study).containsAll(Arrays.asList("1/1", "answer")));
        swipe(study, true);
        // Knowing the last word finishes the day. The positive button of the next dialog then
        // starts TestActivity for day 1 and finishes the study screen.
        assertTrue(db.isDayFinished(2019, 1));
        assertEquals("Study가 끝났습니다.\nTest를 시작하시겠습니까?", answer(DialogInterface.BUTTON_POSITIVE));
        Intent test = shadowOf(study).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(1, test.getIntExtra("day", 0));
        assertTrue(study.isFinishing());
        // Pausing and resuming home refreshes the progress text, which reads 1.0 % once day 1 is
        // finished.
        home.pause().resume();
        assertEquals("1.0 %", ((TextView) home.get().findViewById(R.id.progressTxt)).getText().toString());
    }

    /** A pass that ends on a swipe down counts the words and leaves the day unfinished. */
    @Test
    public void passEndingDown() throws Exception {
        Activity study = start(1);
        // Two up swipes and then a down end the pass on a word marked not known, so the day must
        // stay unfinished.
        swipe(study, true);
        swipe(study, true);
        swipe(study, false);
        assertEquals("아는 단어 2 / 모르는 단어 1\n모르는 단어만 학습하시겠습니까?", answer(DialogInterface.BUTTON_POSITIVE));
        assertFalse(db.isDayFinished(2019, 1));
        assertEquals(TestActivity.class.getName(), shadowOf(study).getNextStartedActivity().getComponent().getClassName());
    }

    /** Bookmark (removing asks), a word picked from the list, the example side with its sound, back asks. */
    @Test
    public void cardActions() throws Exception {
        Activity study = start(2);
        // first and third are read from the database, so the asserts follow the data rather than
        // fixed words.
        Voca first = db.getVocas(2019, 2).get(0), third = db.getVocas(2019, 2).get(2);
        card(study).findViewById(R.id.bookmarkBackground).performClick();
        assertTrue(db.isSavedVoca(2019, first._id));
        // Removing a bookmark asks first: declining keeps the word saved, and confirming removes
        // it.
        card(study).findViewById(R.id.bookmarkBackground).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(db.isSavedVoca(2019, first._id));
        card(study).findViewById(R.id.bookmarkBackground).performClick();
        assertEquals("나만의 암기장에 추가한 단어가 삭제됩니다. 계속 하시겠습니까?", answer(DialogInterface.BUTTON_POSITIVE));
        assertFalse(db.isSavedVoca(2019, first._id));

        study.findViewById(R.id.relativelayout_btn_list).performClick();
        ListView words = study.findViewById(R.id.listview_words);
        // The list is idled so its rows are laid out before the third one is picked.
        shadowOf(Looper.getMainLooper()).idle();
        words.performItemClick(words.getChildAt(2), 2, 2);
        assertTrue(Host.texts(study).contains(third.word));
        // A card picked from the list hides the position counter.
        assertEquals(View.GONE, study.findViewById(R.id.txtIndex).getVisibility());
        // Swiping up marks the picked word known, and the screen returns to the first card at 1/3.
        swipe(study, true);
        assertTrue(db.isVocaKnown(2019, third._id));
        assertTrue(Host.texts(study).containsAll(Arrays.asList("1/3", first.word)));

        card(study).findViewById(R.id.btnFlip).performClick();
        // A second of idle time lets the flip complete before the example side's text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Host.texts(study).containsAll(Arrays.asList(first.examplePhrase, first.exampleMeaning)));
        card(study).findViewById(R.id.btnSound).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The sound button on the example side plays that card's example sound entry.
        assertTrue(played.contains(sound("mp3/2_1_example_en.mp3")));

        // The back key and the back button both ask before leaving: the negative answer keeps the
        // screen and the positive finishes it.
        study.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("학습이 모두 이루어지지 않았습니다 목록으로 이동하시겠습니까?", answer(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(study.isFinishing());
        study.findViewById(R.id.backImgBtn).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(study.isFinishing());
    }

    /** An expansion file that can't be read leaves the cards silent. */
    @Test
    public void unreadableExpansionFile() throws Exception {
        // Overwrites the installed expansion file with a short run of zero bytes so it no longer
        // holds the sound entries. The card must still show its word and play nothing.
        Files.write(Host.installExpansionFile().toPath(), new byte[22]);
        Activity study = start(1);
        card(study).findViewById(R.id.btnSound).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(played.isEmpty());
        assertTrue(Host.texts(study).contains("begin"));
    }

    private static Activity start(int day) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyActivity.class)
                .putExtra("studyType", StudyActivity.StudyType.day).putExtra("wordType", StudyActivity.WordType.all)
                .putExtra("day", day).putExtra("DB_TYPE", 2019);
        // Builds the study screen straight from an intent for the given day of the 2019 set, with
        // all words.
        return Robolectric.buildActivity(StudyActivity.class, intent).setup().get();
    }

    private static View card(Activity study) {
        // The ViewFlipper child on display is the card that receives touches and holds the card
        // buttons.
        return ((ViewFlipper) study.findViewById(R.id.viewFlipper)).getCurrentView();
    }

    /** Drags the card 200 px up or down, as a finger does. */
    private static void swipe(Activity study, boolean up) {
        View card = card(study);
        long now = SystemClock.uptimeMillis();
        // Down at y 300, then up 200 ms later at y 100 for up or y 500 for down, with no moves in
        // between. Idling afterwards runs what the release posted.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, up ? 100 : 500, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player's source for an expansion-file entry. */
    private static DataSource sound(String entry) throws Exception {
        // Looks the entry up in the expansion zip and builds a DataSource from its descriptor,
        // start offset and length, so it can be compared with the sources recorded in played.
        AssetFileDescriptor file = APKExpansionSupport.getAPKExpansionZipFile(RuntimeEnvironment.getApplication(), 7, -1)
                .getAssetFileDescriptor(entry);
        file.close();
        return DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
    }
}
