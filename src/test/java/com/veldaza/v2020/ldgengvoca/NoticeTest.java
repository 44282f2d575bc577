/*
 * Opens the notice activity straight from an explicit intent once the package manager resolves it.
 * It checks part of the notice text, checks that the TextView scrolls through a
 * ScrollingMovementMethod, and checks that the back button finishes the activity.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.Activity;
import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The notice screen. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Test
    public void showsTheScrollableNoticeAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class);
        // resolveActivity returns null when no component matches the intent, so this checks that
        // the manifest declares NoticeActivity before the activity is built.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        Activity notice = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();

        TextView text = notice.findViewById(R.id.tv_notice);
        assertTrue(text.getText().toString().contains("DAY 10부터는 로그인 후 쿠폰을 등록하시면"));
        assertTrue(text.getMovementMethod() instanceof ScrollingMovementMethod);
        notice.findViewById(R.id.backImgBtn).performClick();
        assertTrue(notice.isFinishing());
    }
}
