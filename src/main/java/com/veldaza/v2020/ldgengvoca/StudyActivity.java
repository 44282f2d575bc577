/*
 * Runs a flashcard study session over a list of words loaded from DBPool. onCreate reads the study
 * type, word type and DB type from the intent, fills vocaArray, copies it into resultArray and
 * shows the first front card in a ViewFlipper. Swiping up marks the current word as known and
 * drops it from resultArray. Swiping down marks it as not known. Both swipes advance vocaIndex and
 * slide in a new front card, and after the last card a dialog starts TestActivity or restarts the
 * pass with the words left in resultArray. A tap flips the card with a two-half 3D rotation that
 * swaps in a back card at the edge-on midpoint, while word sounds come from the APK expansion zip
 * and must be stopped through stopSound before any card changes.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.flurry.android.FlurryAgent;
import com.veldaza.v2020.ldgengvoca.data.DBPool;
import com.veldaza.v2020.ldgengvoca.data.Define;
import com.veldaza.v2020.ldgengvoca.data.Voca;
import com.veldaza.v2020.ldgengvoca.helper.Debug;
import com.veldaza.v2020.ldgengvoca.helper.Rotate3dAnimation;
import com.veldaza.v2020.ldgengvoca.helper.SharedPreferenceHelper;
import com.veldaza.v2020.ldgengvoca.view.OnPlayCompletedListener;
import com.veldaza.v2020.ldgengvoca.view.StudyBackView;
import com.veldaza.v2020.ldgengvoca.view.StudyFrontView;
import com.veldaza.v2020.ldgengvoca.view.VocaViewListener;
import com.veldaza.v2020.module.apkx.APKXCheckerActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.ixnono.helpers.sound.MultipleSoundPlayer;
import org.ixnono.helpers.sound.SoundPlayer;

/**
 * Also handles the clicks of the navigation buttons and listens to the sound player, closing each
 * descriptor when its play finishes.
 */
public class StudyActivity extends Activity implements View.OnClickListener, MultipleSoundPlayer.MultipleSoundPlayerListener<AssetFileDescriptor>  {

	/**
	 * The flipper normally holds one card: each new card is added and shown first, then the old
	 * child at index 0 is removed.
	 */
	private ViewFlipper viewFlipper;
	private Rotate3dAnimation rotation;
	private  TextView txtNaviTitle, txtIndex;
	
	private StudyFrontView frontView = null;
	private StudyBackView backView = null;
	
	/**
	 * currentViewStatus takes these values, and playSound refuses requests from a side that is not
	 * currently shown; VIEW_FINISHED, set once the user confirms leaving, refuses all further
	 * playback.
	 */
	private static final int FRONT_VIEW = 1;
	private static final int BACK_VIEW = 2;
	private static final int VIEW_FINISHED = 3;
	
	private int currentViewStatus = FRONT_VIEW;
	/**
	 * True while a dialog is open, so playSound returns without playing; every dialog button and
	 * onPause set it back to false.
	 */
	private Boolean viewPopupStatus = false;
	
	private int vocaIndex = 0;                    // 공부한 갯수
	private ArrayList<Voca> vocaArray = new ArrayList<Voca>();                // DB에서 추출된 단어 어레이
	private ArrayList<Voca> resultArray = new ArrayList<Voca>();              // 모르는 단어들을 관리하기 위한 어레이
	/**
	 * Collects the words swiped up during the current pass and is emptied when the pass reaches
	 * its end.
	 */
	private ArrayList<Voca> completeArray = new ArrayList<Voca>();
	/**
	 * Receives the words saved through DBPool.setSelectedVocas before a my or today test starts;
	 * entries are only ever appended to it.
	 */
	private ArrayList<Voca> returnArray = new ArrayList<Voca>();
	/**
	 * Set only for StudyType.day and stays 0 for the other study types.
	 */
	private int day=0;
	private String title = null;
	
	Context _context;


	/**
	 * The seq of the word on the current card; initFrame and toggleWordView set it, and a
	 * restarted pass resets it to 0.
	 */
	private int playIndex;
	public enum WordType{ all, unknown }
	public enum StudyType{ day, my, today }
	
	public StudyType studyType;
	public WordType wordType;	
	
	/**
	 * Last descriptor handed to the player, closed again by stopSound when a card changes.
	 */
	private AssetFileDescriptor currentPlayFile = null;

	/**
	 * Stays null when the expansion zip cannot be opened in onCreate.
	 */
	private ZipResourceFile expansionFile;
	// 한번에 여러 사운드 재생
	private MultipleSoundPlayer<AssetFileDescriptor> player = null;

	// 단어 목록에서 선택했을때 잠시 담아두는 voca
	private Voca mCurrentTempVoca = null;

	/** DB Type */
	private int mDBType;

	/**
	 * Order matters here: the player and views must exist and vocaArray must be filled before
	 * initFrame builds the first card, and frontView must exist before stopSound or the list can
	 * be used.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study);

		_context = this;
		
		findViewById(R.id.backImgBtn).setOnClickListener(this);

		player = new MultipleSoundPlayer<AssetFileDescriptor>(_context, this);

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		txtNaviTitle = (TextView) findViewById(R.id.txtNaviTitle);
		txtIndex = (TextView) findViewById((R.id.txtIndex));

		Intent thisIntent = getIntent();
		Bundle extras = thisIntent.getExtras();

		// studyType and wordType arrive as serialized enum values in the extras.
		studyType = (StudyType) extras.getSerializable("studyType");
		wordType = (WordType) extras.getSerializable("wordType");

		// Falls back to 2019 when the intent carries no DB type.
		mDBType = thisIntent.getIntExtra(Define.DB_TYPE, 2019);

		currentViewStatus = FRONT_VIEW;

		if(studyType == StudyType.day){
			
			// The title is padded to two digits: day 7 shows "DAY 07" and day 12 shows "DAY 12".
			day = thisIntent.getIntExtra("day", -1);
			if(day <10){
				title ="0" + day;
			}else{
				title = Integer.toString(day);
			}
			txtNaviTitle.setText("DAY " + title);




			// WordType.all takes every word of the day, and any other word type takes only the
			// words DBPool returns as not known or not yet studied.
			if(wordType == WordType.all){
				vocaArray = DBPool.getInstance(this).getVocas(mDBType,day);
			}else{
				vocaArray = DBPool.getInstance(this).getNotKnownAndNotYetVocas(mDBType,day);
			}
			
		}else if(studyType == StudyType.my){
			txtNaviTitle.setText("나만의 단어장");
			if(wordType == WordType.all){
				vocaArray = DBPool.getInstance(this).getSelectedVocas();
			}
		}else if(studyType == StudyType.today){
			// A today session studies one word, looked up by the study_id extra, so it has exactly
			// one card.
			int id = extras.getInt("study_id");
			vocaArray = new ArrayList<Voca>();
			
			Voca v = DBPool.getInstance(this).getVoca(mDBType, id);
			
			vocaArray.add(v);
		}

		// resultArray starts as a copy of every word; viewSwipeUp removes known words, so what
		// remains at the end of a pass is the set offered for another pass.
		resultArray.addAll(vocaArray);
		
		
		// Opens the main expansion file at APKXCheckerActivity.MAIN_APKX_VERSION with no patch
		// version; on IOException the trace is printed and expansionFile stays null.
		try {
			expansionFile = APKExpansionSupport.getAPKExpansionZipFile(_context,
					APKXCheckerActivity.MAIN_APKX_VERSION, -1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The flipper has no earlier card yet, so nothing is removed after this first initFrame;
		// setPageIndex then shows "1/N".
		initFrame(true);
		setPageIndex();

		final ImageView settingImgBtn = (ImageView) findViewById(R.id.settingButton);
		settingImgBtn.setOnClickListener(this);

		initWordList();

	}
	
	/**
	 * Reads the mute setting, default false, and sets both player channels to 0 or 1. It runs from
	 * onResume, so a change made in SettingActivity applies on return.
	 */
	private void setSoundMute()
	{
		boolean isMute = SharedPreferenceHelper.loadBoolean(_context, Define.SETTING_SOUND_MUTE_KEY, false);
		if (isMute)
			player.setVolumes(0, 0);
		else
			player.setVolumes(1, 1);
	}

	private RelativeLayout mRelativeLayoutBtnList;
	private LinearLayout mLinearLayoutWords;
	private ListView mListViewWords;
	private ArrayList<Voca> mArrayListWords;
	private ListAdapterWords mListAdapterWords;

	/**
	 * Builds the pop-up list with every word of the current day, whatever wordType was chosen.
	 * Tapping an entry shows that word on the front card without moving vocaIndex.
	 */
	private void initWordList() {

		mRelativeLayoutBtnList = (RelativeLayout) findViewById(R.id.relativelayout_btn_list);
		mRelativeLayoutBtnList.setOnClickListener(this);

		mLinearLayoutWords = (LinearLayout) findViewById(R.id.linearlayout_words);

		mListViewWords = (ListView) findViewById(R.id.listview_words);

		// The list is loaded with day even for the my and today types, but its button is hidden
		// for those types further down.
		mArrayListWords = DBPool.getInstance(this).getVocas(mDBType, day);

		mListAdapterWords = new ListAdapterWords(_context, mArrayListWords);
		mListViewWords.setAdapter(mListAdapterWords);

		findViewById(R.id.view_to_close_words).setOnClickListener(this);

		mListViewWords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mLinearLayoutWords.setVisibility(View.GONE);
				// Sound stops before the picked word replaces the card, and the word is shown with
				// index -1 and the counter hidden because it sits outside the sequence.
				stopSound();
				mCurrentTempVoca = mArrayListWords.get(position);
				frontView.setWordText(mDBType, mCurrentTempVoca, -1, "SWIPE");
				txtIndex.setVisibility(View.GONE);
			}
		});

		if (studyType == StudyType.my || studyType == StudyType.today) {
			mRelativeLayoutBtnList.setVisibility(View.GONE);
		}
	}
	
	/**
	 * initFrame(false) rewrites the current front card and hides its meanings without adding a
	 * view, so after onCreate it runs once more on the card just built. The touch key setting is
	 * then reloaded into whichever cards exist.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		setSoundMute();

		initFrame(false);

		if (frontView != null)
			frontView.checkSettingTouchKey();
		if (backView != null)
			backView.checkSettingTouchKey();

		// Logs a Flurry event named "StudyActivity-Entered" with empty parameters; onPause ends
		// the timed event with the same name.
		HashMap<String, String> flurryParams = new HashMap<String, String>();
		FlurryAgent.logEvent(
				String.format("%s-%s", this.getClass().getSimpleName(), "Entered"),
				flurryParams);
	}

	@Override
	protected void onPause() {
		// Leaving the screen stops any sound and clears the dialog flag, so playback is not
		// blocked after return.
		super.onPause();
		stopSound();
		viewPopupStatus = false;

		FlurryAgent.endTimedEvent(String.format("%s-%s",
				this.getClass().getSimpleName(), "Entered"));
	}
	

	/**
	 * With newCard true this builds a new front card, adds it to the flipper and shows it, and
	 * the caller removes the old child. With false it only rewrites the existing card and hides
	 * its meanings, so frontView must already exist. vocaArray must hold at least one word, since
	 * vocaIndex is read even when a word picked from the list is shown.
	 */
	private void initFrame(Boolean newCard) {
		if (newCard)
			frontView = new StudyFrontView(this);
		if (newCard)
			frontView.setListener(new VocaViewEventListener());
		
		if (mCurrentTempVoca != null) {
			frontView.setWordText(mDBType, mCurrentTempVoca, -1, "SWIPE");
		} else {
			frontView.setWordText(mDBType, vocaArray.get(vocaIndex), vocaIndex + 1, "SWIPE");
		}
	
		if (newCard == false)
			frontView.hideMeanings();
		playIndex = vocaArray.get(vocaIndex).seq;
		// After addView and showNext the new card is at index 1 and the old one at index 0, which
		// every caller passing true removes right away with removeViewAt(0).
		if (newCard) 
			viewFlipper.addView(frontView.getView());
		if (newCard)
			viewFlipper.showNext();
	}
	
	/**
	 * vocaIndex is zero-based, so the third of 20 words shows "3/20".
	 */
	private void setPageIndex(){
		
		txtIndex.setText(vocaIndex + 1 + "/" + vocaArray.size());	
	}
	
	/**
	 * Handles a swipe up, which means the word is known. It plays the study_up raw sound when
	 * sound is on (default true), records the result, then either slides in the next card or opens
	 * the end-of-pass dialog.
	 */
	private void viewSwipeUp(){
		
		boolean isSound = SharedPreferenceHelper.loadBoolean(_context, Define.SETTING_SOUND_KEY, true);
		if (isSound) {
			String resName = "study_up";
			int resID = getResources().getIdentifier(resName, "raw", getPackageName());
			SoundPlayer.getSharedInstance().play(StudyActivity.this, resID);
		}
		
		// A word picked from the list is recorded without touching vocaIndex or the lists; the
		// sequence then resumes at the card it left, and the counter is shown again.
		if (mCurrentTempVoca == null) {
			Voca temp = vocaArray.get(vocaIndex);
			resultArray.remove(temp);
			completeArray.add(temp);
			DBPool.getInstance(_context).checkVocaAsKnown(mDBType, vocaArray.get(vocaIndex)._id, DBPool.VocaKnownOrNot.VocaKnown);
			vocaIndex++;
		} else {
			DBPool.getInstance(_context).checkVocaAsKnown(mDBType, mCurrentTempVoca._id, DBPool.VocaKnownOrNot.VocaKnown);
			mCurrentTempVoca = null;
			txtIndex.setVisibility(View.VISIBLE);
		}
		
		

		// True once the last card has been swiped: with 20 words, swiping the 20th makes vocaIndex
		// 20, and 20 < 20 is false. Stepping back to 19 keeps vocaArray.get(vocaIndex) in range
		// for initFrame and toggleWordView while the dialog is open.
		if(vocaIndex < vocaArray.size()!=true){
			completeArray.removeAll(completeArray);
			--vocaIndex;
			// An empty resultArray means every word was swiped up in this pass, so the dialog
			// offers only a test or a return to the list.
			if(resultArray.size()==0){
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				stopSound();
				viewPopupStatus = true;
				builder.setMessage("Study가 끝났습니다.\nTest를 시작하시겠습니까?");
				builder.setCancelable(false);
				builder.setPositiveButton("네", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// For my and today the whole vocaArray is saved as the selected words and
						// the test type names where TestActivity gets them; a day test receives
						// only the day number.
						if(studyType == StudyType.my){
							returnArray.addAll(vocaArray);
							DBPool.getInstance(_context).setSelectedVocas(returnArray);
							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.my);
							i.putExtra(Define.DB_TYPE, mDBType);
							_context.startActivity(i);
							finish();
						}else if(studyType == StudyType.today){
							returnArray.addAll(vocaArray);
							DBPool.getInstance(_context).setSelectedVocas(returnArray);
							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.today);
							i.putExtra(Define.DB_TYPE, mDBType);
							_context.startActivity(i);
							finish();
						}else{
							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.day);
							i.putExtra("day", day);
							i.putExtra(Define.DB_TYPE, mDBType);
							_context.startActivity(i);
							finish();
						}
						viewPopupStatus = false;
					}
				});
				builder.setNegativeButton("아니오(목록가기)", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A today session was started outside the normal list, so it returns by
						// opening MainActivity in a cleared new task; other types simply finish.
						if(studyType == StudyType.today){
							Intent i = new Intent(StudyActivity.this, MainActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						}else{
							finish();	
						}
						viewPopupStatus = false;
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				viewPopupStatus = true;
				stopSound();
				// The known count is vocaArray.size() minus resultArray.size(): 20 words with 15
				// swiped up gives 15 known and 5 unknown.
				builder.setMessage("아는 단어 "+ (vocaArray.size()-resultArray.size())+ "개" + " / 모르는 단어 " + resultArray.size() + "개" + "\n모르는 단어만 학습하시겠습니까?");
				builder.setCancelable(false);
				// This button declines the retry and starts the test, passing only the remaining
				// unknown words for my and today.
				builder.setPositiveButton("아니요(Test 시작)", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						viewPopupStatus = false;
						if(studyType == StudyType.my){
							
							returnArray.addAll(resultArray);
							DBPool.getInstance(_context).setSelectedVocas(returnArray);
							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.my);
							i.putExtra(Define.DB_TYPE, mDBType);
							_context.startActivity(i);
							finish();
						}else if(studyType == StudyType.today){
							returnArray.addAll(resultArray);
							DBPool.getInstance(_context).setSelectedVocas(returnArray);
							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.today);
							i.putExtra(Define.DB_TYPE, mDBType);
							_context.startActivity(i);
							finish();
						}else{
							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.day);
							i.putExtra("day", day);
							i.putExtra(Define.DB_TYPE, mDBType);
							_context.startActivity(i);
							finish();
						}
					}
				});
				// This button starts a new pass over the unknown words. vocaArray is cleared and
				// refilled from resultArray, and the slide animations are removed so the first
				// card appears without moving.
				builder.setNegativeButton("네", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						viewPopupStatus = false;
						vocaIndex = 0;
						playIndex=0;
						vocaArray.removeAll(vocaArray);
						vocaArray.addAll(resultArray);
						viewFlipper.setInAnimation(null);
						viewFlipper.setOutAnimation(null);
						initFrame(true);
						viewFlipper.removeViewAt(0);
						setPageIndex();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}

		else{
			// A normal advance: the new card slides up over the old one, and the counter is
			// blanked during the slide and rewritten when the incoming animation ends.
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_up_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_up_out));
			initFrame(true);
			viewFlipper.removeViewAt(0);
			viewFlipper.getInAnimation().setAnimationListener(
					new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
							txtIndex.setText("");
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							setPageIndex();
						}
					});
		}
	}
	
	/**
	 * Mirrors viewSwipeUp for a word that is not known: it plays study_down, records VocaNotKnown
	 * and advances, but leaves resultArray and completeArray as they are, so the word stays in the
	 * set offered for another pass.
	 */
	private void viewSwipeDown(){
		boolean isSound = SharedPreferenceHelper.loadBoolean(_context, Define.SETTING_SOUND_KEY, true);
		if (isSound) {
			String resName = "study_down";
			int resID = getResources().getIdentifier(resName, "raw", getPackageName());
			SoundPlayer.getSharedInstance().play(StudyActivity.this, resID);
		}

		if (mCurrentTempVoca == null) {
			DBPool.getInstance(_context).checkVocaAsKnown(mDBType, vocaArray.get(vocaIndex)._id, DBPool.VocaKnownOrNot.VocaNotKnown);
			vocaIndex++;
		} else {
			DBPool.getInstance(_context).checkVocaAsKnown(mDBType, mCurrentTempVoca._id, DBPool.VocaKnownOrNot.VocaNotKnown);
			mCurrentTempVoca = null;
			txtIndex.setVisibility(View.VISIBLE);
		}

		// Same end-of-pass check as in viewSwipeUp, with vocaIndex stepped back to the last valid
		// card.
		if(vocaIndex < vocaArray.size() !=true){
			completeArray.removeAll(completeArray);
			--vocaIndex;
			if(resultArray.size()==0){
				stopSound();
				viewPopupStatus = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(_context);
				builder.setMessage("Study가 끝났습니다.\nTest를 시작하시겠습니까?");
				builder.setCancelable(false);
				// In this dialog the my type saves the whole vocaArray and the today type saves
				// resultArray before TestActivity starts.
				builder.setPositiveButton("Test시작", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						viewPopupStatus = false;
						if(studyType == StudyType.my){
							returnArray.addAll(vocaArray);
							DBPool.getInstance(_context).setSelectedVocas(returnArray);
							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.my);
							i.putExtra(Define.DB_TYPE, mDBType);
							_context.startActivity(i);
							finish();
						}else if(studyType == StudyType.today){
							returnArray.addAll(resultArray);
							DBPool.getInstance(_context).setSelectedVocas(returnArray);
							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.today);
							i.putExtra(Define.DB_TYPE, mDBType);
							_context.startActivity(i);
							finish();
						}else{
							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.day);
							i.putExtra("day", day);
							i.putExtra(Define.DB_TYPE, mDBType);
							_context.startActivity(i);
							finish();
						}
					}
				});
				builder.setNegativeButton("목록가기", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						viewPopupStatus = false;
						if(studyType == StudyType.today){
							Intent i = new Intent(StudyActivity.this, MainActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						}else{
							finish();	
						}
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();	
			}else{
				viewPopupStatus = true;
				stopSound();
				AlertDialog.Builder builder = new AlertDialog.Builder(_context);
				// The counts are computed as in viewSwipeUp: total words minus resultArray.size()
				// for known, resultArray.size() for unknown.
				builder.setMessage("아는 단어 " + (vocaArray.size()-resultArray.size())+ " / 모르는 단어 " + resultArray.size() + "\n모르는 단어만 학습하시겠습니까?");
				builder.setCancelable(false);
				builder.setPositiveButton("아니요(Test 시작)", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						viewPopupStatus = false;
						if(studyType == StudyType.my){
							// For the my type resultArray itself is handed to setSelectedVocas,
							// not a copy gathered in returnArray.
							DBPool.getInstance(_context).setSelectedVocas(resultArray);
							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.my);
							i.putExtra(Define.DB_TYPE, mDBType);
							_context.startActivity(i);
							finish();
						}else if(studyType == StudyType.today){
							returnArray.addAll(resultArray);
							DBPool.getInstance(_context).setSelectedVocas(returnArray);
							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.today);
							i.putExtra(Define.DB_TYPE, mDBType);
							_context.startActivity(i);
							finish();
						}else{
							Intent i = new Intent(StudyActivity.this, TestActivity.class);
							i.putExtra("testType", TestActivity.TestType.day);
							i.putExtra("day", day);
							i.putExtra(Define.DB_TYPE, mDBType);
							_context.startActivity(i);
							finish();
						}				
						
						
					}
				});
				// Restarts the pass with the unknown words exactly as the matching button in
				// viewSwipeUp does.
				builder.setNegativeButton("네", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						viewPopupStatus = false;
						vocaIndex = 0;
						playIndex=0;
						vocaArray.removeAll(vocaArray);
						vocaArray.addAll(resultArray);
						viewFlipper.setInAnimation(null);
						viewFlipper.setOutAnimation(null);
						initFrame(true);
						viewFlipper.removeViewAt(0);
						setPageIndex();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();				
			}
		}

		else{
			// Same advance as in viewSwipeUp, with push-down animations instead of push-up.
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_down_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.push_down_out));
			initFrame(true);
			viewFlipper.removeViewAt(0);
			viewFlipper.getInAnimation().setAnimationListener(
					new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
							txtIndex.setText("");
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							setPageIndex();
						}
					});
		}
	}

	/**
	 * Receives flip, swipe and sound events from the front and back cards; each new card gets its
	 * own instance, and all instances share the activity state.
	 */
	private class VocaViewEventListener implements VocaViewListener {

		public void clickFlip() {
			// The flip is drawn by the 3D rotation, so the flipper's own in and out animations are
			// cleared first.
			viewFlipper.setInAnimation(null);
			viewFlipper.setOutAnimation(null);
			swapAnimation();
		}

		public void swipeUp() {
			SharedPreferenceHelper.loadBoolean(_context, Define.SETTING_SOUND_KEY, true);
			// Sound from the card being left is stopped before the swipe records a result and
			// changes the card.
			stopSound();
			viewSwipeUp();
		}

		public void swipeDown() {
			SharedPreferenceHelper.loadBoolean(_context, Define.SETTING_SOUND_KEY, true);
			stopSound();
			viewSwipeDown();
		}

		/**
		 * Plays the sound of one card side and reports back through listener when it completes.
		 * Nothing is played while a dialog is open, when viewStatus names a side other than the
		 * one shown, or after the session is finished.
		 */
		public void playSound(String file,int viewStatus, int seq, final int playCountToBlink, final OnPlayCompletedListener listener) {
			Debug.logE("TEST", file + " => " + playCountToBlink);
			if (viewPopupStatus || currentViewStatus != viewStatus || currentViewStatus == VIEW_FINISHED) return;

			Log.d("TAG", "file Path : " + file);
				// An expansion file that could not be opened has no sounds.
				AssetFileDescriptor descriptor = expansionFile == null ? null : expansionFile.getAssetFileDescriptor(file);
				// When the name is not found in the zip, it is retried with all spaces removed, so
				// "ice cream.mp3" is looked up as "icecream.mp3".
				if(descriptor == null && expansionFile != null){
	                file = file.replaceAll(" ", "");
	                descriptor = expansionFile.getAssetFileDescriptor(file);
	            }
			ArrayList<AssetFileDescriptor> descriptorArray = new ArrayList<AssetFileDescriptor>();
			// The descriptor is kept in currentPlayFile so stopSound can close it; when
			// expansionFile is null the list passed to the player holds null.
			currentPlayFile = descriptor;
			descriptorArray.add(descriptor);
			player.playSounds(descriptorArray, 100, 0, true);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The callback receives playCountToBlink minus one, so a view passing 3 gets 2
					// after the first play.
					if (listener != null)
						listener.onPlayCompleted(playCountToBlink - 1);
				}
			});
		}

	}

	/**
	 * Second half of the flip. It is posted from the first half's end, so it runs after
	 * toggleWordView has switched currentViewStatus and reads the side now shown: after a
	 * front-to-back flip it turns from 90 to 0 degrees, after a back-to-front flip from 90 to 180.
	 */
	private class SwapViews implements Runnable {

		public void run() {

            final float centerX = viewFlipper.getWidth() / 2.0f;
            final float centerY = viewFlipper.getHeight() / 2.0f;

            if (currentViewStatus == FRONT_VIEW) 
            	rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 310.0f, false, true);
            else
            	rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false, false);

            // Each half lasts 150 ms, and setFillAfter keeps the final angle in place once the
            // half ends.
            rotation.setDuration(150);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            viewFlipper.startAnimation(rotation);
		}
	}
	
	/**
	 * First half of the flip: it turns the flipper from its resting angle to 90 degrees (180 to 90
	 * for the front, 0 to 90 for the back), where the card is edge-on and the views can be swapped
	 * unseen.
	 */
	private void swapAnimation() {

        final float centerX = viewFlipper.getWidth() / 2.0f;
        final float centerY = viewFlipper.getHeight() / 2.0f;
                   
        if (currentViewStatus == FRONT_VIEW) 
        	rotation = new Rotate3dAnimation(180, 90, centerX, centerY, 310.0f, false, true);
        else
        	rotation = new Rotate3dAnimation(0, 90, centerX, centerY, 310.0f, false, false);
        
        rotation.setDuration(150);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new DecelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
        	public void onAnimationStart(Animation animation) {
        		stopSound();
            }
        // The second half is posted, and the card is swapped at once while the flipper is edge-on.
        public void onAnimationEnd(Animation animation) {
        	viewFlipper.post(new SwapViews());
            toggleWordView();
        }
        public void onAnimationRepeat(Animation animation) {
        }
    });

    viewFlipper.startAnimation(rotation);
    }
	
	// 카드 넘길때 정지 시킴.
	public void stopSound() {
		try {
			if (currentPlayFile != null)
				currentPlayFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		player.stop();
		frontView.stopBlinking();
	}
	
    /**
     * Swaps the card for its other side. Front to back builds a new back card for the same word,
     * shows it and removes the front card. Back to front rebuilds a front card with
     * initFrame(true) and removes the back card.
     */
    public void toggleWordView() {
    	if (currentViewStatus == FRONT_VIEW) {
    		currentViewStatus = BACK_VIEW;
    		backView = new StudyBackView(_context);
    		backView.setListener(new VocaViewEventListener());

			// A word picked from the list is shown with index -1 and sets playIndex from its own
			// seq.
			if (mCurrentTempVoca != null) {
				backView.setWordText(mDBType, mCurrentTempVoca, -1, vocaArray.size());
				playIndex = mCurrentTempVoca.seq;
			} else {
				backView.setWordText(mDBType, vocaArray.get(vocaIndex), vocaIndex + 1, vocaArray.size());
				playIndex = vocaArray.get(vocaIndex).seq;
			}

    		viewFlipper.addView(backView.getView());
    		viewFlipper.showNext();
    		viewFlipper.removeViewAt(0);
		} else {
    		currentViewStatus = FRONT_VIEW;
    		initFrame(true);
        	viewFlipper.removeViewAt(0);
		}
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		// The back key leaves a today session at once for MainActivity in a cleared new task.
		// Other types stop sound and ask for confirmation, and the method returns false in both
		// cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(studyType == StudyType.today){
				stopSound();
					Intent i = new Intent(StudyActivity.this, MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				
				finish();
			}
			else{
				stopSound();
				viewPopupStatus = true;
				showFinishAlert();
			}
		}
		return false;
	}

	/**
	 * Asks whether to leave an unfinished session; the dialog cannot be cancelled, so one button
	 * must be pressed. The positive button marks the session VIEW_FINISHED so no further sound
	 * plays, opens MainActivity for a today session, and finishes.
	 */
	public void showFinishAlert() {	
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setCancelable(false);
		builder.setMessage("학습이 모두 이루어지지 않았습니다 목록으로 이동하시겠습니까?");
		builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {				
				currentViewStatus = VIEW_FINISHED;
				viewPopupStatus = false;
				if(studyType == StudyType.today){
					Intent i = new Intent(StudyActivity.this, MainActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
				finish();
			}
		});
		builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			// Staying only clears the dialog flag, so the session continues on the same card.
			public void onClick(DialogInterface dialog, int which) {
				viewPopupStatus = false;
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// The back button asks for confirmation, the close area hides the word list, and the
		// settings button stops sound before SettingActivity opens.
		switch (v.getId()) {
			case R.id.backImgBtn:
				stopSound();
				viewPopupStatus = true;
				showFinishAlert();
				break;
			case R.id.view_to_close_words:
				mLinearLayoutWords.setVisibility(View.GONE);
				break;
			case R.id.settingButton:
				stopSound();
				startActivity(new Intent(this, SettingActivity.class));
				break;
			case R.id.relativelayout_btn_list:
				// The list button only opens the word list; closing it is left to the close area
				// or to picking a word.
				if (mLinearLayoutWords.getVisibility() == View.GONE)
					mLinearLayoutWords.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void soundPlayFinished(AssetFileDescriptor channel) {
		try {
			channel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void allSoundPlaysFinished(boolean completedAllScheduledPlays) {
		
	}

	@Override
	public void soundPlayFailed(AssetFileDescriptor failedChannel) {
		
	}

	@Override
	public void soundWillBePlayed(AssetFileDescriptor willPlayChannel) {
		
	}


	/**
	 * Supplies the pop-up word list, one row per Voca, showing only its word text.
	 */
	public class ListAdapterWords extends BaseAdapter {

		private Context mContext;
		private ArrayList<Voca> mWordList;

		public ListAdapterWords(Context context, ArrayList<Voca> wordList) {
			mContext = context;
			mWordList = wordList;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows instead of failing.
			return (mWordList != null) ? mWordList.size() : 0;
		}

		@Override
		public String getItem(int position) {
			// Returns the word text rather than the Voca, and "" when the list or the entry at
			// that position is null.
			return (mWordList != null) ? (mWordList.get(position) != null) ? mWordList.get(position).word : "" : "";
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, and the click handler in initWordList uses that
			// position to index mArrayListWords.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when the ListView passes one, so the layout is only
			// inflated for new rows.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item_word, null);
			}

			// The holder is taken from the row's tag when one is set; otherwise a new one is made
			// and the word TextView is looked up in the row.
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				viewHolder.mTextViewWord = (TextView) convertView.findViewById(R.id.textview_word);
			}
			String word = getItem(position);

			viewHolder.mTextViewWord.setText(word);

			return convertView;
		}

		/**
		 * Holds the row's word TextView so it can be set without another lookup.
		 */
		class ViewHolder {
			TextView mTextViewWord;
		}
	}
}
