/*
 * Lays out a screen on an AppCompatActivity using the same base layout as BaseActivity, with
 * header, content and footer containers filled from a view or a layout id. Each call replaces
 * whatever the container held before. On top of that it offers ready-made states: a settings or
 * share header with both side buttons hidden and a fixed title, a start footer hosting a banner
 * ad, a camera footer, and a dimmed look. The info-layer tutorial overlay works as in BaseActivity
 * and clears the matching preference when tapped.
 */
package com.selbevel.twineffect.cloneyourself.ui.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbevel.twineffect.cloneyourself.R;
import com.selbevel.twineffect.cloneyourself.SplitPicApp;
import com.selbevel.twineffect.cloneyourself.util.AdBannerHelper;

public class SettingsActivity extends AppCompatActivity {
    private final LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	private LayoutInflater inflater;
	private View aboutLink;
	private View infoLayer;
	
    /**
     * Hides the tapped overlay and turns off the first tutorial flag; the second listener does the
     * same for the second flag.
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

        // The container, header and footer methods all look up ids in this layout, so they only
        // work after onCreate.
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
    
    public void setDefaultHeader() {
    	setHeaderLayout(R.layout.header);
    }
    
    public void hideLeftHeaderButton() {
    	findViewById(R.id.headerLeftButton).setVisibility(View.GONE);
    }
    
    public void showInfoLayer(int drawableId) {
    	int layerNumber = 1;
    	// Only R.drawable.tut2 selects the second listener; every other drawable id is treated as
    	// the first tutorial.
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
    
    public void setHeaderLayout(int id) {
        addInflatedView(R.id.baseHeaderContainer, id);
    }
    
    public void showSettingsScreen() {
    	setDefaultHeader();
    	hideLeftHeaderButton();
    	findViewById(R.id.headerRightButton).setVisibility(View.GONE);
    	TextView header = findViewById(R.id.headerTitle);
    	header.setText("Settings");
    	// The about link must be in the current view tree, or findViewById returns null and
    	// setting the listener throws.
    	aboutLink = findViewById(R.id.baseLinkAbout);
    	aboutLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_VIEW with a web address lets the system choose an installed app that can
				// open it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.studio.example"));
				startActivity(intent);
				
			}
		});
    }
    
    public void showShareScreen() {
    	setDefaultHeader();
    	hideLeftHeaderButton();
    	findViewById(R.id.headerRightButton).setVisibility(View.GONE);
    	TextView header = findViewById(R.id.headerTitle);
    	header.setText("Share");
    }
    
    public void setContent(View view) {
        setContainerView(R.id.baseContentContainer, view);
    }
    
    public void setContentLayout(int id) {
        addInflatedView(R.id.baseContentContainer, id);
    }
    
    public void loadBannerAd() {
    	AdBannerHelper.addBannerAd(this);
    }

    public void setFooter(View view) {
        setContainerView(R.id.baseFooterContainer, view);
    }
    
    public void setFooterLayout(int id) {
        addInflatedView(R.id.baseFooterContainer, id);
    }
    
    /**
     * The start footer holds R.id.main_screen_ad, which the banner goes into.
     */
    public void showStartFooter() {
    	// The footer must be inflated before the ad is loaded, because the helper looks up the ad
    	// container inside it.
    	setFooterLayout(R.layout.footer_start);
    	loadBannerAd();
    }
    
    public void setCameraFooter() {
    	setFooterLayout(R.layout.footer_camera);
        // Assumes the content container sits in a RelativeLayout; a bottom margin of -15 pixels
        // moves the content's bottom edge 15 pixels past where its layout rules place it.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)findViewById(R.id.baseContentContainer).getLayoutParams();
        param.setMargins(0, 0, 0, -15);
    }
    
    public void dimLayout() {
    	ViewGroup footerContainer = findViewById(R.id.baseFooterContainer);
    	if (footerContainer != null && footerContainer.getChildCount() > 0) {
    		// INVISIBLE rather than GONE keeps the footer's space, so the layout does not shift;
    		// only the first footer child is hidden.
    		footerContainer.getChildAt(0).setVisibility(View.INVISIBLE);
    	}
    	View v = findViewById(R.id.parent);
    	if (v != null) {
    		// Partly transparent black; the leading AA is the alpha byte.
    		v.setBackgroundColor(Color.parseColor("#AA000000"));
    	}
    }
    
    private void addInflatedView(int containerId, int layoutId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContainerView(containerId, inflater.inflate(layoutId, null));
    }
    
    private void setContainerView(int containerId, View view) {
        ViewGroup vg = findViewById(containerId);
        // A null view leaves the container hidden and emptied; a non-null view shows it and
        // replaces all earlier children.
        vg.setVisibility(view != null ? View.VISIBLE : View.GONE);
        vg.removeAllViews();
        if (view != null) {
            vg.addView(view, contentParams);
        }
    }
    
    @Override
    public LayoutInflater getLayoutInflater() {
        // Cached after first use; addInflatedView fetches the inflater service directly instead.
        if (inflater == null)
            inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater;
    }
    
	public SplitPicApp getSplitPicApp() {
		return (SplitPicApp) getApplicationContext();
	}
}
