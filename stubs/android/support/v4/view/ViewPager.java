// Stand-in for the support library's ViewPager: holds the adapter's current page (no paging, the app has one page).
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    private Object page;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        adapter.pager = this;
        showPage();
    }

    void dataSetChanged() {
        if (page != null && adapter.getItemPosition(page) == PagerAdapter.POSITION_NONE) {
            adapter.destroyItem(this, 0, page);
            page = null;
        }
        showPage();
    }

    private void showPage() {
        if (page == null && adapter.getCount() > 0) {
            page = adapter.instantiateItem(this, 0);
        }
    }
}
