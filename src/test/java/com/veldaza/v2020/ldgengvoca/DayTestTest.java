/*
 * Runs the day test screen under Robolectric, with Host's expansion file and sound setup in place.
 * A test is opened from day 1's row; three questions are answered with a wrong pick and then a
 * right one, checking the marks and the timing, up to the completion dialog. Further tests check
 * the confirmation on back, a right pick while the expansion file cannot be read, and, for all 100
 * days, that correctIndex points at each word's meaning.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veldaza.v2020.ldgengvoca.data.DBPool;
import com.veldaza.v2020.ldgengvoca.data.Voca;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The day test, from a day row to the completion dialog. */
@RunWith(RobolectricTestRunner.class)
public class DayTestTest {

    @Before
    public void setUp() throws Exception {
        // The shared DBPool is dropped before each test, so the next getInstance builds it anew.
        DBPool.disposeInstance();
        Host.installExpansionFile();
        Host.playableSounds(500);
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Expands row 0 (day 1), lets the looper run 10 ms so the bar is shown, presses its test
     * button and returns the activity that the click started.
     */
    private static TestActivity openDay1Test() throws Exception {
        StudyMenuActivity menu = Robolectric.buildActivity(StudyMenuActivity.class).setup().visible().get();
        ListView list = menu.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(10);
        list.getChildAt(0).findViewById(R.id.btnTest).performClick();
        return Host.next(menu);
    }

    /**
     * Returns the one of the four answer buttons that shows the given meaning, or null if none
     * does, so the caller's click then fails.
     */
    private static Button button(TestActivity test, String meaning) {
        for (int id : new int[] { R.id.answerBtn1, R.id.answerBtn2, R.id.answerBtn3, R.id.answerBtn4 }) {
            Button b = test.findViewById(id);
            if (b.getText().toString().equals(meaning)) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void dayTestRunsToCompletion() throws Exception {
        TestActivity test = openDay1Test();
        assertEquals(" DAY 01 TEST", ((TextView) test.findViewById(R.id.titleTxt)).getText().toString());
        HashMap<String, String> meanings = new HashMap<>();
        for (Voca v : DBPool.getInstance(test).getVocas(2019, 1)) {
            meanings.put(v.word, v.wholeMeaningValue1);
        }
        View o = test.findViewById(R.id.correctImage);
        View x = test.findViewById(R.id.incorrectImage);
        TextView index = test.findViewById(R.id.txtIndex);
        Set<String> asked = new HashSet<>();
        // Day 1 has three words; each must be asked exactly once, and the index reads i / 3 while
        // word i is shown.
        for (int i = 1; i <= 3; i++) {
            String word = ((TextView) test.findViewById(R.id.txtVoca)).getText().toString();
            assertTrue(asked.add(word));
            assertEquals(i + " / 3", index.getText().toString());
            Button right = button(test, meanings.get(word));
            // Any button other than the right one counts as wrong: answerBtn1, or answerBtn2 when
            // answerBtn1 holds the meaning.
            Button wrong = right == test.findViewById(R.id.answerBtn1) ? (Button) test.findViewById(R.id.answerBtn2) : (Button) test.findViewById(R.id.answerBtn1);

            // A wrong pick shows the X and locks the buttons for a second, so the right pick right
            // after it shows no O; after 1000 ms the X is gone.
            wrong.performClick();
            assertEquals(View.VISIBLE, x.getVisibility());
            right.performClick(); // locked for a second
            assertEquals(View.INVISIBLE, o.getVisibility());
            idle(1000);
            assertEquals(View.INVISIBLE, x.getVisibility());

            // The next word comes only after the word sound ends: at 300 ms the index is
            // unchanged, and by 700 ms the O has been hidden.
            right.performClick();
            assertEquals(View.VISIBLE, o.getVisibility());
            idle(300); // the word sound is still playing
            assertEquals(i + " / 3", index.getText().toString());
            idle(400);
            assertEquals(View.INVISIBLE, o.getVisibility());
        }
        // All three words were asked; after the last one the completion dialog appears, and its
        // positive button finishes the activity once the looper has run.
        assertEquals(meanings.keySet(), asked);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("축하합니다!\nTest가 완료 되었습니다.", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(test.isFinishing());
    }

    @Test
    public void backAsksFirst() throws Exception {
        TestActivity test = openDay1Test();
        // Back asks first: the negative answer keeps the test open, while the on-screen back
        // button followed by the positive answer finishes it.
        test.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("테스트가 완료되지 않았습니다.\n그래도 테스트를 종료하시겠습니까?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(test.isFinishing());
        test.findViewById(R.id.backImgBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(test.isFinishing());
    }

    /** An expansion file that can't be read: a right pick is still marked, without its word sound. */
    @Test
    public void unreadableExpansionFile() throws Exception {
        // The file that installExpansionFile returns is overwritten with zero bytes, so the word
        // sound cannot be read; the right pick must still show the O.
        Files.write(Host.installExpansionFile().toPath(), new byte[22]);
        TestActivity test = openDay1Test();
        String word = ((TextView) test.findViewById(R.id.txtVoca)).getText().toString();
        for (Voca v : DBPool.getInstance(test).getVocas(2019, 1)) {
            if (v.word.equals(word)) {
                button(test, v.wholeMeaningValue1).performClick();
            }
        }
        idle(500);
        assertEquals(View.VISIBLE, test.findViewById(R.id.correctImage).getVisibility());
    }

    /** Every word's four candidates hold its meaning at correctIndex. */
    @Test
    public void answerIndexPointsAtTheMeaning() {
        // For every word of days 1 to 100, the candidate map holds four answers and a correctIndex
        // into them; the word is the assertion message, so a failure names it.
        DBPool db = DBPool.getInstance(RuntimeEnvironment.getApplication());
        for (int day = 1; day <= 100; day++) {
            for (Voca v : db.getVocas(2019, day)) {
                HashMap<String, Object> c = db.getAnswerCandidates(2019, v._id);
                ArrayList<String> answers = (ArrayList<String>) c.get("answers");
                assertEquals(4, answers.size());
                assertEquals(v.word, v.wholeMeaningValue1, answers.get((int) c.get("correctIndex")));
            }
        }
    }
}
