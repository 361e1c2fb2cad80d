package com.selbevel.twineffect.cloneyourself.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selbevel.twineffect.cloneyourself.R;
import com.selbevel.twineffect.cloneyourself.SplitPicApp;
import com.selbevel.twineffect.cloneyourself.core.PreferenceStore;
import com.selbevel.twineffect.cloneyourself.ui.activities.CameraActivity;
import com.selbevel.twineffect.cloneyourself.util.billing.BillingHelper;
import com.selbevel.twineffect.cloneyourself.util.billing.Purchase;
import com.selbevel.twineffect.cloneyourself.util.billing.Result;

/**
 * Pager of layout grids. Each page is a GridView of layout icons, and a tap on a cell calls
 * setupLayout on the hosting CameraActivity.
 */
public class LayoutPagerAdapter extends PagerAdapter {
	private Context context;
	private LayoutInflater inflater;
	private boolean isFirstLaunch = false;

	private LayoutGridAdapter gridAdapters[];

	private PreferenceStore preferences;
	
	/**
	 * Two different literals are compared, so this is always false and the preferences below are
	 * always loaded.
	 */
	private boolean isFreeVersion = "FREE".equals("PRO");

	public LayoutPagerAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (!isFreeVersion) {
			preferences = SplitPicApp.getInstance().getPreferences();
		}

		initAdapters();

		// This flag is kept in its own preferences file, apart from PreferenceStore.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"com.selbevel.selbevel.overlay", Context.MODE_PRIVATE);

		isFirstLaunch = sharedPreferences.getBoolean("isFirstLaunch", true);

		// The flag is written false on first read, so only the first adapter built after install
		// sees isFirstLaunch as true. commit() writes synchronously.
		if (isFirstLaunch) {
			sharedPreferences.edit().putBoolean("isFirstLaunch", false)
					.commit();
		}
	}

	/**
	 * This replaces the whole adapter array. It is called again after a purchase and from
	 * OverlayFragment.onResume(). It builds one page of six icons.
	 */
	public void initAdapters() {
		gridAdapters = new LayoutGridAdapter[1];

		int layoutIcons[] = { R.drawable.layout0, R.drawable.layout1,
				R.drawable.layout2, R.drawable.layout3, R.drawable.layout4,
				R.drawable.layout5 };
		gridAdapters[0] = new LayoutGridAdapter(context, layoutIcons);
	}

	/**
	 * Create the page for the given position and add it to the pager.
	 * 
	 * @param view
	 *            The containing View in which the page will be shown.
	 * @param position
	 *            The page position to be instantiated.
	 * @return The created page view.
	 */
	@Override
	public Object instantiateItem(View view, final int position) {
		if (position > getCount()) {
			return null;
		}

		// gridAdapter is captured here for the click listener. A null entry hides the grid instead
		// of binding it.
		final LayoutGridAdapter gridAdapter = gridAdapters[position];

		View layoutsGridLayout = inflater.inflate(R.layout.layouts_grid, null);

		GridView layoutsGrid = (GridView) layoutsGridLayout
				.findViewById(R.id.grid_view);

		if (gridAdapters[position] != null) {
			layoutsGrid.setAdapter(gridAdapter);
			layoutsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int cellPosition, long id) {

					// Each page holds six layouts
					int layoutIndex = position * 6 + cellPosition;

					// Example: page 0, cell 3 gives layoutIndex 3. With one page, indices run
					// 0..5.
					CameraActivity activity = (CameraActivity) context;
					activity.setupLayout(layoutIndex);
				}
			});
		} else {
			layoutsGrid.setVisibility(View.GONE);
		}

		((ViewPager) view).addView(layoutsGridLayout, 0);

		// The inflated page view is itself the key object, which is why isViewFromObject compares
		// by identity.
		return layoutsGridLayout;
	}

	/**
	 * Return the number of views available.
	 */
	@Override
	public int getCount() {
		return gridAdapters.length;
	}

	/**
	 * Remove the page at the given position from its container.
	 * 
	 * @param collection
	 *            The containing View which is displaying this adapters page
	 *            views.
	 * @param position
	 *            The page position that is not longer needed.
	 * @param view
	 *            The object that was returned by instantiateItem(View, int).
	 */
	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeViewAt(position);
	}

	/**
	 * Returns POSITION_NONE so that pages are recreated on every data set
	 * change.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Determines whether a page View is associated with a specific key object
	 * as returned by instantiateItem(View, int).
	 * 
	 * @param view
	 *            Page View to check for association with object
	 * @param object
	 *            Object to check for association with view
	 * @return true if view is associated with the key object object
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {

		@Override
		public void onPurchaseFinished(Result result, Purchase info) {
			Log.i("TAG", "Purchase finished: " + result + ", purchase: " + info);

			// A failure returns before any state changes. Success is checked separately, so a
			// result that is neither changes nothing.
			if (result.isFailure())
			{
				Log.i("TAG", "Purchase Fail.");
				return;
			}

			if (result.isSuccess())
			{
				// Rebuilding and notifying makes every page be recreated, because getItemPosition
				// returns POSITION_NONE. info is read on success, so it must be non-null then.
				preferences.setPurchased(true);
				initAdapters();
				notifyDataSetChanged();
				Log.i("TAG", "Purchase successful.");

				Log.d("TAG_IAP_Purchase", "Purchase sku: " + info.getSku());
			}
		}
	};

}
