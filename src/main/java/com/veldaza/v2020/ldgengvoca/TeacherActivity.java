/*
 * Shows two introduction images stretched to the screen width, with their heights scaled to keep
 * the aspect ratio. It also logs an analytics event on each resume and ends that event on pause,
 * and the back image button triggers the normal back behavior.
 */
package com.veldaza.v2020.ldgengvoca;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class TeacherActivity extends Activity {

    private ImageView mImageViewIntroduce1;
    private ImageView mImageViewIntroduce2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher);

        findViewById(R.id.backImgBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setImageScale();
    }

    // Measures each image with measure(0, 0), which is UNSPECIFIED, to get its natural size, then
    // scales its height by screen width over natural width. Example: a screen 1080px wide and a
    // natural size of 540x800 give a ratio of 2.0, so the image becomes 1080x1600.
    private void setImageScale() {
        try {
            mImageViewIntroduce1 = (ImageView) findViewById(R.id.imageview_introduce1);
            mImageViewIntroduce2 = (ImageView) findViewById(R.id.imageview_introduce2);

            Display display = (getWindowManager().getDefaultDisplay());
            Point screenSize = new Point();
            display.getSize(screenSize);
            int width = screenSize.x;

            mImageViewIntroduce1.measure(0, 0);
            float ratiolW1 = width / (float) mImageViewIntroduce1.getMeasuredWidth();
            int imageHeight1 = (int) (mImageViewIntroduce1.getMeasuredHeight() * ratiolW1);
            // Replaces the layout params with new LinearLayout ones, so any margins or weight set
            // in the layout are not kept.
            mImageViewIntroduce1.setLayoutParams(new LinearLayout.LayoutParams(width, imageHeight1));

            mImageViewIntroduce2.measure(0, 0);
            float ratiolW2 = width / (float) mImageViewIntroduce2.getMeasuredWidth();
            int imageHeight2 = (int) (mImageViewIntroduce2.getMeasuredHeight() * ratiolW2);
            mImageViewIntroduce2.setLayoutParams(new LinearLayout.LayoutParams(width, imageHeight2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs Entered with an empty property map on every resume. onPause ends the timed event of
        // the same name.
        HashMap<String, String> prop = new HashMap<String, String>();
        FlurryAgent.logEvent(String.format("%s-%s", getClass().getSimpleName(), "Entered"), prop);
    }

    @Override
    protected void onPause() {
        super.onPause();

        FlurryAgent.endTimedEvent(String.format("%s-%s", getClass().getSimpleName(), "Entered"));
    }
}
