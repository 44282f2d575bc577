/*
 * Plays recorded word audio from the app's expansion zip for the days a user picks, one word part
 * at a time. Tapping list rows fills arraySelected. Play then makes setPlayList flatten those days
 * into playLists, a run of groups holding the selected parts (word, meaning, example) of each
 * word, and playMp3 opens the entry at playIndex and hands it to the MultipleSoundPlayer. Each
 * finished sound reaches onCompletion, which advances playIndex and posts the next playMp3 to the
 * main thread. Every handler reads playState: selection changes apply only when stopped, and
 * setButtonState redraws the controls from it, so it must be set before that call.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.flurry.android.FlurryAgent;
import com.veldaza.v2020.ldgengvoca.data.DBPool;
import com.veldaza.v2020.ldgengvoca.data.Day;
import com.veldaza.v2020.ldgengvoca.data.DayList;
import com.veldaza.v2020.ldgengvoca.data.Define;
import com.veldaza.v2020.ldgengvoca.data.Mp3;
import com.veldaza.v2020.ldgengvoca.data.Voca;
import com.veldaza.v2020.ldgengvoca.helper.Debug;
import com.veldaza.v2020.ldgengvoca.helper.SharedPreferenceHelper;
import com.veldaza.v2020.module.apkx.APKXCheckerActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.ixnono.helpers.sound.MultipleSoundPlayer;

public class Mp3MenuActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener, MultipleSoundPlayer.MultipleSoundPlayerListener<AssetFileDescriptor>,
		MediaPlayer.OnCompletionListener
{

	Context _context;
	private ListView listView = null;
	private ListAdapter adapter = null;
	/**
	 * Every day offered in the list, replaced in onCreate by DayList.getDays(); list rows map to
	 * it by position.
	 */
	private ArrayList<Day> arrayList = new ArrayList<Day>();
	/**
	 * Days the user has ticked, compared by reference; setPlayList sorts it by day number before
	 * building the queue.
	 */
	private ArrayList<Day> arraySelected = new ArrayList<Day>();

	/**
	 * Which parts of each word are queued, loaded from preferences in onCreate; the settings
	 * toggles refuse to turn off the last one that is on.
	 */
	private Boolean isSelectWord = false;
	private Boolean isSelectMeaning = false;
	private Boolean isSelectExample = false;
	/**
	 * One of the PLAY_STATE_* values; onCreate sets it to STOP before the first setButtonState.
	 */
	private int playState = PLAY_STATE_PLAYING;
	/**
	 * Position in playLists of the entry playing or to play next; the prev and next buttons move
	 * it in whole groups of getSettingCount entries.
	 */
	private int playIndex = 0;
	private ArrayList<Mp3> playLists = new ArrayList<Mp3>();
	private MultipleSoundPlayer<AssetFileDescriptor> player = null;
	/**
	 * Created with the activity on the main thread, so runnables posted from onCompletion run
	 * where views may be touched.
	 */
	private Handler mHandler = new Handler();

	private ImageView btnPlay;
	private ImageView btnPause;
	private ImageView btnPrev;
	private ImageView btnNext;

	private ZipResourceFile expansionFile;
	private TextView mTvTitle;

	private DBPool _dbPool;

	private ViewGroup layoutMp3Settiing;

	private int mDBType;

	private NotificationManager notificationManager = null;
	private android.support.v4.app.NotificationCompat.Builder notificationBuilder = null;
	/**
	 * Fixed id, so each showNotification call replaces the same player notification instead of
	 * stacking new ones.
	 */
	private static final int PLAYER_NOTIFICATION_ID = 15884949;

	public static final int PLAY_STATE_PLAYING = 0;
	public static final int PLAY_STATE_PAUSE = 1;
	public static final int PLAY_STATE_STOP = 2;

	public static final int ALERT_LIST_CLICK = 0;
	public static final int ALERT_SELECT_ALL = 1;
	public static final int ALERT_DESELECT_ALL = 2;



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mp3menu);
		Debug.logE("ST_COM","onCreate");
		_context = this;

		// Without the extra the type is 2019, which setPlayList treats like any value other than
		// 2017 and 2018.
		mDBType = getIntent().getIntExtra(Define.DB_TYPE, 2019);

		mTvTitle = (TextView) findViewById(R.id.tv_title);

		mTvTitle.setText("MP3 학습");

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// The activity gets per-sound callbacks as the player's listener and MediaPlayer
		// completions through onCompletion, and the completions drive the queue forward.
		player = new MultipleSoundPlayer<AssetFileDescriptor>(_context, this);
		player.setOnCompletionListener(this);

		try
		{
			// Main expansion version 7, no patch file. If opening fails, expansionFile stays null
			// and playMp3 finds no sounds.
			expansionFile = APKExpansionSupport.getAPKExpansionZipFile(_context, APKXCheckerActivity.MAIN_APKX_VERSION, -1);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Starting stopped makes the first setButtonState show Play and disable Prev and Next.
		playState = PLAY_STATE_STOP;

		isSelectWord = SharedPreferenceHelper.loadBoolean(_context, Define.MP3_SOUND_WORD_KEY, true);
		isSelectMeaning = SharedPreferenceHelper.loadBoolean(_context, Define.MP3_SOUND_MEANIMG_KEY, true);
		isSelectExample = SharedPreferenceHelper.loadBoolean(_context, Define.MP3_SOUND_EXAMPLE_KEY, true);

		_dbPool = DBPool.getInstance(_context);
		arrayList = DayList.getDays();

		btnPlay = (ImageView) findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(this);

		btnPause = (ImageView) findViewById(R.id.btnPause);
		btnPause.setOnClickListener(this);

		btnPrev = (ImageView) findViewById(R.id.btnPrev);
		btnPrev.setOnClickListener(this);

		btnNext = (ImageView) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		btnPause.setVisibility(View.INVISIBLE);

		Button btnAll = (Button) findViewById(R.id.btnAll);
		btnAll.setOnClickListener(this);

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

		ImageView btnSetting = (ImageView) findViewById(R.id.btnSetting);
		btnSetting.setOnClickListener(this);

		btnPlay.setOnClickListener(this);
		btnPause.setOnClickListener(this);
		btnPrev.setOnClickListener(this);
		btnNext.setOnClickListener(this);

		ImageView mp3SettiingSaveBtn = (ImageView) findViewById(R.id.mp3SettiingSaveBtn);
		mp3SettiingSaveBtn.setOnClickListener(this);

		ImageView backImgBtn = (ImageView) findViewById(R.id.backImgBtn);
		backImgBtn.setOnClickListener(this);

		layoutMp3Settiing = (ViewGroup) findViewById(R.id.layoutMp3Settiing);
		layoutMp3Settiing.setOnClickListener(this);

		ViewGroup mp3SettiingWord = (ViewGroup) findViewById(R.id.mp3SettiingWord);
		mp3SettiingWord.setOnClickListener(this);

		ViewGroup mp3SettiingMeaning = (ViewGroup) findViewById(R.id.mp3SettiingMeaning);
		mp3SettiingMeaning.setOnClickListener(this);

		ViewGroup mp3SettiingExample = (ViewGroup) findViewById(R.id.mp3SettiingExample);
		mp3SettiingExample.setOnClickListener(this);

		// The settings panel rows show the loaded choices; setMp3Option mirrors them on the main
		// screen's option icons.
		ImageView imgListBgSelectWord = (ImageView) findViewById(R.id.imgListBgSelectWord);
		imgListBgSelectWord.setSelected(isSelectWord);

		ImageView imgSelectWord = (ImageView) findViewById(R.id.imgSelectWord);
		imgSelectWord.setSelected(isSelectWord);

		ImageView imgListBgSelectMeaning = (ImageView) findViewById(R.id.imgListBgSelectMeaning);
		imgListBgSelectMeaning.setSelected(isSelectMeaning);

		ImageView imgSelectMeaning = (ImageView) findViewById(R.id.imgSelectMeaning);
		imgSelectMeaning.setSelected(isSelectMeaning);

		ImageView imgListBgSelectExample = (ImageView) findViewById(R.id.imgListBgSelectExample);
		imgListBgSelectExample.setSelected(isSelectExample);

		ImageView imgSelectExample = (ImageView) findViewById(R.id.imgSelectExample);
		imgSelectExample.setSelected(isSelectExample);

		// The panel starts hidden and is shown by btnSetting.
		layoutMp3Settiing = (ViewGroup) findViewById(R.id.layoutMp3Settiing);
		layoutMp3Settiing.setVisibility(View.INVISIBLE);

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		adapter = new ListAdapter(_context);
		listView.setDivider(new ColorDrawable(Color.YELLOW));
		listView.setAdapter(adapter);

		setMp3Option();
		setButtonState();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Debug.logE("ST_COM","onResume");
		Map< String, String > flurryParams = new HashMap<String, String>();
		FlurryAgent.logEvent(String.format("%s-%s", getClass().getSimpleName(), "Entered"), flurryParams);
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		Debug.logE("ST_COM","onResume");
		FlurryAgent.endTimedEvent(String.format("%s-%s", getClass().getSimpleName(), "Entered"));
	}


	/**
	 * Stopping after super.finish still silences the player and removes the notification when the
	 * screen closes, including through backImgBtn.
	 */
	@Override
	public void finish()
	{
		super.finish();
		playerStop();

	}

	/**
	 * Copies the three part flags onto the option1 to option3 icons; called at start and when the
	 * settings panel is saved.
	 */
	private void setMp3Option()
	{
		ImageView img = (ImageView) findViewById(R.id.option1);
		img.setSelected(isSelectWord);

		img = (ImageView) findViewById(R.id.option2);
		img.setSelected(isSelectMeaning);

		img = (ImageView) findViewById(R.id.option3);
		img.setSelected(isSelectExample);
	}

	/**
	 * Redraws the transport buttons and hint texts from playState, playIndex and arraySelected;
	 * disabled buttons are drawn at alpha 127 of 255.
	 */
	private void setButtonState()
	{

		TextView txtExplain1 = (TextView) findViewById(R.id.txtExplain1);
		TextView txtExplain2 = (TextView) findViewById(R.id.txtExplain2);
		TextView txtDayMp3 = (TextView) findViewById(R.id.txtDayMp3);
		TextView txtWordMp3 = (TextView) findViewById(R.id.txtWordMp3);

		if (playState == PLAY_STATE_PLAYING)
		{
			btnPlay.setVisibility(View.INVISIBLE);
			btnPause.setVisibility(View.VISIBLE);
			// This branch needs playIndex inside playLists, or get throws.
			Mp3 mp3 = playLists.get(playIndex);
			int settingCount = getSettingCount();
			// Prev is off only in the very first group: with 3 parts, indexes 0 to 2 hold word 1
			// of the first day, and there is no earlier group to return to.
			if (mp3.vocaIndex == 1 && playIndex < settingCount)
			{
				btnPrev.setEnabled(false);
				btnPrev.setAlpha(127);
			}
			else
			{
				btnPrev.setEnabled(true);
				btnPrev.setAlpha(255);
			}
			// Next is off in the last group: with 60 entries and 3 parts, indexes 57 to 59 disable
			// it, matching the guard in btnNext.
			if (playIndex >= playLists.size() - settingCount)
			{
				btnNext.setEnabled(false);
				btnNext.setAlpha(127);
			}
			else
			{
				btnNext.setEnabled(true);
				btnNext.setAlpha(255);
			}

			txtExplain1.setVisibility(View.INVISIBLE);
			txtExplain2.setVisibility(View.INVISIBLE);
			txtDayMp3.setVisibility(View.VISIBLE);
			txtWordMp3.setVisibility(View.VISIBLE);

		}
		else if (playState == PLAY_STATE_PAUSE)
		{
			// Paused: only Play, which resumes, stays usable.
			btnPlay.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.INVISIBLE);
			btnPrev.setEnabled(false);
			btnPrev.setAlpha(127);
			btnNext.setEnabled(false);
			btnNext.setAlpha(127);
		}
		else
		{

			// Stopped with nothing selected: Play is disabled and the explanation texts replace
			// the day and word lines.
			if (arraySelected.size() == 0)
			{
				btnPlay.setEnabled(false);
				btnPlay.setAlpha(127);
				txtExplain1.setVisibility(View.VISIBLE);
				txtExplain2.setVisibility(View.VISIBLE);
				txtDayMp3.setVisibility(View.INVISIBLE);
				txtWordMp3.setVisibility(View.INVISIBLE);
			}
			else
			{
				btnPlay.setEnabled(true);
				btnPlay.setAlpha(255);
			}
			btnPlay.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.INVISIBLE);
			btnPrev.setEnabled(false);
			btnPrev.setAlpha(127);
			btnNext.setEnabled(false);
			btnNext.setAlpha(127);
		}
	}

	/**
	 * Size of one word's group in playLists, counted from the three flags; btnPrev, btnNext and
	 * the settings save divide or multiply by it.
	 */
	private int getSettingCount()
	{
		int result = 0;

		if (isSelectWord) result++;
		if (isSelectMeaning) result++;
		if (isSelectExample) result++;
		return result;
	}

	/**
	 * Rebuilds playLists from arraySelected and resets playIndex to 0; with no days selected it
	 * returns and leaves both as they were.
	 */
	private void setPlayList()
	{
		Debug.logE("ST_COM","setPlayList");

		if (arraySelected.size() <= 0)
		{
			return;
		}

		Comparator<Day> com = new Comparator<Day>() {

			@Override
			public int compare(Day day1, Day day2) {

				if (day1.getDay() < day2.getDay()) return -1;
				else if(day1.getDay() > day2.getDay()) return 1;
				else return 0;
			}
		};

		// Sorting makes playback follow day order whatever order the rows were tapped in; the save
		// handler's index math also counts days by number.
		Collections.sort(arraySelected, com);

		playIndex = 0;
		playLists = new ArrayList<Mp3>();
		int mp3Index = 0;

		// Each word adds its entries in word, meaning, example order, skipping parts that are off,
		// so entry i belongs to word i / settingCount of the queue. Example: days 1 (20 words) and
		// 3 selected with word and example on: day 1 fills indexes 0 to 39 and day 3's first word
		// starts at 40.
		for (int dayIndex = 0; dayIndex < arraySelected.size(); dayIndex++)
		{
			Day day = arraySelected.get(dayIndex);
			int numVocas = _dbPool.getNumVocas(mDBType, day.day);
			for (int vocaIndex = 0; vocaIndex < numVocas; vocaIndex++)
			{
				// The three database types name files differently; for type 2018, day 1 word 2
				// gives mp3/1_2_word.mp3. Word numbers in the path and in each Mp3 are 1-based.
				if (mDBType == 2017) {
					if (isSelectWord)
					{
						playLists.add(new Mp3(mp3Index++, day.day, vocaIndex + 1, "mp3/" + day.day + "_" + (vocaIndex + 1) + "_word_2017.mp3"));
					}
					if (isSelectMeaning)
					{
						playLists.add(new Mp3(mp3Index++, day.day, vocaIndex + 1, "mp3/" + day.day + "_" + (vocaIndex + 1) + "_meaning_2017.mp3"));
					}
					if (isSelectExample)
					{
						playLists.add(new Mp3(mp3Index++, day.day, vocaIndex + 1, "mp3/" + day.day + "_" + (vocaIndex + 1) + "_example_en_2017.mp3"));
					}
				}
				else if (mDBType == 2018) {
					if (isSelectWord)
					{
						playLists.add(new Mp3(mp3Index++, day.day, vocaIndex + 1, "mp3/" + day.day + "_" + (vocaIndex + 1) + "_word.mp3"));
					}
					if (isSelectMeaning)
					{
						playLists.add(new Mp3(mp3Index++, day.day, vocaIndex + 1, "mp3/" + day.day + "_" + (vocaIndex + 1) + "_meaning.mp3"));
					}
					if (isSelectExample)
					{
						playLists.add(new Mp3(mp3Index++, day.day, vocaIndex + 1, "mp3/" + day.day + "_" + (vocaIndex + 1) + "_example_en.mp3"));
					}
				}
				else {
					if (isSelectWord)
					{
						playLists.add(new Mp3(mp3Index++, day.day, vocaIndex + 1, "mp3/" + day.day + "_" + (vocaIndex + 1) + "_word .mp3"));
					}
					if (isSelectMeaning)
					{
						playLists.add(new Mp3(mp3Index++, day.day, vocaIndex + 1, "mp3/" + day.day + "_" + (vocaIndex + 1) + "_meaning .mp3"));
					}
					if (isSelectExample)
					{
						playLists.add(new Mp3(mp3Index++, day.day, vocaIndex + 1, "mp3/" + day.day + "_" + (vocaIndex + 1) + "_example_en .mp3"));
					}
				}

			}
		}
	}

	/**
	 * Shows the current day title with the word's position, such as title (2/20), and the word
	 * text, reading the count and the word from the database for mDBType.
	 */
	private void setDayAndWordTitle()
	{
		if (playIndex >= playLists.size())
		{
			return;
		}

		TextView txtDayMp3 = (TextView) findViewById(R.id.txtDayMp3);
		TextView txtWordMp3 = (TextView) findViewById(R.id.txtWordMp3);

		Mp3 mp3 = playLists.get(playIndex);
		Day day = DayList.getDay(mp3.day);
		if (day != null)
		{
			txtDayMp3.setText(day.title + " (" + mp3.vocaIndex + "/" + _dbPool.getNumVocas(mDBType, mp3.day) + ")");
		}

		Voca voca = _dbPool.getVoca(mDBType, mp3.day, mp3.vocaIndex);
		if (voca != null)
		{
			txtWordMp3.setText("" + voca.word);
		}
	}

	/**
	 * Plays the one entry at playIndex; out of range it does nothing, which ends the chain of
	 * plays that onCompletion keeps posting.
	 */
	private void playMp3()
	{
		Debug.logE("ST_COM","playMp3 playIndex" + playIndex);

		if (playIndex >= playLists.size())
		{
			return;
		}

		Mp3 mp3 = playLists.get(playIndex);
		Day day = DayList.getDay(mp3.day);

		// The notification reads like DAY 03 (2/20) followed by the word, with the day padded to
		// two digits.
		showNotification(String.format("DAY %02d (%d/%d) %s", day.day, mp3.vocaIndex, _dbPool.getNumVocas(mDBType, day.day), _dbPool.getVoca(mDBType, day.day, mp3.vocaIndex).word));

		setDayAndWordTitle();

		ArrayList<AssetFileDescriptor> pathList = new ArrayList<AssetFileDescriptor>();
		String url = mp3.url;
		// The descriptor opened here is closed in soundPlayFinished or soundPlayFailed once the
		// player is done with it.
		AssetFileDescriptor assetFileDescriptor = expansionFile == null ? null : expansionFile.getAssetFileDescriptor(url);
		if (assetFileDescriptor == null && expansionFile != null) {
			// space를 삭제한 파일명으로 다시 시도
			url = url.replaceAll(" ", "");
			assetFileDescriptor = expansionFile.getAssetFileDescriptor(url);
		}
		// A missing file still queues a null descriptor; soundPlayFailed accepts null.
		pathList.add(assetFileDescriptor);

		// The state is set before setButtonState so that the playing branch draws Pause and the
		// prev and next limits.
		playState = PLAY_STATE_PLAYING;
		player.playSounds(pathList, 1000L, 1000L, true);
		setButtonState();
	}

	/**
	 * While stopped, a tap toggles the day's selection at once; otherwise the dialog pauses
	 * playback and applies the toggle only if the user confirms.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		Day day = arrayList.get(position);


		if (playState == PLAY_STATE_STOP)
		{
			boolean found = false;
			for (Day _day : arraySelected)
			{
				// Matched by reference, so only the same Day object from arrayList counts as
				// selected.
				if (_day == day)
				{
					found = true;
					break;
				}
			}

			if (found)
			{
				arraySelected.remove(day);
			}
			else
			{
				arraySelected.add(day);
			}


			setButtonState();
			adapter.notifyDataSetChanged();
		}
		else
		{
			showAlert(ALERT_LIST_CLICK, true, position);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

			// Opening settings pauses playback through the btnPause path, so nothing plays while
			// the parts change.
			case R.id.btnSetting:
				layoutMp3Settiing.setVisibility(View.VISIBLE);

				if (playState == PLAY_STATE_PLAYING)
				{
					onClick(btnPause);
				}

				break;

			case R.id.mp3SettiingWord:

				isSelectWord = !isSelectWord;
				// Turning off the last part that is on is undone and nothing is saved, so
				// getSettingCount stays at least 1 for the group arithmetic.
				if (!isSelectWord && !isSelectMeaning && !isSelectExample)
				{
					isSelectWord = true;
					return;
				}

				((ImageView) findViewById(R.id.imgListBgSelectWord)).setSelected(isSelectWord);
				((ImageView) findViewById(R.id.imgSelectWord)).setSelected(isSelectWord);

				SharedPreferenceHelper.saveBoolean(_context, Define.MP3_SOUND_WORD_KEY, isSelectWord);

				break;

			case R.id.mp3SettiingMeaning:
				isSelectMeaning = !isSelectMeaning;
				// Same rule as for the word part: the last part that is on cannot be turned off.
				if (!isSelectWord && !isSelectMeaning && !isSelectExample)
				{
					isSelectMeaning = true;
					return;
				}

				((ImageView) findViewById(R.id.imgListBgSelectMeaning)).setSelected(isSelectMeaning);
				((ImageView) findViewById(R.id.imgSelectMeaning)).setSelected(isSelectMeaning);

				SharedPreferenceHelper.saveBoolean(_context, Define.MP3_SOUND_MEANIMG_KEY, isSelectMeaning);

				break;

			case R.id.mp3SettiingExample:
				isSelectExample = !isSelectExample;
				// Same rule again for the example part.
				if (!isSelectWord && !isSelectMeaning && !isSelectExample)
				{
					isSelectExample = true;
					return;
				}

				((ImageView) findViewById(R.id.imgListBgSelectExample)).setSelected(isSelectExample);
				((ImageView) findViewById(R.id.imgSelectExample)).setSelected(isSelectExample);

				SharedPreferenceHelper.saveBoolean(_context, Define.MP3_SOUND_EXAMPLE_KEY, isSelectExample);

				break;

			case R.id.mp3SettiingSaveBtn:
				layoutMp3Settiing.setVisibility(View.INVISIBLE);
				setMp3Option();

				// Only a paused or playing player moves on; when stopped, saving only stores the
				// parts.
				if (playState != PLAY_STATE_STOP)
				{
					// newIndex is the current word's place in the whole list: the words of the
					// selected days before its day, plus its place inside its day. If playLists
					// is empty or playIndex is out of range, get throws and newIndex stays 0.
					int newIndex = 0;
					try
					{
						Mp3 mp3 = playLists.get(playIndex);
						newIndex = mp3.vocaIndex - 1;
						for (Day day : arraySelected)
						{
							if (day.day < mp3.day) newIndex += _dbPool.getNumVocas(mDBType, day.day);
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					// setPlayList resets playIndex to 0, which is why newIndex is worked out from
					// the old list first.
					setPlayList();
					// Rebuilds the list for the new settings and puts the index at the start of
					// the group for newIndex. btnNext then advances one group. With the fourth
					// word and 3 settings, the index becomes 9 and Next moves it to 12.
					playIndex = newIndex * getSettingCount();
					onClick(btnNext);
				}
				break;

			case R.id.btnCancel:
				deselectAllAction();
				break;

			case R.id.btnAll:
				selectAllAction();
				break;

			case R.id.backImgBtn:
				// Leaves through the base back handling, which finishes the activity and so runs
				// playerStop.
				super.onBackPressed();
				break;

			case R.id.btnPrev:
				Debug.logE("ST_COM","btnPrev");
				// In the first group there is nothing earlier, so the press is ignored.
				if (playIndex < getSettingCount())
				{
					return;
				}

				int settingCount = getSettingCount();
				// Jumps to the start of the previous word's group: with 3 parts and playIndex 7, 7
				// / 3 = 2, so the index becomes (2 - 1) * 3 = 3.
				playIndex = (playIndex / settingCount - 1) * settingCount;
				// Stopping first drops the current sound before playMp3 queues the new one;
				// playMp3 then sets the state back to playing.
				playerStop();
				playMp3();
				break;

			case R.id.btnNext:

				Debug.logE("ST_COM","btnNext");
				Debug.logE("ST_COM","prevIndex : " + playIndex);
				// No following group: with 60 entries and 3 parts, playIndex 57 gives 60 and the
				// press is ignored.
				if (playIndex + getSettingCount() >= playLists.size())
				{
					return;
				}

				settingCount = getSettingCount();
				// Jumps to the start of the next group: playIndex 7 with 3 parts gives (7 / 3 + 1)
				// * 3 = 9.
				playIndex = (playIndex / settingCount + 1) * settingCount;
				Debug.logE("ST_COM","nextIndex : " + playIndex);
				playerStop();
				playMp3();
				break;

			case R.id.btnPlay:
				// From pause, Play continues the same sound; from stop it rebuilds the queue from
				// the current selection and starts at its first entry.
				if (playState == PLAY_STATE_PAUSE)
				{
					playerResume();
				}
				else
				{
					playState = PLAY_STATE_PLAYING;
					setPlayList();
					playMp3();
				}
				break;

			case R.id.btnPause:
				Debug.logE("ST_COM","btnPause");
				if (playState == PLAY_STATE_PLAYING)
				{
					playerPause();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Pause, resume and stop each set playState before redrawing, because setButtonState reads it.
	 */
	private void playerPause()
	{
		playState = PLAY_STATE_PAUSE;
		player.pause();
		setButtonState();
	}

	private void playerResume()
	{
		playState = PLAY_STATE_PLAYING;
		player.resume();
		setButtonState();
	}

	/**
	 * Also removes the notification, which playMp3 posts again on the next play.
	 */
	private void playerStop()
	{
		playState = PLAY_STATE_STOP;
		player.stop();
		setButtonState();
		clearNotification();
	}

	/**
	 * While playing, the change waits for the dialog; otherwise the selection becomes every day in
	 * arrayList.
	 */
	private void selectAllAction()
	{
		if (playState == PLAY_STATE_PLAYING)
		{
			showAlert(ALERT_SELECT_ALL, true, 0);
		}
		else
		{
			// removeAll with the list itself empties it before the full copy, so no day is added
			// twice.
			arraySelected.removeAll(arraySelected);
			arraySelected.addAll(arrayList);
			setButtonState();
			adapter.notifyDataSetChanged();
		}
	}

	private void deselectAllAction()
	{
		if (playState == PLAY_STATE_PLAYING)
		{
			showAlert(ALERT_DESELECT_ALL, true, 0);
		}
		else
		{
			arraySelected.removeAll(arraySelected);
			setButtonState();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Asks before changing the selection during playback. Playback is paused first, the negative
	 * button resumes it only if it had been playing, and the positive button applies the change
	 * and then stops.
	 */
	private void showAlert(final int alertType, boolean nagative, final int clickIndex)
	{
		String message = "";
		String nagativeButton = "";
		String positiveButton = "";
		final int preplayState = playState;

		switch (alertType)
		{
			case ALERT_LIST_CLICK:
				message = "선택/변경은 정지 후에 가능합니다.\n음원 재생을 멈추시겠습니까?";
				nagativeButton = "아니오";
				positiveButton = "네";
				break;

			case ALERT_SELECT_ALL:
				message = "선택/변경은 정지 후에 가능합니다.\n음원 재생을 멈추시겠습니까?";
				nagativeButton = "아니오";
				positiveButton = "네";
				break;

			case ALERT_DESELECT_ALL:
				message = "선택/변경은 정지 후에 가능합니다.\n음원 재생을 멈추시겠습니까?";
				nagativeButton = "아니오";
				positiveButton = "네";
				break;

			default:
				break;
		}



		// Pausing here also matters for the positive handlers: selectAllAction and
		// deselectAllAction then see a state other than playing and change the selection instead
		// of opening this dialog again.
		if (preplayState == PLAY_STATE_PLAYING)
		{
			playerPause();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setMessage(message);
		// Not cancelable, so the player stays paused until one of the buttons is pressed.
		builder.setCancelable(false);

		if (nagative)
		{
			builder.setNegativeButton(nagativeButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					if (preplayState == PLAY_STATE_PLAYING)
					{
						playerResume();
					}
				}
			});
		}


		builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				switch (alertType)
				{
					case ALERT_LIST_CLICK:
						// The same identity toggle as onItemClick, for the row that opened the
						// dialog.
						Day day = arrayList.get(clickIndex);
						boolean found = false;
						for (Day _day : arraySelected)
						{
							if (_day == day)
							{
								found = true;
								break;
							}
						}

						if (found)
						{
							arraySelected.remove(day);
						}
						else
						{
							arraySelected.add(day);
						}
						adapter.notifyDataSetChanged();

						playerStop();

						break;

					case ALERT_SELECT_ALL:
						selectAllAction();
						playerStop();
						setButtonState();
						break;

					case ALERT_DESELECT_ALL:
						deselectAllAction();
						playerStop();
						setButtonState();
						break;

					default:
						break;
				}
			}
		});

		AlertDialog diag = builder.create();
		diag.show();

	}

	/**
	 * Refreshes the controls as each sound starts.
	 */
	@Override
	public void soundWillBePlayed(AssetFileDescriptor sound)
	{
		setButtonState();
	}

	/**
	 * Closes the descriptor opened in playMp3 once its sound has played.
	 */
	@Override
	public void soundPlayFinished(AssetFileDescriptor sound)
	{
		try
		{
			sound.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void soundPlayFailed(AssetFileDescriptor sound)
	{
		try
		{
			// null when the sound is not in the expansion file
			if (sound != null) sound.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void allSoundPlaysFinished(boolean didFinishAllSounds)
	{
		Debug.logE("ST_COM","allSoundPlaysFinished");

	}
	/**
	 * Called for each finished MediaPlayer sound; the next playMp3 is posted to mHandler, so it
	 * runs on the main thread after this callback returns.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Debug.logE("ST_COM", "onCompletion");
		Debug.logE("ST_COM", "soundPlayFinished");

		// advance to the next entry while playing
		if (playState == PLAY_STATE_PLAYING)
		{
			playIndex++;
			mHandler.post(new Runnable() {
				@Override
				public void run()
				{
					playMp3();
				}
			});
		}

		// After the last entry playIndex equals playLists.size(): the posted playMp3 returns
		// early, and this block stops, clears the notification and redraws with Play shown.
		if (playIndex >= playLists.size())
		{
			playState = PLAY_STATE_STOP;
			clearNotification();
			mHandler.post(new Runnable() {
				@Override
				public void run()
				{
					setButtonState();
				}
			});
		}
	}

	/**
	 * Rows come straight from arrayList rather than from the adapter's own empty item list, which
	 * is why getCount is overridden; notifyDataSetChanged redraws them after selection changes.
	 */
	private class ListAdapter extends ArrayAdapter<String>
	{

		public ListAdapter(Context context)
		{
			super(context, 0);
		}

		@Override
		public int getCount()
		{
			return arrayList.size();
		}

		@Override
		public View getView(int position, View v, ViewGroup parent)
		{
			// A recycled row view is reused; only a missing one is inflated.
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.mp3_row, null);
			}

			ImageView imgSelect = (ImageView) v.findViewById(R.id.imgSelect);
			TextView txtDay = (TextView) v.findViewById(R.id.txtDay);
			TextView txtWord = (TextView) v.findViewById(R.id.txtWord);

			Day day = arrayList.get(position);

			txtWord.setText(day.getTitle());

			boolean found = false;
			for (Day _day : arraySelected)
			{
				if (_day == day)
				{
					found = true;
					break;
				}
			}

			// The check icon and the row background both use the selected state to show whether
			// the day is queued.
			imgSelect.setSelected(found);

			ImageView imgListBgSelect = (ImageView) v.findViewById(R.id.imgListBgSelect);
			imgListBgSelect.setSelected(found);

			return v;
		}
	}

	/**
	 * Builds the notification once and afterwards changes only its text. Tapping it relaunches
	 * this activity's intent with the single-top flag, so an instance already at the top is
	 * reused.
	 */
	private synchronized void showNotification(String title)
	{
		Intent notificationIntent = getIntent();
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (notificationBuilder == null)
		{
			notificationBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.study_btn_play_small)
					.setContentTitle(getResources().getString(R.string.app_name) + " - MP3 학습 중")
					.setContentText(title);
			notificationBuilder.setContentIntent(contentIntent);
		}
		else
		{
			notificationBuilder.setContentText(title);
		}

		notificationManager.notify(PLAYER_NOTIFICATION_ID, notificationBuilder.build());
	}

	/**
	 * cancelAll removes every notification the app has posted, not only PLAYER_NOTIFICATION_ID.
	 */
	private synchronized void clearNotification()
	{
		notificationManager.cancelAll();
	}
}
