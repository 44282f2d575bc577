/*
 * Lists the study days of one vocabulary set, chosen by the DB_TYPE extra, and lets the user
 * expand a row to start a study or test session for that day. The day list lives in arrayList and
 * the expanded row lives in clickIndex. The inner adapter reads both on every redraw, so each
 * change to them is followed by notifyDataSetChanged. A study tap goes through startStudy, which
 * reads the day's progress from DBPool and either opens StudyActivity at once or asks through
 * showAlert whether to resume or reset. From the tenth row on, study and test first pass a login
 * and coupon check.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.veldaza.v2020.ldgengvoca.auth.CouponActivity;
import com.veldaza.v2020.ldgengvoca.auth.CouponHelper;
import com.veldaza.v2020.ldgengvoca.data.DBPool;
import com.veldaza.v2020.ldgengvoca.data.Day;
import com.veldaza.v2020.ldgengvoca.data.DayList;
import com.veldaza.v2020.ldgengvoca.data.Define;
import com.veldaza.v2020.ldgengvoca.helper.Debug;
import com.veldaza.v2020.ldgengvoca.helper.SharedPreferenceHelper;
import com.veldaza.v2020.ldgengvoca.auth.AuthActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class StudyMenuActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Dialog kinds passed to showAlert. Only STUDY_NOTYET, STUDY_NOTKNOWN, GUIDE and STUDY_INIT
     * get a message and button actions; STUDY, TEST and FIRST_STUDY fall into empty cases.
     */
    private static final int ALERT_TAG_STUDY = 0;
    private static final int ALERT_TAG_TEST = 1;
    private static final int ALERT_TAG_FIRST_STUDY = 2;
    private static final int ALERT_TAG_STUDY_NOTYET = 3;
    private static final int ALERT_TAG_STUDY_NOTKNOWN = 4;
    private static final int ALERT_TAG_GUIDE = 5;
    private static final int ALERT_TAG_STUDY_INIT = 6;

    Context _context;

    private ListView listView = null;
    private ListAdapter adapter = null;

    /**
     * Overlay that explains how to sort the cards. isGuideOpen becomes true once the user has
     * confirmed the overlay, and that flag is saved under STUDY_GUIDE_OPEN.
     */
    private ViewGroup layoutGuide = null;
    private boolean isGuideOpen = false;

    /**
     * Position of the expanded row, or -1 when every row is collapsed. getView shows the study and
     * test buttons only for this position.
     */
    private int clickIndex = -1;
    /**
     * Days shown in the list, indexed by list position. They are reloaded from DayList on create
     * and on resume, and both the adapter count and every dialog lookup read this list.
     */
    private ArrayList<Day> arrayList = new ArrayList<Day>();

    private Handler mHandler = new Handler();

    private DBPool _dbpool = DBPool.getInstance(this);


    private TextView mTvTitle;
    /**
     * Vocabulary set selector taken from the DB_TYPE extra. It is passed to every DBPool query and
     * forwarded to StudyActivity and TestActivity.
     */
    private int mDBType;

    /**
     * Gate threshold: a row whose position is greater than STUDY_FREE_MAX - 2 needs login and
     * coupon. With 10, positions 0 to 8 (the first nine rows) open freely, and position 9 onward
     * is gated.
     */
    public static int STUDY_FREE_MAX = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_menu);
        _context = this;

        // Defaults to 2019 when the caller sends no DB_TYPE. Only 2017 changes the title; any
        // other value keeps the title from the layout.
        mDBType = getIntent().getIntExtra(Define.DB_TYPE, 2019);

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        if(mDBType==2017) {
            mTvTitle.setText(getString(R.string.main_menu_study_2017));
        }

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        arrayList = DayList.getDays();
        Debug.logE("ST_COM", "days"+arrayList.size());

        adapter = new ListAdapter(this);
        listView.setDivider(null);
        listView.setAdapter(adapter);

        ((ImageView)findViewById(R.id.backImgBtn)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.guideImgBtn)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.guideCloseBtn)).setOnClickListener(this);

        // The flag is false on first run, so the guide overlay shows on start until the user has
        // confirmed it once.
        isGuideOpen = SharedPreferenceHelper.loadBoolean(_context, Define.STUDY_GUIDE_OPEN, false);
        layoutGuide = (ViewGroup)findViewById(R.id.layoutGuide);
        layoutGuide.setVisibility(View.INVISIBLE);
        if (!isGuideOpen) {
            layoutGuide.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the days and redraws the list. Each row's finished flag and unknown-word count
        // are read from DBPool in getView, so rows reflect progress made in StudyActivity or
        // TestActivity.
        arrayList = DayList.getDays();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImgBtn:
                onBackPressed();
                break;
            case R.id.guideImgBtn:
                layoutGuide.setVisibility(View.VISIBLE);
                break;
            case R.id.guideCloseBtn:
                // Before the guide has been confirmed, closing it opens the guide alert, whose OK
                // hides the overlay and saves the flag. After confirmation, closing just hides the
                // overlay.
                if (!isGuideOpen) {
                    showAlert(ALERT_TAG_GUIDE, false, 0);
                } else {
                    layoutGuide.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the expanded row collapses it, and tapping any other row moves the expansion
        // there, so at most one row is open.
        if (clickIndex == position) {
            clickIndex = -1;
        } else {
            clickIndex = position;
        }

        // Estimates where the bottom of the tapped row will be once it is expanded, taking an
        // expanded row as 180dp from its current top.
        int h = (int) (view.getY() + dpToPixel(180));
        adapter.notifyDataSetChanged();

        // When that bottom would fall below the list, scrolls so the expanded row sits near the
        // lower edge; rows is how many 60dp rows fit above a 180dp one. Example at density 2: the
        // list is 1200px tall, 180dp = 360px and 60dp = 120px, so rows = 840 / 120 = 7, and
        // tapping position 12 puts position 5 at the top.
        if ((clickIndex != -1) && (h > listView.getHeight())) {
            int rows = (listView.getHeight() - dpToPixel(180)) / dpToPixel(60);
            listView.setSelectionFromTop(clickIndex - rows, 0);
        }
    }

    /**
     * Converts dp to pixels using the display density and drops the fraction. At density 2.75,
     * 60dp gives 165 and 180dp gives 495.
     */
    public int dpToPixel(int dp) {
        Resources r = getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return (int) px;
    }

    /**
     * Builds and shows a dialog for alertType that cannot be cancelled by back or outside taps.
     * The day is read from arrayList at alertClickIndex before any branching, so a row must exist
     * there even for the guide alert, which passes 0. The negative button is added only when
     * negative is true; for STUDY_INIT that button just dismisses the dialog.
     */
    private void showAlert(final int alertType, boolean negative, final int alertClickIndex) {
        String message = "";
        String okButton = "";
        String cancelButton = "";

        int day = arrayList.get(alertClickIndex).getDay();

        // Counts shown in the resume messages for this day: words marked as not known, and words
        // not yet checked.
        int numNotKnown = _dbpool.getNumNotKnownVocas(mDBType, day);
        int numNotYet = _dbpool.getNotYetVocasForDay(mDBType, day);
        _dbpool.getNumVocas(mDBType, day);

        switch (alertType) {
            case ALERT_TAG_STUDY:
                break;
            case ALERT_TAG_TEST:
                break;
            case ALERT_TAG_FIRST_STUDY:
                break;
            case ALERT_TAG_STUDY_NOTYET:
                // Shown when no word is marked unknown but some words have been checked. It offers
                // to continue, or to reset and start over.
                message = String.format(
                        "이전 학습 기록이 남아있습니다.\n미확인 단어 %d개\n이어서 학습하시겠습니까?", numNotYet);
                okButton = "네";
                cancelButton = "아니오(초기화 후 시작)";
                break;
            case ALERT_TAG_STUDY_NOTKNOWN:
                message = String.format(
                        "이전 학습 기록이 남아있습니다.\n모르는 단어 %d개 / 미확인 단어 %d개\n이어서 학습하시겠습니까?", numNotKnown, numNotYet);
                okButton = "네";
                cancelButton = "아니오(초기화 후 시작)";
                break;
            case ALERT_TAG_GUIDE:
                message = "아는 단어는 위로,모르는 단어는 아래로, 카드를 이동해 주세요.";
                okButton = "확인";
                break;
            case ALERT_TAG_STUDY_INIT:
                message = "이전 학습 기록이 남아 있습니다.\n초기화 하시겠습니까?";
                okButton = "네";
                cancelButton = "아니오";
                break;
            default:
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setMessage(message);
        builder.setCancelable(false);

        if (negative) {
            // Declining to resume clears the day's known marks, marks the day as not finished, and
            // then starts over with every word.
            builder.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (alertType) {
                        case ALERT_TAG_STUDY_NOTYET:
                        case ALERT_TAG_STUDY_NOTKNOWN:
                            int day = arrayList.get(alertClickIndex).getDay();
                            _dbpool.deleteVocaKnowns(mDBType, day);
                            _dbpool.checkDayAsFinished(mDBType, day, false);
                            startStudyIntent(StudyActivity.WordType.all, day);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        // Resuming opens StudyActivity for the same day with the unknown word type. The guide OK
        // saves the confirmation, so the overlay no longer opens on start.
        builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (alertType) {
                    case ALERT_TAG_STUDY_NOTYET:
                    case ALERT_TAG_STUDY_NOTKNOWN:
                        int day = arrayList.get(alertClickIndex).getDay();
                        startStudyIntent(StudyActivity.WordType.unknown, day);
                        break;
                    case ALERT_TAG_GUIDE:
                        SharedPreferenceHelper.saveBoolean(_context, Define.STUDY_GUIDE_OPEN, true);
                        layoutGuide.setVisibility(View.INVISIBLE);
                        isGuideOpen = true;
                        break;
                    case ALERT_TAG_STUDY_INIT:
                        // Same reset as declining a resume prompt: known marks are cleared, the
                        // day is marked not finished, and study starts with all words.
                        day = arrayList.get(alertClickIndex).getDay();
                        _dbpool.deleteVocaKnowns(mDBType, day);
                        _dbpool.checkDayAsFinished(mDBType, day, false);
                        startStudyIntent(StudyActivity.WordType.all, day);
                        break;
                    default:
                        break;
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Chooses how to open a day. A finished day offers a reset. With no unknown words and every
     * word still unchecked, study starts without asking. With no unknown words but some checked,
     * the resume prompt shows the unchecked count; with any unknown words, it shows both counts.
     * Example: for 20 words, 0 unknown and 20 unchecked starts at once, while 0 unknown and 12
     * unchecked asks through STUDY_NOTYET.
     */
    private void startStudy(int position) {

        int day = arrayList.get(position).getDay();

        if (_dbpool.isDayFinished(mDBType, day)) {
            showAlert(ALERT_TAG_STUDY_INIT, true, position);
            return;
        }

        int numNotKnown = _dbpool.getNumNotKnownVocas(mDBType, day);
        int numNotYet = _dbpool.getNotYetVocasForDay(mDBType, day);
        int total = _dbpool.getNumVocas(mDBType, day);

        if (numNotKnown == 0) {
            if (numNotYet == total) {
                startStudyIntent(StudyActivity.WordType.all, day);
            } else {
                showAlert(ALERT_TAG_STUDY_NOTYET, true, position);
            }
        } else {
            showAlert(ALERT_TAG_STUDY_NOTKNOWN, true, position);
        }
    }

    /**
     * Logs a StartStudy analytics event with the day, then opens StudyActivity in day mode.
     * wordType selects all words or only the unknown ones, and DB_TYPE carries the vocabulary set
     * over.
     */
    private void startStudyIntent(StudyActivity.WordType wordType, int day) {

        HashMap<String, String> prop = new HashMap<String, String>();
        prop.put("day", String.valueOf(day));
        FlurryAgent.logEvent(String.format("%s-%s", getClass().getSimpleName(), "StartStudy"), prop);

        Intent intent = new Intent(this, StudyActivity.class);
        intent.putExtra("studyType", StudyActivity.StudyType.day);
        intent.putExtra("wordType", wordType);
        intent.putExtra("day", day);
        intent.putExtra(Define.DB_TYPE, mDBType);
        _context.startActivity(intent);
    }

    /**
     * Opens TestActivity for the row's day. The logged day is position + 1, while the intent
     * carries the day stored in the row.
     */
    private void startTest(int position) {

        HashMap<String, String> prop = new HashMap<String, String>();
        prop.put("day", String.valueOf(position+1));
        FlurryAgent.logEvent(String.format("%s-%s", getClass().getSimpleName(), "StartTest"), prop);

        int day = arrayList.get(position).getDay();

        Intent intent = new Intent(this, TestActivity.class);
        intent.putExtra("testType", TestActivity.TestType.day);
        intent.putExtra("day", day);
        intent.putExtra(Define.DB_TYPE, mDBType);
        _context.startActivity(intent);
    }

    /**
     * Row adapter that reads the activity's arrayList rather than its own items. getCount follows
     * that list, so calling notifyDataSetChanged after replacing arrayList is enough to redraw.
     */
    private class ListAdapter extends ArrayAdapter<String> {
        private Context _context;

        public ListAdapter(Context context) {
            super(context, 0);
            _context = context;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses a recycled row when one is given. Every visible part and both listeners are
            // set again below, so no state from another position carries over.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.study_menu_row, null);
            }

            TextView txtDayNum = (TextView) view.findViewById(R.id.txtDayNum);
            TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            TextView txtCount = (TextView) view.findViewById(R.id.txtCount);
            TextView txtDetail = (TextView) view.findViewById(R.id.txtDetail);
            ImageView openListImg = (ImageView) view.findViewById(R.id.openListImg);
            ImageView closeListImg = (ImageView) view.findViewById(R.id.closeListImg);
            ImageView lineImg = (ImageView) view.findViewById(R.id.lineImg);
            RelativeLayout bottomLayout = (RelativeLayout) view.findViewById(R.id.layoutBottom);
            // Only the expanded row shows the bottom layout with the study and test buttons and
            // the close arrow. Other rows hide that layout with GONE, so it takes no space.
            if (clickIndex == position) {
                bottomLayout.setVisibility(View.VISIBLE);
                openListImg.setVisibility(View.INVISIBLE);
                closeListImg.setVisibility(View.VISIBLE);
                lineImg.setVisibility(View.INVISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
                openListImg.setVisibility(View.VISIBLE);
                closeListImg.setVisibility(View.INVISIBLE);
                lineImg.setVisibility(View.VISIBLE);
            }
            int i = arrayList.get(position).getDay();
            // The day number is zero-padded to two digits: 7 shows as 07, and 12 as 12.
            txtDayNum.setText(String.format("%02d", i));
            txtTitle.setText(arrayList.get(position).getTitle());
            // Makes two DBPool queries for each drawn row. The finished flag takes priority over
            // the unknown-word count.
            boolean isFinished = DBPool.getInstance(_context).isDayFinished(mDBType, i);
            int numNotKnown = DBPool.getInstance(_context).getNumNotKnownVocas(mDBType, i);

            // Unfinished rows use the light tan color. Finished rows switch to gray and show the
            // completed label.
            String color = "#d1c0a5";
            if(isFinished) {
                color = "#808080";
                txtCount.setText("학습완료");
            } else {
                // An unfinished day with no unknown words shows the not-completed label. Otherwise
                // the row shows the unknown-word count, so 3 unknown words give a label containing
                // 3.
                if(numNotKnown==0) {
                    txtCount.setText("학습 미완료");
                } else {
                    txtCount.setText("모르는 단어 "+numNotKnown+"개");
                }
            }
            txtCount.setTextColor(Color.parseColor(color));
            txtDetail.setText(arrayList.get(position).getDescription());

            // Listeners are set anew on each bind so that they capture this call's position, not
            // the position a recycled view was first created for.
            ImageView study = (ImageView) view.findViewById(R.id.btnStudy);
            ImageView test = (ImageView) view.findViewById(R.id.btnTest);

            study.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Gate order: login flag, then stored coupon flag, then a coupon check by
                    // login id. Without login it opens AuthActivity.
                    if(position > (STUDY_FREE_MAX - 2) ) {
                        boolean loginChecked = SharedPreferenceHelper.loadBoolean(_context, "login_checked", false);
                        if(loginChecked) { //로그인 인증 되어있는 상태
                            boolean couponChecked = SharedPreferenceHelper.loadBoolean(_context, "coupon_checked", false);
                            if(couponChecked) { //쿠폰 유효하게 인증된 상태
                                startStudy(position);
                            } else {
                                // When the stored coupon flag is unset, asks CouponHelper using
                                // the saved login id. A valid result starts study; otherwise the
                                // code logs CouponNeededForStudy and opens CouponActivity. If no
                                // login id is stored, the tap does nothing.
                                String loginId = SharedPreferenceHelper.loadString(_context, "login_id", null);
                                if(loginId!=null) {
                                    CouponHelper.requestCheckCoupon(_context, loginId, new CouponHelper.OnCouponListener() {
                                        @Override
                                        public void onResult(boolean coupon_value, String msg) {
                                            if(coupon_value) {
                                                startStudy(position);
                                            } else {

                                                // The analytics day is position + 1, the row's
                                                // one-based place in the list.
                                                HashMap<String, String> prop = new HashMap<String, String>();
                                                prop.put("day", String.valueOf(position + 1));
                                                FlurryAgent.logEvent(String.format("%s-%s", getClass().getSimpleName(), "CouponNeededForStudy"), prop);

                                                Intent intent = new Intent(_context, CouponActivity.class);
                                                _context.startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            }
                        } else {

                            // Not logged in: logs AuthNeededForStudy and sends the user to
                            // AuthActivity instead of starting study.
                            HashMap<String, String> prop = new HashMap<String, String>();
                            prop.put("day", String.valueOf(position + 1));
                            FlurryAgent.logEvent(String.format("%s-%s", getClass().getSimpleName(), "AuthNeededForStudy"), prop);

                            Intent intent = new Intent(_context, AuthActivity.class);
                            _context.startActivity(intent);
                        }
                    } else {
                        // Rows at positions 0 to STUDY_FREE_MAX - 2 skip all checks.
                        startStudy(position);
                    }
                }
            });
            test.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same gate as the study button, except that it ends in startTest and logs the
                    // Test variants of the analytics events.
                    if(position > (STUDY_FREE_MAX - 2) ) {
                        boolean loginChecked = SharedPreferenceHelper.loadBoolean(_context, "login_checked", false);
                        if(loginChecked) { //로그인 인증 되어있는 상태
                            boolean couponChecked = SharedPreferenceHelper.loadBoolean(_context, "coupon_checked", false);
                            if(couponChecked) { //쿠폰 유효하게 인증된 상태
                                startTest(position);
                            } else {
                                String loginId = SharedPreferenceHelper.loadString(_context, "login_id", null);
                                if(loginId!=null) {
                                    CouponHelper.requestCheckCoupon(_context, loginId, new CouponHelper.OnCouponListener() {
                                        @Override
                                        public void onResult(boolean coupon_value, String msg) {
                                            if(coupon_value) {
                                                startTest(position);
                                            } else {

                                                HashMap<String, String> prop = new HashMap<String, String>();
                                                prop.put("day", String.valueOf(position + 1));
                                                FlurryAgent.logEvent(String.format("%s-%s", getClass().getSimpleName(), "CouponNeededForTest"), prop);

                                                Intent intent = new Intent(_context, CouponActivity.class);
                                                _context.startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            }
                        } else {

                            HashMap<String, String> prop = new HashMap<String, String>();
                            prop.put("day", String.valueOf(position + 1));
                            FlurryAgent.logEvent(String.format("%s-%s", getClass().getSimpleName(), "AuthNeededForTest"), prop);

                            Intent intent = new Intent(_context, AuthActivity.class);
                            _context.startActivity(intent);
                        }
                    } else {
                        startTest(position);
                    }
                }
            });
            return view;
        }
    }




}
