/*
 * Lists call recordings from the save directory newest first, grouped under date headers, and
 * opens a detail screen for a tapped recording. onCreate, and onResume when new recordings are
 * pending, call LoadRecordings, which shows a progress dialog and runs FillList on a worker
 * thread. FillList scans and sorts the files and builds header and entry items, then posts to the
 * UI thread to publish them into the static items and adapter fields and hide the dialog.
 * Preferences pick the fast list variant (other icons and adapter), cap the number of entries and
 * hide the tip banner.
 */
package com.zaldavo.callrecorderultimatepro;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zaldavo.adapter.EntryAdapter;
import com.zaldavo.adapter.FastPlayListEntryAdapter;
import com.zaldavo.adapter.Item;
import com.zaldavo.adapter.ListItem;
import com.zaldavo.adapter.SectionItem;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PlayRecordings extends Activity implements AdapterView.OnItemClickListener
{
	private Util util;
	public ListView listView;
	public static Adapter adapter;
	public static ArrayList<Item> items;
	/**
	 * Set to the most recently created screen in onCreate.
	 */
	public static PlayRecordings instance;
	private View topMsgTip = null;
	/**
	 * Read once in onCreate; it chooses both the icons in FillList and which adapter class is
	 * installed.
	 */
	private static boolean isFastLoadingPlayList = false;

	public PlayRecordings()
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		
		setContentView(R.layout.play_listview);

		util = new Util(this);

		instance = this;

		// The pending count is zeroed here, before the first onResume runs, so that onResume does
		// not trigger a second load right after this one.
		Util.prefsEditor.putInt("notViewedRecordingCount", 0).commit();

		isFastLoadingPlayList = Util.preferences.getBoolean("isFastLoadingPlayList", false);

		topMsgTip = findViewById(R.id.topMsg);
		if(Util.preferences.getBoolean("clickedOnPlayTip", false))
			topMsgTip.setVisibility(View.GONE);
		
		LoadRecordings();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		try
		{
			NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nMgr.cancelAll();

			// A positive count means recordings arrived while the screen was not shown, so the
			// list is rebuilt; otherwise the existing list stays.
			int notViewedRecordingCount = Util.preferences.getInt("notViewedRecordingCount", 0);
			if (notViewedRecordingCount > 0)
				LoadRecordings();

			Util.prefsEditor.putInt("notViewedRecordingCount", 0).commit();

		} catch (Exception Ex)
		{
			Toast.makeText(this, Ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void LoadRecordings()
	{
		listView = (ListView)findViewById(R.id.listView);
		
		try
		{	
			// The dialog opened here is closed only by FillList's UI-thread block or by one of the
			// error paths below.
			util.ShowProgressDialog(this,getString(R.string.please_wait_text));
			Thread thread = new Thread(new Runnable() {  
	            public void run() 
	            {
	            	// File scanning runs off the UI thread; any view changes must be posted back,
	            	// as FillList does.
	            	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
	            	try
	            	{
	            		FillList();
	            	}
	            	catch (Exception Ex)
	    			{
	    				// The catch runs on the worker thread, so hiding the dialog and showing
	    				// the toast are posted to the UI thread.
	    				runOnUiThread(new Runnable()
	    				{
	    				    @Override
	    				    public void run() 
	    				    {
	    				    	util.HideProgressDialog();
	    				    	Toast.makeText(PlayRecordings.this, getString(R.string.error_text) + Ex.getMessage(), Toast.LENGTH_LONG).show();
	    				    }
	    				});
	    				
	    				Log.i(Util.TAG, getString(R.string.error_text) + Ex.getMessage());
	    			}
	            }
	        });  

	        thread.start();
		}
		catch (Exception Ex)
		{
			util.HideProgressDialog();
			Log.i(Util.TAG, getString(R.string.error_text) + Ex.getMessage());
		}
	}
	
	private void FillList()
	{		
		// A fresh list is built on each load and replaces the static field on the UI thread, so a
		// load still running never fills the list that the screen shows.
		final ArrayList<Item> items = new ArrayList<Item>();
		String prevHeader = "";
		File directoryPath = new File(Util.saveAtPath);

		// check if the directory exists, if not, create it
		if (!directoryPath.exists())
			directoryPath.mkdir();

		List<String> listOfFiles = new ArrayList<String>();
		List<String> filesPaths = new ArrayList<String>();

		// listFiles returns null if the path is not a readable directory; it then lists nothing.
		File[] files = directoryPath.listFiles();
		if (files == null)
			files = new File[0];

		// Sort file by last modified.
		Arrays.sort(files, new Comparator<File>(){
			public int compare(File f1, File f2)
			{
				long d1 = f1.lastModified();
				long d2 = f2.lastModified();
				// Orders newest first: if f1 was modified at 200 and f2 at 100, the result is -1
				// and f1 sorts ahead.
				return d1<d2?1:d1>d2?-1:0;
			}
		});

		for (File file : files)
		{
			// The whole path string is tested, not just the file name, so a matching word in a
			// directory name also lets a file through.
			boolean inBoundsRecording = (file.toString().toUpperCase().contains("INCOMING") || file.toString().toUpperCase().contains("OUTGOING") 
					|| file.toString().toUpperCase().contains("_UNKNOWN"));
			
			if (file.isFile() && inBoundsRecording)
			{
				listOfFiles.add(file.getName());
				filesPaths.add(file.toString());
			}
		}

		if (listOfFiles.size() > 0)
		{
			// limit play recording list
			int counter = 0;
			// Counts every file tried, including ones that fail or no longer exist. With a limit
			// of 5, the loop stops after five files tried even if fewer entries were added. A
			// non-numeric value throws here and reaches the worker's error toast.
			int playRecordingSize = Integer.parseInt(Util.preferences.getString("playRecordingSize", "-1"));
			
			for (Iterator<String> it = listOfFiles.iterator(); it.hasNext();)
			{				
				try
				{
					String fileName = it.next().toUpperCase();
					String path = filesPaths.get(counter);

					String currentHeader = util.extractContactDated(fileName);

					// A header is added only when this file's header text differs from the last
					// successfully handled file's, so consecutive files with the same value share
					// one section.
					if(!prevHeader.equals(currentHeader))
					{	
						// Assumes extractContactDated returns at least eight characters in
						// yyyyMMdd order; a shorter value throws and the file is left out of the
						// list below.
						String year = currentHeader.substring(0, 4);
						String month = currentHeader.substring(4, 6);
						String day = currentHeader.substring(6, 8);

						String DateToFormat = day + "/" + month + "/" + year;

						try 
						{
							Date date = new SimpleDateFormat("dd/MM/yyyy").parse(DateToFormat);
							items.add(new SectionItem(new SimpleDateFormat("EEEE,  dd MMM yyyy").format(date)));
						} 
						catch (ParseException e)
						{
							// If the digits do not parse as a date, the raw day/month/year text is
							// used as the header instead.
							items.add(new SectionItem(DateToFormat));
						}
					}

					// Files matched only by _UNKNOWN keep a null icon.
					Drawable icon = null;

					if (fileName.contains("INCOMING"))
					{
						if(!isFastLoadingPlayList)
							icon = getResources().getDrawable(R.drawable.action_incoming);	
						else
							icon = getResources().getDrawable(R.drawable.ic_call_incoming_holo_dark);			
					}
					else if (fileName.contains("OUTGOING"))
					{
						if(!isFastLoadingPlayList)
							icon = getResources().getDrawable(R.drawable.action_outgoing);
						else
							icon = getResources().getDrawable(R.drawable.ic_call_outgoing_holo_dark);			
					}

					File file = new File(path);
					// A file deleted since the scan gets no entry, but counter and prevHeader
					// still advance.
					if(file.exists())
					{
						SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
						long longDataInMilli = file.lastModified();
						Date dateObj = new Date(longDataInMilli);
						String datedFormatted = formatter.format(dateObj);
										
						items.add(new ListItem(icon , fileName, path , datedFormatted));
					}
					
					counter += 1;
					prevHeader = currentHeader;
					
					// -1 means no limit
					if(playRecordingSize != -1)
					{
						if(playRecordingSize == counter)
							break;
					}
				} 
				catch (Exception e)
				{
					// The failed entry is left out of the list and stays on disk; the counter still
					// advances so the parallel path list stays aligned.
					counter += 1;
				}
			}
		}
		else
		{
			// The toast needs the main looper because FillList runs on the worker thread.
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable()
			{				
				@Override
				public void run() 
				{
					Toast.makeText(PlayRecordings.this, getString(R.string.nothing_to_play_text), Toast.LENGTH_LONG).show();
				}
			});
			
			// The code below still runs after finish, installing an adapter over the empty list
			// and hiding the dialog.
			finish();
		}

		runOnUiThread(new Runnable()
		{
		    @Override
		    public void run() 
		    {
		    	try
				{
					// The static field is replaced on the UI thread so that onItemClick, which
					// also runs there, always indexes the list the adapter shows.
					PlayRecordings.items = items;
					if(!isFastLoadingPlayList)
					{
						adapter = new EntryAdapter(PlayRecordings.this, items);
						listView.setAdapter((EntryAdapter)adapter);
						listView.setOnItemClickListener(PlayRecordings.this);
					}
					else
					{
						adapter = new FastPlayListEntryAdapter(PlayRecordings.this, items);
						listView.setAdapter((FastPlayListEntryAdapter)adapter);
						listView.setOnItemClickListener(PlayRecordings.this);
					}
					util.HideProgressDialog();
				}
				catch (Exception Ex)
				{
					util.HideProgressDialog();
				}
		    }
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			// Positions index the combined header and entry list; tapping a header fails this
			// cast, and the exception is only printed.
			ListItem item = (ListItem)items.get(position);
			String fileName = item.getFileName();

			Intent SelectedcontactIntent = new Intent(PlayRecordings.this, SelectedContactActivity.class);

			SelectedcontactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			SelectedcontactIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			SelectedcontactIntent.putExtra("fileName", fileName);
			SelectedcontactIntent.putExtra("filePath", item.getFilePath());

			startActivity(SelectedcontactIntent);
			overridePendingTransition(R.anim.animation_leave, R.anim.animation_enter);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void closeTip(View v)
	{
		if(topMsgTip != null)
		{
			topMsgTip.setVisibility(View.GONE);
			// Saving the flag keeps the tip hidden on later visits, as checked in onCreate.
			Util.prefsEditor.putBoolean("clickedOnPlayTip", true).commit();
		}
	}
	
	public void OnClose(View v)
	{
		finish();
	}
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();
		System.gc();
	}
}
