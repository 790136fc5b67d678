/*
 * Lists phone numbers on an ignore list; each row shows contact name, number and picture, plus a
 * remove button. getView reuses rows through a ViewHolder and re-tags the button with the row's
 * item on every bind. Contact pictures load in an AsyncTask and are cached on the item's icon.
 * Pressing remove fades the row, removes the item from IgnoreContactsActivity's static list,
 * refreshes that activity's static adapter and deletes the number from the stored ignore numbers
 * through Util; once the list is empty the activity is finished. The activity's static list,
 * adapter and instance must be set before any remove is pressed.
 */
package com.zaldavo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavo.callrecorderultimatepro.IgnoreContactsActivity;
import com.zaldavo.callrecorderultimatepro.R;
import com.zaldavo.callrecorderultimatepro.Util;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class IgnoreContactsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference; the icons and contact names set during binding are stored on the caller's
	 * items.
	 */
	public ArrayList<AddOrIgnoreContactsListItems> listItems;
	private Util util;

	/**
	 * Placeholder shown until a contact picture loads; unlike the other adapters it is used
	 * unscaled and without rounding.
	 */
	private Drawable dummyDrawable;

	public IgnoreContactsAdapter(Context context,
			ArrayList<AddOrIgnoreContactsListItems> listItems) {
		this.context = context;
		this.listItems = listItems;
		util = new Util(context);
		this.dummyDrawable = context.getResources().getDrawable(
				R.drawable.ic_contact_picture);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		ImageView icon;
		TextView contactName;
		TextView phoneNumber;
		Button button;

		int position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			final ViewHolder holder;
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(
						R.layout.remove_ignore_contacts_list_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.contactName = (TextView) convertView
						.findViewById(R.id.contact_name);
				holder.phoneNumber = (TextView) convertView
						.findViewById(R.id.phone_number);
				holder.button = (Button) convertView.findViewById(R.id.remove);

				// The click reads its item from the button tag when pressed, so a recycled row
				// removes the item it is currently showing, not the one it was inflated for.
				holder.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							AddOrIgnoreContactsListItems element = (AddOrIgnoreContactsListItems) holder.button
									.getTag();
							removeView(v, element);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				convertView.setTag(holder);
				holder.button.setTag(listItems.get(position));
			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.button.setTag(listItems.get(position));
			}

			// Written on every bind so the picture task can tell whether this holder still shows
			// the same position when it finishes.
			holder.position = position;
			final String phoneNumber = listItems.get(position).getPhoneNumber();
			holder.phoneNumber.setText(phoneNumber);

			// The name is looked up again on every bind; when no name is found, the item's stored
			// name becomes the phone number, so both text views then show the number.
			String contactRealName = Util.getContactName(context, phoneNumber);
			if (contactRealName == null) {
				contactRealName = Util.getContactName(context, phoneNumber);
				if (contactRealName != null
						&& !contactRealName.equalsIgnoreCase("")) {
					listItems.get(position).setContactName(contactRealName);
				} else {
					listItems.get(position).setContactName(phoneNumber);
				}
			} else {
				// A found name is shown here, then overwritten below with the item's stored name.
				holder.contactName.setText(contactRealName);
			}
			// The picture is cached on this item, even if rows shift while it loads.
			final AddOrIgnoreContactsListItems item = listItems.get(position);
			final Drawable picture = (Drawable) listItems.get(position)
					.getIcon();
			if (picture == null) {
				// The placeholder is shown at once so a recycled row does not keep the previous
				// contact's picture while the new one loads.
				holder.icon.setImageDrawable(dummyDrawable);
				new AsyncTask<ViewHolder, Void, Drawable>() {
					private ViewHolder v;

					@Override
					protected Drawable doInBackground(ViewHolder... param) {
						Thread.currentThread().setPriority(
								Thread.MAX_PRIORITY);

						v = param[0];
						Drawable bmp = null;
						try {
							// If the lookup throws, the placeholder is returned and the item's
							// icon stays null, so the next bind starts another load.
							bmp = util.getContactPicture(context, phoneNumber);
							item.setIcon(bmp);

						} catch (Exception e) {
							bmp = dummyDrawable;
						}
						return bmp;
					}

					protected void onPostExecute(Drawable bitmap) {
						super.onPostExecute(bitmap);
						// the row may have been recycled for another position meanwhile
						if (v.position == position)
							v.icon.setImageDrawable(bitmap);
					}
				}.execute(holder);
			} else {
				holder.icon
						.setImageDrawable((Drawable) listItems.get(position)
								.getIcon());
			}
			holder.contactName.setText(listItems.get(position).getContactName());
			holder.phoneNumber.setText(listItems.get(position).getPhoneNumber());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * The button's direct parent is taken as the row that fades out.
	 */
	private void removeView(View v, final AddOrIgnoreContactsListItems element) {
		final View view = (View) v.getParent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// withEndAction needs API 16, so the fade and the list update are used only from Jelly
			// Bean on; the removal runs after the 500 ms fade ends.
			view.animate().setDuration(500).alpha(0)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							IgnoreContactsActivity.listItems.remove(element);
							IgnoreContactsActivity.contactsAdapter
									.notifyDataSetChanged();
							// Alpha is restored because the list reuses row views; without this,
							// the view recycled for another item would stay invisible.
							view.setAlpha(1);
							util.RemoveIgonreNumbers(context,
									element.getPhoneNumber());
							// Removing the last number closes the screen, since there is nothing
							// left to show.
							if (IgnoreContactsActivity.listItems.size() <= 0) {
								IgnoreContactsActivity.instance.finish();
							}
						}
					});
		} else {
			// Before Jelly Bean the same steps run at once, without animation.
			IgnoreContactsActivity.listItems.remove(element);
			IgnoreContactsActivity.contactsAdapter.notifyDataSetChanged();
			util.RemoveIgonreNumbers(context, element.getPhoneNumber());
			if (IgnoreContactsActivity.listItems.size() <= 0) {
				IgnoreContactsActivity.instance.finish();
			}
		}
	}
}
