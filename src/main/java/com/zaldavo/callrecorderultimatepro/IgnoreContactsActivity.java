package com.zaldavo.callrecorderultimatepro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zaldavo.adapter.AddOrIgnoreContactsListItems;
import com.zaldavo.adapter.IgnoreContactsAdapter;

import java.util.ArrayList;

/**
 * Shows the numbers that are never recorded, each with a remove button. The list, its
 * adapter and the instance are static, so the contact picker (AddContactsActivity) can append to the
 * list and IgnoreContactsAdapter can remove from it.
 */
public class IgnoreContactsActivity extends Activity {
	public static ArrayList<AddOrIgnoreContactsListItems> listItems;
	public static IgnoreContactsAdapter contactsAdapter;
	/**
	 * Each onCreate replaces these statics with this screen's list and adapter.
	 */
	public static IgnoreContactsActivity instance;
	private Util util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		setContentView(R.layout.ignore_contacts);
		util = new Util(this);
		instance = this;

		listItems = new ArrayList<AddOrIgnoreContactsListItems>();
		for (String number : util.GetIgnoreNumbers()) {
			// Rows are rebuilt from the stored numbers, with the contact name looked up for each.
			listItems.add(new AddOrIgnoreContactsListItems(Util.getContactName(this, number), number));
		}
		contactsAdapter = new IgnoreContactsAdapter(this, listItems);
		ListView listView = (ListView) findViewById(R.id.ignore_list_layout).findViewById(R.id.list_view);
		listView.setAdapter(contactsAdapter);

		findViewById(R.id.btn_add_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IgnoreContactsActivity.this, AddContactsActivity.class));
			}
		});
		findViewById(R.id.btn_record_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Storage and the shown list are cleared together so the screen keeps matching
				// what is stored.
				util.RemoveAllIgonreNumbers();
				listItems.clear();
				contactsAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The picker appends the numbers it stored to listItems before it closes.
		contactsAdapter.notifyDataSetChanged();
	}
}
