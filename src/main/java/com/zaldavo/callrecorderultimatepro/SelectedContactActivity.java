/*
 * Shows the details of one recording file and a list of actions on it. onCreate takes the
 * "filePath" and "fileName" extras and closes at once if the file is gone. Otherwise it fills the
 * top bar from the file's timestamp, extension and duration, plus the contact found for the phone
 * number taken from the file name, and then builds the options list. Each option's click is
 * matched by its text against string resources. The ignore and record options swap entries in
 * OptionsAdapter.optionsListItems in place. Save goes through a folder chooser whose result
 * onActivityResult turns into a file copy.
 */
package com.zaldavo.callrecorderultimatepro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.daidalos.afiledialog.FileChooserActivity;

import com.zaldavo.adapter.OptionsAdapter;
import com.zaldavo.adapter.OptionsItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SelectedContactActivity extends Activity {
	/**
	 * Formats as two-digit day, abbreviated month name, four-digit year and 24-hour time, using
	 * the default locale.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	/**
	 * Set only from the intent; the phone number, the call direction and the saved copy's name are
	 * all derived from it.
	 */
	private String fileName;
	private String filePath;
	private Util util;
	/**
	 * Static, and rebuilt on every initializeOptionsList call; the click handler indexes into it
	 * by list position.
	 */
	public static ArrayList<OptionsItem> listItems;
	public OptionsAdapter listAdapter;
	/**
	 * Assigned only when the recording exists, so it is left unchanged when onCreate finishes
	 * early.
	 */
	public static SelectedContactActivity instance;
	public ListView listView;
	/**
	 * Read together with titlesText by the same index, so icon i belongs to title i in the
	 * resource arrays.
	 */
	private TypedArray optionsIcons;
	private String[] titlesText;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		setContentView(R.layout.selected_contact_layout);
		
		try{
			// Only "filePath" is checked; a missing "fileName" makes fileName.contains throw
			// below, which the catch turns into a toast and finish.
			if(getIntent().hasExtra("filePath")) {
				fileName = getIntent().getStringExtra("fileName");
				filePath = getIntent().getStringExtra("filePath");
				
				File file = new File(filePath);
				// finish() does not return from onCreate, so the else branch is what keeps the
				// setup from running on a missing file.
				if(!file.exists()) {
					finish();
				}
				else {
					util = new Util(this);
					instance = this;
					listView = (ListView) findViewById(R.id.contactOptions).findViewById(R.id.listView);
					
				    View view = findViewById(R.id.contactTopBar);
					ImageView contactImageView = (ImageView) view.findViewById(R.id.contactImage);
					ImageView iconView = (ImageView) view.findViewById(R.id.icon);
					TextView typeView = (TextView) view.findViewById(R.id.type);
					TextView datedView = (TextView) view.findViewById(R.id.dated);
					TextView fileNameView = (TextView) view.findViewById(R.id.name);
					TextView durationView = (TextView) view.findViewById(R.id.duration);
								
	    	        Drawable icon = null;
	    	        // Direction is read from a substring of the file name; a name with neither
	    	        // marker leaves icon null, which clears the icon view.
	    	        if(fileName.contains("INCOMING")) icon = getResources().getDrawable(R.drawable.action_incoming);
		    	    else if(fileName.contains("OUTGOING")) icon = getResources().getDrawable(R.drawable.action_outgoing);
		    	    
        	        // The date shown is the file's last-modified time.
        	        long longDataInMilli = file.lastModified(); 	            	
        	        Date dateObj = new Date(longDataInMilli); 
        	        String dated = formatter.format(dateObj);
        	        String phoneNumber = util.extractContactPhoneNumber(fileName);
        	        // Converting round bitmap image (Picture)
        	        Drawable contactPicture = util.getContactPicture(this, phoneNumber);
        	        // The contact picture must be a BitmapDrawable; any other drawable type throws
        	        // ClassCastException, which the catch below reports before closing the screen.
        	        // The bitmap is scaled with 60 as the size argument and then given rounded
        	        // corners.
        	        Bitmap bitmapPicture = Util.getRoundedCornerBitmap(util
                            .scaleDownBitmap(this,
                                    ((BitmapDrawable) contactPicture).getBitmap(), 60));
                    Drawable roundedPicture = new BitmapDrawable(getResources(), bitmapPicture);
        	        String contactName = Util.getContactName(this, phoneNumber);
        	        
        	        // Show the file type
					typeView.setText(util.getFileExtension(filePath).toUpperCase());
        	        
        	        String formatedFileName;
	        	    
					// A null or empty name shows just the number; otherwise the name and the
					// number go on two lines.
					if(contactName == null || contactName.equalsIgnoreCase("")) formatedFileName = phoneNumber;
	        	    else formatedFileName = contactName + "\n" + phoneNumber;
	        	   
	        	    contactImageView.setImageDrawable(roundedPicture);
		    	    
	        	    iconView.setImageDrawable(icon);
	        	    datedView.setText(dated);
		    	    fileNameView.setText(formatedFileName);
		    	    
		    	    String duration = util.GetDuration(filePath);
		    	    durationView.setText(duration);
		    	    
					// Needs util, fileName and listView, all set above, because it looks up the
					// contact and attaches the adapter.
					initializeOptionsList();
	        	    
					// Set title of Activity
					if(contactName == null || contactName.equalsIgnoreCase("")) setTitle(phoneNumber);
	        	    else setTitle(contactName);
				}
			}
			else finish();			
		}
		catch(Exception e){
			// Any failure during setup, such as a failed lookup or cast, ends the screen after
			// showing the exception message.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			finish();
		}
	}		
	
	@Override
	public void onResume() {
		// Close if the recording no longer exists
		File file = new File(filePath);
		if(!file.exists()) finish();
		super.onResume();
	}

	/**
	 * Builds the visible options from the options and options_icons resource arrays, leaving out
	 * entries that do not fit the contact's current state, then attaches the adapter and click
	 * handler.
	 */
	private void initializeOptionsList(){
		listItems = new ArrayList<OptionsItem>();
		optionsIcons = getResources().obtainTypedArray(R.array.options_icons);
		titlesText = getResources().getStringArray(R.array.options);
		
		for (int i = 0; i < titlesText.length; i++) {
			// "Add to contacts" appears only when no contact id is found for the number, so it is
			// hidden for known contacts.
			if(titlesText[i].equalsIgnoreCase(getString(R.string.add_to_contacts))){
				String contactId = util.getContactId(this, util.extractContactPhoneNumber(fileName));
				if(contactId == null || contactId.equalsIgnoreCase("")){
					listItems.add(new OptionsItem(optionsIcons.getResourceId(i, -1), titlesText[i]));
				}
			}
			else if(titlesText[i].equalsIgnoreCase(getString(R.string.do_not_record_contact))){
				// "Do not record" and "record" exclude each other: exactly one of the two is
				// added, depending on whether the number is already on the ignore list.
				boolean isAlreadyIgnoreNumber = util.IsIgnoreNumber(this, util.extractContactPhoneNumber(fileName));
				if(!isAlreadyIgnoreNumber)
					listItems.add(new OptionsItem(optionsIcons.getResourceId(i, -1), titlesText[i]));
			}
			else if(titlesText[i].equalsIgnoreCase(getString(R.string.record_contact))){
				boolean isAlreadyIgnoreNumber = util.IsIgnoreNumber(this, util.extractContactPhoneNumber(fileName));
				if(isAlreadyIgnoreNumber)
					listItems.add(new OptionsItem(optionsIcons.getResourceId(i, -1), titlesText[i]));
			}
			else listItems.add(new OptionsItem(optionsIcons.getResourceId(i, -1), titlesText[i]));
		}
		// Recycled only after every resource id has been read; getResourceId returns -1 for an
		// entry with no id.
		optionsIcons.recycle();
		
		listAdapter = new OptionsAdapter(this, listItems);
		listView.setAdapter(listAdapter);
		
		// Actions are chosen by comparing the clicked item's text, case-insensitively, with string
		// resources; a text matching none of them does nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				try {
					String text = listItems.get(position).getText();
					if(text.equalsIgnoreCase(getString(R.string.play))) {
						playFile();
					}
					else if(text.equalsIgnoreCase(getString(R.string.delete))) {
						deleteFile();
					}
					else if(text.equalsIgnoreCase(getString(R.string.save))) {
						saveFile();
					}
					else if(text.equalsIgnoreCase(getString(R.string.call))) {
						callContact();
					}
					else if(text.equalsIgnoreCase(getString(R.string.send_message))) {
						messageContact();
					}
					else if(text.equalsIgnoreCase(getString(R.string.share))) {
						shareFile();
					}
					else if(text.equalsIgnoreCase(getString(R.string.do_not_record_contact))) {
						ignoreContact();
					}
					else if(text.equalsIgnoreCase(getString(R.string.record_contact))) {
						recordContact();
					}
					else if(text.equalsIgnoreCase(getString(R.string.contact_history))) {
						historyContact();
					}
					else if(text.equalsIgnoreCase(getString(R.string.contact_detail))) {
						detailContact();
					}
					else if(text.equalsIgnoreCase(getString(R.string.add_to_contacts))) {
						addContact();
					}
				}
				catch(Exception ex){
					// An exception from an action is shown as an error, even one with no message, and the
					// screen stays unchanged.
					ex.printStackTrace();
					Toast.makeText(SelectedContactActivity.this, getString(R.string.error_occurred) + " " + ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	private void playFile() {
		// Both volume preferences default to true when never set.
		boolean playingVolume = Util.preferences.getBoolean("playingVolume", true);
		boolean showPlayingVolumeUI = Util.preferences.getBoolean("showPlayingVolumeUI", true);
		
		// If volume flag is true then set sound volume to max.
		if(playingVolume) {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			
			// Raises the music stream to its maximum before playback, showing the system volume
			// panel only if the second preference allows it.
			if(showPlayingVolumeUI) am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
			else am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		}
		
		boolean externalPlayer = Util.preferences.getBoolean("externalPlayer", true);
		if(externalPlayer){
		    File DirectoryPath  = new File(Util.saveAtPath);
		    // mkdir creates only the last folder of the path, so this succeeds only if the parent
		    // already exists.
		    if (!DirectoryPath.exists()) DirectoryPath.mkdir();
					
			String formatedFilePath = "file://" + filePath;
		    Uri uri = Uri.parse(formatedFilePath);
			Intent it = new Intent(Intent.ACTION_VIEW,uri); 
			 
			String fileExtenstion = util.getFileExtension(filePath);
			it.setDataAndType(uri, "audio/" + fileExtenstion); 
			
			startActivity(it);
		}
		else{
			// The built-in player receives the same two extras this screen was opened with.
			Intent intent = new Intent(this, PlayMedia.class);
			intent.putExtra("filePath", filePath);
			intent.putExtra("fileName", fileName);
			startActivity(intent);
		}
	}
	
	private void deleteFile() {
		// One listener serves both buttons and tells them apart by the which argument.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            try {
						File file = new File(filePath);
						
						// File exist then delete it; a file that can't be deleted keeps its row.
						if (file.exists()) {
							// break leaves the switch here, which skips the list update and
							// finish, so the screen stays open.
							if (!file.delete()) {
								Toast.makeText(SelectedContactActivity.this, getString(R.string.error_text)
										+ getString(R.string.delete_recording_text), Toast.LENGTH_SHORT).show();
								break;
							}
						}
						else Toast.makeText(SelectedContactActivity.this, 
								getString(R.string.error_file_not_found), Toast.LENGTH_SHORT).show();	 
		 
						// Passes the deleted path to Util.updateAdapterChanges before this screen
						// closes.
						Util.updateAdapterChanges(SelectedContactActivity.this, filePath);
						finish();
		            } catch (Exception e) {
		            	Log.i(Util.TAG, getString(R.string.error_text) + e.getMessage());
		            }
		            break;
		         // null args so not any operation occur for these.
		        case DialogInterface.BUTTON_NEGATIVE:
		            break;
		        }
		    }
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Dim));
		builder.setTitle(getString(R.string.delete_recording_text)).setMessage(getString(R.string.alert_text)).setIcon(android.R.drawable.ic_delete)					    
			   .setPositiveButton(getString(R.string.btn_delete), dialogClickListener)
			   .setNegativeButton(getString(R.string.cancel), dialogClickListener);
		Dialog dialog = builder.create();
		// The animation is set on the window's attributes after create() and before show(), so it
		// applies when the dialog first appears.
		dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
	    dialog.show();
	}
	
	private void saveFile(){
		// Direct hit file chooser activity with folder mode only
		Intent intent = new Intent(this, FileChooserActivity.class);
		// Opens the chooser in folder mode with request code 0; onActivityResult handles the
		// result.
		intent.putExtra(FileChooserActivity.INPUT_FOLDER_MODE, true);
		startActivityForResult(intent, 0);
	}
	
	private void callContact(){
		// ACTION_CALL dials at once, without the dialer confirming first; the platform requires
		// the CALL_PHONE permission for it.
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + util.extractContactPhoneNumber(fileName)));
		startActivity(intent);
	}
	
	private void messageContact(){
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
	    smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    smsIntent.setType("vnd.android-dir/mms-sms");
	    smsIntent.setData(Uri.fromParts("sms", util.extractContactPhoneNumber(fileName), null));
	    startActivity(smsIntent);
	}
	
	private void shareFile(){
		File filePathToShare = new File(filePath);
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		String fileExtenstion = util.getFileExtension(filePath);
		sharingIntent.setType("audio/" + fileExtenstion);
		sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filePathToShare));
		startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_recording_text)));

	}
	
	private void ignoreContact(){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            try {
		            	// The number goes on the ignore list first; only then is the menu entry
		            	// swapped.
		            	util.InsertIgnoreNumbers(SelectedContactActivity.this, util.extractContactPhoneNumber(fileName));
		            	
			        	// Replaces the first "do not record" entry in place with a "record" entry
			        	// and its icon, then refreshes the adapter. If no such entry exists, the
			        	// list is left as it is.
			        	for(int i=0; i < OptionsAdapter.optionsListItems.size(); i++){
			        		OptionsItem item = OptionsAdapter.optionsListItems.get(i);
			        		String itemText = item.getText();
			        		if(itemText.equalsIgnoreCase(getString(R.string.do_not_record_contact))){
			        			OptionsItem object = new OptionsItem();
			        			object.setText(getString(R.string.record_contact));
			        			object.setIcon(R.drawable.ic_contact_record);
			        			OptionsAdapter.optionsListItems.set(i, object);
			        			listAdapter.notifyDataSetChanged();
			        			break;
			        		}
			        	}
		            } catch (Exception e) {
		            	Log.i(Util.TAG, getString(R.string.error_text) + e.getMessage());
		            }
		            break;
		         // null args so not any operation occur for these.
		        case DialogInterface.BUTTON_NEGATIVE:
		            break;
		        }
		    }
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Dim));
		builder.setTitle(getString(R.string.ignore_single_contact_dialog_text)).setMessage(getString(R.string.alert_text)).setIcon(android.R.drawable.ic_delete)					    
			   .setPositiveButton(getString(R.string.ok), dialogClickListener)
			   .setNegativeButton(getString(R.string.cancel), dialogClickListener);
		Dialog dialog = builder.create();
		dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
	    dialog.show();
	}
	
	private void recordContact(){
		// Reverse of ignoreContact: removes the number from the ignore list right away, with no
		// confirmation, and swaps the "record" entry back to "do not record".
		util.RemoveIgonreNumbers(this, util.extractContactPhoneNumber(fileName));
        
    	for(int i=0; i < OptionsAdapter.optionsListItems.size(); i++){
    		OptionsItem item = OptionsAdapter.optionsListItems.get(i);
    		String itemText = item.getText();
    		if(itemText.equalsIgnoreCase(getString(R.string.record_contact))){
    			OptionsItem object = new OptionsItem();
    			object.setText(getString(R.string.do_not_record_contact));
    			object.setIcon(R.drawable.ic_contact_cancel);
    			OptionsAdapter.optionsListItems.set(i, object);
    			listAdapter.notifyDataSetChanged();
    			break;
    		}
    	}
	}
	
	private void historyContact(){
		String phoneNumber = util.extractContactPhoneNumber(fileName);
		Intent intent = new Intent(this, HistoryContactActivity.class);
		// NEW_TASK together with CLEAR_TOP clears any activities above an existing history screen
		// in its task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("phoneNumber", phoneNumber);
		startActivity(intent);
	}
	
	private void detailContact(){
		String contactID = util.getContactId(this, util.extractContactPhoneNumber(fileName));
		// A null or empty id means the number is not among the contacts, so a not-found dialog is
		// shown instead of opening the contact.
		if(contactID == null || contactID.equalsIgnoreCase("")){
			Util.MessageDialog(this, getString(R.string.not_found), getString(R.string.contect_not_found));
		}
		else{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Builds the contact's URI by appending the id to the Contacts content URI.
			Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactID));
			intent.setData(uri);
			startActivity(intent);
		}
	}
	
	private void addContact(){
		String contactPhoneNumber = util.extractContactPhoneNumber(fileName);
		// Removes all whitespace from the number, so "555 0100" becomes "5550100" before the tel:
		// URI is built.
		contactPhoneNumber = contactPhoneNumber.replaceAll("\\s+","");
		Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + contactPhoneNumber));
		// EXTRA_FORCE_CREATE makes the contacts app open the create form instead of showing a
		// matching contact.
		intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only saveFile starts an activity for a result (request code 0), so the request code is
		// not checked.
		if(resultCode == RESULT_OK){    
			try{
				// Stays empty when the result has no extras, and then nothing is copied or shown.
				String selectedPath="";
				Bundle bundle = data.getExtras();
				if(bundle != null){
					// When the chooser returns a new name, the target is that name inside the
					// returned folder; otherwise it is the path of the returned file object.
					if(bundle.containsKey(FileChooserActivity.OUTPUT_NEW_FILE_NAME)){
						File folder = (File)bundle.get(FileChooserActivity.OUTPUT_FILE_OBJECT);
						String name = bundle.getString(FileChooserActivity.OUTPUT_NEW_FILE_NAME);
						
						selectedPath = folder.getAbsolutePath()+"/"+name;
					}
					else{
						File file = (File)bundle.get(FileChooserActivity.OUTPUT_FILE_OBJECT);
						selectedPath = file.getAbsolutePath();
					}
				}
				if(!selectedPath.equalsIgnoreCase("")){
					// The copy keeps the recording's file name: selected folder "D" and file name
					// "x" give "D/x".
					String formatedFilePath = selectedPath + "/" + fileName;
					File fileSrc = new File(filePath);
					File fileDst = new File(formatedFilePath);
					try {
						// Copying actual file
						if(!filePath.equalsIgnoreCase(formatedFilePath)){
							Util.copyFile(fileSrc, fileDst);
						}
						Util.MessageDialog(this, getString(R.string.file_save_heading_dialog), 
									getString(R.string.file_save_heading_dialog_message) + " " + formatedFilePath);
					} catch (IOException e) {
						// Copy failures get their own error dialog; any other exception reaches
						// the outer catch and its generic error dialog.
						e.printStackTrace();
						Util.MessageDialogError(this, getString(R.string.file_not_save_error_occurred_heading), 
								getString(R.string.file_not_save_error_occurred_message) + ": " + e.getMessage());
					}	  
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
				Util.MessageDialogError(this, 
						getString(R.string.error), getString(R.string.error_occurred) + ex.getMessage());
			}
		}
	}
}
