/*
 * Feeds a ListView with option rows, each showing an image resource and a text taken from an
 * OptionsItem. The constructor stores the list in a static field, so each new adapter replaces the
 * list that every existing instance reads. getView reuses recycled rows through a ViewHolder kept
 * in the view's tag and binds the item at the requested position.
 */
package com.zaldavo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavo.callrecorderultimatepro.R;

import java.util.ArrayList;

public class OptionsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Static and shared by all instances, so the list from the most recent constructor call is the
     * one every instance reads.
     */
    public static ArrayList<OptionsItem> optionsListItems;

    public OptionsAdapter(Context context, ArrayList<OptionsItem> optionsList) {
        this.context = context;
        optionsListItems = optionsList;
    }

    @Override
    public int getCount() {
        return optionsListItems.size();
    }

    @Override
    public Object getItem(int i) {
        return optionsListItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the row id.
        return i;
    }

    static class ViewHolder {
        /**
         * Set only when a row is first inflated; a recycled row keeps its first value.
         */
        int position;
        ImageView optionImage;
        TextView text;
    }

    @Override
    @SuppressLint({"InflateParams", "ViewHolder"})
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the layout params on the root of
                // options_list_item are not resolved against the ListView.
                convertView = inflater.inflate(R.layout.options_list_item, null);
                holder = new ViewHolder();
                holder.position = position;
                holder.optionImage = (ImageView) convertView.findViewById(R.id.option_image);
                holder.text = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.optionImage.setImageResource(optionsListItems.get(position).getIcon());
            holder.text.setText(optionsListItems.get(position).getText());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
