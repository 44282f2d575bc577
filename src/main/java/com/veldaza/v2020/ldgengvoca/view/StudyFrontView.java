/*
 * Drives the front face of a vocabulary study card. It inflates the study_front layout, fills the
 * word and meaning texts from a Voca, and keeps the bookmark state in step with DBPool. Sound is
 * chained through VocaViewListener.playSound: a swipe plays the word, the word listener replays it
 * after a 200 ms blink while its count is above zero, then setMean waits the configured time and
 * showMeanings plays the meaning the same way. Timers run off the UI thread and post visibility
 * changes through the Activity, so blinking and delayed meanings only happen when context is an
 * Activity. stopBlinking cancels all three timers, and vertical drags on the root view become
 * swipeUp or swipeDown.
 */
package com.veldaza.v2020.ldgengvoca.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldaza.v2020.ldgengvoca.R;
import com.veldaza.v2020.ldgengvoca.data.DBPool;
import com.veldaza.v2020.ldgengvoca.data.Define;
import com.veldaza.v2020.ldgengvoca.data.Voca;
import com.veldaza.v2020.ldgengvoca.helper.Debug;
import com.veldaza.v2020.ldgengvoca.helper.SharedPreferenceHelper;

import java.util.Timer;
import java.util.TimerTask;

public class StudyFrontView implements View.OnClickListener, View.OnTouchListener {
	/**
	 * View type passed with every playSound call made by this class.
	 */
	private static final int FRONT_VIEW = 1;
	private View view = null;
	private LinearLayout btnBookmark = null;
	private Context context = null;
	private ImageView btnFlip;
	private Voca _voca;
	private int mDBType;
	private Button btnTouch;
	private TextView txtWord;
	private TextView txtMeaning1;
	private TextView txtMeaning2;
	private TextView txtMeaning3;
	private ImageView btnSound;
	private VocaViewListener _listener = null;
	private OnPlayCompletedListener mWordPlayListener;
	private OnPlayCompletedListener mMeaningPlayListener;
	/**
	 * A cancelled java.util.Timer cannot schedule again, so each use cancels the old timer, nulls
	 * it and creates a new one.
	 */
	private Timer mWordPlayTimer;
	private Timer mMeaningPlayTimer;
	private Timer mMeaningDelayTimer;
	private int currentDay;
	private int currentSeq;
	private String currentSoundFile;
	private String currentMeanSoundFile;

	private static final int BLINKING_DELAY_MS = 200;
	/**
	 * Initial counts handed to playSound: three normally, one when day-all-play is on (see
	 * getPlayCount).
	 */
	private static final int PLAY_COUNT_TO_BLINK = 3;
	private static final int PLAY_AUTO_COUNT_TO_BLINK = 1;

	public StudyFrontView(Context context) {
		this.context = context;
		view = null;
		init();
	}

	private void init() {
		view = View.inflate(context, R.layout.study_front, null);
		view.setOnTouchListener(this);
		// Root taps reveal and play the meanings only when touch-to-reveal is on and btnTouch is
		// still visible; showMeanings hides btnTouch, so later taps do nothing.
		view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if( btnTouch.getVisibility() == View.VISIBLE && SharedPreferenceHelper.loadBoolean(context, Define.SETTING_TOUCH_KEY, false) == true ) {
					showMeanings("play");
				}
			}
		});
		btnSound = (ImageView) view.findViewById(R.id.btnSound);
		btnFlip = (ImageView) view.findViewById(R.id.btnFlip);
		btnBookmark = (LinearLayout) view.findViewById(R.id.bookmarkBackground);
		btnTouch = (Button) view.findViewById(R.id.btnTouch);
		txtWord = (TextView) view.findViewById(R.id.txtWord);
		txtMeaning1 = (TextView) view.findViewById(R.id.txtMeaning1);
		txtMeaning2 = (TextView) view.findViewById(R.id.txtMeaning2);
		txtMeaning3 = (TextView) view.findViewById(R.id.txtMeaning3);

		btnSound.setOnClickListener(this);
		btnBookmark.setOnClickListener(this);
		btnFlip.setOnClickListener(this);
		btnTouch.setOnClickListener(this);
		// The touch button and hidden meanings are set up before the play listeners exist; the
		// listeners must exist before any playSound call passes them along.
		checkSettingTouchKey();
		hideMeanings();
		initPlayListener();
	}

	private void initPlayListener() {
		mWordPlayListener = new OnPlayCompletedListener() {
			@Override
			public void onPlayCompleted(final int remainedPlayCountToBlink) {
				if(remainedPlayCountToBlink > 0) {
					if( txtWord != null && SharedPreferenceHelper.loadBoolean(context, Define.SETTING_FLICKER_KEY, false) == true ) {
						txtWord.setVisibility(View.INVISIBLE);
					}
					// Cancels any pending blink so only one replay is queued at a time.
					if(mWordPlayTimer != null) {
						mWordPlayTimer.cancel();
						mWordPlayTimer = null;
					}
					mWordPlayTimer = new Timer();
					mWordPlayTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Timer threads must not touch views, so the work is posted to the UI
							// thread; with a non-Activity context nothing is posted and the chain
							// stops.
							if(context != null && context instanceof Activity) {
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if( txtWord != null ) {
											txtWord.setVisibility(View.VISIBLE);
										}
										if(remainedPlayCountToBlink > 0) {
											// The count is passed back unchanged; this class never
											// decrements it.
											_listener.playSound(currentSoundFile, FRONT_VIEW, currentSeq, (remainedPlayCountToBlink), mWordPlayListener);
										}
									}
								});
							}
						}
					}, BLINKING_DELAY_MS);
				} else {
					setMean();
				}
			}
		};
		mMeaningPlayListener = new OnPlayCompletedListener() {
			@Override
			public void onPlayCompleted(final int remainedPlayCountToBlink) {
				// Mirrors the word listener for all three meaning lines, but ends the chain
				// differently.
				if(remainedPlayCountToBlink > 0) {
					if( txtMeaning1 != null && SharedPreferenceHelper.loadBoolean(context, Define.SETTING_FLICKER_KEY, false) == true ) {
						txtMeaning1.setVisibility(View.INVISIBLE);
					}
					if( txtMeaning2 != null && SharedPreferenceHelper.loadBoolean(context, Define.SETTING_FLICKER_KEY, false) == true ) {
						txtMeaning2.setVisibility(View.INVISIBLE);
					}
					if( txtMeaning3 != null && SharedPreferenceHelper.loadBoolean(context, Define.SETTING_FLICKER_KEY, false) == true ) {
						txtMeaning3.setVisibility(View.INVISIBLE);
					}
					if(mMeaningPlayTimer != null) {
						mMeaningPlayTimer.cancel();
						mMeaningPlayTimer = null;
					}
					mMeaningPlayTimer = new Timer();
					mMeaningPlayTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							if(context != null && context instanceof Activity) {
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if( txtMeaning1 != null ) {
											txtMeaning1.setVisibility(View.VISIBLE);
										}
										if( txtMeaning2 != null ) {
											txtMeaning2.setVisibility(View.VISIBLE);
										}
										if( txtMeaning3 != null ) {
											txtMeaning3.setVisibility(View.VISIBLE);
										}
										if(remainedPlayCountToBlink > 0) {
											_listener.playSound(currentMeanSoundFile, FRONT_VIEW, currentSeq, (remainedPlayCountToBlink), mMeaningPlayListener);
										}
									}
								});
							}
						}
					}, BLINKING_DELAY_MS);
				} else {
					// In day-all-play mode, a finished meaning moves on to the next card through
					// swipeUp. This gives hands-free study with one play per word and meaning.
					if( SharedPreferenceHelper.loadBoolean(context, Define.SETTING_DAY_ALL_PLAY, false) == true ) {
						_listener.swipeUp();
					}
				}
			}
		};
	}

	/**
	 * Used before a manual replay: it drops pending blinks and the meaning delay, restores the
	 * word, re-hides the meanings and resets the touch button.
	 */
	public void stopBlinking() {
		cancelTimers();
		if( txtWord != null ) {
			txtWord.setVisibility(View.VISIBLE);
		}

		checkSettingTouchKey();
		hideMeanings();
	}

	private void cancelTimers() {
		if(mWordPlayTimer != null) {
			mWordPlayTimer.cancel();
			mWordPlayTimer = null;
		}
		if(mMeaningPlayTimer != null) {
			mMeaningPlayTimer.cancel();
			mMeaningPlayTimer = null;
		}
		if(mMeaningDelayTimer != null) {
			mMeaningDelayTimer.cancel();
			mMeaningDelayTimer = null;
		}
	}

	public void checkSettingTouchKey() {
		if( SharedPreferenceHelper.loadBoolean( context, Define.SETTING_TOUCH_KEY, false ) == true ) {
			btnTouch.setVisibility(View.VISIBLE);
		} else {
			btnTouch.setVisibility(View.INVISIBLE);
		}
	}

	public void hideMeanings() {
		txtMeaning1.setVisibility(View.INVISIBLE);
		txtMeaning2.setVisibility(View.INVISIBLE);
		txtMeaning3.setVisibility(View.INVISIBLE);
	}

	/**
	 * With "play", the meaning sound path is built from day, seq and DB type, and the meaning
	 * chain starts; any other value only reveals the text. For example, day 3, seq 12 and type
	 * 2018 give "mp3/3_12_meaning.mp3".
	 */
	public void showMeanings(String param) {
		txtMeaning1.setVisibility(View.VISIBLE);
		txtMeaning2.setVisibility(View.VISIBLE);
		txtMeaning3.setVisibility(View.VISIBLE);
		btnTouch.setVisibility(View.INVISIBLE);

		if( param == "play" ) {
			if( mDBType == 2017 ) {
				currentMeanSoundFile = String.format("mp3/%d_%d_meaning_2017.mp3", currentDay, currentSeq);
			} else if( mDBType == 2018 ) {
				currentMeanSoundFile = String.format("mp3/%d_%d_meaning.mp3", currentDay, currentSeq);
			} else {
				currentMeanSoundFile = String.format("mp3/%d_%d_meaning .mp3", currentDay, currentSeq);
			}
			_listener.playSound(currentMeanSoundFile, FRONT_VIEW, currentSeq, getPlayCount(), mMeaningPlayListener);
		}
	}

	/**
	 * Auto mode plays once per phase so cards advance quickly; otherwise each phase plays three
	 * times.
	 */
	private int getPlayCount() {
		if( SharedPreferenceHelper.loadBoolean(context, Define.SETTING_DAY_ALL_PLAY, false) ) {
			return PLAY_AUTO_COUNT_TO_BLINK;
		} else {
			return PLAY_COUNT_TO_BLINK;
		}
	}

	public void setListener(VocaViewListener listener) {
		this._listener = listener;
	}

	/**
	 * prePos must be non-null. "SWIPE" starts word playback; any other value shows the meanings at
	 * once with no sound.
	 */
	public void setWordText(int mDBType, final Voca voca, int pos, String prePos) {
		this.mDBType = mDBType;
		_voca = voca;
		txtWord.setText(_voca.word);
		// Posting defers the check until layout, so getLineCount reflects wrapping; a word that
		// wraps is shrunk to 40dip.
		txtWord.post(new Runnable() {
			@Override
			public void run() {
				Debug.logE("ST_DEBUG", "txt-line:" + txtWord.getLineCount());
				Debug.logE("ST_DEBUG", "txt-size:" + txtWord.getTextSize());
				if ( 1 < txtWord.getLineCount() ) {
					txtWord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
					Debug.logE("ST_DEBUG", "txt-line:" + txtWord.getLineCount());
				} else Debug.logE("ST_DEBUG", "txt-line:" + txtWord.getLineCount());
			}
		});
		// The part-of-speech type is prefixed only when non-empty, for example type "n" with value
		// "apple" gives "n. apple".
		String meaningPrefix1 = ( _voca.wholeMeaningType1 != null && _voca.wholeMeaningType1.length() > 0 ? _voca.wholeMeaningType1 + ". " : "" );
		String meaningPrefix2 = ( _voca.wholeMeaningType2 != null && _voca.wholeMeaningType2.length() > 0 ? _voca.wholeMeaningType2 + ". " : "" );
		txtMeaning1.setText(meaningPrefix1 + _voca.wholeMeaningValue1);
		txtMeaning2.setText(meaningPrefix2 + _voca.wholeMeaningValue2);
		txtMeaning3.setText("");

		// Concatenating a null value would display "null", so the second line is cleared instead.
		if( _voca.wholeMeaningValue2 == null) {
			txtMeaning2.setText("");
		}

		// The bookmark's selected state mirrors whether DBPool has this word saved for the current
		// DB type.
		if (DBPool.getInstance(context).isSavedVoca(mDBType, _voca._id) == true) {
			btnBookmark.setSelected(true);
		} else {
			btnBookmark.setSelected(false);
		}

		// 소리
		currentDay = voca.day;
		currentSeq = voca.seq;
		if (prePos.equals("SWIPE")) {
			changeSoundFile();
			_listener.playSound(currentSoundFile, FRONT_VIEW, currentSeq, getPlayCount(), mWordPlayListener);
		} else {
			showMeanings("show");
		}
	}

	/**
	 * The path is picked by DB type, for example day 3, seq 12 and type 2017 give
	 * "mp3/3_12_word_2017.mp3".
	 */
	public void changeSoundFile() {
		if( mDBType == 2017 ) {
			currentSoundFile = String.format("mp3/%d_%d_word_2017.mp3", currentDay, currentSeq);
		} else if( mDBType == 2018 ) {
			currentSoundFile = String.format("mp3/%d_%d_word.mp3", currentDay, currentSeq);
		} else {
			currentSoundFile = String.format("mp3/%d_%d_word .mp3", currentDay, currentSeq);
		}
	}

	public View getView() {
		return view;
	}

	/**
	 * Runs only when touch-to-reveal is off, since in that mode the user reveals the meanings. The
	 * delay comes from SETTING_TIME_KEY, default 2000 ms.
	 */
	public void setMean() {
		if(SharedPreferenceHelper.loadBoolean(context, Define.SETTING_TOUCH_KEY, false) == false) {
			if(mMeaningDelayTimer != null) {
				mMeaningDelayTimer.cancel();
				mMeaningDelayTimer = null;
			}
			mMeaningDelayTimer = new Timer();
			mMeaningDelayTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(context != null && context instanceof Activity) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showMeanings("play");
							}
						});
					}
				}
			}, SharedPreferenceHelper.loadInt(context, Define.SETTING_TIME_KEY, 2000));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Replays always use PLAY_COUNT_TO_BLINK, even in auto mode, after stopBlinking resets
			// the card.
			case R.id.btnSound:
				changeSoundFile();
				stopBlinking();
				_listener.playSound(currentSoundFile, FRONT_VIEW, currentSeq, PLAY_COUNT_TO_BLINK, mWordPlayListener);
				break;
			case R.id.btnTouch:
				if( SharedPreferenceHelper.loadBoolean( context, Define.SETTING_TOUCH_KEY, false ) == true ) {
					showMeanings("play");
				}
				break;
			case R.id.btnFlip:
				_listener.clickFlip();
				break;
			// Removing a bookmark asks for confirmation first; adding one takes effect
			// immediately, and "No" leaves both the UI and DBPool unchanged.
			case R.id.bookmarkBackground:
				Debug.logE("ST_DEBUG", "CALL->:btnBookmark");
				if (btnBookmark.isSelected()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("나만의 암기장에 추가한 단어가 삭제됩니다. 계속 하시겠습니까?");
					builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							btnBookmark.setSelected(false);
							DBPool.getInstance(context).deleteSavedVoca(mDBType, _voca._id);
						}
					});
					builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					btnBookmark.setSelected(true);
					DBPool.getInstance(context).saveVoca(mDBType, _voca._id);
				}
				break;
			default:
				break;
		}
	}

	float downX, upX;// 마지막과 처음 좌표를 저장할 변수
	float downY, upY;// 마지막과 처음 좌표를 저장할 변수

	/**
	 * DOWN and non-swipe UP events return false so the view's own click handling still sees taps.
	 * A swipe is a vertical move over 80 px with under 300 px of horizontal drift: down (100,500)
	 * and up (150,380) give dx 50 and dy 120, so swipeUp fires.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			downX = event.getX();
			downY = event.getY();
			return false;
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			upX = event.getX();
			upY = event.getY();

			Debug.logE("ST_DEBUG", "XPOS->:" + Math.abs(downX - upX));
			Debug.logE("ST_DEBUG", "YPOS->:" + (downY - upY));

			if( Math.abs(downX - upX) < 300 && (upY < downY) && (downY - upY) > 80 ) {
				_listener.swipeUp();
			} else if( Math.abs(downX - upX) < 300 && (upY > downY) && (upY - downY) > 80 ) {
				_listener.swipeDown();
			} else return false;

		} else {
			// Moves and other actions return true, so they are consumed here.
			if (event.getAction() == MotionEvent.ACTION_MOVE){
			}
		}
		return true;
	}
}
