/*
 * Previews the photos in imagePaths combined by a split or twin layout, and lets the user drag the
 * dividing lines, blur them, pick a colour filter and save the result. onCreate reads the paths,
 * layout index, size and line positions from the launching intent. It builds a renderer chosen by
 * layout index and wraps it in a SplitFilterGroup whose index 1 holds a swappable colour filter.
 * The group is attached to a GPUImage that draws into a FilterSurfaceView. Touches, the blur seek
 * bar and the footer buttons change the renderer or the group and then request a redraw, and
 * saving writes the filtered bitmap and opens CameraActivity.
 */
package com.selbevel.twineffect.cloneyourself.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.selbevel.twineffect.cloneyourself.R;
import com.selbevel.twineffect.cloneyourself.SplitPicApp;
import com.selbevel.twineffect.cloneyourself.filter.BrightenFilter;
import com.selbevel.twineffect.cloneyourself.filter.ContrastSaturationFilter;
import com.selbevel.twineffect.cloneyourself.filter.GlowRgbFilter;
import com.selbevel.twineffect.cloneyourself.filter.LevelsFilter;
import com.selbevel.twineffect.cloneyourself.filter.RgbBoostFilter;
import com.selbevel.twineffect.cloneyourself.filter.SaturationLevelsFilter;
import com.selbevel.twineffect.cloneyourself.core.gl.filter.SecondFilter;
import com.selbevel.twineffect.cloneyourself.core.gl.filter.SixthFilter;
import com.selbevel.twineffect.cloneyourself.filter.SoftEleganceLookupFilter;
import com.selbevel.twineffect.cloneyourself.filter.WarmRgbFilter;
import com.selbevel.twineffect.cloneyourself.filter.ColorLookupFilter;
import com.selbevel.twineffect.cloneyourself.core.gl.render.FilterSurfaceView;
import com.selbevel.twineffect.cloneyourself.filter.group.SplitFilterGroup;
import com.selbevel.twineffect.cloneyourself.splitfilter.HorizontalLineBlendFilter;
import com.selbevel.twineffect.cloneyourself.splitfilter.HorizontalSplitFilter;
import com.selbevel.twineffect.cloneyourself.splitfilter.HorizontalTwinFilter;
import com.selbevel.twineffect.cloneyourself.splitfilter.TwinPhotoFilterBase;
import com.selbevel.twineffect.cloneyourself.splitfilter.VerticalLineBlendFilter;
import com.selbevel.twineffect.cloneyourself.splitfilter.VerticalSplitFilter;
import com.selbevel.twineffect.cloneyourself.splitfilter.VerticalTwinFilter;
import com.selbevel.twineffect.cloneyourself.ui.components.BaseActivity;
import com.selbevel.twineffect.cloneyourself.common.storage.ImageStorage;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Acts as the touch listener of the GL view and the change listener of the blur seek bar.
 */
public class EditActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	private GLSurfaceView glView;

	/**
	 * Built from a list holding only the renderer; index 1 holds the colour filter that
	 * applyFilter replaces.
	 */
	private SplitFilterGroup filterGroup;

	/**
	 * Layout-specific renderer from createRenderer; it receives touches, the blur amount, the
	 * auto-play state and the texture size, and reports the line positions.
	 */
	private TwinPhotoFilterBase renderer;

	/**
	 * Preview size in pixels taken from the intent; it sizes the GL view, the blank input bitmap
	 * and the renderer texture.
	 */
	private int width;
	private int height;
	/**
	 * Set once a save has started CameraActivity and cleared in onResume, so a second tap or a
	 * late ad close doesn't save again while this activity is in the background.
	 */
	private boolean exporting;
	private SeekBar blurBar;
	/**
	 * Last blur seek bar value, 0 to 100; it starts at 0, so the first blur is 0, and applyFilter
	 * reapplies it after each filter change.
	 */
	private int lastProgress;
	private GPUImage gpuImage;
	private HorizontalScrollView filterBar;
	private LinearLayout filterContent;
	private ImageView moveButton;
	/**
	 * Divider positions handed to the renderer when it is created and refreshed from it in
	 * onPause.
	 */
	private float[] linePositions;
	private InterstitialAd interstitialAd;
	/**
	 * -1 marks that no layout was chosen; onCreate returns to the camera if the intent leaves it
	 * at -1.
	 */
	private int layoutIndex = -1;

	/**
	 * Parallel to filterNames: entry i of each builds row i of the filter bar, and the drawable id
	 * itself is the key that applyFilter switches on.
	 */
	private int[] filterIcons = {
			R.drawable.filter_norm,
			R.drawable.filter_ancel,
			R.drawable.filter_diana,
			R.drawable.filter_instant,
			R.drawable.filter_luma,
			R.drawable.filter_wash,
			R.drawable.filter_3
	};

	private String[] filterNames = {
			"Normal",
			"Twice",
			"DVNO",
			"Donuts",
			"Maybes",
			"Laura",
			"All In",
	};
	
	private boolean wasPaused = false;
	private boolean skipPauseFlag = false;

    private ArrayList<String> imagePaths;
    private ImageView blurButton;
    private ImageView filterButton;
    private ImageView saveButton;
    private ImageView selectedFilterView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.activity_edit);
        // The ad is requested before the footer is bound, so interstitialAd exists by the time the
        // save button can be tapped.
        requestAd();
        showEditHeader();
        setEditFooter();
        // Must run before the renderer is built below, because that step reads moveButton's
        // selected state.
        bindFooterButtons();

		Bundle extras = getIntent().getExtras();
		// Without extras there is nothing to edit, so the user goes back to the camera.
		if (extras == null)
		{
			onBackPressed();
			return;
		}

		// goToCamera only redirects: this activity finishes and CameraActivity is brought up with
		// CLEAR_TOP and without the splash.
		if (extras.containsKey("goToCamera"))
		{
			finish();
			Intent intent = new Intent(EditActivity.this, CameraActivity.class);
			intent.putExtra("splash", "do not show");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return;
		}

		imagePaths = (ArrayList<String>) extras.getSerializable("pathList");
		// An empty path list also returns to the camera.
		if (imagePaths.isEmpty())
		{
			onBackPressed();
			return;
		}

		// Bundle.getInt returns 0 for an absent key, so the -1 check below only triggers when the
		// sender passes -1 explicitly.
		layoutIndex = extras.getInt("layout");
		width = extras.getInt("width");
		height = extras.getInt("height");
		linePositions = extras.getFloatArray("linePositions");

		if (layoutIndex == -1)
		{
			onBackPressed();
			return;
		}

		glView = new FilterSurfaceView(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
		((FrameLayout) findViewById(R.id.preview)).addView(glView, lp);
		gpuImage = new GPUImage(this);
		// The blank bitmap sets GPUImage's input to width x height, so the bitmap read back in
		// exportImage has the preview's size.
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		gpuImage.setImage(bmp);

		ArrayList<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
		renderer = createRenderer(layoutIndex);
		renderer.setLineBlur(toIntensity(lastProgress));
		renderer.setAutoPlay(moveButton.isSelected());
		renderer.setTextureSize(width, height);

		filters.add(renderer);
		filterGroup = new SplitFilterGroup(filters);
		// Index 1 starts as a plain GPUImageFilter, matching the Normal row, until a filter row is
		// tapped.
		filterGroup.setFilter(new GPUImageFilter(), 1);

		gpuImage.setFilter(filterGroup);

		gpuImage.setGLSurfaceView(glView);

		glView.setOnTouchListener(this);

		blurBar = findViewById(R.id.editBlurBar);

		filterBar = findViewById(R.id.editFilterbar);
		filterContent = findViewById(R.id.editFilterContent);

		// filterNames must be at least as long as filterIcons, or this loop throws.
		for (int i = 0; i < filterIcons.length; ++i)
		{
			filterContent.addView(createFilterRow(filterIcons[i], filterNames[i]));
		}

		if (getSplitPicApp().getPreferences().getShowSecondTutorial())
		{
			showInfoLayer(R.drawable.tut2);
		}

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Seek bar side padding is 17% of the screen width, and the compound multiply truncates to
		// int; for example, 1080 * 0.17 = 183.6 gives 183.
		int sidePadding = size.x;
		sidePadding *= 0.17;
		blurBar.setPadding(sidePadding, 0, sidePadding, 0);
		blurBar.setOnSeekBarChangeListener(this);
		// The range 0 to 100 feeds toIntensity, so the blur runs from 0 to 0.2.
		blurBar.setMax(100);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws after returning to the screen, and clears exporting so that another save is
		// allowed.
		glView.requestRender();
		exporting = false;
		if (!SplitPicApp.getInstance().isPurchased())
		{
			if (wasPaused)
		    {
			    wasPaused = false;
			}
		}
	}

    @Override
	protected void onPause()
	{
	    if (!skipPauseFlag)
	    {
		    wasPaused = true;
		}
	    skipPauseFlag = false;
	    
	    // Keeps the renderer's current divider positions in linePositions before the activity
	    // pauses.
	    this.linePositions = renderer.getPositions();
	    super.onPause();
	}

    private void bindFooterButtons()
    {
        moveButton = findViewById(R.id.footerEditMove);
        moveButton.setOnClickListener(footerClickListener);
        blurButton = findViewById(R.id.footerEditBlur);
        blurButton.setOnClickListener(footerClickListener);
        filterButton = findViewById(R.id.footerEditFilter);
        filterButton.setOnClickListener(footerClickListener);

        saveButton = findViewById(R.id.footerEditSave);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Show the interstitial first if it is ready; the export then runs from its listener
                if (interstitialAd.isLoaded())
                {
                    interstitialAd.show();
                }else
                {
                    exportImage();
                }
            }
        });
    }

	/**
	 * Renders the group into a bitmap, writes it through ImageStorage, registers the file with the
	 * gallery and opens CameraActivity with its path. It is called from the save button or from
	 * onAdClosed, and the exporting flag makes any further call a no-op until onResume.
	 */
	private void exportImage()
	{
		if (exporting)
		{
			return;
		}
		Intent previewIntent = new Intent(EditActivity.this, CameraActivity.class);
		
		filterGroup.invalidate();
		Bitmap bmp = gpuImage.getBitmapWithFilterApplied();

		File savedFile = ImageStorage.saveBitmap(EditActivity.this, bmp);
		ImageStorage.addToGallery(savedFile, EditActivity.this);

		previewIntent.putExtra("path", savedFile.getPath());
		startActivity(previewIntent);
		exporting = true;
	}
	
	private void requestAd()
    {
    	loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    }
    
	/**
	 * Creates the interstitial and starts loading it. Only onAdClosed has behaviour: it runs the
	 * export when the user dismisses the ad, so a shown ad defers the save until it is closed.
	 */
	private void loadAd(String id)
    {
        interstitialAd = new InterstitialAd(EditActivity.this);
        interstitialAd.setAdUnitId(id);

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
            	exportImage();
            }
            
            @Override
            public void a() 
            {
            }

            @Override
            public void onAdFailedToLoad(int i)
            {
            }

            @Override
            public void b() 
            {
            }

            @Override
            public void d() 
            {
            }

            @Override
            public void e() 
            {
            }
       });
    }

    /**
     * Slides the blur bar in and marks the Blur button selected; the footer listener reads that
     * selected state to know which panel is open.
     */
    private void showBlurBar()
	{
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		blurBar.startAnimation(anim);
		blurButton.setSelected(true);
		blurBar.setVisibility(View.VISIBLE);
	}

	private void showFilterBar()
	{
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		filterBar.startAnimation(anim);
		filterButton.setSelected(true);
		filterBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Unselects the given footer button and hides the panel that matches its id; the slide-out
	 * animation starts after the panel is set to GONE.
	 */
	private void hideFooterPanel(View v)
	{
		
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
		
		v.setSelected(false);
		switch (v.getId())
		{
			case R.id.footerEditBlur:
			    blurBar.setVisibility(View.GONE);
				blurBar.startAnimation(anim);
				break;
			case R.id.footerEditFilter:
			    filterBar.setVisibility(View.GONE);
				filterBar.startAnimation(anim);
				break;
		}
	}

	/**
	 * Inflates one filter row and stores its icon view as the row's tag, so the click handler can
	 * toggle that icon's highlight.
	 */
	private View createFilterRow(int icon, String title)
	{
		View filterRow = getLayoutInflater().inflate(R.layout.filter_row, null);
		ImageView filterIcon = filterRow.findViewById(R.id.filterRowFilter);
		TextView filterName = filterRow.findViewById(R.id.filterRowName);
		filterName.setText(title);
		filterName.setSingleLine();
		filterIcon.setImageResource(icon);
		filterRow.setTag(filterIcon);
		filterRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                ImageView imgView = ((ImageView) v.getTag());

                // Clears the previous highlight, so at most one icon carries the stroke.
                // Re-tapping the selected row clears it here, then the branch below restores the
                // stroke and the toggle selects it again, so the row stays highlighted.
                if (selectedFilterView != null && selectedFilterView.isSelected()) {
                    selectedFilterView.setBackgroundDrawable(null);
                    selectedFilterView.setSelected(false);
                }

                if (imgView.isSelected()) {
                    imgView.setBackgroundDrawable(null);
                }
                else {
                    imgView.setBackgroundResource(R.drawable.filter_stroke);
                }

                // The icon id captured when the row was built picks the filter.
                applyFilter(icon);

                imgView.setSelected(!imgView.isSelected());
                selectedFilterView = imgView;
			}
		});

		return filterRow;
	}

	/**
	 * Replaces index 1 of filterGroup with the filter keyed by the icon id; an id with no case
	 * leaves the current filter in place. The blur is then reapplied from lastProgress and a
	 * redraw is requested.
	 */
	private void applyFilter(int filterIcon)
	{
		switch (filterIcon)
		{
			case R.drawable.filter_norm:
				filterGroup.setFilter(new GPUImageFilter(), 1);
				break;
			case R.drawable.filter_2:
				filterGroup.setFilter(new SecondFilter(), 1);
				break;
			case R.drawable.filter_ancel:
				filterGroup.setFilter(new jp.co.cyberagent.android.gpuimage.a.c(), 1);
				break;
			case R.drawable.filter_holga:
				filterGroup.setFilter(new LevelsFilter(), 1);
				break;
			case R.drawable.filter_lake:
				filterGroup.setFilter(new ContrastSaturationFilter(), 1);
				break;
			case R.drawable.filter_country:
				filterGroup.setFilter(new SaturationLevelsFilter(), 1);
				break;
			case R.drawable.filter_6:
				filterGroup.setFilter(new SixthFilter(), 1);
				break;
			case R.drawable.filter_diana:
				filterGroup.setFilter(new RgbBoostFilter(), 1);
				break;
			case R.drawable.filter_instant:
				filterGroup.setFilter(new WarmRgbFilter(), 1);
				break;
			case R.drawable.filter_luma:
				filterGroup.setFilter(new BrightenFilter(), 1);
				break;
			case R.drawable.filter_3:
				filterGroup.setFilter(new SoftEleganceLookupFilter(this), 1);
				break;
			case R.drawable.filter_pro:
				filterGroup.setFilter(new GlowRgbFilter(), 1);
				break;
			case R.drawable.filter_wash:
				filterGroup.setFilter(new ColorLookupFilter(this), 1);
				break;
		}
		renderer.setLineBlur(toIntensity(lastProgress));
		gpuImage.requestRender();
	}

	/**
	 * Maps the layout index to a renderer: 0 and 1 give horizontal and vertical twin, 2 and 3 give
	 * line blend, 4 and 5 give split, and 6 to 11 give horizontal twin; any other index returns
	 * null.
	 */
	private TwinPhotoFilterBase createRenderer(int layoutIndex)
	{
		switch (layoutIndex)
		{
			case 0:
				return new HorizontalTwinFilter(this, imagePaths, linePositions);
			case 1:
				return new VerticalTwinFilter(this, imagePaths, linePositions);
			case 2:
				return new HorizontalLineBlendFilter(this, imagePaths, linePositions);
			case 3:
				return new VerticalLineBlendFilter(this, imagePaths, linePositions);
			case 4:
				return new HorizontalSplitFilter(this, imagePaths, linePositions);
			case 5:
				return new VerticalSplitFilter(this, imagePaths, linePositions);
			case 6:
				return new HorizontalTwinFilter(this, imagePaths, linePositions);
			case 7:
				return new HorizontalTwinFilter(this, imagePaths, linePositions);
			case 8:
				return new HorizontalTwinFilter(this, imagePaths, linePositions);
			case 9:
				return new HorizontalTwinFilter(this, imagePaths, linePositions);
			case 10:
				return new HorizontalTwinFilter(this, imagePaths, linePositions);
			case 11:
				return new HorizontalTwinFilter(this, imagePaths, linePositions);
		}
		
		return null;
	}

	/**
	 * Back always leaves for CameraActivity without animation and without the splash; onCreate
	 * also calls this to bail out on bad intent data.
	 */
	@Override
	public void onBackPressed()
	{
		finish();
		
		Intent intent = new Intent(EditActivity.this, CameraActivity.class);
		
		intent.putExtra("splash", "do not show");
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Redraws only when the renderer consumed the event; the returned value tells Android
		// whether the gesture was handled.
		boolean result = renderer.handleTouch(event);
		if (result)
		{
			gpuImage.requestRender();
		}
		return result;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Redraws only when the value changed, and records it so that applyFilter can reapply the
		// same blur.
		if (lastProgress != progress)
		{
			renderer.setLineBlur(toIntensity(progress));
			gpuImage.requestRender();
			lastProgress = progress;
		}
	}

	// Maps seek bar progress (0..100) to the line blur amount
	private float toIntensity(int progress)
	{
		// For example, progress 50 gives 0.1 and the maximum of 100 gives 0.2.
		return progress / 500.f;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
	
	/**
	 * Move toggles the renderer's auto-play. Blur and Filter each close the other panel before
	 * opening their own, so at most one panel shows, and a second tap closes the panel again.
	 */
	private View.OnClickListener footerClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.footerEditMove:
                    moveButton.setSelected(!moveButton.isSelected());
                    renderer.setAutoPlay(moveButton.isSelected());
                    gpuImage.requestRender();
                    break;
                case R.id.footerEditBlur:
                    if (v.isSelected())
                    {
                        v.setSelected(false);
                        hideFooterPanel(blurButton);
                    } else
                    {
                        if (filterButton.isSelected())
                        {
                            hideFooterPanel(filterButton);
                        }
                        showBlurBar();
                    }
                    break;
                case R.id.footerEditFilter:
                    if (v.isSelected())
                    {
                        v.setSelected(false);
                        hideFooterPanel(filterButton);
                    } else
                    {
                        if (blurButton.isSelected())
                        {
                            hideFooterPanel(blurButton);
                        }
                        showFilterBar();
                    }
                    break;
            }
        }
    };
}
