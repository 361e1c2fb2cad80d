/*
 * Supplies a grid view with one image per drawable resource id, in array order.
 */
package com.selbevel.twineffect.cloneyourself.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class LayoutGridAdapter extends BaseAdapter {

	private Context context;
	private int[] iconResIds;

	public LayoutGridAdapter(Context context, int[] iconResIds) {
		super();
		this.context = context;
		// The array is kept as given, and getCount and getView read it directly.
		this.iconResIds = iconResIds;
	}

	@Override
	public int getCount()
	{
		return iconResIds.length;
	}

	@Override
	public Object getItem(int position)
	{
		// Items carry no object; callers use the position, which getItemId also returns.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView;
		// A recycled view is already sized and padded, so only its image is replaced; new views
		// get 8-pixel padding and centre-crop scaling.
		if (convertView == null)
		{
			imageView = new ImageView(context);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
			        AbsListView.LayoutParams.WRAP_CONTENT,
			        AbsListView.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(8, 8, 8, 8);
		}
		else
		{
			imageView = (ImageView) convertView;
		}

		imageView.setImageResource(this.iconResIds[position]);
		return imageView;
	}

}
