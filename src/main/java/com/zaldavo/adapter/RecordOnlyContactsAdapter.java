/*
 * Backs the record-only contacts list, where each row shows a stored phone number, a contact name
 * looked up by that number, a contact picture and a remove button. getView reuses rows through a
 * ViewHolder, resolves the name through Util.getContactName, and loads a missing picture in an
 * AsyncTask that caches it on the item. The remove button's tag carries the row's current item.
 * removeView fades the row, deletes the item from RecordOnlyContactsActivity's static list,
 * refreshes that activity's static adapter, drops the number through Util.RemoveRecordingNumbers,
 * and finishes the activity once the list is empty. That activity's static listItems,
 * contactsAdapter and instance must therefore be set before any remove click.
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

import com.zaldavo.callrecorderultimatepro.R;
import com.zaldavo.callrecorderultimatepro.RecordOnlyContactsActivity;
import com.zaldavo.callrecorderultimatepro.Util;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class RecordOnlyContactsAdapter extends BaseAdapter {

    private Context context;
    /**
     * removeView edits RecordOnlyContactsActivity.listItems rather than this field, so a removed
     * row disappears here only if that is the same list passed to the constructor.
     */
    public ArrayList<AddOrIgnoreContactsListItems> listItems;
    private Util util;
    /**
     * Static and replaced by each new adapter. It is shown while a picture loads and is returned
     * when loading throws.
     */
    private static Drawable dummyDrawable;

    public RecordOnlyContactsAdapter(Context context, ArrayList<AddOrIgnoreContactsListItems> list) {
        this.context = context;
        listItems = list;
        util = new Util(context);
        dummyDrawable = context.getResources().getDrawable(R.drawable.ic_contact_picture);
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
    public long getItemId(int i) {
        return i;
    }

    static class ViewHolder {
        /**
         * Rewritten on every bind; the async picture load compares it with its own position to
         * tell whether the row still shows the same item.
         */
        int position;
        ImageView icon;
        TextView contactName;
        TextView phoneNumber;
        Button button;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.record_only_contacts_list_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.contactName = (TextView) convertView.findViewById(R.id.contact_name);
                holder.phoneNumber = (TextView) convertView.findViewById(R.id.phone_number);
                holder.button = (Button) convertView.findViewById(R.id.remove);
                // Attached once per inflated row. It reads the item from the button's tag at click
                // time instead of capturing a position, so it stays correct after the row is
                // recycled.
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            AddOrIgnoreContactsListItems element = (AddOrIgnoreContactsListItems) holder.button.getTag();
                            removeView(v, element);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                convertView.setTag(holder);
                // The tag is refreshed on every bind, both here and on reuse, so the single
                // listener always sees the item currently shown.
                holder.button.setTag(listItems.get(position));
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.button.setTag(listItems.get(position));
            }
            // Must be set before the AsyncTask starts. For example, a row bound for position 3 and
            // then reused for position 10 holds 10, so a late picture for 3 is not drawn over it.
            holder.position = position;

            final String phoneNumber = listItems.get(position).getPhoneNumber();
            holder.phoneNumber.setText(phoneNumber);
            // When a name is found it goes to the view; when null, the second lookup's result or
            // the number is stored on the item and shown.
            String contactName = Util.getContactName(context, phoneNumber);
            if (contactName == null) {
                contactName = Util.getContactName(context, phoneNumber);
                // An empty name counts as missing, so a number such as 5550100 with no contact is
                // shown as both name and number.
                if (contactName != null && !contactName.equalsIgnoreCase("")) {
                    listItems.get(position).setContactName(contactName);
                } else {
                    listItems.get(position).setContactName(phoneNumber);
                }
                holder.contactName.setText(listItems.get(position).getContactName());
            } else {
                holder.contactName.setText(contactName);
            }

            // The picture is cached on this item, even if rows shift while it loads.
            final AddOrIgnoreContactsListItems item = listItems.get(position);
            Drawable drawable = (Drawable) listItems.get(position).getIcon();
            // Null means the picture is not loaded yet, or an earlier load threw. The placeholder
            // is set at once so a recycled row doesn't keep the previous contact's picture.
            if (drawable == null) {
                holder.icon.setImageDrawable(dummyDrawable);
                // Load the contact picture off the UI thread; the holder may be recycled meanwhile
                new AsyncTask<ViewHolder, Void, Drawable>() {
                    private ViewHolder v;

                    @Override
                    protected Drawable doInBackground(ViewHolder... params) {
                        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                        v = params[0];
                        Drawable drawable;
                        try {
                            drawable = util.getContactPicture(context, phoneNumber);
                            // Only a successful load is cached. After an exception the icon stays
                            // null, so the next bind of this item tries again.
                            item.setIcon(drawable);
                        } catch (Exception e) {
                            drawable = dummyDrawable;
                        }
                        return drawable;
                    }

                    @Override
                    protected void onPostExecute(Drawable result) {
                        super.onPostExecute(result);
                        if (v.position == position) {
                            v.icon.setImageDrawable(result);
                        }
                    }
                }.execute(holder);
            } else {
                // A cached picture is drawn directly, with no background work.
                holder.icon.setImageDrawable((Drawable) listItems.get(position).getIcon());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private void removeView(View v, final AddOrIgnoreContactsListItems element) {
        // The view faded and reset is the button's direct parent in the row layout.
        final View view = (View) v.getParent();
        // ViewPropertyAnimator.withEndAction exists only from API 16, so older devices skip the
        // half-second fade and remove the item at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().setDuration(500).alpha(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    RecordOnlyContactsActivity.listItems.remove(element);
                    RecordOnlyContactsActivity.contactsAdapter.notifyDataSetChanged();
                    // Alpha goes back to 1 because this view is reused for another row after
                    // notifyDataSetChanged; left at 0, that row would be invisible.
                    view.setAlpha(1);
                    util.RemoveRecordingNumbers(context, element.getPhoneNumber());
                    // Removing the last entry closes the activity.
                    if (RecordOnlyContactsActivity.listItems.size() <= 0) {
                        RecordOnlyContactsActivity.instance.finish();
                    }
                }
            });
        } else {
            RecordOnlyContactsActivity.listItems.remove(element);
            RecordOnlyContactsActivity.contactsAdapter.notifyDataSetChanged();
            util.RemoveRecordingNumbers(context, element.getPhoneNumber());
            if (RecordOnlyContactsActivity.listItems.size() <= 0) {
                RecordOnlyContactsActivity.instance.finish();
            }
        }
    }

}
