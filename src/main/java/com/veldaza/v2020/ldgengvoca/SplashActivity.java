/*
 * Shows a splash layout for two seconds, then checks that the storage-writing permission is
 * granted before opening MainActivity. If the permission is missing, the system permission request
 * is shown. onRequestPermissionsResult then either opens MainActivity or, when any permission is
 * still not granted, shows a message and finishes.
 */
package com.veldaza.v2020.ldgengvoca;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class SplashActivity extends Activity {

	private Handler mHandler;
	private Runnable mRunnable;

	private Context context;
	private String[] arrPermissions = new String[] {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};
	private static final int GRANT_PERMISSION_RESULT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		context = this;
		start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The pending start is cancelled when finishing or being recreated, so neither backing out
		// during the delay nor a rotation launches MainActivity from this instance later.
		if(isFinishing() || isChangingConfigurations()) {
			mHandler.removeCallbacks(mRunnable);
		}
	}

	private void start() {
		mHandler = new Handler();
		mRunnable = new Runnable() {
			@Override
			public void run() {
				checkPermission();
			}
		};
		// checkPermission runs on the main thread after the 2000 ms delay, unless onPause removes
		// it first.
		mHandler.postDelayed(mRunnable, 2000);
	}

	private void startMainActivity() {
		Intent i = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(i);
		// Finishing here keeps the splash screen out of the back stack once MainActivity is open.
		finish();
	}

	private void checkPermission() {
		if(this.isPermissions()) {
			startMainActivity();
		}
		else {
			ActivityCompat.requestPermissions(this, arrPermissions, GRANT_PERMISSION_RESULT);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Re-checks the current grant state of each requested permission instead of reading
		// grantResults; an empty permissions array skips the loop and opens MainActivity.
		for(String p : permissions) {
			if(!isGrantPermission(p)) {
				Toast.makeText(this, "권한 허용을 하지 않을 경우 앱을 사용하실 수 없습니다. 모든 권한 사용을 허용해 주시기 바랍니다.", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}
		startMainActivity();
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private boolean isGrantPermission(String permission) {
		int result = ContextCompat.checkSelfPermission(this, permission);

		return result == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns false as soon as any listed permission is denied, and true otherwise.
	 */
	private boolean isPermissions() {
		for(String s : arrPermissions) {
			int result = ContextCompat.checkSelfPermission(this, s);
			if(result == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}

		return true;
	}
}
