/*
 * Shows a notice text that scrolls inside its own TextView, with a back button that leaves the
 * screen.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

public class NoticeActivity extends Activity implements View.OnClickListener{

	private Context mContext;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		
		mContext = this;
		
		TextView tv = (TextView)findViewById(R.id.tv_notice);
		// The scrolling movement method lets the TextView scroll long text without a surrounding
		// ScrollView.
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		findViewById(R.id.backImgBtn).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImgBtn:
			onBackPressed();
			break;
		default:
			break;
		}		
	}

}
