/*
 * Binds a flat list of ListItems into rows showing icon, date, duration and file type. getView
 * reuses row views through a ViewHolder stored in the view's tag and updates the holder's position
 * on each bind. Duration and type are read from the file only the first time an item is shown and
 * are then cached on the ListItem. The constructor also builds a scaled, rounded placeholder
 * image.
 */
package com.zaldavo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavo.callrecorderultimatepro.R;
import com.zaldavo.callrecorderultimatepro.Util;

import java.util.ArrayList;

public class HistoryListAdapter extends BaseAdapter 
{
	private Context context;
	/**
	 * Held by reference, so cached durations and types written here stay on the caller's items.
	 */
	public ArrayList<ListItem> appsListItems;

	private Util util;
	/**
	 * Static, so every instance shares it and each constructor replaces it.
	 */
	private static Drawable dummyDrawable;

	public HistoryListAdapter(Context context, ArrayList<ListItem> listItems) 
	{
		this.context=context;
		this.appsListItems=listItems;

		util=new Util(context);
		dummyDrawable = context.getResources().getDrawable(R.drawable.ic_contact_picture);
		Bitmap bitmap = ((BitmapDrawable) dummyDrawable).getBitmap();

		bitmap = util.scaleDownBitmap(context, bitmap, 60);

		dummyDrawable = new BitmapDrawable(context.getResources(), Util.getRoundedCornerBitmap(bitmap));
		bitmap.recycle();
		System.gc();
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
		return position;
	}

	/**
	 * Holds the row's child views so they are looked up only when the row is first inflated.
	 */
	static class ViewHolder
	{
		int  position;
		TextView dated, duration, type;
		ImageView icon; 
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		try
		{
			final ViewHolder holder;
			// A new row is inflated only when there is no view to reuse; otherwise the holder is
			// taken from its tag.
			if (convertView == null) 
			{
				LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.history_list_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.dated = (TextView) convertView.findViewById(R.id.dated);
				holder.duration = (TextView) convertView.findViewById(R.id.duration);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.position=position;
			String fileDuration=appsListItems.get(position).getFileDuration();
			// Null means not yet computed; the value is computed from the file path, stored on the
			// item, and read from the item on later binds.
			if(fileDuration==null)
			{
				fileDuration = util.GetDuration(appsListItems.get(position).getFilePath());
				appsListItems.get(position).setFileDuration(fileDuration);
			}
			String fileType=appsListItems.get(position).getFileType();
			if(fileType==null)
			{
				fileType = util.getFileExtension(appsListItems.get(position).getFilePath()).toUpperCase();
				appsListItems.get(position).setFileType(fileType);
			}
			holder.type.setText(fileType);
			
			holder.icon.setImageDrawable((Drawable) appsListItems.get(position).getIcon());
			holder.dated.setText(appsListItems.get(position).getDated());
			holder.duration.setText(fileDuration);
		}
		catch(Exception e)
		{
			// A failure while binding is printed and the possibly partly filled view is still
			// returned.
			e.printStackTrace();
		}
		return convertView;
	}

}
