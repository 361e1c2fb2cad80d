// Stand-in for the support library's PagerAdapter, with what LayoutPagerAdapter overrides or calls.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public static final int POSITION_NONE = -2;

    ViewPager pager;

    public abstract Object instantiateItem(View container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract int getCount();

    public abstract int getItemPosition(Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    public void notifyDataSetChanged() {
        if (pager != null) {
            pager.dataSetChanged();
        }
    }
}
