/*
 * Binds the same section-header and ListItem list as EntryAdapter, but recording rows show only
 * icon, contact name, date, duration and type, with no contact picture. A new view is inflated on
 * every call, with headers made inert to clicks. The phone number, contact name, duration and type
 * are computed the first time an item is shown and stored back on the ListItem, so later binds
 * reuse them.
 */
package com.zaldavo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavo.callrecorderultimatepro.R;
import com.zaldavo.callrecorderultimatepro.Util;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class FastPlayListEntryAdapter extends ArrayAdapter<Item>
{
	private Context context;
	private LayoutInflater vi;
	private ArrayList<Item> items;
	private Util util;
	
	public FastPlayListEntryAdapter(Context context, ArrayList<Item> items)
	{
		super(context, 0, items);
		
		this.context = context;
		this.items=items;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		util=new Util(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is never reused; each call inflates either a header or a recording layout,
		// and a null item returns convertView as passed.
		final Item i = items.get(position);
		if (i != null)
		{
			if(i.isSection())
			{
				final SectionItem si=(SectionItem)i;
				convertView=vi.inflate(R.layout.list_item_section, null);
	
				convertView.setOnClickListener(null);
				convertView.setOnLongClickListener(null);
				convertView.setLongClickable(false);
	
				final TextView sectionView=(TextView)convertView.findViewById(R.id.list_item_section_text);
				sectionView.setText(si.getTitle());
			}
			else
			{
				final ListItem elementItem=(ListItem) i;
				
				convertView = vi.inflate(R.layout.fast_play_list_item, null);
				
				ImageView icon=(ImageView) convertView.findViewById(R.id.icon);
				
				TextView dated = (TextView) convertView.findViewById(R.id.dated);
				TextView fileName = (TextView) convertView.findViewById(R.id.name);
				
				TextView duration=(TextView) convertView.findViewById(R.id.duration);
				TextView type=(TextView) convertView.findViewById(R.id.type);
				
				String phoneNumber=elementItem.getPhoneNumber();
				// A null phone number means not yet parsed; it is extracted from the file name
				// once and stored on the item.
				if(phoneNumber==null)
				{
					phoneNumber=util.extractContactPhoneNumber(elementItem.getFileName());
					elementItem.setPhoneNumber(phoneNumber);
				}
				/********************get contact name****************/
				
				String contactRealName=elementItem.getContactName();
				if(contactRealName==null)
				{
					contactRealName = Util.getContactName(context, phoneNumber);
					// Unlike EntryAdapter, a found name is stored on its own without the number; a
					// null or empty name falls back to the phone number.
					if(contactRealName!=null && !contactRealName.equalsIgnoreCase(""))
					{
						contactRealName=contactRealName;
					}
					else
					{
						contactRealName=phoneNumber;	
					}
					elementItem.setContactName(contactRealName);
				}
				
				String fileDuration=elementItem.getFileDuration();
				if(fileDuration==null)
				{
					// Duration and type are looked up from the file only while the item's cached
					// value is null; the type is stored upper-cased, so "amr" is shown as "AMR".
					fileDuration = util.GetDuration(elementItem.getFilePath());
					elementItem.setFileDuration(fileDuration);
				}
				String fileType=elementItem.getFileType();
				if(fileType==null)
				{
					fileType = util.getFileExtension(elementItem.getFilePath()).toUpperCase();
					elementItem.setFileType(fileType);
				}
				icon.setImageDrawable((Drawable) elementItem.getIcon());
				fileName.setText(contactRealName);
				dated.setText(elementItem.getDated());
				duration.setText(fileDuration);
				type.setText(fileType);
			}
		}
		return convertView;
	}
}
