package com.zaldavo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zaldavo.callrecorderultimatepro.AddContactsActivity;
import com.zaldavo.callrecorderultimatepro.R;

import java.util.ArrayList;

/**
 * Adapter of the ignore-list contact picker; each row shows a contact with a checkbox bound to
 * its item's selected flag, and every change refreshes the picker's add button.
 */
public class AddContactsAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Public and not copied: the list passed in is the one the rows write the selected flags into.
	 */
	public ArrayList<AddOrIgnoreContactsListItems> listItems;

	public AddContactsAdapter(Context context, ArrayList<AddOrIgnoreContactsListItems> listItems)
	{
		this.context = context;
		this.listItems = listItems;
	}

	@Override
	public int getCount()
	{
		return listItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so an item's id changes when items before it are added or removed.
		return position;
	}

	/** Called after a row's checkbox changed its item. */
	protected void onSelectionChanged()
	{
		AddContactsActivity.SetAddButtonText();
	}

	static class ViewHolder
	{
		TextView contactName, phoneNumber;
		CheckBox checkBox;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		if (convertView == null)
		{
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A null parent drops the row layout's root layout params; the lint warning for that
			// is silenced above.
			convertView = mInflater.inflate(R.layout.add_contacts_list_item, null);
			holder = new ViewHolder();
			holder.contactName = (TextView) convertView.findViewById(R.id.contact_name);
			holder.phoneNumber = (TextView) convertView.findViewById(R.id.phone_number);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
			// The item is read from the checkbox tag, so the listener follows the row's current item.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					((AddOrIgnoreContactsListItems) holder.checkBox.getTag()).setSelected(isChecked);
					onSelectionChanged();
				}
			});
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		AddOrIgnoreContactsListItems item = listItems.get(position);
		// The tag must be set before setChecked, which fires the listener when the state differs.
		// Otherwise a recycled row would write this item's flag into its previous item.
		holder.checkBox.setTag(item);
		holder.contactName.setText(item.getContactName());
		holder.phoneNumber.setText(item.getPhoneNumber());
		// Binding a row whose flag differs from the recycled checkbox also calls
		// onSelectionChanged.
		holder.checkBox.setChecked(item.isSelected());
		return convertView;
	}
}
