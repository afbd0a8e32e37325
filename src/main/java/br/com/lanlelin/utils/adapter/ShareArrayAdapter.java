/*
 * Builds one list row per ShareItem from the layout passed in, reusing recycled rows, and fills
 * the row's three views from the item at that position.
 */
package br.com.lanlelin.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanlelin.utils.R;
import br.com.lanlelin.utils.model.ShareItem;

import java.util.List;

/**
 * Binds each share item to a row: icon, name, and the package name that the row listeners read.
 */
public class ShareArrayAdapter extends ArrayAdapter<ShareItem> {
	private final int rowLayout;

	public ShareArrayAdapter(Context context, int rowLayout, List<ShareItem> items) {
		super(context, rowLayout, items);
		this.rowLayout = rowLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row has all three views set again below, so nothing from an earlier item
		// stays; the layout must hold the icon, name and packageName ids, or the calls below throw
		// on a null view.
		View row = (convertView != null) ? convertView :
				LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		ShareItem item = getItem(position);
		((ImageView) row.findViewById(R.id.icon)).setImageDrawable(item.getIcon());
		((TextView) row.findViewById(R.id.name)).setText(item.getName());
		((TextView) row.findViewById(R.id.packageName)).setText(item.getPackageName());
		return row;
	}
}
