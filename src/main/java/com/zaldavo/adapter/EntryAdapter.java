/*
 * Supplies rows for a sectioned recordings list in which each Item is either a section header or a
 * ListItem recording. Headers get a title row; recordings show the contact name with number, date,
 * duration, type and a contact picture. Derived values such as the phone number parsed from the
 * file name, the contact name, the duration and the type are computed on first display and stored
 * on the ListItem, so later binds read them without querying again. Contact pictures load in an
 * AsyncTask while the row shows a shared rounded placeholder.
 */
package com.zaldavo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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
public class EntryAdapter extends ArrayAdapter<Item> {

	private ArrayList<Item> items;
	private LayoutInflater vi;
	private Context context;

	private Util util;
	/**
	 * Static, so every instance shares one placeholder; each constructor rebuilds it, and the most
	 * recently built one is used by all adapters.
	 */
	private static Drawable dummyDrawable;

	public EntryAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);

		this.context = context;
		this.items = items;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		util = new Util(context);
		dummyDrawable = context.getResources().getDrawable(R.drawable.ic_contact_picture);
		// The cast requires the placeholder resource to decode as a bitmap; it is then scaled with
		// scaleDownBitmap using 60 and given rounded corners.
		Bitmap bitmap = ((BitmapDrawable) dummyDrawable).getBitmap();

		bitmap = util.scaleDownBitmap(context, bitmap, 60);

		dummyDrawable = new BitmapDrawable(context.getResources(), Util.getRoundedCornerBitmap(bitmap));
		bitmap.recycle();
		System.gc();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new view is inflated on every call and convertView is ignored, so header and recording
		// rows never receive a recycled view of the other kind; a null item returns convertView
		// unchanged.
		final Item i = items.get(position);
		if (i != null) {
			if (i.isSection()) {

				final SectionItem si = (SectionItem) i;
				convertView = vi.inflate(R.layout.list_item_section, null);

				// Header rows get no click or long-click handler and are marked not
				// long-clickable.
				convertView.setOnClickListener(null);
				convertView.setOnLongClickListener(null);
				convertView.setLongClickable(false);

				final TextView sectionView = (TextView) convertView.findViewById(R.id.list_item_section_text);
				sectionView.setText(si.getTitle());
			} else {
				final ListItem elementItem = (ListItem) i;

				convertView = vi.inflate(R.layout.recordings_list_item, null);

				ImageView contactImage = (ImageView) convertView.findViewById(R.id.contactImage);
				ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

				TextView type = (TextView) convertView.findViewById(R.id.type);

				TextView dated = (TextView) convertView.findViewById(R.id.dated);
				TextView fileName = (TextView) convertView.findViewById(R.id.name);

				TextView duration = (TextView) convertView.findViewById(R.id.duration);

				String phoneNumber = elementItem.getPhoneNumber();
				// A null value means not yet computed: on the first bind the number is parsed from
				// the file name and stored, and on later binds the parse is skipped.
				if (phoneNumber == null) {
					phoneNumber = util.extractContactPhoneNumber(elementItem.getFileName());
					elementItem.setPhoneNumber(phoneNumber);
				}
				final String contactNumber = phoneNumber;
				/******************** get contact name ****************/

				String contactRealName = elementItem.getContactName();
				if (contactRealName == null) {
					contactRealName = Util.getContactName(context, phoneNumber);
					if (contactRealName != null && !contactRealName.equalsIgnoreCase("")) {
						// The cached contact name is display text, "name\nnumber", not the bare
						// name; when no name is found the number alone is stored.
						contactRealName = contactRealName + "\n" + phoneNumber;
					} else {
						contactRealName = phoneNumber;
					}
					elementItem.setContactName(contactRealName);
				}

				String fileDuration = elementItem.getFileDuration();
				if (fileDuration == null) {
					fileDuration = util.GetDuration(elementItem.getFilePath());
					elementItem.setFileDuration(fileDuration);
				}
				String fileType = elementItem.getFileType();
				if (fileType == null) {
					// The extension is upper-cased once and cached, for example "mp3" becomes
					// "MP3".
					fileType = util.getFileExtension(elementItem.getFilePath()).toUpperCase();
					elementItem.setFileType(fileType);
				}
				icon.setImageDrawable((Drawable) elementItem.getIcon());
				fileName.setText(contactRealName);
				dated.setText(elementItem.getDated());
				duration.setText(fileDuration);
				type.setText(fileType);

				/******************** display contact image ****************/
				final Drawable picture = (Drawable) elementItem.getContactPicture();
				// With no cached picture the placeholder is shown at once; the task updates the
				// ImageView it is handed, which belongs to the view inflated in this call.
				if (picture == null) {
					contactImage.setImageDrawable(dummyDrawable);
					new AsyncTask<ImageView, Void, Drawable>() {
						private ImageView v;

						@Override
						protected Drawable doInBackground(ImageView... param) {
							Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

							v = param[0];
							Drawable bmp = null;
							try {
								// A missing picture makes the BitmapDrawable cast or getBitmap
								// throw; the catch then returns the placeholder and leaves the
								// item's picture null, so a later bind tries again.
								bmp = util.getContactPicture(context, contactNumber);
								Bitmap bitmap = ((BitmapDrawable) bmp).getBitmap();

								bitmap = util.scaleDownBitmap(context, bitmap, 60);

								bmp = new BitmapDrawable(context.getResources(), Util.getRoundedCornerBitmap(bitmap));
								bitmap.recycle();
								System.gc();

								// Only a picture that loads and scales without error is cached on
								// the item.
								elementItem.setContactPicture(bmp);

							} catch (Exception e) {
								bmp = dummyDrawable;
							}
							return bmp;
						}

						protected void onPostExecute(Drawable bitmap) {
							super.onPostExecute(bitmap);
							// onPostExecute runs on the main thread, so the ImageView can be
							// updated here.
							v.setImageDrawable(bitmap);
						}
					}.execute(contactImage);
				} else {
					contactImage.setImageDrawable((Drawable) elementItem.getContactPicture());
				}

			}
		}
		return convertView;
	}
}
