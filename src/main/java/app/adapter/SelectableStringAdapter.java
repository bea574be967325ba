/*
 * Lists fixed strings and shows an icon beside one selected row, for single-choice menus.
 * setSelectedPosition records the choice and redraws, and getView makes the icon visible only on
 * the row whose position matches. The selection starts at 0 because the int field defaults to it.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;

public class SelectableStringAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private String[]       items;
    private int            selectedPosition;

    public SelectableStringAdapter(Activity atx, String[] items)
    {
        this.items = items;
        inflater = LayoutInflater.from(atx);
    }

    public void setSelectedPosition(int pos)
    {
        this.selectedPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SelectableStringAdapter.SelectableHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_string_selectable, null);
            holder = new SelectableStringAdapter.SelectableHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.icon);
            holder.label = (TextView)convertView.findViewById(R.id.label);
            convertView.setTag(holder);
        }
        else
        {
            holder = (SelectableStringAdapter.SelectableHolder)convertView.getTag();
        }
        // INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned whether or not
        // their row is selected.
        holder.label.setText(items[position]);
        if (selectedPosition == position)
        {
            holder.icon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.icon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public int getCount()
    {
        return items.length;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself rather than the string, so callers read items by index.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    static class SelectableHolder
    {
        ImageView icon;
        TextView  label;
    }
}
