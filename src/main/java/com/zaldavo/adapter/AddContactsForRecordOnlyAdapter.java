package com.zaldavo.adapter;

import android.content.Context;

import com.zaldavo.callrecorderultimatepro.AddContactsForRecordOnlyActivity;

import java.util.ArrayList;

/**
 * The record-only contact picker's adapter: the same rows, refreshing that picker's add button.
 */
public class AddContactsForRecordOnlyAdapter extends AddContactsAdapter
{
	public AddContactsForRecordOnlyAdapter(Context context, ArrayList<AddOrIgnoreContactsListItems> listItems)
	{
		// Only the button refresh differs; rows and selection handling come from
		// AddContactsAdapter.
		super(context, listItems);
	}

	@Override
	protected void onSelectionChanged()
	{
		AddContactsForRecordOnlyActivity.SetAddButtonText();
	}
}
