package com.veldaza.v2020.ldgengvoca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldaza.v2020.ldgengvoca.data.DBPool;
import com.veldaza.v2020.ldgengvoca.data.Notification;
import com.veldaza.v2020.ldgengvoca.helper.Debug;
import com.veldaza.v2020.ldgengvoca.helper.SwipeDismissListViewTouchListener;

import java.util.ArrayList;

/**
 * Lists stored study reminders and lets the user open one to edit, add a new one up to a limit of
 * 10, or swipe a row away to delete it. NotificationListAdapter keeps its own list from DBPool,
 * which onResume reloads so edits made in PushNotiAddActivity show when the user returns. Deleting
 * goes through the adapter, which removes the row, cancels the reminder through the application,
 * deletes the database record and calls setupNotifications. onPause calls setupNotifications again
 * when the screen is left.
 */
public class PushNotiSettingActivity extends Activity {

	private Context _context;
	private NotificationListAdapter adapter;
	private ListView list;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pushnoti_setting);
		_context = this;
		list = (ListView)findViewById(R.id.listView);
		
		adapter = new NotificationListAdapter(this, R.layout.push_list_row);
		list.setAdapter(adapter);
		setListeners();
	}
	private void setListeners()
	{
		// Swipe-to-delete listener; canDismiss returns true, so every row can be swiped away.
		SwipeDismissListViewTouchListener touchListener =
        		new SwipeDismissListViewTouchListener(list, 
        				new SwipeDismissListViewTouchListener.DismissCallbacks() {
			@Override
			public void onDismiss(ListView listView, int[] reverseSortedPositions) 
			{
				// delete removes from _notis by index, so each removal shifts the rows after it;
				// the positions are used in the order the listener gives them.
				for(int position : reverseSortedPositions) 
				{
					adapter.delete(position);
				}
				adapter.notifyDataSetChanged();
			}
			@Override
			public boolean canDismiss(int position) {return true;}
		});
        
        list.setOnTouchListener(touchListener);
        list.setOnScrollListener(touchListener.makeScrollListener());
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(PushNotiSettingActivity.this, PushNotiAddActivity.class);
				// Passes the record's _id, which opens the editor in edit mode.
				intent.putExtra("noti_id", adapter.get(position)._id);
				startActivity(intent);
			}
		});

		findViewById(R.id.btnPushAdd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is read from the database at click time, not from the adapter.
				// Reaching 10 shows the limit dialog instead of opening the editor.
				if(DBPool.getInstance(_context).getNotifications().size() >= 10)
				{
					showAddAlert();
					return;
				}					
				Intent intent = new Intent(PushNotiSettingActivity.this, PushNotiAddActivity.class);
				// -1 opens the editor in add mode.
				intent.putExtra("noti_id", -1);
				startActivity(intent);
			}

		});
		findViewById(R.id.backImgBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Replaces the adapter's list so records added or edited in the editor appear on return.
		adapter.reload();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((App) getApplication()).setupNotifications();
	}
	
	public void showAddAlert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setCancelable(false);
		builder.setMessage("학습 알림 추가는 최대 10개까지 가능합니다.");
		builder.setPositiveButton("확인",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int id) {
				}
		});
		builder.create().show();
	}


	private class NotificationListAdapter extends ArrayAdapter<Notification> {

		/**
		 * Shadows the activity's _context field; it holds the context passed to the constructor.
		 */
		private Context _context;
		private ArrayList<Notification> _notis = new ArrayList<Notification>();
		public NotificationListAdapter(Context context, int textViewResourceId) 
		{
			super(context, textViewResourceId);
			_context = context;
			// First load; reload replaces this list later.
			_notis = DBPool.getInstance(_context).getNotifications();
			Debug.logE("ST_COM", "_notis"+_notis.size());
		}
		public int getCount() {
			return _notis.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.push_list_row, null);
			} 
			
			// Reads through the outer adapter field, which refers to this same adapter instance.
			Notification notification = adapter.get(position);			
			((TextView) convertView.findViewById(R.id.notification_list_title)).setText(String.format("알림 %d", position+1));
			// Uses the same 12-hour rule as the editor: hour 15, minute 5 gives "오후 03:05".
			String timeText = String.format("%s %02d:%02d", notification.hour >= 12 ? "오후": "오전", (notification.hour > 12 ? notification.hour - 12 : notification.hour), notification.minute);
			
			// Decodes the day mask from bit 0, labelled "일", to bit 6, labelled "토". A mask of 10
			// gives "월, 수요일" and a mask of 0 gives "없음", so a full line reads, for example, "오후
			// 03:05 / 월, 수요일".
			StringBuffer daysOfWeekText = new StringBuffer();
			ArrayList<String> daysOfWeekList = new ArrayList<String>();
			if ((notification.daysOfWeek & (1 << 0)) > 0) daysOfWeekList.add("일");
			if ((notification.daysOfWeek & (1 << 1)) > 0) daysOfWeekList.add("월");
			if ((notification.daysOfWeek & (1 << 2)) > 0) daysOfWeekList.add("화");
			if ((notification.daysOfWeek & (1 << 3)) > 0) daysOfWeekList.add("수");
			if ((notification.daysOfWeek & (1 << 4)) > 0) daysOfWeekList.add("목");
			if ((notification.daysOfWeek & (1 << 5)) > 0) daysOfWeekList.add("금");
			if ((notification.daysOfWeek & (1 << 6)) > 0) daysOfWeekList.add("토");
			if (daysOfWeekList.size() > 0)
			{
				daysOfWeekText.append(TextUtils.join(", ", daysOfWeekList));
				daysOfWeekText.append("요일");
			}
			else
			{
				daysOfWeekText.append("없음");
			}
			((TextView) convertView.findViewById(R.id.notification_list_daytime)).setText(String.format("%s / %s", timeText, daysOfWeekText.toString()));
			((ImageView) convertView.findViewById(R.id.notification_list_enabled)).setImageResource(notification.on ? R.drawable.noti_ic_on : R.drawable.noti_ic_off);
			return convertView;
		}

		public void reload() 
		{
			_notis = DBPool.getInstance(_context).getNotifications();
			notifyDataSetChanged();
		}
		
		public void delete(int position) 
		{
			Debug.logE("ST_COM", "delete"+position);
			// The record is removed from the list first so its object is available for the cancel
			// and for the database delete by _id. setupNotifications runs only after the row is
			// gone.
			Notification selected = _notis.remove(position);
			Debug.logE("ST_COM", "selected"+selected);
			((App) getApplication()).cancelNotification(selected);
			Debug.logE("ST_COM", "_context"+_context);
			DBPool.getInstance(_context).deleteNotification(selected._id);
			notifyDataSetChanged();
			((App) getApplication()).setupNotifications();
		}

		public Notification get(int position) {
			return _notis.get(position);
		}
	};


}
