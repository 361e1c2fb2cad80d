/*
 * Runs the capture screen of a multi-shot photo effect. It shows a start overlay, lets the user
 * pick an effect layout, and then takes photos through the camera controller, either at once or
 * after a countdown, or imports them from the gallery. Each captured bitmap is rotated, optionally
 * mirrored and written as a JPEG by a background loader. Once the controller reports the effect
 * ready, the collected paths, layout, preview size and effect parameters go to the edit screen and
 * this activity finishes. Click listeners, the countdown and the lifecycle callbacks share fields
 * such as layout, timerSeconds, selectedTimerView and countDownTimer. The footer views wired in
 * setupLayout must be looked up before the capture, timer or control methods run.
 */
package com.selbevel.twineffect.cloneyourself.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selbevel.twineffect.cloneyourself.R;
import com.selbevel.twineffect.cloneyourself.SplitPicApp;
import com.selbevel.twineffect.cloneyourself.camera.CameraController;
import com.selbevel.twineffect.cloneyourself.bitmap.BitmapLoader;
import com.selbevel.twineffect.cloneyourself.common.network.NetworkUtils;
import com.selbevel.twineffect.cloneyourself.common.storage.ImageStorage;
import com.selbevel.twineffect.cloneyourself.session.SessionTracker;
import com.selbevel.twineffect.cloneyourself.ui.components.SettingsActivity;
import com.selbevel.twineffect.cloneyourself.util.CrashHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class CameraActivity extends SettingsActivity implements LoaderManager.LoaderCallbacks<Void> {

  /**
   * Effect position picked by the user; -1 means none is chosen yet. setupLayout stores it,
   * startEdit passes it on and then resets it to -1.
   */
  private int layout = -1;
  /**
   * Countdown length for the shutter: 0 captures at once, otherwise 5, 15, 30 or 60 as set by
   * timerOptionListener. It drops back to 0 when the timer is cancelled or finishes.
   */
  private int timerSeconds = 0;

  private Fragment currentFragment;
  private ImageView timerFirst;
  private ImageView timerSecond;
  private CountDownTimer countDownTimer;
  /**
   * Stays true until setupLayout runs. Leaving settings with back uses it to choose between
   * rebuilding the start overlay and rebuilding the camera controls.
   */
  private boolean firstRun = true;
  /**
   * Timer option view currently selected, or null when no timer is set; tapping the same option
   * again clears it.
   */
  private View selectedTimerView;
  private String path;
  /**
   * Cleared whenever the launching intent carries any extras, even extras without a "path" key.
   */
  private boolean fromExternalPath = true;
  private Animation slideInAnimation;
  private Animation slideOutAnimation;
  private SessionTracker sessionTracker;
  private View footerCamMenu;
  private LinearLayout camMenuField;
  private View footerCamTake;
  private View footerCamWatch;
  private LinearLayout camWatchField;
  private ImageView headerLeftButton;
  private ImageView flipCamButton;
  private ImageView flashButton;
  private ImageView timerCancelButton;
  /**
   * Created in onCreate only after a content layout is set, because it needs the preview and
   * previewImage views from that layout.
   */
  CameraController cameraController;
  /**
   * Preview size captured in onPause; startEdit falls back to it when the live preview reports a
   * width or height of zero or less.
   */
  private int[] lastSize;

  private CrashHandler crashHandler;


  /**
   * Last connectivity state the receiver saw, so it reacts only to transitions. It starts false,
   * so the first connected broadcast after registering counts as a change.
   */
  private boolean networkConnected;

  /**
   * Registered in onResume and unregistered in onPause. Going from offline to online starts
   * billing setup unless the app is already purchased. Going from online to offline only clears
   * the flag, and repeated broadcasts in the same state do nothing.
   */
  private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        if (NetworkUtils.isConnected(CameraActivity.this) && !networkConnected) {
          networkConnected = true;
          if (!SplitPicApp.getInstance().isPurchased()) {
            SplitPicApp.getInstance().setupBilling();
          }

        } else {
          if (!NetworkUtils.isConnected(CameraActivity.this) && networkConnected) {
            networkConnected = false;
          }
        }

      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The handler is built while cameraController is still unset on a fresh instance. Both paths
    // below pass it the controller through setCameraController as soon as one exists.
    crashHandler = new CrashHandler(cameraController);
    Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    Bundle extras = getIntent().getExtras();
    // Any extras at all switch off fromExternalPath. Only a "path" extra leads to the share screen
    // and an early return, which skips the header, footer and start overlay setup. Without "path"
    // the normal setup below runs.
    if (extras != null) {
      fromExternalPath = false;
      if (extras.containsKey("path")) {
        path = extras.getString("path");
        showPreviewFragment();

        // Built after showPreviewFragment because that call sets the activity_cam layout that
        // holds the preview views.
        cameraController = new CameraController(this,
                findViewById(R.id.preview),
                findViewById(R.id.previewImage));
        crashHandler.setCameraController(cameraController);
        return;
      }
    }

    // Shared by the menu, timer and capture code to slide the footer option rows in and out.
    slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
    slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
    setContentLayout(R.layout.activity_cam);
    setupHeader();
    showStartFooter();
    if (layout < 0) {
      showDefaultFragment();
    }
    cameraController = new CameraController(this,
            findViewById(R.id.preview),
            findViewById(R.id.previewImage));
    crashHandler.setCameraController(cameraController);
    animateFooterIn();

  }

  /**
   * Plays the left_in animation on the footer container. It runs at start and again when back
   * leaves settings before any layout is chosen.
   */
  private void animateFooterIn() {
    Animation footerAnim = AnimationUtils.loadAnimation(this, R.anim.left_in);
    findViewById(R.id.baseFooterContainer).startAnimation(footerAnim);
  }

  private void setupHeader() {
    hideLeftHeaderButton();
    // Hides the right header button in the PRO flavor
    if ("FREE".equals("PRO")) {
      findViewById(R.id.headerRightButton).setVisibility(View.GONE);
    }
    headerLeftButton = findViewById(R.id.headerLeftButton);
    headerLeftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openSettings();

      }
    });
  }

  /**
   * The OverlayFragment in camera_overlay is the start screen. onBackPressed recognises it as
   * neither settings nor share and only deletes raw pictures.
   */
  private void showDefaultFragment() {
    currentFragment = new OverlayFragment();
    replaceFragment(currentFragment, R.anim.left_in, R.anim.right_out);
  }

  /**
   * Custom animations are applied only when both ids are positive, so passing 0 for either swaps
   * without animation. commit only schedules the swap, so the old fragment can still be found in
   * camera_overlay right after this returns.
   */
  public void replaceFragment(Fragment fragment, int enterAnimation, int exitAnimation) {
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

    if ((exitAnimation > 0) && (enterAnimation > 0)) {
      fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation);
    }

    fragmentTransaction.replace(R.id.camera_overlay, fragment);

    fragmentTransaction.commit();
  }

  /**
   * Puts the settings fragment over the camera and dims the layout. onBackPressed undoes the
   * dimming by clearing the parent view's background.
   */
  public void openSettings() {

    currentFragment = new SettingsFragment();
    replaceFragment(currentFragment, R.anim.right_in, R.anim.left_out);
    dimLayout();

    showSettingsScreen();

  }

  /**
   * The content layout is set first so that camera_overlay exists before the ShareFragment, which
   * gets the path as an argument, is placed in it.
   */
  public void showPreviewFragment() {
    setContentLayout(R.layout.activity_cam);
    currentFragment = new ShareFragment();
    Bundle bundle = new Bundle();
    bundle.putString("path", path);
    currentFragment.setArguments(bundle);
    replaceFragment(currentFragment, R.anim.right_in, R.anim.left_out);
    showShareScreen();
  }


  /**
   * Records the chosen effect and tells the controller, then removes the overlay fragment so the
   * preview is uncovered and swaps the header and footer to camera controls. The footer views are
   * looked up and rewired after setCameraFooter on every call. onBackPressed relies on this to
   * rebuild the camera screen after settings.
   */
  public void setupLayout(int pos) {
    layout = pos;
    firstRun = false;

    cameraController.selectEffect(pos);

    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    // Leaving camera_overlay empty is what onBackPressed takes to mean the camera screen is
    // showing, in its null-fragment branch.
    fragmentTransaction.remove(currentFragment);

    fragmentTransaction.commit();
    setHeaderLayout(R.layout.header_cam);
    setCameraFooter();
    // The tutorial image depends on the position while the first-tutorial preference is on: 6
    // shows tut1_3, 9 shows tut1_2, any other position shows tut1_1.
    if (getSplitPicApp().getPreferences().getShowFirstTutorial()) {
      if (pos == 6) {
        showInfoLayer(R.drawable.tut1_3);
      } else if (pos == 9) {
        showInfoLayer(R.drawable.tut1_2);
      } else {
        showInfoLayer(R.drawable.tut1_1);
      }

    }


    footerCamMenu = findViewById(R.id.footerCamMenu);
    camMenuField = findViewById(R.id.camMenuField);
    // Toggles the menu row. When it is GONE, it slides in and the button is selected; otherwise it
    // slides out and the button is deselected.
    footerCamMenu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (camMenuField == null) {
          return;
        }
        if (camMenuField.getVisibility() == View.GONE) {
          camMenuField.startAnimation(slideInAnimation);
          camMenuField.setVisibility(View.VISIBLE);
          v.setSelected(true);
        } else {
          camMenuField.startAnimation(slideOutAnimation);
          camMenuField.setVisibility(View.GONE);
          v.setSelected(false);
        }
      }
    });

    findViewById(R.id.camSettings).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Hides the menu row without animation before settings opens over it.
        camMenuField.setVisibility(View.GONE);
        footerCamMenu.setSelected(false);
        openSettings();
      }
    });

    findViewById(R.id.camGallery).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1 matches the only case onActivityResult handles, which imports the chosen
        // image.
        startActivityForResult(Intent.createChooser(intent,
                getString(R.string.select_picture)), 1);
      }
    });

    footerCamTake = findViewById(R.id.footerCamTake);
    footerCamTake.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Disabled at once to block double taps. It is re-enabled by onCaptureFailed, by
        // setControlsEnabled(true) after a countdown, and possibly by the controller, which
        // receives this button in capturePhoto.
        footerCamTake.setEnabled(false);
        if (timerSeconds == 0) {
          takePhoto();
        } else {
          startTimer(timerSeconds);
        }
      }
    });


    footerCamWatch = findViewById(R.id.footerCamWatch);
    camWatchField = findViewById(R.id.camWatchField);
    footerCamWatch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (camWatchField.getVisibility() == View.GONE) {
          camWatchField.startAnimation(slideInAnimation);
          camWatchField.setVisibility(View.VISIBLE);
          v.setSelected(true);
        } else {
          camWatchField.startAnimation(slideOutAnimation);
          camWatchField.setVisibility(View.GONE);
          // The watch button stays selected after its row closes while a timer option is chosen,
          // so it marks an active timer.
          if (selectedTimerView == null) {
            v.setSelected(false);
          }
        }
      }
    });

    // The four options share one listener that tells them apart by view id.
    findViewById(R.id.cam5Sec).setOnClickListener(timerOptionListener);
    findViewById(R.id.cam15Sec).setOnClickListener(timerOptionListener);
    findViewById(R.id.cam30Sec).setOnClickListener(timerOptionListener);
    findViewById(R.id.cam60Sec).setOnClickListener(timerOptionListener);

    flipCamButton = findViewById(R.id.flipCam);
    if (cameraController.hasMultipleCameras()) {
      flipCamButton.setVisibility(View.VISIBLE);
      flipCamButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Disabled during the switch to block repeated taps. A RuntimeException from the switch
          // shows a message and finishes the activity.
          flipCamButton.setEnabled(false);
          try {
            cameraController.switchCamera();
          }catch(RuntimeException e){
            e.printStackTrace();
            Toast.makeText(CameraActivity.this,"Failed to start camera. Camera service is probably busy.",Toast.LENGTH_LONG).show();
            finish();

          }
          flipCamButton.setEnabled(true);
        }
      });
    } else {
      flipCamButton.setVisibility(View.GONE);
    }

    flashButton = findViewById(R.id.flashMode);
    if (cameraController.isFlashSupported()) {
      flashButton.setVisibility(View.VISIBLE);
      flashButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The button's selected state is the flash setting, and takePhoto applies it again
          // before every capture.
          flashButton.setSelected(!flashButton.isSelected());
          cameraController.setFlash(flashButton.isSelected());
        }
      });
    } else {
      flashButton.setVisibility(View.GONE);
    }


    timerCancelButton = findViewById(R.id.timerCancel);
    timerCancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancelTimer();
      }
    });

  }


  @Override
  public void onBackPressed() {
    // Back behaviour depends on what sits in camera_overlay. None of the branches calls super, so
    // back never closes the activity through the default path.
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.camera_overlay);

    if (fragment != null) {
      if (fragment instanceof SettingsFragment) {
        // Clears the dimming set while settings was open. Before any layout is chosen, the start
        // screen is rebuilt; afterwards setupLayout runs with the stored layout, which also
        // removes the settings fragment.
        findViewById(R.id.parent).setBackground(null);
        if (firstRun) {
          setupHeader();
          showStartFooter();
          showDefaultFragment();
          animateFooterIn();
        } else {
          setupLayout(layout);
        }

      } else if (fragment instanceof ShareFragment) {
        ShareFragment share = (ShareFragment) fragment;
        // On the share screen, back shows the share dialog once instead of leaving.
        if (!share.wasDialogShown) {
          share.showShareDialog(false);
        }
      } else {
        deleteRawPictures();
      }


    } else {
      // An empty overlay means the camera screen is showing. recreate starts a fresh instance with
      // layout -1 and firstRun true, which brings back the start overlay.
      deleteRawPictures();
      recreate();
    }
  }

  /**
   * Deletes the plain files directly inside Pictures/Raw on external storage; File.delete fails on
   * non-empty subfolders. Any exception, such as list() returning null, is swallowed.
   */
  private void deleteRawPictures() {
    try {
      File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Raw");
      if (dir.exists() && dir.isDirectory()) {
        String[] children = dir.list();
        for (int i = 0; i < children.length; i++) {
          new File(dir, children[i]).delete();
        }
      }
    } catch (Exception e) {
    }
  }


  @Override
  protected void onResume() {
    super.onResume();

    // Paired with the unregister in onPause. A new SessionTracker is made on each resume and
    // stopped in onPause.
    IntentFilter intentFilter = new IntentFilter(
            ConnectivityManager.CONNECTIVITY_ACTION);
    registerReceiver(connectivityReceiver, intentFilter);
    sessionTracker = new SessionTracker(this);

    // checkPermissions asks for storage first and stops there if it is missing, so the camera
    // request waits for a later resume. Camera results arriving in onRequestPermissionsResult also
    // resume the controller.
    if (checkPermissions()) {
      cameraController.resume();
    }

    //restore
    if (cameraController.hasEnoughPaths()) {
      startEdit(cameraController.getPaths());
    }

    // On return from sharing, the share dialog is shown again and isShared is cleared. If showing
    // it throws IllegalStateException, wasDialogShown is reset so that back can show it later.
    Fragment shareFragment = getSupportFragmentManager().findFragmentById(R.id.camera_overlay);
    if (shareFragment != null && shareFragment instanceof ShareFragment) {
      if (((ShareFragment) shareFragment).isShared) {
        try {
          ((ShareFragment) shareFragment).wasDialogShown = true;
          ((ShareFragment) shareFragment).showShareDialog(false);
          ((ShareFragment) shareFragment).isShared = false;
        } catch (IllegalStateException e) {
          ((ShareFragment) shareFragment).wasDialogShown = false;
        }
      }
    }
  }

  @Override
  protected void onPause() {
    // Pausing is tied to the camera permission, matching the resume, which happens only once that
    // permission is granted.
    if (hasPermissions(Manifest.permission.CAMERA)) {
      cameraController.pause();
    }

    // Saved for startEdit, which falls back to it when the live preview size is not usable.
    lastSize = cameraController.getPreviewSize();
    sessionTracker.stop();

    // A running countdown is cancelled so it cannot fire a capture while paused; cancelTimer also
    // restores the controls.
    if (countDownTimer != null) {
      cancelTimer();
    }

    // Exceptions are swallowed, for example when the receiver is not registered.
    try {
      unregisterReceiver(connectivityReceiver);
    } catch (Exception e) {
    }
    super.onPause();
  }

  @Override
  protected void onUserLeaveHint() {
    super.onUserLeaveHint();

  }

  /**
   * Precondition: a ShareFragment must be in camera_overlay; otherwise the cast or the field write
   * throws.
   */
  public void clearFragmentFlag() {
    ShareFragment fragment = (ShareFragment) getSupportFragmentManager().findFragmentById(R.id.camera_overlay);
    fragment.wasDialogShown = false;
  }


  /**
   * Finishes before opening the edit screen with the goToCamera flag; CLEAR_TOP drops activities
   * above an existing EditActivity.
   */
  public void goToEdit() {
    finish();
    Intent intent = new Intent(CameraActivity.this, EditActivity.class);
    intent.putExtra("goToCamera", true);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    startActivity(intent);

  }

  /**
   * Shows the image at the path in the controller's preview image; the load failure branch may
   * pass null.
   */
  private void setOutputPath(String path) {
    cameraController.showBitmap(path);
  }

  CaptureCallback captureCallback = new CaptureCallback();

  Bitmap capturedBitmap;
  File savedFile;

  public class CaptureCallback {

    /**
     * capturedBitmap and savedFile must be set before the id is used, because the loader built in
     * onCreateLoader(int, Bundle) reads both fields. captureCount gives every capture its own id.
     */
    public void onPhotoCaptured(Bitmap bitmap) {
      capturedBitmap = bitmap;
      // The file name is the app_dir string plus the current time in milliseconds; for a time of
      // 12345 ms the name is app_dir + "12345.jpg".
      savedFile = new File(Environment.getExternalStorageDirectory(),
              String.format(getString(R.string.app_dir) + "%d.jpg", System.currentTimeMillis()));
      // The mkdirs result is ignored; if the folder can't be made, the loader fails to open the
      // file and reports failure.
      savedFile.getParentFile().mkdirs();
      // initLoader with a new id calls onCreateLoader, and forceLoad starts the save on a
      // background thread. onLoadFinished receives the result on the main thread.
      getSupportLoaderManager().initLoader(captureCount, null, CameraActivity.this).forceLoad();
      captureCount++;
    }

    /**
     * Re-enables the shutter disabled by its click handler, since no save will follow.
     */
    public void onCaptureFailed() {
      Toast.makeText(CameraActivity.this, R.string.error_save_photo, Toast.LENGTH_LONG).show();
      footerCamTake.setEnabled(true);
    }
  }

  /**
   * Incremented after each capture so every save gets a fresh loader; initLoader with an existing
   * id would return that id's old loader instead of building a new one.
   */
  int captureCount = 0;

  @Override
  public android.support.v4.content.Loader<Void> onCreateLoader(int id, Bundle args) {
    // Orientation and front-camera state are read when the loader is created, right after the
    // capture; the id and args are not used.
    return new SavePhotoLoader(this, capturedBitmap, getDisplayOrientation(), savedFile, cameraController.isFrontCamera());
  }

  @Override
  public void onLoadFinished(android.support.v4.content.Loader<Void> loader, Void result) {
    SavePhotoLoader savePhotoLoader = (SavePhotoLoader) loader;
    if (savePhotoLoader.failed) {
      Toast.makeText(CameraActivity.this, R.string.error_save_photo, Toast.LENGTH_LONG).show();
      if (savePhotoLoader.outputFile != null && savePhotoLoader.outputFile.exists()) {
        setOutputPath(savePhotoLoader.outputFile.getPath());
      } else {
        setOutputPath(null);
      }
    } else {
      ImageStorage.addToGallery(savePhotoLoader.outputFile, this);

      if (cameraController.isEffectReady()) {
        cameraController.addPath(savePhotoLoader.outputFile.getPath());
        startEdit(cameraController.getPaths());
      } else {
        setOutputPath(savePhotoLoader.outputFile.getPath());
      }
    }
  }

  @Override
  public void onLoaderReset(android.support.v4.content.Loader<Void> loader) {

  }


  /**
   * A static nested class, so it holds no reference to the activity and gets its data only through
   * the constructor. Because it extends the raw AsyncTaskLoader type, loadInBackground returns
   * Object.
   */
  private static class SavePhotoLoader extends android.support.v4.content.AsyncTaskLoader {
    private int rotation;
    private Bitmap bitmap;
    private File outputFile;
    private boolean failed = false;
    private boolean mirror;

    public SavePhotoLoader(Context context, Bitmap bitmap, int rotation, File outputFile, boolean mirror) {
      super(context);
      this.bitmap = bitmap;
      this.rotation = rotation;
      this.outputFile = outputFile;
      this.mirror = mirror;
    }

    @Override
    public Object loadInBackground() {
      return saveBitmapToFile();

    }

    /**
     * Any exception while rotating, compressing or writing sets failed. The method returns null in
     * every case, so callers check failed and outputFile. The file is written as a JPEG at quality
     * 80; the source bitmap is not recycled here.
     */
    public Void saveBitmapToFile() {

      try (FileOutputStream out = new FileOutputStream(outputFile)) {

        Bitmap rotatedBitmap = rotateBitmap(bitmap, rotation, mirror);
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

        out.flush();
        out.close();

        rotatedBitmap.recycle();
      } catch (Exception e) {
        failed = true;
      }

      return null;
    }
  }


  /**
   * Closes the timer row first, then handles three cases. Tapping the chosen option again clears
   * the timer. Tapping another option deselects the old one. Otherwise the tapped option's seconds
   * are stored. Example: with 15 selected, tapping 30 deselects 15, sets timerSeconds to 30 and
   * selects 30.
   */
  private View.OnClickListener timerOptionListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (camWatchField.getVisibility() == View.VISIBLE) {
        camWatchField.startAnimation(slideOutAnimation);
        camWatchField.setVisibility(View.GONE);
        footerCamWatch.setSelected(selectedTimerView == null);
      }
      if (selectedTimerView != null) {
        selectedTimerView.setSelected(false);
        if (view.getId() == selectedTimerView.getId()) {
          timerSeconds = 0;
          selectedTimerView = null;
          return;
        }
      }
      switch (view.getId()) {
        case R.id.cam5Sec:
          timerSeconds = 5;
          break;
        case R.id.cam15Sec:
          timerSeconds = 15;
          break;
        case R.id.cam30Sec:
          timerSeconds = 30;
          break;
        case R.id.cam60Sec:
          timerSeconds = 60;
          break;
      }
      // The tapped view is never the previously selected one here, since that case returned early,
      // so this normally selects it.
      view.setSelected(!view.isSelected());
      selectedTimerView = view;
    }
  };

  /**
   * Rotates first and then flips horizontally, so the mirror acts in the rotated frame.
   * createBitmap with filtering on places the transformed result in a new bitmap sized to its
   * bounds; for a 90° rotation, width and height swap.
   */
  private static Bitmap rotateBitmap(Bitmap source, int rotation, boolean mirror) {
    Matrix matrix = new Matrix();
    matrix.postRotate(rotation);
    if (mirror) {
      matrix.postScale(-1.0f, 1.0f); //  Horizontal Flip
    }
    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
            matrix, true);
  }

  private int getDisplayOrientation() {
    return cameraController.getDisplayOrientation();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // The billing helper gets the result first; if it handles it, nothing else runs. Otherwise
    // only RESULT_OK with request code 1 is processed, and super is reached only when processing
    // finishes without an early return.
    if (SplitPicApp.getInstance() != null && SplitPicApp.getInstance().getBillingHelper() != null && SplitPicApp.getInstance().getBillingHelper().handleActivityResult(requestCode, resultCode, data)) {

    } else {
      if (resultCode != RESULT_OK) {
        return;
      }
      String selectedPath = null;
      switch (requestCode) {
        case 1:

          Uri uri = data.getData();

          Log.d("proba", "onActivityResult: " + uri);
          if (uri == null) {
            Toast.makeText(this, "File not found.", Toast.LENGTH_LONG).show();
            return;
          }

          String[] projection;
          try {
            projection = new String[]{MediaStore.Images.Media.DATA};

            // Media document ids look like "type:number", so "image:42" gives "42", which is then
            // matched against _ID in the external images table to read the file path.
            String wholeID = DocumentsContract.getDocumentId(uri);

            // Split at colon, use second item in the array
            String id = wholeID.split(":")[1];

            String sel = MediaStore.Images.Media._ID + "=?";

            Cursor cursor = getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection, sel, new String[]{id}, null);
            if (cursor != null && cursor.moveToFirst()) {

              int columnIndex = cursor.getColumnIndex(projection[0]);
              selectedPath = cursor.getString(columnIndex);

              cursor.close();
            } else {
              if (cursor != null) {
                cursor.close();
              }
              Toast.makeText(this, "File not found.", Toast.LENGTH_LONG).show();
              return;
            }
          } catch (Exception e) {
            // URIs that are not documents make getDocumentId throw, and ids without a colon throw
            // on the index. Both cases fall back to querying the URI itself for a path.
            e.printStackTrace();
            selectedPath = getPathFromUri(this, uri);
          }
          if (selectedPath == null) {
            Toast.makeText(this, "File not found.", Toast.LENGTH_LONG).show();
            return;
          }
          Log.d("proba", "onActivityResult: " + selectedPath);


          Bitmap bitmap;
          // The image is decoded at the preview size when the controller reports a positive width,
          // otherwise at 256 by 256. The save below is letterboxed to the same size.
          if (cameraController != null && cameraController.getPreviewSize() != null && cameraController.getPreviewSize()[0] > 0) {
            bitmap = BitmapLoader.decodeSampledFile(selectedPath, cameraController.getPreviewSize()[0], cameraController.getPreviewSize()[1]);
          } else {
            bitmap = BitmapLoader.decodeSampledFile(selectedPath, 256, 256);
          }
          // A missing config counts as an unsupported format.
          if (bitmap == null || bitmap.getConfig() == null) {
            Toast.makeText(this, "File format not supported.", Toast.LENGTH_LONG).show();
            return;
          }
          File file;
          if (cameraController != null && cameraController.getPreviewSize() != null && cameraController.getPreviewSize()[0] > 0) {
            file = ImageStorage.saveBitmap(this,
                    BitmapLoader.letterboxBitmap(cameraController.getPreviewSize()[0], cameraController.getPreviewSize()[1], bitmap));
          } else {
            file = ImageStorage.saveBitmap(this,
                    BitmapLoader.letterboxBitmap(256, 256, bitmap));
          }

          if (file == null) {
            Toast.makeText(this, "File save failed.", Toast.LENGTH_LONG).show();
            return;
          }
          Toast.makeText(this, selectedPath, Toast.LENGTH_LONG).show();
          // Only records the path; onResume, which follows this callback, starts editing once the
          // controller has enough paths.
          cameraController.addPath(file.getAbsolutePath());

          break;
      }

      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  public String getPathFromUri(Context context, Uri uri) {
    String[] proj = {MediaStore.Images.Media.DATA};
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(uri, proj, null, null, null);
      // An empty cursor makes moveToFirst return false, and getString then throws, which ends up
      // in the catch.
      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      cursor.moveToFirst();
      return cursor.getString(column_index);
    } catch (RuntimeException e) {
      // No cursor, no path column or no row: the caller reports the file as not found.
      return null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }


  /**
   * Hands the paths, layout, size and effect parameters to the edit screen. When the preview isn't
   * sized yet, for example during the restore in onResume, the size saved in the last onPause is
   * used. The activity finishes before starting the edit screen.
   */
  private void startEdit(ArrayList<String> paths) {
    Intent intent = new Intent(CameraActivity.this, EditActivity.class);
    intent.putExtra("pathList", paths);
    intent.putExtra("layout", layout);
    int width = cameraController.getPreviewSize()[0];
    int height = cameraController.getPreviewSize()[1];
    if (width <= 0 || height <= 0) {
      width = lastSize[0];
      height = lastSize[1];
    }
    intent.putExtra("width", width);
    intent.putExtra("height", height);
    intent.putExtra("linePositions", cameraController.getEffectParams());
    finish();
    CameraActivity.this.startActivity(intent);
    layout = -1;

  }

  /**
   * Closes any open option rows and clears their buttons so they don't show in the capture state.
   * Then it applies the flash choice and captures, with captureCallback receiving the bitmap.
   */
  private void takePhoto() {

    if (camMenuField.getVisibility() == View.VISIBLE) {
      camMenuField.startAnimation(slideOutAnimation);
      camMenuField.setVisibility(View.GONE);
    }
    if (camWatchField.getVisibility() == View.VISIBLE) {
      camWatchField.startAnimation(slideOutAnimation);
      camWatchField.setVisibility(View.GONE);
    }

    footerCamMenu.setSelected(false);
    footerCamWatch.setSelected(false);

    cameraController.setFlash(flashButton.isSelected());
    cameraController.capturePhoto(footerCamTake, captureCallback);
  }


  private void startTimer(int timerSeconds) {
    if (camMenuField.getVisibility() == View.VISIBLE) {
      camMenuField.startAnimation(slideOutAnimation);
      camMenuField.setVisibility(View.GONE);
    }
    if (camWatchField.getVisibility() == View.VISIBLE) {
      camWatchField.startAnimation(slideOutAnimation);
      camWatchField.setVisibility(View.GONE);
    }
    footerCamMenu.setSelected(false);
    footerCamWatch.setSelected(false);
    timerFirst = findViewById(R.id.timerFirst);
    timerSecond = findViewById(R.id.timerSecond);
    showTimerDigits(timerSeconds);
    // Controls are locked for the countdown and only the cancel button stays usable.
    setControlsEnabled(false);

    countDownTimer = new CountDownTimer(timerSeconds * 1000, 1000) {

      @Override
      public void onTick(long millisUntilFinished) {
        // The cast applies before the division, which is fine for at most 60000 ms. For a
        // 15-second timer, a tick with 14998 ms left shows 14, while showTimerDigits has already
        // shown 15.
        updateTimerDigits((int) millisUntilFinished / 1000);
      }

      @Override
      public void onFinish() {
        // Clears the timer choice before capturing, so the next shutter press is immediate.
        // Nulling countDownTimer stops onPause from cancelling a timer that has already finished.
        resetTimerDigits();
        hideTimerDigits();
        footerCamWatch.setSelected(false);
        selectedTimerView.setSelected(false);

        selectedTimerView = null;
        CameraActivity.this.timerSeconds = 0;
        takePhoto();
        setControlsEnabled(true);
        countDownTimer = null;

      }
    };
    countDownTimer.start();


  }

  private void showTimerDigits(int timerSeconds) {
    updateTimerDigits(timerSeconds);
    timerFirst.setVisibility(View.VISIBLE);
    timerSecond.setVisibility(View.VISIBLE);
  }

  /**
   * Splits a value from 0 to 99 into two digit images: 60 gives 6 and 0, 7 gives 0 and 7.
   */
  private void updateTimerDigits(int currentInterval) {
    int firstDigit = currentInterval / 10;
    int secondDigit = currentInterval % 10;
    timerFirst.setImageResource(digitDrawable(firstDigit));
    timerSecond.setImageResource(digitDrawable(secondDigit));
  }

  private void resetTimerDigits() {
    timerFirst.setImageResource(R.drawable.number_0);
    timerSecond.setImageResource(R.drawable.number_0);
  }


  private void hideTimerDigits() {
    timerFirst.setVisibility(View.GONE);
    timerSecond.setVisibility(View.GONE);
  }

  /**
   * Requires a selected timer view, which holds while a countdown runs. onPause calls it only when
   * countDownTimer is set.
   */
  private void cancelTimer() {
    setControlsEnabled(true);
    hideTimerDigits();
    selectedTimerView.setSelected(false);
    timerSeconds = 0;
    selectedTimerView = null;
    footerCamWatch.setSelected(false);
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }

  }

  /**
   * Disabling uses INVISIBLE rather than GONE, so flip and flash keep their layout space while the
   * cancel button shows. Enabling hides cancel and restores all three footer buttons.
   */
  private void setControlsEnabled(boolean enabled) {
    if (enabled) {
      flipCamButton.setVisibility(View.VISIBLE);
      flashButton.setVisibility(View.VISIBLE);
      timerCancelButton.setVisibility(View.GONE);
      footerCamMenu.setEnabled(true);
      footerCamWatch.setEnabled(true);
      footerCamTake.setEnabled(true);
    } else {
      flipCamButton.setVisibility(View.INVISIBLE);
      flashButton.setVisibility(View.INVISIBLE);
      timerCancelButton.setVisibility(View.VISIBLE);
      footerCamMenu.setEnabled(false);
      footerCamWatch.setEnabled(false);
      footerCamTake.setEnabled(false);
    }
  }

  Dialog permissionDialog;
  /**
   * Request codes passed to requestPermission and matched in onRequestPermissionsResult.
   */
  final static int REQUEST_CODE_STORAGE_PERMISSION = 123;
  final static int REQUEST_CODE_CAMERA_PERMISSION = 124;
  boolean cameraPermissionGranted = false;
  boolean storagePermissionGranted = false;
  boolean permissionDialogShown = false;

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    // Only a granted camera result does anything, resuming the controller. Storage results and
    // denials are ignored, and the next onResume asks again through checkPermissions.
    switch (requestCode) {
      case REQUEST_CODE_STORAGE_PERMISSION: {
        break;


      }
      case REQUEST_CODE_CAMERA_PERMISSION: {
        if (grantResults.length == 0
                || grantResults[0] !=
                PackageManager.PERMISSION_GRANTED) {


        } else {
          cameraController.resume();
        }
        break;
      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
      }
    }


  }

  /**
   * Only the first permission is checked, but all the given ones are requested, and false is
   * returned while the request is pending. Both rationale branches request the same way. On a
   * grant, or below Android M, it returns true and dismisses permissionDialog once both flags are
   * set.
   */
  public boolean requestPermission(final int requestCode, String... permissions) {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
              permissions[0])
              != PackageManager.PERMISSION_GRANTED) {

        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                permissions[0])) {

          android.support.v4.app.ActivityCompat.requestPermissions(this, permissions,
                  requestCode);

        } else {
          android.support.v4.app.ActivityCompat.requestPermissions(this, permissions,
                  requestCode);

        }
        return false;
      } else {
        if (REQUEST_CODE_CAMERA_PERMISSION == requestCode) {
          cameraPermissionGranted = true;
        }
        if (REQUEST_CODE_STORAGE_PERMISSION == requestCode) {
          storagePermissionGranted = true;
        }
        storagePermissionGranted = true;
        if (permissionDialog != null && cameraPermissionGranted && storagePermissionGranted) {
          permissionDialogShown = false;
          permissionDialog.dismiss();
        }
        return true;
      }
    } else {
      if (permissionDialog != null && cameraPermissionGranted && storagePermissionGranted) {
        permissionDialogShown = false;
        permissionDialog.dismiss();
      }
      return true;
    }
  }

  public boolean checkPermissions() {
    return requestPermission(REQUEST_CODE_STORAGE_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
            requestPermission(REQUEST_CODE_CAMERA_PERMISSION, Manifest.permission.CAMERA);
  }

  /**
   * Returns true below Android M without checking. Otherwise every given permission must be
   * granted, and an empty list yields true.
   */
  public boolean hasPermissions(String... permissions) {
    boolean granted = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      for (String p : permissions) {
        granted = granted && android.support.v4.content.ContextCompat.checkSelfPermission(this,
                p)
                == PackageManager.PERMISSION_GRANTED;

      }
    }
    return granted;
  }

  /**
   * Maps digits 0 to 9 to their drawables; any other value gives 0.
   */
  private int digitDrawable(int digit) {
    switch (digit) {
      case 0:
        return R.drawable.number_0;
      case 1:
        return R.drawable.number_1;
      case 2:
        return R.drawable.number_2;
      case 3:
        return R.drawable.number_3;
      case 4:
        return R.drawable.number_4;
      case 5:
        return R.drawable.number_5;
      case 6:
        return R.drawable.number_6;
      case 7:
        return R.drawable.number_7;
      case 8:
        return R.drawable.number_8;
      case 9:
        return R.drawable.number_9;
    }
    return 0;
  }
}
