/*
 * Hosts a screen built on the base layout, which has header, content, footer and info-layer areas.
 * Subclasses fill each container from a view or a layout id, and every call replaces what the
 * container held before. All container methods find their targets by id in that layout. The info
 * layer is a full-screen tutorial overlay that hides itself when tapped and turns off the matching
 * tutorial preference.
 */
package com.selbevel.twineffect.cloneyourself.ui.components;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevel.twineffect.cloneyourself.R;
import com.selbevel.twineffect.cloneyourself.SplitPicApp;

public class BaseActivity extends Activity {
	private LayoutInflater inflater;
	private View infoLayer;
	
    /**
     * Shared by every child added through setContainerView, so each child fills its container in
     * both directions.
     */
    private final LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

    /**
     * Hides the tapped overlay and switches off the first tutorial; secondLayerListener does the
     * same for the second.
     */
    private OnClickListener firstLayerListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setVisibility(View.GONE);
			getSplitPicApp().getPreferences().setShowFirstTutorial(false);
		}
	};
	
	private OnClickListener secondLayerListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setVisibility(View.GONE);
			getSplitPicApp().getPreferences().setShowSecondTutorial(false);
		}
	};
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any header, content or footer method, because those methods look up ids
        // inside this layout.
        setContentView(R.layout.base);
        infoLayer = findViewById(R.id.baseInfoLayer);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    public void hideLeftHeaderButton() {
    	findViewById(R.id.headerLeftButton).setVisibility(View.GONE);
    }
    
    /**
     * Only R.drawable.tut2 selects the second listener; any other drawable id is handled as the
     * first tutorial.
     */
    public void showInfoLayer(int drawableId) {
    	int layerNumber = 1;
    	if (drawableId == R.drawable.tut2) {
    		layerNumber = 2;
    	}
    	infoLayer.setBackgroundResource(drawableId);
    	infoLayer.setVisibility(View.VISIBLE);
    	infoLayer.setOnClickListener(layerNumber == 1 ? firstLayerListener : secondLayerListener);
    }
    
    public void setHeader(View view) {
        setContainerView(R.id.baseHeaderContainer, view);
    }

    /**
     * The header layout is always inflated; only when header is true is the content container also
     * anchored below the header container.
     */
    public void setupHeader(boolean header) {
    	setHeaderLayout(R.layout.header);
    	if (header) {
	        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)findViewById(R.id.baseContentContainer).getLayoutParams();
	        param.addRule(RelativeLayout.BELOW, R.id.baseHeaderContainer);
    	}
    }
    
    /**
     * setupHeader must come first, because the header buttons and title exist only after the
     * header layout is inflated.
     */
    public void showEditHeader() {
    	setupHeader(true);
    	hideLeftHeaderButton();
    	findViewById(R.id.headerRightButton).setVisibility(View.GONE);
    	TextView header = findViewById(R.id.headerTitle);
    	header.setText("Edit");
    }
    
    public void setHeaderLayout(int id) {
        addInflatedView(R.id.baseHeaderContainer, id);
    }
    
    public void setContent(View view) {
        setContainerView(R.id.baseContentContainer, view);
    }
    
    public void setContentLayout(int id) {
        addInflatedView(R.id.baseContentContainer, id);
    }

    public void setFooter(View view) {
        setContainerView(R.id.baseFooterContainer, view);
    }
    
    public void setFooterLayout(int id) {
        addInflatedView(R.id.baseFooterContainer, id);
    }
    
    public void setEditFooter() {
    	setFooterLayout(R.layout.footer_edit);
    }
    
    private void addInflatedView(int containerId, int layoutId) {
        // Inflating with a null parent drops the root's own size attributes; contentParams sizes
        // the view once it is added.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContainerView(containerId, inflater.inflate(layoutId, null));
    }
    
    /**
     * A null view hides and empties the container; a non-null one shows it and replaces all
     * earlier children, so setFooter(null) removes the footer entirely.
     */
    private void setContainerView(int containerId, View view) {
        ViewGroup vg = findViewById(containerId);
        vg.setVisibility(view != null ? View.VISIBLE : View.GONE);
        vg.removeAllViews();
        if (view != null) {
            vg.addView(view, contentParams);
        }
    }
    
    @Override
    public LayoutInflater getLayoutInflater() {
        if (inflater == null)
            inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater;
    }
    
	public SplitPicApp getSplitPicApp() {
		return (SplitPicApp) getApplicationContext();
	}
    
}
