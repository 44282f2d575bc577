/*
 * Builds the back face of a study card from the study_back layout and fills it with one Voca's
 * example sentence and meaning. setWordText must run before any click, since the handlers use the
 * Voca, DB type, day and seq it stores. Sound and flip clicks go to the VocaViewListener set by
 * setListener, and bookmark clicks save or delete the word through DBPool. A stored preference
 * decides whether the meaning starts hidden behind a touch button.
 */
package com.veldaza.v2020.ldgengvoca.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class StudyBackView implements View.OnClickListener {
	private static final int BACK_VIEW = 2;
    
    private View view = null;
    private Context context = null;
    private VocaViewListener _listener = null;
    private Voca _voca;
    
    private ImageView btnSound;
    private ImageView btnFlip;
    private LinearLayout btnBookmark;
    private ImageView imgExword;
    private ImageView imgReferword;
    private ImageView imgPreword;
    private Button btnTouch;
    
    private int currentDay;
	private int currentSeq;
	private String currentSoundFile;
	private int mDBType;
    
	/**
	 * Holds the three sentence views, each followed by its meaning view, so setWordText can check
	 * all six in one loop.
	 */
	private ArrayList<TextView> arrayTextView = null;
	private TextView txtSentence1;
	private TextView txtSentence2;
	private TextView txtSentence3;
	private TextView txtSentence_m1;
	private TextView txtSentence_m2;
	private TextView txtSentence_m3;
	
	
	public StudyBackView(Context instance) {
    	arrayTextView = new ArrayList<TextView>();
    	
    	context = instance;
    	view = null;
		init();
	}
	
	private void init() {
		view = View.inflate(context, R.layout.study_back, null);
		btnSound 	   = (ImageView) view.findViewById(R.id.btnSound);
		btnBookmark    = (LinearLayout) view.findViewById(R.id.bookmarkBackground);
		btnFlip 	   = (ImageView) view.findViewById(R.id.btnFlip);
		
		txtSentence1 = (TextView) view.findViewById(R.id.txtSentence1);
		arrayTextView.add(txtSentence1);
		txtSentence_m1 = (TextView) view.findViewById(R.id.txtSentence_m1);
		arrayTextView.add(txtSentence_m1);
		txtSentence2 = (TextView) view.findViewById(R.id.txtSentence2);
		arrayTextView.add(txtSentence2);
		txtSentence_m2 = (TextView) view.findViewById(R.id.txtSentence_m2);
		arrayTextView.add(txtSentence_m2);
		txtSentence3 = (TextView) view.findViewById(R.id.txtSentence3);
		arrayTextView.add(txtSentence3);
		txtSentence_m3 = (TextView) view.findViewById(R.id.txtSentence_m3);
		arrayTextView.add(txtSentence_m3);
		
		btnSound.setOnClickListener(this);
		btnBookmark.setOnClickListener(this);
		btnFlip.setOnClickListener(this);
		
		btnTouch = (Button) view.findViewById(R.id.btnTouch);
        btnTouch.setOnClickListener(this);
        
        // The preference is read only here, so a later change shows only if checkSettingTouchKey
        // is called again.
        checkSettingTouchKey();
	}
	
	public void setListener(VocaViewListener listener) {
    	_listener = listener;
    }
	
	@SuppressLint("NewApi")
	public void setWordText(int DBType, Voca voca, int position, int totalCount) {
				
		mDBType = DBType;
		this._voca = voca;
		// Only the first sentence and its meaning are filled from the Voca; the other four views
		// keep the text they already have.
		txtSentence1.setText(_voca.examplePhrase);
		txtSentence1.setTextColor(Color.parseColor("#554740"));
		txtSentence_m1.setText(_voca.exampleMeaning);
		txtSentence_m1.setTextColor(Color.parseColor("#554740"));
		
		// Each of the six views whose text is empty is set GONE; this loop never makes a view
		// visible.
		for(TextView textView: arrayTextView) {
			if(textView.getText().toString() == null || textView.getText().toString().isEmpty()) {
				textView.setVisibility(View.GONE);
			}
		}
		
		// The bookmark's selected state mirrors whether DBPool has this word saved for this DB
		// type, and onClick uses that state to choose between save and delete.
		if(DBPool.getInstance(context).isSavedVoca(mDBType, _voca._id)) {
			btnBookmark.setSelected(true);
		} else {
			btnBookmark.setSelected(false);
		}
		
		currentDay = _voca.day;
		currentSeq = _voca.seq;
	}
	
	public View getView() {
		return view;		
	}
	
	/**
	 * Builds the audio path from DB type, day and seq. For example, type 2018, day 3, seq 7 gives
	 * mp3/3_7_example_en.mp3. Type 2017 adds an _2017 suffix, and any other type uses a third
	 * pattern.
	 */
	public void changeSoundFile() {
		if(mDBType == 2017) {
			currentSoundFile = String.format("mp3/%d_%d_example_en_2017.mp3", currentDay, currentSeq);
		} else if(mDBType == 2018) {
			currentSoundFile = String.format("mp3/%d_%d_example_en.mp3", currentDay, currentSeq);
		} else {
			currentSoundFile = String.format("mp3/%d_%d_example_en .mp3", currentDay, currentSeq);
		}
		
	}
	
	/**
	 * When the touch setting is on, the first meaning is hidden and btnTouch is shown so a tap
	 * reveals it. Otherwise the meaning shows directly. INVISIBLE keeps the views' space in the
	 * layout.
	 */
	public void checkSettingTouchKey() {
		if(SharedPreferenceHelper.loadBoolean(context, Define.SETTING_TOUCH_EXAMPLE_KEY, false) == true) {
			btnTouch.setVisibility(View.VISIBLE);
			txtSentence_m1.setVisibility(View.INVISIBLE);
		} else {
			btnTouch.setVisibility(View.INVISIBLE);
			txtSentence_m1.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
    public void onClick(View v) {
        switch(v.getId()) {
		    case R.id.btnSound:
			    changeSoundFile();
			    Debug.logE("ST_DEBUG","currentSoundFile:onClick->:" + currentSoundFile);
			    _listener.playSound(currentSoundFile, BACK_VIEW, currentSeq, 1, null);
			    break;
	        case R.id.btnFlip:
		        _listener.clickFlip();
		        break;
	        case R.id.bookmarkBackground:
	        	// Removing a saved word asks for confirmation, and the selected state and DB row
	        	// change only on the positive button. Adding a word happens at once, with no
	        	// dialog.
	        	if(btnBookmark.isSelected()) {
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
		    case R.id.btnTouch:
		    	// Reveals the first meaning and hides the button until checkSettingTouchKey runs
		    	// again.
		    	btnTouch.setVisibility(View.INVISIBLE);
			    txtSentence_m1.setVisibility(View.VISIBLE);
			    break;
		}
    }
}
