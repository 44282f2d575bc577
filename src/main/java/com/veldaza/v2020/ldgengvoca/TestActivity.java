/*
 * Runs a four-choice vocabulary quiz, one word at a time. initData picks the word list from DBPool
 * by the test type in the launching intent, and setData shows the current word with its four
 * candidate meanings. A tap on an answer goes through onClick to checkCorrect. A right answer
 * plays the word's pronunciation from the expansion zip, and when the player reports completion,
 * onCompletion moves on to the next word or ends the test. The isRun flag is shared by all these
 * steps and blocks further taps while an answer is being graded or audio is playing.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.flurry.android.FlurryAgent;
import com.veldaza.v2020.ldgengvoca.data.DBPool;
import com.veldaza.v2020.ldgengvoca.data.Define;
import com.veldaza.v2020.ldgengvoca.data.Voca;
import com.veldaza.v2020.ldgengvoca.helper.Debug;
import com.veldaza.v2020.ldgengvoca.helper.SharedPreferenceHelper;
import com.veldaza.v2020.module.apkx.APKXCheckerActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.ixnono.helpers.sound.MultipleSoundPlayer;
import org.ixnono.helpers.sound.SoundPlayer;

public class TestActivity extends Activity implements View.OnClickListener, MultipleSoundPlayer.MultipleSoundPlayerListener<AssetFileDescriptor>, MediaPlayer.OnCompletionListener {

    /**
     * Count of words requested from DBPool, used only for day tests; my and today tests take
     * whatever getSelectedVocas returns.
     */
    public static final int TEST_NUM_WORDS = 20;

    Context _context;

    /**
     * Position of the shown word in vocaArray, starting at 0 in initData and advanced only by
     * onCompletion.
     */
    private int currentIndex = -1;
    private int currentId = -1;
    /**
     * Index (0 to 3) of the correct button for the shown word, taken from the candidate map in
     * setData.
     */
    private int currentAnswer = -1;
    private int currentDay = -1;
    private int currentSeq = -1;
    /**
     * Button last tapped (0 to 3), set in onClick and compared with currentAnswer in checkCorrect.
     */
    private int clickAnswerIndex = -1;

    private ArrayList<Voca> vocaArray = new ArrayList<>();

    public TestType testType;

    private ArrayList<String> problemsArray = new ArrayList<>();

    private MultipleSoundPlayer<AssetFileDescriptor> player = null;

    ImageView correctImage;
    ImageView incorrectImage;
    private ZipResourceFile expansionFile;

    Button answerBtn1;
    Button answerBtn2;
    Button answerBtn3;
    Button answerBtn4;
    TextView txtVoca, txtTitle;
    TextView txtIndex;

    /**
     * Lock for answer taps: true from grading until the wrong-answer delay ends or the next word
     * is shown; onClick drops answer taps while it is set.
     */
    private Boolean isRun = false;
    /**
     * Chooses both the DB data set and the audio file name pattern; it is 2019 when the intent has
     * no Define.DB_TYPE extra.
     */
    private int mDBType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_new);
        _context = this;
        findViewById(R.id.backImgBtn).setOnClickListener(this);
        txtTitle = (TextView) findViewById(R.id.titleTxt);

        txtVoca = (TextView) findViewById(R.id.txtVoca);
        txtIndex = (TextView) findViewById(R.id.txtIndex);
        correctImage = (ImageView) findViewById(R.id.correctImage);
        incorrectImage = (ImageView) findViewById(R.id.incorrectImage);

        answerBtn1 = (Button) findViewById(R.id.answerBtn1);
        answerBtn2 = (Button) findViewById(R.id.answerBtn2);
        answerBtn3 = (Button) findViewById(R.id.answerBtn3);
        answerBtn4 = (Button) findViewById(R.id.answerBtn4);
        answerBtn1.setOnClickListener(this);
        answerBtn2.setOnClickListener(this);
        answerBtn3.setOnClickListener(this);
        answerBtn4.setOnClickListener(this);
        // The activity is both the sound listener, so soundPlayFinished closes each descriptor,
        // and the completion listener that advances the quiz.
        player = new MultipleSoundPlayer<>(_context, this);
        player.setOnCompletionListener(this);

        // If the expansion zip cannot be opened, expansionFile stays null, and playSound checks
        // for null before looking up files.
        try {
            expansionFile = APKExpansionSupport.getAPKExpansionZipFile(_context, APKXCheckerActivity.MAIN_APKX_VERSION, -1);
        } catch (IOException e) {
        }
        // initData must come first, because setData reads vocaArray and mDBType that it fills in;
        // setData also needs at least one word in the list.
        initData();
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<>();
        // The event name is the class name plus "-Entered", for example "TestActivity-Entered",
        // the same name that onPause ends.
        FlurryAgent.logEvent(String.format("%s-%s", getClass().getSimpleName(), "Entered"), params);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent(String.format("%s-%s", getClass().getSimpleName(), "Entered"));
    }

    /**
     * reset and create data
     */
    private void initData() {
        currentIndex = 0;
        currentId = 0;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        mDBType = intent.getIntExtra(Define.DB_TYPE, 2019);

        // The intent must carry extras, or bundle is null here.
        testType = (TestType) bundle.getSerializable("testType");
        Debug.logE("ST_COM", "testType" + testType);

        if (testType == TestType.day) {
            final int day = intent.getIntExtra("day", -1);

            // %02d pads the day, so day 7 gives the title " DAY 07 TEST".
            txtTitle.setText(String.format(" DAY %02d TEST", day));
            vocaArray = DBPool.getInstance(this).getVocas(mDBType, day, TEST_NUM_WORDS, true);
        } else if (testType == TestType.my) {
            txtTitle.setText("나만의 단어장");
            vocaArray = DBPool.getInstance(this).getSelectedVocas();
        } else if (testType == TestType.today) {
            // Today tests use the same selected words as my tests but keep the title from the
            // layout.
            vocaArray = DBPool.getInstance(this).getSelectedVocas();
        }
        Debug.logE("ST_COM", "HashMap" + vocaArray.size());
    }

    /**
     * set data UI
     */
    private void setData() {
        // Loads the word at currentIndex and fills in the per-word fields that checkCorrect and
        // playSound read later.
        Voca voca = vocaArray.get(currentIndex);
        currentId = voca._id;
        problemsArray = null;
        HashMap<String, Object> hashMap = DBPool.getInstance(this).getAnswerCandidates(mDBType, currentId);

        // correctIndex is compared with clickAnswerIndex (0 to 3), so it must index into the same
        // four-entry answers list that labels the buttons below.
        currentAnswer = (int) hashMap.get("correctIndex");
        currentDay = voca.day;
        currentSeq = voca.seq;
        problemsArray = (ArrayList<String>) hashMap.get("answers");
        Debug.logE("ST_COM", "problemsArray" + problemsArray);
        txtVoca.setText(voca.word);
        // For example, the second of 20 words shows "2 / 20".
        txtIndex.setText((currentIndex + 1) + " / " + vocaArray.size());

        answerBtn1.setText(problemsArray.get(0));
        answerBtn2.setText(problemsArray.get(1));
        answerBtn3.setText(problemsArray.get(2));
        answerBtn4.setText(problemsArray.get(3));

        // Clears any highlight from the last word and reopens taps, which undoes the isRun = true
        // set by onCompletion just before this call.
        selectBtn(-1);
        isRun = false;
    }

    /**
     * Highlights only the button whose index matches; -1 or any value outside 0 to 3 clears all
     * four, which matches selectBtnInit.
     */
    private void selectBtn(int index) {
        if (index == 0) {
            answerBtn1.setSelected(true);
        } else {
            answerBtn1.setSelected(false);
        }
        if (index == 1) {
            answerBtn2.setSelected(true);
        } else {
            answerBtn2.setSelected(false);
        }
        if (index == 2) {
            answerBtn3.setSelected(true);
        } else {
            answerBtn3.setSelected(false);
        }
        if (index == 3) {
            answerBtn4.setSelected(true);
        } else {
            answerBtn4.setSelected(false);
        }
    }

    private void selectBtnInit() {
        answerBtn1.setSelected(false);
        answerBtn2.setSelected(false);
        answerBtn3.setSelected(false);
        answerBtn4.setSelected(false);
    }

    private void checkCorrect() {
        Debug.logE("ST_COM", "currentAnswer" + currentAnswer);
        Debug.logE("ST_COM", "clickAnswerIndex" + clickAnswerIndex);
        Debug.logE("ST_COM", "isRun" + isRun);
        // Grades each tap at most once: a second call while grading or playback is under way
        // returns at once.
        if (isRun) return;
        isRun = true;

        if (clickAnswerIndex == currentAnswer) {
            Debug.logE("ST_COM", "checkCorrect true");
            correctImage.setVisibility(View.VISIBLE);
            incorrectImage.setVisibility(View.INVISIBLE);
            // The chime follows the sound setting (on by default), while playSound below runs
            // either way.
            if (SharedPreferenceHelper.loadBoolean(_context, Define.SETTING_SOUND_KEY, true)) {
                SoundPlayer.getSharedInstance().play(this, getResources().getIdentifier("correct", "raw", getPackageName()));
            }
            playSound();
        } else {
            Debug.logE("ST_COM", "checkCorrect false");
            if (SharedPreferenceHelper.loadBoolean(_context, Define.SETTING_SOUND_KEY, true)) {
                SoundPlayer.getSharedInstance().play(this, getResources().getIdentifier("incorrect", "raw", getPackageName()));
            }
            correctImage.setVisibility(View.INVISIBLE);
            incorrectImage.setVisibility(View.VISIBLE);
            // After a wrong answer, the marks and highlight clear after 1000 ms and taps reopen on
            // the same word; currentIndex does not change, so the user retries.
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    correctImage.setVisibility(View.INVISIBLE);
                    incorrectImage.setVisibility(View.INVISIBLE);
                    selectBtnInit();
                    isRun = false;
                }
            }, 1000);
        }
    }

    /**
     * Builds the pronunciation path from day and seq. For day 3, seq 5, it is
     * "mp3/3_5_word_2017.mp3" for 2017, "mp3/3_5_word .mp3" (with a space) for 2019, and
     * "mp3/3_5_word.mp3" for any other type.
     */
    private void playSound() {
        isRun = true;
        //mp3/1_1_word.mp3
        //1_2_word
        //1_3_word .mp3
        String fileName;
        fileName = String.format("mp3/%d_%d_word.mp3", currentDay, currentSeq);

        if (mDBType == 2017) {
            fileName = String.format("mp3/%d_%d_word_2017.mp3", currentDay, currentSeq);
        } else if (mDBType == 2019) {
            fileName = String.format("mp3/%d_%d_word .mp3", currentDay, currentSeq);
        }
        // An expansion file that could not be opened has no sounds.
        AssetFileDescriptor fd = expansionFile == null ? null : expansionFile.getAssetFileDescriptor(fileName);

        // If the spaced name is not in the zip, the lookup is tried again with all spaces removed,
        // so "mp3/3_5_word .mp3" becomes "mp3/3_5_word.mp3".
        if (fd == null && expansionFile != null) {
            String newFileName = fileName.replaceAll(" ", "");
            fd = expansionFile.getAssetFileDescriptor(newFileName);
        }
        // The player takes a list, so the single descriptor is wrapped in a one-element list.
        ArrayList<AssetFileDescriptor> fdArry = new ArrayList<>();
        fdArry.add(fd);
        player.playSounds(fdArry, 100, 0, true);
    }

    @Override
    public void allSoundPlaysFinished(boolean completedAllScheduledPlays) {
    }

    @Override
    public void soundPlayFailed(AssetFileDescriptor sound) {
    }

    /**
     * close the sound file after it has been played
     */
    @Override
    public void soundPlayFinished(AssetFileDescriptor sound) {
        // Closes the descriptor that playSound opened from the zip once the player is done with
        // it.
        try {
            sound.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void soundWillBePlayed(AssetFileDescriptor sound) {
    }

    /**
     * Asks before leaving a test in progress. The dialog cannot be dismissed by tapping outside
     * it: "No" only closes it, and "Yes" finishes the activity.
     */
    public void showFinishAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setCancelable(false);
        builder.setMessage("테스트가 완료되지 않았습니다.\n그래도 테스트를 종료하시겠습니까?");
        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key goes to the default handling first; the back key also opens the exit
        // confirmation, and the method always returns false.
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK)
            showFinishAlert();
        return false;
    }

    @Override
    public void onClick(View v) {
        Debug.logE("ST_COM", "onClick" + v.getId());
        int viewId = v.getId();

        // Answer buttons are ignored while isRun is set. The back button opens the confirmation
        // and returns before any grading.
        switch (viewId) {
            case R.id.answerBtn1:
                if (isRun) return;
                clickAnswerIndex = 0;
                break;
            case R.id.answerBtn2:
                if (isRun) return;
                clickAnswerIndex = 1;
                break;
            case R.id.answerBtn3:
                if (isRun) return;
                clickAnswerIndex = 2;
                break;
            case R.id.answerBtn4:
                if (isRun) return;
                clickAnswerIndex = 3;
                break;
            case R.id.backImgBtn:
                showFinishAlert();
                return;
            default:
                break;
        }
        Debug.logE("ST_COM", "onClick" + clickAnswerIndex);
        selectBtn(clickAnswerIndex);
        checkCorrect();

    }

    /**
     * Runs when the pronunciation ends after a right answer, so only a correct answer moves the
     * quiz forward.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        isRun = false;

        correctImage.setVisibility(View.INVISIBLE);
        incorrectImage.setVisibility(View.INVISIBLE);

        // With 20 words, the last one is index 19; 19 + 1 < 20 is false, so the test ends there
        // instead of reading past the list.
        if ((currentIndex + 1) < vocaArray.size()) {
            currentIndex++;
            isRun = true;
            setData();
        } else {
            if (testType == TestType.today) {
                Intent i = new Intent(this, MainActivity.class);
                // Together with NEW_TASK, CLEAR_TASK starts MainActivity in a fresh task, which
                // removes this activity and anything under it.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // For day and my tests, the user must confirm the completion message before the
                // activity finishes, because the dialog cannot be dismissed otherwise.
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.setMessage("축하합니다!\nTest가 완료 되었습니다.");
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    /**
     * Read from the "testType" extra; it picks the word source and title in initData and, in
     * onCompletion, how the test ends.
     */
    public enum TestType {
        day, my, today
    }
}
