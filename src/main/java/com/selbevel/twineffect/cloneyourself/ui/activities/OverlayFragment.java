package com.selbevel.twineffect.cloneyourself.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbevel.twineffect.cloneyourself.R;
import com.selbevel.twineffect.cloneyourself.ui.adapters.LayoutPagerAdapter;

/**
 * Shows the layout choices as grids in a pager.
 */
public class OverlayFragment extends Fragment {

    private View rootView;

    private LayoutPagerAdapter pagerAdapter;

    private ViewPager pager;

    /**
     * Shows the layout choices in a pager whose page grid rebuilds when onResume() runs.
     */
    private boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // attachToRoot is false because the returned view is attached by the caller.
        rootView = inflater.inflate(R.layout.layout_overlay, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupPager();
    }

    @Override
    public void onResume() {
        super.onResume();

        // pagerAdapter is only set once setupPager has run from onActivityCreated().
        if (pagerAdapter != null)
            pagerAdapter.initAdapters();
    }

    private void setupPager() {
        pager = getView().findViewById(R.id.layout_grid_pager);

        // The adapter casts its context to CameraActivity on clicks, so getActivity() must return one.
        pagerAdapter = new LayoutPagerAdapter(getActivity());

        pager.setAdapter(pagerAdapter);
    }

}
