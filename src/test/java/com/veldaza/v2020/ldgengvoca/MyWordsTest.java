/*
 * Drives the saved-word screen through Robolectric. setUp rebuilds the DBPool singleton, prepares
 * the expansion file and sounds through Host, and saves three words of the 2019 set. Each test
 * then opens the screen from the home menu. The helpers idle the main looper before reading the
 * ListView, so its rows exist, and render each row as word, meaning, day and a trailing asterisk
 * when the row is selected. One test selects rows, deletes them, selects all and starts the test
 * and study screens; the other checks that with nothing selected each action only shows a message.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My words, from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class MyWordsTest {
    private DBPool db;

    @Before
    public void setUp() throws Exception {
        // disposeInstance drops the shared pool so that getInstance below builds one for this
        // test's application instead of reusing the previous test's.
        DBPool.disposeInstance();
        Host.installExpansionFile();
        Host.playableSounds(500);
        db = DBPool.getInstance(RuntimeEnvironment.getApplication());
        // Starts from an empty selection, so the asterisks the tests look for come only from their
        // own taps.
        db.setSelectedVocas(new ArrayList<Voca>());
        // answer (day 1), bright and decide (day 2), as the study card's bookmark saves them
        for (int id : new int[] { 5, 2, 4 }) {
            // These three saved words give the three rows that both tests count.
            db.saveVoca(2019, id);
        }
    }

    private static MywordActivity open() throws Exception {
        // The tap on the home menu entry starts the saved-word screen, and Host.next returns the
        // activity it started.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.menuMy).performClick();
        return Host.next(home);
    }

    private static ListView list(Activity my) {
        // Pending main-looper work runs first, so the list has laid out its rows before getChildAt
        // is called on it.
        shadowOf(Looper.getMainLooper()).idle();
        return my.findViewById(R.id.listView);
    }

    private static void tap(Activity my, int id) {
        my.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String row(ListView list, int position) {
        // A row reads as "word meaning day", for example the first row before any tap ends in "DAY
        // 01". " *" is added only while its select image is in the selected state.
        View row = list.getChildAt(position);
        return ((TextView) row.findViewById(R.id.txtWord)).getText() + " " + ((TextView) row.findViewById(R.id.txtMeaning)).getText()
                + " " + ((TextView) row.findViewById(R.id.txtDay)).getText() + (row.findViewById(R.id.imgSelect).isSelected() ? " *" : "");
    }

    private static List<String> words(List<Voca> vocas) {
        List<String> words = new ArrayList<>();
        for (Voca v : vocas) {
            words.add(v.word);
        }
        return words;
    }

    @Test
    public void myWordsSelectDeleteAndTest() throws Exception {
        MywordActivity my = open();
        ListView list = list(my);
        assertEquals("answer 대답, 답 DAY 01", row(list, 0));
        assertEquals("bright 밝은, 영리한 DAY 02", row(list, 1));
        assertEquals("decide 결정하다 DAY 02", row(list, 2));

        // Tapping rows 0 and 2 selects them. The list is fetched again after idling, so the
        // redrawn rows are the ones read.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        list = list(my);
        assertEquals("answer 대답, 답 DAY 01 *", row(list, 0));
        assertEquals("bright 밝은, 영리한 DAY 02", row(list, 1));
        assertEquals("decide 결정하다 DAY 02 *", row(list, 2));

        tap(my, R.id.btnDelete);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("나만의 단어장에서 선택하신 단어를 삭제하시겠습니까? ", shadowOf(ask).getMessage().toString());
        // Confirming deletes the two selected words from the database as well as from the list,
        // which leaves only bright saved for 2019.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = list(my);
        assertEquals(1, list.getChildCount());
        assertEquals("bright 밝은, 영리한 DAY 02", row(list, 0));
        assertEquals(Collections.singletonList("bright"), words(db.getSavedVocas(2019)));

        // Select-all marks the one remaining row, so the test screen started next gets exactly one
        // word and shows 1 / 1.
        tap(my, R.id.btnAll);
        assertTrue(row(list(my), 0).endsWith("*"));
        tap(my, R.id.btnTest);
        // peekNextStartedActivity leaves the intent queued, so Host.next below can still open that
        // screen.
        Intent intent = shadowOf(my).peekNextStartedActivity();
        assertEquals(TestActivity.TestType.my, intent.getSerializableExtra("testType"));
        TestActivity test = Host.next(my);
        assertEquals("bright", ((TextView) test.findViewById(R.id.txtVoca)).getText().toString());
        assertEquals("1 / 1", ((TextView) test.findViewById(R.id.txtIndex)).getText().toString());

        tap(my, R.id.btnStudy);
        intent = shadowOf(my).peekNextStartedActivity();
        assertEquals(StudyActivity.StudyType.my, intent.getSerializableExtra("studyType"));
        assertTrue(Host.texts(Host.next(my)).contains("bright"));
    }

    @Test
    public void nothingSelectedSaysSo() throws Exception {
        MywordActivity my = open();
        // Select-all followed by cancel leaves no row selected, which is the state under test.
        tap(my, R.id.btnAll);
        tap(my, R.id.btnCancel);
        assertFalse(row(list(my), 0).endsWith("*"));
        // Study, test and delete must each answer with the same nothing-selected message. Each
        // dialog is dismissed and the looper idled before the next action.
        for (int id : new int[] { R.id.btnStudy, R.id.btnTest, R.id.btnDelete }) {
            tap(my, id);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("선택된 단어가 없습니다.", shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A null here means none of the three taps started a screen, and neither the stored words
        // nor the rows changed.
        assertNull(shadowOf(my).getNextStartedActivity());
        assertEquals(3, db.getSavedVocas(2019).size());
        assertEquals(3, list(my).getChildCount());
    }
}
