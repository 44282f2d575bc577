/*
 * Drives the home screen: it shows study progress as a percentage and a bar, and five menu tiles
 * open the study, word list, MP3, teacher and push settings screens. onCreate wires the listeners,
 * fills in progress and tints the icons once. onResume fills in progress again, so the figures are
 * recomputed whenever the screen returns to the front. Each tile tap logs an analytics event with
 * a numeric index before starting its screen, and three of those screens get the data set number
 * 2019 under Define.DB_TYPE.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.veldaza.v2020.ldgengvoca.data.DBPool;
import com.veldaza.v2020.ldgengvoca.data.Define;
import com.veldaza.v2020.ldgengvoca.helper.SharedPreferenceHelper;
import com.veldaza.v2020.ldgengvoca.helper.Utils;

import java.util.HashMap;

public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Reassigned from DBPool.getInstance on every setData call.
     */
    private DBPool _dbpool = null;
    private boolean isFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        initView();
    }


    private void initView() {
        setEventListenerForView();
        setData();
        setColorFilters();
    }

    /**
     * Applies Utils.imageViewFilter to the logo and four menu icons; each id must exist in
     * activity_main or findViewById returns null.
     */
    private void setColorFilters() {

        //top logo
        ImageView ivLogo = findViewById(R.id.logo);
        Utils.imageViewFilter(ivLogo);

        //menu icons
        ImageView ivFocusLogo = findViewById(R.id.imageView11);
        Utils.imageViewFilter(ivFocusLogo);

        ImageView ivFocusLogo2 = findViewById(R.id.imageView13);
        Utils.imageViewFilter(ivFocusLogo2);

        ImageView ivFocusLogo3 = findViewById(R.id.imageView15);
        Utils.imageViewFilter(ivFocusLogo3);

        ImageView ivFocusLogo4 = findViewById(R.id.imageView17);
        Utils.imageViewFilter(ivFocusLogo4);

    }



    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the percentage and bar on every return to the front, not only on first
        // creation.
        setData();

        // Reading with default true and writing the value back stores true for sound on first run
        // and leaves an already stored value unchanged.
        boolean soundYn = SharedPreferenceHelper.loadBoolean(this, Define.SETTING_SOUND_KEY, true);
        SharedPreferenceHelper.saveBoolean(this, Define.SETTING_SOUND_KEY, soundYn);

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back finishes the activity. Returning false reports every key as unhandled, after super
        // has already processed it.
        super.onKeyDown(keyCode, event);
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            isFinished = true;
            finish();
        }
        return false;
    }


    private void setEventListenerForView() {
        ViewGroup vg;
        vg = findViewById(R.id.menuStudy);
        vg.setOnClickListener(this);
        vg = findViewById(R.id.menuMy);
        vg.setOnClickListener(this);
        vg = findViewById(R.id.menuMp3);
        vg.setOnClickListener(this);
        vg = findViewById(R.id.menuTeacher);
        vg.setOnClickListener(this);
        vg = findViewById(R.id.menuSettings);
        vg.setOnClickListener(this);
    }

    private void setData() {
        _dbpool = DBPool.getInstance(this);
        // Percentage for data set 2019 as a float. For 42.56 the text shows "42.6 %" (one decimal,
        // default locale) and the bar, whose max is 100, gets the truncated 42.
        float ratio = _dbpool.getDaysFinishedPercentage(2019);
        TextView tvProgressTxt = findViewById(R.id.progressTxt);
        tvProgressTxt.setText(String.format("%.1f %%", ratio));

        ProgressBar pb = findViewById(R.id.progressBar);
        // Half-transparent white (alpha 0x80) behind the bar.
        pb.setBackgroundColor(0x80ffffff);
        pb.setMax(100);
        pb.setProgress((int) ratio);

        TextView tvProgressDetail = findViewById(R.id.dayDetailTxt);
        tvProgressDetail.setText("모르는 단어가 없을때까지 STUDY를 진행해주세요");
    }


    @Override
    public void onClick(View v) {
        // Each branch logs "MainActivity-ClickedMenu" (built from the simple class name) with its
        // own index: study 2, my words 3, MP3 5, teacher 6, settings 8.
        HashMap<String, String> eventParamMap;
        switch(v.getId()) {
            case R.id.menuStudy: {
                eventParamMap = new HashMap<>();
                eventParamMap.put("index", String.valueOf(2));
                FlurryAgent.logEvent(String.format("%s-%s", this.getClass().getSimpleName(), "ClickedMenu"), eventParamMap);

                Intent intent = new Intent(this, StudyMenuActivity.class);
                // The study, my-words and MP3 screens receive data set 2019; the teacher and
                // settings screens are started with no extras.
                intent.putExtra(Define.DB_TYPE, 2019);
                startActivity(intent);
                break;
            }
            case R.id.menuMy: {
                eventParamMap = new HashMap<>();
                eventParamMap.put("index", String.valueOf(3));
                FlurryAgent.logEvent(String.format("%s-%s", this.getClass().getSimpleName(), "ClickedMenu"), eventParamMap);

                Intent intent = new Intent(this, MywordActivity.class);
                intent.putExtra(Define.DB_TYPE, 2019);
                startActivity(intent);
                break;
            }

            case R.id.menuTeacher: {
                eventParamMap = new HashMap<>();
                eventParamMap.put("index", String.valueOf(6));
                FlurryAgent.logEvent(String.format("%s-%s", this.getClass().getSimpleName(), "ClickedMenu"), eventParamMap);

                Intent intent = new Intent(this, TeacherActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.menuMp3: {
                eventParamMap = new HashMap<>();
                eventParamMap.put("index", String.valueOf(5));
                FlurryAgent.logEvent(String.format("%s-%s", this.getClass().getSimpleName(), "ClickedMenu"), eventParamMap);

                Intent intent = new Intent(this, Mp3MenuActivity.class);
                intent.putExtra(Define.DB_TYPE, 2019);
                startActivity(intent);
                break;
            }
            case R.id.menuSettings: {
                eventParamMap = new HashMap<>();
                eventParamMap.put("index", String.valueOf(8));
                FlurryAgent.logEvent(String.format("%s-%s", this.getClass().getSimpleName(), "ClickedMenu"), eventParamMap);
                Intent intent = new Intent(this, PushSettingActivity.class);
                startActivity(intent);
                break;
            }
        }
    }
}
