/*
 * Supplies the rows of a recordings list in which each row has a checkbox that marks the recording
 * for deletion. getView reuses row views through a ViewHolder kept in the view's tag, and re-tags
 * the checkbox with the DeleteListItem for the current position on every bind. It then fills in
 * the contact name or number, file type, last-modified date and duration, all derived from the
 * item's file name and path. Toggling a checkbox writes the selection back to the tagged item and
 * asks DeleteRecordings to refresh its delete button text, so the item list is the shared record
 * of what is selected.
 */
package com.zaldavo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavo.callrecorderultimatepro.DeleteRecordings;
import com.zaldavo.callrecorderultimatepro.R;
import com.zaldavo.callrecorderultimatepro.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DeleteListAdapter extends BaseAdapter
{
	private Context context;
	
	/**
	 * Held by reference, so selection flags set here are seen by whoever passed the list in, and
	 * changes they make appear after notifyDataSetChanged.
	 */
	public ArrayList<DeleteListItem> appsListItems;
	/**
	 * Renders a file's last-modified time as two-digit day, short month name, four-digit year and
	 * 24-hour time with seconds.
	 */
	private SimpleDateFormat formatter=new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

	private Util util;

	public DeleteListAdapter(Context context, ArrayList<DeleteListItem> listItems) 
	{
		this.context=context;
		this.appsListItems=listItems;
		util=new Util(context);
	}

	@Override
	public int getCount() 
	{
		return appsListItems.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return appsListItems.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Row ids are simply positions, so they are not stable across insertions or removals.
		return position;
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated;
	 * position is written only at inflation and is not updated when the row is reused.
	 */
	static class ViewHolder
	{
	    ImageView icon;
	    TextView dated, fileName,type ,duration;
	    CheckBox checkBox;
	    int  position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		try
		{
			final ViewHolder holder;
			if (convertView == null) 
			{
				LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.delete_recordings_list_item, null);
				holder = new ViewHolder();
				holder.position=position;
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.dated = (TextView) convertView.findViewById(R.id.dated);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.duration = (TextView) convertView.findViewById(R.id.duration);
				holder.fileName = (TextView) convertView.findViewById(R.id.name);
				holder.checkBox=(CheckBox) convertView.findViewById(R.id.checkBox);
				// The listener reads its item from the checkbox tag at click time instead of
				// capturing position, because a recycled row is re-tagged with another item; that
				// is why both branches below set the tag.
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
				{
					@Override
					public void onCheckedChanged(CompoundButton cbIsChecked, boolean isChecked) 
					{
						DeleteListItem element=(DeleteListItem) holder.checkBox.getTag();
						element.setSelected(cbIsChecked.isChecked());
						isChecked=cbIsChecked.isChecked();
						DeleteRecordings.SetDeleteButtonText();
					}
				});
				convertView.setTag(holder);
				holder.checkBox.setTag(appsListItems.get(position));
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
				holder.checkBox.setTag(appsListItems.get(position));
			}
			String fileName = appsListItems.get(position).getFileName();
			String filePath = appsListItems.get(position).getFilePath();
			
			// File.lastModified returns 0 for a file that does not exist, so such a row shows the
			// epoch time instead of failing.
			long longDataInMilli=new File(filePath).lastModified();
			Date dateObj = new Date(longDataInMilli);
			String dated = formatter.format(dateObj);
			
			// The number is parsed from the file name; a non-empty contact name gives two lines,
			// "name\nnumber", otherwise only the number is shown.
			String phoneNumber=util.extractContactPhoneNumber(fileName);
			String contactRealName = Util.getContactName(context, phoneNumber);
			String type=util.getFileExtension(filePath);
			holder.type.setText(type.toUpperCase());
			if(contactRealName!=null && !contactRealName.equalsIgnoreCase(""))
			{
				fileName=contactRealName+"\n"+phoneNumber;
			}
			else
			{
				fileName=phoneNumber;
			}
			
			holder.icon.setImageDrawable((Drawable) appsListItems.get(position).getIcon());
			holder.fileName.setText(fileName);
			holder.dated.setText(dated);
			
			String fileDuration = util.GetDuration(filePath);
			holder.duration.setText(fileDuration);
			
			// If this changes the checked state, the listener fires, but the tag already points at
			// this row's item, so it writes back that item's own value and refreshes the button
			// text.
			holder.checkBox.setChecked(appsListItems.get(position).isSelected());
		}
		catch(Exception e)
		{
			// Any failure while binding is printed and whatever view exists is returned, possibly
			// only partly filled.
			e.printStackTrace();
		}
		return convertView;
	}

}
