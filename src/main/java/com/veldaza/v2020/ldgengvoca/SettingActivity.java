/*
 * Lets the user turn several study options on or off and choose one of three time intervals,
 * saving each choice at once through SharedPreferenceHelper. Switches are restored from
 * preferences before their listeners are attached, and onCheckedChanged maps each switch id to its
 * own preference key. The three interval toggles act as a single choice through setToggleButton.
 * They are disabled while the touch option is on, and changeTouchChecked keeps them in step with
 * it.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.ToggleButton;

import com.veldaza.v2020.ldgengvoca.helper.SharedPreferenceHelper;
import com.veldaza.v2020.ldgengvoca.data.Define;

public class SettingActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	Context _context;
	private ToggleButton toggleButton1, toggleButton2, toggleButton3;
	private boolean isTouchOn, isTouchExampleOn, isSoundMute;
	private Switch btnTouch, btnTouchExample, btnSoundMute, btnFlicker, btnDayAllPlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		_context = this;
		// Every switch here defaults to off when nothing has been stored.
		isTouchOn = SharedPreferenceHelper.loadBoolean(_context, Define.SETTING_TOUCH_KEY, false);

		findViewById(R.id.backImgBtn).setOnClickListener(this);

		btnTouch = findViewById(R.id.btnTouch);
		btnTouch.setChecked(isTouchOn);
		btnTouch.setOnCheckedChangeListener(this);

		isTouchExampleOn = SharedPreferenceHelper.loadBoolean(_context, Define.SETTING_TOUCH_EXAMPLE_KEY, false);
		btnTouchExample = findViewById(R.id.btnTouchExample);
		btnTouchExample.setChecked(isTouchExampleOn);
		btnTouchExample.setOnCheckedChangeListener(this);

		toggleButton1 = findViewById(R.id.toggleButton1);
		toggleButton2 = findViewById(R.id.toggleButton2);
		toggleButton3 = findViewById(R.id.toggleButton3);

		toggleButton1.setOnClickListener(this);
		toggleButton2.setOnClickListener(this);
		toggleButton3.setOnClickListener(this);

		// The interval defaults to 2000 ms; setToggleButton also writes the value back, so a first
		// launch stores 2000.
		int milli = SharedPreferenceHelper.loadInt(_context, Define.SETTING_TIME_KEY, 2000);
		setToggleButton(milli);
		// Must run after the toggle buttons are looked up, since it enables or disables them to
		// match the stored touch state.
		changeTouchChecked(isTouchOn);

		isSoundMute = SharedPreferenceHelper.loadBoolean(_context, Define.SETTING_SOUND_MUTE_KEY, false);
		btnSoundMute = findViewById(R.id.btnSoundMute);
		btnSoundMute.setChecked(isSoundMute);
		btnSoundMute.setOnCheckedChangeListener(this);

		btnFlicker = findViewById(R.id.btnFlicker);
		btnFlicker.setChecked(SharedPreferenceHelper.loadBoolean(_context, Define.SETTING_FLICKER_KEY, false));
		btnFlicker.setOnCheckedChangeListener(this);

		btnDayAllPlay = findViewById(R.id.btnDayAllPlay);
		btnDayAllPlay.setChecked(SharedPreferenceHelper.loadBoolean(_context, Define.SETTING_DAY_ALL_PLAY, false));
		btnDayAllPlay.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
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
			// Clicking a ToggleButton flips it by itself; setToggleButton then forces the checked
			// state, so tapping the interval that is already selected leaves it selected.
			case R.id.toggleButton1:
				setToggleButton(1000);
				break;
			case R.id.toggleButton2:
				setToggleButton(2000);
				break;
			case R.id.toggleButton3:
				setToggleButton(3000);
				break;
		}
	}

	/**
	 * Saves the interval, checks the matching toggle and unchecks the other two, so for 3000 only
	 * toggleButton3 ends up checked. A value other than 1000, 2000 or 3000 is still saved but
	 * leaves the toggles as they are.
	 */
	private void setToggleButton(int milli){
		SharedPreferenceHelper.saveInt(this, Define.SETTING_TIME_KEY, milli);
		if(milli == 1000){
			toggleButton1.setChecked(true);
			toggleButton2.setChecked(false);
			toggleButton3.setChecked(false);
		}else if(milli == 2000){
			toggleButton1.setChecked(false);
			toggleButton2.setChecked(true);
			toggleButton3.setChecked(false);
		}else if(milli == 3000){
			toggleButton1.setChecked(false);
			toggleButton2.setChecked(false);
			toggleButton3.setChecked(true);
		}
	}

	/**
	 * Saves the touch flag and enables the interval toggles only when touch is off, so the
	 * interval cannot be changed while touch mode is on.
	 */
	private void changeTouchChecked(boolean isChecked) {
		isTouchOn = isChecked;
		SharedPreferenceHelper.saveBoolean(this, Define.SETTING_TOUCH_KEY, isTouchOn);

		if (isTouchOn) {
			toggleButton1.setEnabled(false);
			toggleButton2.setEnabled(false);
			toggleButton3.setEnabled(false);
		} else {
			toggleButton1.setEnabled(true);
			toggleButton2.setEnabled(true);
			toggleButton3.setEnabled(true);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each switch writes its new state straight to its preference key; only the touch switch
		// also updates the toggle buttons.
		switch (buttonView.getId()) {
			case R.id.btnTouch:
				changeTouchChecked(isChecked);
				break;
			case R.id.btnTouchExample:
				SharedPreferenceHelper.saveBoolean(this, Define.SETTING_TOUCH_EXAMPLE_KEY, isChecked);
				break;
			case R.id.btnSoundMute:
				SharedPreferenceHelper.saveBoolean(this, Define.SETTING_SOUND_MUTE_KEY, isChecked);
				isSoundMute = isChecked;
				break;
			case R.id.btnFlicker:
				SharedPreferenceHelper.saveBoolean(this, Define.SETTING_FLICKER_KEY, isChecked);
				break;
			case R.id.btnDayAllPlay:
				SharedPreferenceHelper.saveBoolean(this, Define.SETTING_DAY_ALL_PLAY, isChecked);
				break;
		}
	}

}
