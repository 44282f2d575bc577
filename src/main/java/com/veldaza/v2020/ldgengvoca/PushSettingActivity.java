/*
 * Shows the notification-sound switch and routes taps on the settings rows: it opens the
 * notification settings and notice screens, opens the privacy page in an external viewer, or asks
 * for confirmation before study history is reset. The sound switch is read from shared preferences
 * in onCreate and written back under the same key on every change. The reset goes through the
 * DBPool singleton and the App instance: scheduled notifications are cancelled before their
 * records are deleted, and notifications are set up again afterwards.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.veldaza.v2020.ldgengvoca.data.DBPool;
import com.veldaza.v2020.ldgengvoca.data.Define;
import com.veldaza.v2020.ldgengvoca.data.Notification;
import com.veldaza.v2020.ldgengvoca.helper.SharedPreferenceHelper;

/**
 * Settings screen with the notification-sound switch, plus entries for notification settings,
 * resetting study history, the privacy page and the notices.
 */
public class PushSettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	Context _context;
	private boolean mSoundOn = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_setting);

		// Defaults to on when no value has been stored yet.
		mSoundOn = SharedPreferenceHelper.loadBoolean(this, Define.SETTING_SOUND_KEY, true);
		Switch swiMsgSound = (Switch) findViewById(R.id.soundSwitch);
		swiMsgSound.setChecked(mSoundOn);
		swiMsgSound.setTextOn("ON");
		swiMsgSound.setTextOff("OFF");
		// The listener is attached after setChecked, so restoring the saved state does not trigger
		// a redundant save.
		swiMsgSound.setOnCheckedChangeListener(this);

		findViewById(R.id.backImgBtn).setOnClickListener(this);
		findViewById(R.id.layoutMenu2).setOnClickListener(this);
		findViewById(R.id.layoutMenu3).setOnClickListener(this);
		findViewById(R.id.layoutMenuPrivacy).setOnClickListener(this);
		findViewById(R.id.layoutMenuNotice).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void confirmResetHistory() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("학습내역을\n초기화하시겠습니까?");
		// Not cancelable, so the dialog only closes through one of its two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton){
				Context context = getApplicationContext();
				// Confirming cancels and deletes notifications, deletes finished days and
				// known-word records, then shows a toast. Declining changes nothing.
				for (Notification n : DBPool.getInstance(context).getNotifications()) {
					((App) getApplication()).cancelNotification(n);
				}
				// Deletion comes after the cancel loop because that loop reads the stored
				// notifications to know which ones to cancel.
				DBPool.getInstance(context).deleteAllNotifications();
				((App) getApplication()).setupNotifications();
				DBPool.getInstance(context).deleteDaysFinished();
				DBPool.getInstance(context).deleteVocaKnownsALL();
				Toast.makeText(context, "초기화 되었습니다.", Toast.LENGTH_SHORT).show();
			}
		});
		builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton){
			}
		});
		AlertDialog dlg = builder.create();
		dlg.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		mSoundOn = isChecked;
		SharedPreferenceHelper.saveBoolean(this, Define.SETTING_SOUND_KEY, mSoundOn);
	}


	@Override
	public void onClick(View v) {
		// Any exception from a row action is printed and the screen stays open; one example is
		// when no app can handle the privacy page intent.
		try {
			switch (v.getId()) {
				case R.id.layoutMenu2: {
					Intent intent = new Intent(this, PushNotiSettingActivity.class);
					startActivity(intent);
					break;
				}
				case R.id.layoutMenu3:{
					confirmResetHistory();
					break;
				}
				case R.id.layoutMenuNotice: {
					Intent intent = new Intent(this, NoticeActivity.class);
					startActivity(intent);
					break;
				}
				case R.id.layoutMenuPrivacy: {
					Intent urlintent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://member.example/member/popup_info/private_agree"));
					startActivity(urlintent);
					break;
				}
				case R.id.backImgBtn:{
					// Goes through onBackPressed so the back image behaves like the system back
					// key and closes this screen.
					onBackPressed();
					break;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
}
