/*
 * Shows the saved words for the database type passed in the intent, lets the user tick words, and
 * then study, test or delete the ticked ones. onCreate loads arrayList from DBPool and routes
 * every button and list click to this activity. ListAdapter reads arrayList and arraySelected
 * directly, so a change to either field reaches the screen only after notifyDataSetChanged.
 * Selection is tested by object identity, so arraySelected must hold the same Voca instances that
 * arrayList holds. Study and test store the selection in DBPool before starting the next activity,
 * and delete reloads arrayList from DBPool afterwards.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.veldaza.v2020.ldgengvoca.data.DBPool;
import com.veldaza.v2020.ldgengvoca.data.Define;
import com.veldaza.v2020.ldgengvoca.data.Voca;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MywordActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Set to this activity in onCreate and used for dialogs, DBPool lookups and the row inflater.
	 */
	Context _context;
	
	private TextView mTvTitle;

	/**
	 * Read from the intent once, then passed to every DBPool call and forwarded to the study and
	 * test activities.
	 */
	private int mDBType;
	/**
	 * 리스트 뷰
	 */
	private ListView listView = null;	
	/** 리스트 어댑터 */
	private ListAdapter adapter = null;

	/**
	 * 리스트 데이터 담아놓을 array list
	 */
	private ArrayList<Voca> arrayList = new ArrayList<Voca>();
	
	/**
	 * Ticked words, held as references to entries of arrayList; emptied by Cancel and after a
	 * delete, and replaced by All.
	 */
	private ArrayList<Voca> arraySelected = new ArrayList<Voca>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myword);
		
		// Falls back to 2019 when the caller sent no database type.
		mDBType = getIntent().getIntExtra(Define.DB_TYPE, 2019);
		
		_context = this;
		
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("나만의 단어장");
		// Loaded before the adapter is built, so the first getCount already sees the saved words.
		arrayList = DBPool.getInstance(_context).getSavedVocas(mDBType);
		
		TextView btnDelete = (TextView)findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(this);
		
		ViewGroup btnAll = (ViewGroup)findViewById(R.id.btnAll);
		btnAll.setOnClickListener(this);

		ViewGroup btnCancel = (ViewGroup)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		
		Button btnStudy = (Button)findViewById(R.id.btnStudy);		
		btnStudy.setOnClickListener(this);
		
		Button btnTest = (Button)findViewById(R.id.btnTest);
		btnTest.setOnClickListener(this);
		
		ImageView backBtn = (ImageView)findViewById(R.id.backImgBtn);
		backBtn.setOnClickListener(this);
		
		listView  = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		// The adapter is given no items of its own; its getCount and getView read arrayList, so
		// reassigning that field later is picked up on the next refresh.
		adapter = new ListAdapter(_context);
		
		listView.setDivider(new ColorDrawable(Color.RED));
		listView.setAdapter(adapter);
		
		// Shows the empty message when the load returned no words.
		setEmptyTxt();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();		
		// The event name is the class's simple name plus "-Entered", for example
		// "MywordActivity-Entered", and onPause builds the same string so both calls name the same
		// event.
		final Map<String, String> flurryParams = new HashMap<String, String>();
		FlurryAgent.logEvent(String.format("%s-%s", getClass().getSimpleName(), "Entered"), flurryParams);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();		
		FlurryAgent.endTimedEvent(String.format("%s-%s", getClass().getSimpleName(), "Entered"));

	}
	// 백버튼
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}

	
	/**
	* 리스트 아이템 클릭 처리
	*/
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Ignores clicks when nothing is loaded.
		if(arrayList.size() == 0) return;
		
		Voca voca = arrayList.get(position);
		boolean isExisted = false;
		
		// Compares references, not contents, then toggles: a ticked word is unticked and an
		// unticked word is ticked.
		for( Voca v : arraySelected )
		{
			if( v == voca ) isExisted = true;
		}
		
		if( isExisted )
		{
			arraySelected.remove(voca);
		}
		else		
		{
			arraySelected.add(voca);
		}
		adapter.notifyDataSetChanged();
	}
	
	public void onClick(View v) 
	{
	    switch (v.getId()) {
        case R.id.btnStudy:
        {       		
			if( arraySelected.size() > 0 ) 
			{				
				// The selection goes to DBPool rather than into the intent; the intent carries
				// only the mode flags and the database type.
				DBPool.getInstance(_context).setSelectedVocas(arraySelected);

				Intent intent = new Intent(this, StudyActivity.class);
				
				intent.putExtra("studyType", StudyActivity.StudyType.my);
				intent.putExtra("wordType", StudyActivity.WordType.all);				
				intent.putExtra("note", true);
				intent.putExtra(Define.DB_TYPE, mDBType);
								
				_context.startActivity(intent);
			}
			else
			{
				// An information-only dialog: its button has no action beyond closing it.
				AlertDialog.Builder builder = new AlertDialog.Builder(_context);
				builder.setMessage("선택된 단어가 없습니다.");
				builder.setCancelable(false);
				builder.setPositiveButton("확인", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
								
					}
				});
				
				AlertDialog dlg = builder.create();			
				dlg.show();
			}
        }
        break;
        
        case R.id.btnTest: 
        {	
	    	if( arraySelected.size() > 0 ) 
			{	    		
	    		DBPool.getInstance(_context).setSelectedVocas(arraySelected);
	    		
	    		Intent intent = new Intent(this, TestActivity.class);

				intent.putExtra("testType", TestActivity.TestType.my);
				intent.putExtra(Define.DB_TYPE, mDBType);
				
				_context.startActivity(intent);				
			}
	    	else
	    	{
	    		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
				builder.setMessage("선택된 단어가 없습니다.");
				builder.setCancelable(false);
				builder.setPositiveButton("확인", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
								
					}
				});
				
				AlertDialog dlg = builder.create();			
				dlg.show();
	    	}
        }
        break;        
        
        case R.id.btnDelete:        
	    	// With nothing ticked, the message is shown and the method returns before the confirm
	    	// dialog is built.
	    	if( arraySelected.size() == 0 ) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(_context);
				builder.setMessage("선택된 단어가 없습니다.");
				builder.setCancelable(false);
				builder.setPositiveButton("확인", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
								
					}
				});
				
				AlertDialog dlg = builder.create();			
				dlg.show();
				return;
	    	}	    	
	    	
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setMessage("나만의 단어장에서 선택하신 단어를 삭제하시겠습니까? ");
			builder.setCancelable(false);
			builder.setPositiveButton("예", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{	
					// Runs only after the user confirms; each ticked word is deleted by its _id
					// under the current database type.
					for( Voca voca : arraySelected )
					{
						DBPool.getInstance(_context).deleteSavedVoca(mDBType, voca._id);
					}
					
					// Both lists are emptied and the words are reloaded from DBPool so the screen
					// matches the stored rows. The selection must be cleared because the reloaded
					// objects are new instances that the identity test would never match.
					arrayList.removeAll(arrayList);
					arraySelected.removeAll(arraySelected);					
					arrayList = DBPool.getInstance(_context).getSavedVocas(mDBType);
					adapter.notifyDataSetChanged();					
					setEmptyTxt();	
				}
			});
			
			builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{								
				}
			});
							
			AlertDialog dlg = builder.create();			
			dlg.show();
        	
        	break;
        
        case R.id.backImgBtn:
        	this.onBackPressed();
        	break;
        
        
        case R.id.btnCancel:
        	// Nothing to untick when the list is empty.
        	if( arrayList.size() == 0 ) return;
        	
        	arraySelected.removeAll(arraySelected);
        	adapter.notifyDataSetChanged();
        	break;
        
        case R.id.btnAll:
        	if( arrayList.size() == 0 ) return;
        	
        	// Clearing first keeps addAll from adding a word twice when some words were already
        	// ticked.
        	arraySelected.removeAll(arraySelected);
        	arraySelected.addAll(arrayList);
        	adapter.notifyDataSetChanged();
        	break;
        }
	}
		
	private void setEmptyTxt()
	{
		TextView txtEmpty = (TextView)findViewById(R.id.txtEmpty);		
		// INVISIBLE hides the message but keeps its space in the layout.
		txtEmpty.setVisibility(arrayList.size() == 0 ? View.VISIBLE : View.INVISIBLE);			
	}
	
	/**
	 * 리스트 데이터 어댑터
	 */
	private class ListAdapter extends ArrayAdapter<String>
	{
		/**
		 * 생성자
		 * @param context Context객체
		 */
		public ListAdapter(Context context) 
		{
			// Resource 0 and no items: the base class never supplies row data here.
			super(context, 0);
		}
		
		/**
		 * 데이터 갯수 리턴
		 */
		public int getCount()
		{
			int size = arrayList.size();
			return size;
		}

		/**
		 * 뷰 리턴
		 * @param position 위치	 
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) _context.getSystemService(LAYOUT_INFLATER_SERVICE);
				// A row is inflated only when the list has no recycled view to reuse; a reused
				// view is refilled below.
				convertView = inflater.inflate(R.layout.myword_row, null);
			} 
			
			TextView txtWord = (TextView)convertView.findViewById(R.id.txtWord);
			TextView txtMeaning = (TextView)convertView.findViewById(R.id.txtMeaning);
			TextView txtDay = (TextView)convertView.findViewById(R.id.txtDay);
			
			ImageView imgSelect = (ImageView)convertView.findViewById(R.id.imgSelect);
			
			Voca voca = arrayList.get(position);
		
			txtWord.setText(voca.word);
			txtMeaning.setText(voca.wholeMeaningValue1);
			// The day number is padded to two digits, so day 3 shows as "DAY 03".
			txtDay.setText(String.format("DAY %02d", voca.day));
			
			boolean isExisted = false;
			
			// Uses the same identity test as onItemClick. Both the tick icon and the row
			// background get the selected state, so their drawables show the row as ticked.
			for( Voca v : arraySelected )
			{
				if( v == voca ) isExisted = true;
			}
			
			imgSelect.setSelected(isExisted);			
			ImageView listsBg = (ImageView)convertView.findViewById(R.id.imgListBgSelect);
			listsBg.setSelected(isExisted);
			
			listView.setEnabled(true);
			listView.setClickable(true);
			return convertView;
		}
	}
}
