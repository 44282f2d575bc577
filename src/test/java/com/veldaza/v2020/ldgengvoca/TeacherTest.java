/*
 * Checks that the teacher screen opened from the home menu sizes both intro pictures to the
 * screen's width and closes when its back button is pressed.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.Activity;
import android.graphics.Point;
import android.view.ViewGroup;

import com.veldaza.v2020.ldgengvoca.data.DBPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The teacher screen from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class TeacherTest {

    @Test
    public void picturesFillTheScreenWidthAndBackCloses() throws Exception {
        // Drops the shared DBPool instance, so the home screen does not reuse a pool left over
        // from another test.
        DBPool.disposeInstance();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.menuTeacher).performClick();
        // Takes the teacher screen that the menu click started, through the Host helper.
        Activity teacher = Host.next(home);

        Point screen = new Point();
        teacher.getWindowManager().getDefaultDisplay().getSize(screen);
        // Both pictures are 300 x 400: the screen's width, with the height in proportion.
        for (int id : new int[] { R.id.imageview_introduce1, R.id.imageview_introduce2 }) {
            ViewGroup.LayoutParams params = teacher.findViewById(id).getLayoutParams();
            assertEquals(screen.x, params.width);
            // The multiplication comes before the division so the integer result is not cut short;
            // a 480-pixel width gives 1920 / 3 = 640.
            assertEquals(screen.x * 4 / 3, params.height);
        }
        teacher.findViewById(R.id.backImgBtn).performClick();
        assertTrue(teacher.isFinishing());
    }
}
