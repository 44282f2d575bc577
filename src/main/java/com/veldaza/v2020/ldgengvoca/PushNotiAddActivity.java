/*
 * Edits one study reminder, or creates a new one, using an on/off switch, seven day toggles and a
 * time picker. The intent extra noti_id chooses the mode: a positive id makes refresh load that
 * record from DBPool and save update it, and any other value starts from the current time and
 * makes save add a new record. Days are kept as a bit mask in which toggle n sets bit n-1. After
 * the write, save calls the application's setupNotifications and finishes the activity.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.veldaza.v2020.ldgengvoca.data.DBPool;
import com.veldaza.v2020.ldgengvoca.data.Notification;
import com.veldaza.v2020.ldgengvoca.helper.Debug;

import java.util.Calendar;

public class PushNotiAddActivity extends Activity implements View.OnClickListener {

	/**
	 * -1 when the extra is missing, which selects add mode.
	 */
	private int notiId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_add);
		notiId = getIntent().getIntExtra("noti_id", -1);
		Debug.logE("ST_COM", "notiId"+notiId);
		findViewById(R.id.SaveTxt).setOnClickListener(this);
		ImageView backBtn = (ImageView)findViewById(R.id.backImgBtn);
		backBtn.setOnClickListener(this);

		((TimePicker) findViewById(R.id.notification_time_picker)).setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				refreshTimeLabel();
			}
		});

		((TimePicker) findViewById(R.id.notification_time_picker)).setIs24HourView(false);
		refresh();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	private void save() {
		boolean on = ((Switch) findViewById(R.id.notification_use)).isChecked();
		int daysOfWeek = 0;
		
		// Each checked toggle sets its own bit; ticking toggles 2 and 4 gives bits 1 and 3, so the
		// mask is 2 + 8 = 10.
		if (((ToggleButton) findViewById(R.id.notification_dow_1)).isChecked()) daysOfWeek |= (1 << 0);
		if (((ToggleButton) findViewById(R.id.notification_dow_2)).isChecked()) daysOfWeek |= (1 << 1);
		if (((ToggleButton) findViewById(R.id.notification_dow_3)).isChecked()) daysOfWeek |= (1 << 2);
		if (((ToggleButton) findViewById(R.id.notification_dow_4)).isChecked()) daysOfWeek |= (1 << 3);
		if (((ToggleButton) findViewById(R.id.notification_dow_5)).isChecked()) daysOfWeek |= (1 << 4);
		if (((ToggleButton) findViewById(R.id.notification_dow_6)).isChecked()) daysOfWeek |= (1 << 5);
		if (((ToggleButton) findViewById(R.id.notification_dow_7)).isChecked()) daysOfWeek |= (1 << 6);
		
		TimePicker picker = ((TimePicker) findViewById(R.id.notification_time_picker));
		int hour = picker.getCurrentHour();
		int minute = picker.getCurrentMinute();
		
		// The old record is fetched and passed to cancelNotification before its row is
		// overwritten, so the cancel works from the previous values.
		if (notiId > 0) {
			Notification noti = DBPool.getInstance(this).getNotification(notiId);
			((App) getApplication()).cancelNotification(noti);
			DBPool.getInstance(this).updateNotification(notiId, on, daysOfWeek, hour, minute);
		} else
			DBPool.getInstance(this).addNotification(new Notification(-1, on, daysOfWeek, hour, minute));
		
		((App) getApplication()).setupNotifications();
		
		finish();
	}
	
	private void refresh() {
		boolean on = true;
		// Defaults for a new reminder are: on, no days, and the current hour and minute. An
		// existing record's mask is decoded back to the toggles with the same bit for each toggle
		// that save uses.
		int daysOfWeek = 0;
		int hour = 0;
		int minute = 0;
		
		if (notiId > 0) {
			Notification noti = DBPool.getInstance(this).getNotification(notiId);
			on = noti.on;
			daysOfWeek = noti.daysOfWeek;
			hour = noti.hour;
			minute = noti.minute;
		} else {
			Calendar cal = Calendar.getInstance();
			hour = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);
		}
				
		((Switch) findViewById(R.id.notification_use)).setChecked(on);
		((ToggleButton) findViewById(R.id.notification_dow_1)).setChecked((daysOfWeek & (1 << 0)) > 0);
		((ToggleButton) findViewById(R.id.notification_dow_2)).setChecked((daysOfWeek & (1 << 1)) > 0);
		((ToggleButton) findViewById(R.id.notification_dow_3)).setChecked((daysOfWeek & (1 << 2)) > 0);
		((ToggleButton) findViewById(R.id.notification_dow_4)).setChecked((daysOfWeek & (1 << 3)) > 0);
		((ToggleButton) findViewById(R.id.notification_dow_5)).setChecked((daysOfWeek & (1 << 4)) > 0);
		((ToggleButton) findViewById(R.id.notification_dow_6)).setChecked((daysOfWeek & (1 << 5)) > 0);
		((ToggleButton) findViewById(R.id.notification_dow_7)).setChecked((daysOfWeek & (1 << 6)) > 0);
		
		TimePicker picker = ((TimePicker) findViewById(R.id.notification_time_picker));
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		refreshTimeLabel();
	}
	
	private void refreshTimeLabel() {
		TimePicker picker = ((TimePicker) findViewById(R.id.notification_time_picker));
		int hour = picker.getCurrentHour();
		int minute = picker.getCurrentMinute();
		// Converts the 0–23 hour to a 12-hour label: 13:05 gives "오후 01:05", 12:00 gives "오후
		// 12:00" and 0:30 gives "오전 00:30".
		String timeText = String.format("%s %02d:%02d", hour >= 12 ? "오후": "오전", (hour > 12 ? hour - 12 : hour), minute);
		((TextView) findViewById(R.id.notification_time)).setText(timeText);
		
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onClick(View v)
	{
		switch(v.getId())
		{
	    case R.id.SaveTxt:
	    	save();
	    	break;
	    case R.id.backImgBtn:
	    	this.onBackPressed();
	    	break;   
		}
	}
}
