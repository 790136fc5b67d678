/*
 * Shows the device's phone contacts as a checkable list and saves the checked numbers into the
 * record-only set kept in shared preferences. onCreate wires the select-all box and calls
 * LoadContacts, which runs FillList on a background thread and then hands the sorted rows to the
 * adapter on the UI thread. Selection state lives in the static listItems, which SetAddButtonText
 * scans to keep the button count and the select-all box in step. onAddContacts asks for
 * confirmation, then addContact writes the preferences on a worker thread and the screen closes.
 */
package com.zaldavo.callrecorderultimatepro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.zaldavo.adapter.AddContactsForRecordOnlyAdapter;
import com.zaldavo.adapter.AddOrIgnoreContactsListItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class AddContactsForRecordOnlyActivity extends Activity {
	public static final int REQUEST_CODE = 1342;
	private Util util;
	/**
	 * Static so the adapter and the static SetAddButtonText can reach the rows; FillList replaces
	 * it with a fresh list on each load.
	 */
	public static ArrayList<AddOrIgnoreContactsListItems> listItems;
	public static AddContactsForRecordOnlyAdapter contactsAdapter;	
	private static Button addButton;
	public ListView listView;
	private static AddContactsForRecordOnlyActivity instance;
    private static CheckBox checkBoxSelectAll;
    
    
    /**
     * Set just before SetAddButtonText changes the select-all box, so the box's listener skips
     * touching the rows; the listener resets it to false after every change.
     */
    private static boolean isManualUnCheck=false;
    public static boolean isAnyContactAdded=false;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		try
    	{
	    	super.onCreate(savedInstanceState);
	        
	        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
	        
	        setContentView(R.layout.add_contacts);
	        
	        
	        util=new Util(this);
	        
	        instance=this;
	        
	        checkBoxSelectAll=(CheckBox)findViewById(R.id.selectAllCheckBox);
	        // When the user toggles the box, every row's selection follows it and the list
	        // redraws, then the count on the button is recomputed.
	        checkBoxSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					
					// Example with 3 rows: when SetAddButtonText unchecks the box because only 2
					// remain selected, it sets the flag first, so this branch is skipped and those
					// 2 rows stay checked.
					if(!isManualUnCheck)
					{
						if(!buttonView.isChecked())
						{
							for (int i=0;i<listItems.size();i++) 
							{
								AddOrIgnoreContactsListItems item=listItems.get(i);
								item.setSelected(false);
							}
							
							if(contactsAdapter!=null)
		    					contactsAdapter.notifyDataSetChanged();
						}
						else if(listItems!=null)
						{
							for (int i=0;i<listItems.size();i++) 
							{
								AddOrIgnoreContactsListItems item=listItems.get(i);
								item.setSelected(true);
							}
							
							if(contactsAdapter!=null)
		    					contactsAdapter.notifyDataSetChanged();
						}
					}
					
					// Runs on every change, including the ones SetAddButtonText itself causes, so
					// the button text is rewritten after each toggle.
					SetAddButtonText();
					
					isManualUnCheck=false;
				}
			});	        
	        LoadContacts();
    	}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void LoadContacts()
	{
    	
    	listView = (ListView) findViewById(R.id.add_list_layout).findViewById(R.id.list_view);        
        addButton=(Button)findViewById(R.id.btn_add);           
        
        util.ShowProgressDialog(this, getString(R.string.please_wait_text));
        
        // The contacts query runs off the UI thread; the progress dialog stays up until FillList's
        // UI runnable hides it, or until a failure here hides it.
        Thread thread=new Thread(new Runnable() {
		 	@Override
			public void run() {
		 		
		 		try
		 		{
		        	FillList(AddContactsForRecordOnlyActivity.this);
		 		}
		 		catch (Exception e) {
		 			// On failure the dialog is hidden and the message logged, but the screen stays
		 			// open with no adapter set.
		 			util.HideProgressDialog();
		 			AppLog.logString(getString(R.string.error_text)+e.getMessage());
		 			
		 		}
			}
		});
		
	    thread.start();
    }
    
    private void FillList(Context context)
    {    	      	
    	listItems=new ArrayList<AddOrIgnoreContactsListItems>();
		 
    	String phoneNumber;
    	String name;		 
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
		 
	  	// Phone.CONTENT_URI returns one row per phone number, so a contact with two numbers
	  	// appears as two rows.
	  	Cursor people = getContentResolver().query(uri, projection, null, null, null);
		 
		int indexName = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		int indexNumber = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		
		// An empty cursor falls through to the "nothing to add" path below
		if(people.moveToFirst())
		{
		    do 
		    {
		    	name   = people.getString(indexName);	    	
		    	phoneNumber = people.getString(indexNumber);
		    	// A row without a number can't be listed.
		    	if(phoneNumber == null)
		    		continue;
		    	// Whitespace is stripped here as in addContact, so "555 1234" becomes "5551234"
		    	// and the stored key matches the listed number.
		    	phoneNumber=phoneNumber.replaceAll("\\s+","");
		    	// A row with no name uses its number as the name, so every row has a non-empty
		    	// label to sort and show.
		    	if(name!=null && !name.equalsIgnoreCase(""))
		    		listItems.add(new AddOrIgnoreContactsListItems(name, phoneNumber));
		    	else
		    		listItems.add(new AddOrIgnoreContactsListItems(phoneNumber, phoneNumber));
		    	
		    } while (people.moveToNext());
		}
	    if(people!= null)
	    	people.close();	    	    	
		
	    // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones, e.g.
	    // "Zoe" before "adam".
	    Collections.sort(listItems, new Comparator<AddOrIgnoreContactsListItems>() {
	        @Override
	        public int compare(AddOrIgnoreContactsListItems lhs, AddOrIgnoreContactsListItems rhs) {
	            return lhs.getContactName().compareTo(rhs.getContactName());
	        }
	      });
		
		// The adapter and views must be touched on the UI thread; listItems is fully built before
		// this is posted.
		runOnUiThread(new Runnable() {
			public void run() 
			{
				try
				{
					contactsAdapter = new AddContactsForRecordOnlyAdapter(AddContactsForRecordOnlyActivity.this, listItems);
					listView.setAdapter(contactsAdapter);
					
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					    @Override
					    public void onItemClick(AdapterView<?> parent, final View view,
					        int position, long id) {
					    	// A click anywhere on the row toggles its check box, so the row acts
					    	// like the box itself.
					    	CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box); 
					    	checkBox.toggle();								    								    										    	
					    }
					});	
					
					addButton.setText(getString(R.string.add_selected_contacts_text) + ": 0");					
		        	
		        	util.HideProgressDialog();
		        	// With no contacts the screen closes at once; the toast is posted to the main
		        	// looper using the activity as context, so it still appears.
		        	if(listView.getCount()<=0)
		        	{
		        		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    				
		    				@Override
		    				public void run() {
		    					Toast.makeText(AddContactsForRecordOnlyActivity.this, getString(R.string.nothing_to_add_text), Toast.LENGTH_LONG).show();
		    				}
		    			});
		        		
		        		finish();
		        	}
				}
				catch (Exception e) {
				}       
			}
		});		 
    }        
    
    /**
     * Counts the selected rows, then brings the select-all box in line: unchecks it when a checked
     * box no longer matches a full selection, and checks it when every row is selected. Does
     * nothing while addButton is null, e.g. after onDestroy.
     */
    public static void SetAddButtonText()
    {
    	if(addButton!=null)
    	{    
    		int countSelected=0;
    		int size=listItems.size();
		    	
    		for (int i=0;i<listItems.size();i++) 
    		{
    			AddOrIgnoreContactsListItems item=listItems.get(i);
    			
    			if(item.isSelected())
    				countSelected++;
    		}
		    	
		    if(size>0)
		    {
		    	// Example with 4 rows: box checked and 3 selected sets the flag and unchecks the
		    	// box, leaving the rows as they are; box unchecked and all 4 selected sets the
		    	// flag and checks the box without reselecting rows.
		    	if(checkBoxSelectAll.isChecked())
		    	{
			    	if(countSelected==0)
			    	{
			    		isManualUnCheck=true;
			    		
			    		checkBoxSelectAll.setChecked(false);
			    	}
			    	else if(countSelected != size && !isManualUnCheck)
			    	{
			    		isManualUnCheck=true;
			    		checkBoxSelectAll.setChecked(false);
			    	}
			    	else if(countSelected == size)
			    	{
			    		isManualUnCheck=false;
			    		checkBoxSelectAll.setChecked(true);
			    	}
		    	}
		    	else
		    	{
		    		if(countSelected == size)
			    	{
		    			isManualUnCheck=true;
			    		checkBoxSelectAll.setChecked(true);
			    	}
		    	}
		    }
		    	
		    addButton.setText(instance.getString(R.string.add_selected_contacts_text) + " : " + countSelected);    		    		    		    		
    	}    	    	    
    }
    
    /**
     * Needs at least one selected row, otherwise a toast asks for a selection; an empty list shows
     * the nothing-to-delete text instead.
     */
    public void onAddContacts(View view)
    {
    	if(listItems.size()>0)
    	{
    		boolean selectionDone=isSelectionDone();    		
    		
    		if(!selectionDone)
    		{   			
    			Toast.makeText(this, getString(R.string.select_contact_to_add_text), Toast.LENGTH_LONG).show();
    		}
    		else
    		{
    			// Only the positive button does work; the negative button falls out of the switch
    			// and the dialog just closes.
    			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    			    @Override
    			    public void onClick(DialogInterface dialog, int which) 
    			    {
    			        switch (which){
    			        case DialogInterface.BUTTON_POSITIVE:
    			           
    			        	try
    			    		{    			    			
    			        		util.ShowProgressDialog(AddContactsForRecordOnlyActivity.this, getString(R.string.please_wait_text));
    			        		
    			    		    // addContact runs on this worker thread, and the screen closes
    			    		    // after it whether it finished or threw.
    			    		    Thread thread=new Thread(new Runnable() {
    			    				 	@Override
    			    					public void run() {
    			    				 		
    			    				 		try
    			    				 		{
    			    				 			addContact();
    				    			    				
    			    				 			runOnUiThread(new Runnable() {
    											public void run() {
    												try
								    			  	  	{
    			    				 					util.HideProgressDialog();
    			    				 					finish();
								    			  	  	}
								    			  	  	catch (Exception e) {
								    			  	  	util.HideProgressDialog();
					    			    				finish();
								    			  	  	}   	    			
    											}
    										});    			    			    										    				 			
    			    				 		}
    			    				 		catch (Exception e) {
    			    				 			util.HideProgressDialog();
    				    			    		finish();
    			    				 		}
    			    					}
    			    				});
    			    				
    			    			    thread.start();
    			    		}
    			    		catch (Exception e) {
    			    			util.HideProgressDialog();
    		    			    finish();
    			    		}
    			            break;
    			        }
    			    }
    			};
    			
    			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Dim));
    			builder.setTitle(getString(R.string.record_contact_dialog_text))
    				    .setMessage(getString(R.string.alert_text))
    				    .setIcon(android.R.drawable.ic_dialog_alert)
    				    .setPositiveButton(getString(R.string.record_selected), dialogClickListener)
    				    .setNegativeButton(getString(R.string.cancel), dialogClickListener);
    			
    			Dialog dialog=builder.create();
		        
		        dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
		        
		        dialog.show();
    		}    		
    	}
    	else
    	{
    		Toast.makeText(this, getString(R.string.nothing_to_delete_text), Toast.LENGTH_LONG).show();
    	}
    }    
    
    /**
     * Merges each selected, non-empty number into the JSON object stored under RECORD_NUMBER_TAG,
     * using the number as both key and value, so a number already stored is overwritten rather
     * than duplicated. Each one is also appended to RecordOnlyContactsActivity.listItems, with no
     * duplicate check there. Example: stored {"111":"111"} plus selected 222 gives
     * {"111":"111","222":"222"}.
     */
    private void addContact()
    {
    	try
    	{
	    	String phoneNumber="";
	    	String contactName="";	    	
			
	    	String jsonString=Util.preferences.getString(Util.RECORD_NUMBER_TAG, "{}");
	    	JSONObject json = new JSONObject(jsonString);
			
	    	for (int i=0;i<listItems.size();i++) 
	    	{
	    		AddOrIgnoreContactsListItems item=listItems.get(i);
	    		
	    		if(item.isSelected())
	    		{
	    			phoneNumber=item.getPhoneNumber();
	    			
	    			if(phoneNumber!=null && !phoneNumber.equalsIgnoreCase(""))
	    			{
	    				phoneNumber=phoneNumber.replaceAll("\\s+","");
	    				
	    				json.put(phoneNumber, phoneNumber);

	    				contactName=item.getContactName();
	    				
	    				if(contactName!=null && !contactName.equalsIgnoreCase(""))
	    		    		RecordOnlyContactsActivity.listItems.add(new AddOrIgnoreContactsListItems(contactName, phoneNumber));
	    		    	else
	    		    		RecordOnlyContactsActivity.listItems.add(new AddOrIgnoreContactsListItems(phoneNumber, phoneNumber));	    				
	    			}	    			
	    		}
	    	}
	    	
	    	jsonString=json.toString();
	    	// commit writes synchronously, which blocks only this worker thread.
	    	Util.prefsEditor.putString(Util.RECORD_NUMBER_TAG, jsonString).commit();
    	}
    	catch (Exception e) {
			Util.MessageDialogError(this, getString(R.string.error), e.getMessage());
		}
    }
    
    private boolean isSelectionDone()
    {
    	boolean selectionDone=false;
    	
    	// Stops at the first selected row found from the end; returns false for an empty list.
    	for (int i=listItems.size()-1;i>=0;i--) 
    	{
    		AddOrIgnoreContactsListItems item=listItems.get(i);
    		
    		if(item.isSelected())
    		{
    			selectionDone=true;
    			break;
    		}
    	}
    	
    	return selectionDone;
    }
    
    public void onExit(View view)
    {
    	finish();
    }

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// The static fields would otherwise keep this screen and its views after it closes.
    	instance=null;
    	addButton=null;
    	checkBoxSelectAll=null;
    }           
}
