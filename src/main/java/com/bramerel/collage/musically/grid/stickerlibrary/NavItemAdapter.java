/*
 * Adapts a fixed array of NavItem to a list view, inflating one row layout and filling its icon,
 * name, typeface and colour on each bind.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.devtjs.photo.collage.free.R;

/**
 * The drawer's rows: icon and name. A highlighted row is bold and in the accent colour.
 */
public class NavItemAdapter extends BaseAdapter {

	Context context;
	NavItem[] items;

	public NavItemAdapter(Context context, NavItem[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// The item's own id, not its position, is the row id.
		return items[position].id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused. Every bind sets the typeface and colour for both states, so a recycled
		// row drops the last item's highlight.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_nav_drawer, parent, false);
		}
		NavItem item = items[position];
		((ImageView) convertView.findViewById(R.id.nav_icon)).setImageResource(item.iconRes);
		TextView name = (TextView) convertView.findViewById(R.id.nav_name);
		name.setText(item.name);
		name.setTypeface(null, item.highlighted ? Typeface.BOLD : Typeface.NORMAL);
		// red_main and white are colour resources, resolved through the context on every bind.
		name.setTextColor(context.getResources().getColor(item.highlighted ? R.color.red_main : R.color.white));
		return convertView;
	}
}
