/*
 * Drives the day list screen under Robolectric: words of some days are marked known or not known
 * in DBPool, the screen is built, and the row texts, the expanding row, the study button's intent
 * and the resume or reset dialogs are checked against those marks. The helpers read a row through
 * the adapter, tap a row and let the main looper run, and press a row's study button. Host.answer
 * presses a dialog button and returns the text that is compared with the expected message.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.Activity;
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

import static com.veldaza.v2020.ldgengvoca.data.DBPool.VocaKnownOrNot.VocaKnown;
import static com.veldaza.v2020.ldgengvoca.data.DBPool.VocaKnownOrNot.VocaNotKnown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The day list, and the resume or reset dialogs its study button opens. */
@RunWith(RobolectricTestRunner.class)
public class DayListTest {
    private DBPool db;

    @Before
    public void setUp() {
        DBPool.disposeInstance();
        db = DBPool.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Home -> day list: 100 rows with their status, a tap expands a row, its STUDY starts the day; the guide stays until confirmed. */
    @Test
    public void dayList() throws Exception {
        // Day 2 gets its first word marked not known and day 3 its first three marked known; the
        // rows below show a not-known count of 1 and a finished status, so a day has three words.
        mark(2, VocaNotKnown, 1);
        mark(3, VocaKnown, 3);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.menuStudy).performClick();
        Activity menu = Host.next(home);
        ListView list = menu.findViewById(R.id.listView);
        // The list always holds 100 days; day 1 and day 100 carry no marks and show the same
        // status text.
        assertEquals(100, list.getCount());
        assertEquals("01 기적의 영단어 DAY 1 학습 미완료", row(list, 0));
        assertEquals("02 기적의 영단어 DAY 2 모르는 단어 1개", row(list, 1));
        assertEquals("03 기적의 영단어 DAY 3 학습완료", row(list, 2));
        assertEquals("100 기적의 영단어 DAY 100 학습 미완료", row(list, 99));

        // A tap shows row 0's bottom bar with its buttons and leaves row 1 collapsed; a second tap
        // hides the bar again.
        tap(list, 0);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.layoutBottom).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.layoutBottom).getVisibility());
        list.getChildAt(0).findViewById(R.id.btnStudy).performClick();
        Intent study = shadowOf(menu).getNextStartedActivity();
        assertEquals(StudyActivity.class.getName(), study.getComponent().getClassName());
        assertEquals(1, study.getIntExtra("day", 0));
        assertEquals(StudyActivity.WordType.all, study.getSerializableExtra("wordType"));
        tap(list, 0);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.layoutBottom).getVisibility());

        View guide = menu.findViewById(R.id.layoutGuide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The guide is hidden only after the positive answer, and a newly built StudyMenuActivity
        // also starts with it INVISIBLE, so the choice outlives the activity.
        menu.findViewById(R.id.guideCloseBtn).performClick();
        assertEquals("아는 단어는 위로,모르는 단어는 아래로, 카드를 이동해 주세요.", Host.answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals(View.INVISIBLE, guide.getVisibility());
        menu = Robolectric.buildActivity(StudyMenuActivity.class).setup().get();
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.layoutGuide).getVisibility());
    }

    /** Untouched words only: resume; some not known: resume or reset; finished: reset. */
    @Test
    public void studyAsksToResumeOrReset() throws Exception {
        // Day 1 has one known and two untouched words, day 2 one not-known and two untouched, day
        // 3 all three known; each case opens a different dialog.
        mark(1, VocaKnown, 1);
        mark(2, VocaNotKnown, 1);
        mark(3, VocaKnown, 3);
        Activity menu = Robolectric.buildActivity(StudyMenuActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.listView);

        // Day 1 has only untouched words, so resuming opens the study at 1/2, covering just the
        // two untouched words.
        studyAt(list, 0);
        assertEquals("이전 학습 기록이 남아있습니다.\n미확인 단어 2개\n이어서 학습하시겠습니까?", Host.answer(DialogInterface.BUTTON_POSITIVE));
        Activity study = Host.next(menu);
        assertTrue(Host.texts(study).contains("1/2"));

        // Day 2 has a not-known word; the negative answer starts the whole day (WordType.all) and
        // sets all three of its words back to untouched.
        studyAt(list, 1);
        assertEquals("이전 학습 기록이 남아있습니다.\n모르는 단어 1개 / 미확인 단어 2개\n이어서 학습하시겠습니까?", Host.answer(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(StudyActivity.WordType.all, shadowOf(menu).getNextStartedActivity().getSerializableExtra("wordType"));
        assertEquals(3, db.getNotYetVocasForDay(2019, 2));

        // Day 3 is finished, so only a reset is offered; accepting starts day 3 and clears its
        // finished state.
        studyAt(list, 2);
        assertEquals("이전 학습 기록이 남아 있습니다.\n초기화 하시겠습니까?", Host.answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals(3, shadowOf(menu).getNextStartedActivity().getIntExtra("day", 0));
        assertFalse(db.isDayFinished(2019, 3));
        assertEquals(3, db.getNotYetVocasForDay(2019, 3));
    }

    /**
     * Marks the first count words of a day under 2019; subList throws if the day has fewer than
     * count words.
     */
    private void mark(int day, DBPool.VocaKnownOrNot known, int count) {
        for (Voca voca : db.getVocas(2019, day).subList(0, count)) {
            db.checkVocaAsKnown(2019, voca._id, known);
        }
    }

    /**
     * Builds a fresh row view from the adapter, so rows that are off screen, such as position 99,
     * can be read too.
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txtDayNum)).getText() + " " + ((TextView) row.findViewById(R.id.txtTitle)).getText()
                + " " + ((TextView) row.findViewById(R.id.txtCount)).getText();
    }

    /**
     * The click goes through the list's item click listener; idling the main looper lets posted UI
     * changes run before the checks.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The row is tapped first so that its bar with the study button is shown; getChildAt(position)
     * finds the row only while the first visible position is 0.
     */
    private static void studyAt(ListView list, int position) {
        tap(list, position);
        list.getChildAt(position).findViewById(R.id.btnStudy).performClick();
    }
}
