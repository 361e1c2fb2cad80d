/*
 * Lets the user save or send out a finished image whose file path arrives in the fragment
 * arguments, and on some visits plays a rating prompt. The share buttons either open a
 * ShareDialogFragment, send the file through a chooser, or send it to a mail app, using a
 * FileProvider content URI on Android N and later. A visit counter in RatingPrefs decides whether
 * the rating card appears. Once the card is attached, plain stars slide in, a green card scales
 * its stars up one by one, and then the plain card returns with tappable stars and a looping
 * circle and ripple hint. A star tap either reveals a feedback link or opens the store listing and
 * moves the counter out of range.
 */
package com.selbevel.twineffect.cloneyourself.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.skyfishjy.library.RippleBackground;
import com.selbevel.twineffect.cloneyourself.R;
import com.selbevel.twineffect.cloneyourself.rating.RatingPrefs;
import com.selbevel.twineffect.cloneyourself.rating.SfRatingItem;
import com.selbevel.twineffect.cloneyourself.ui.components.ShareDialogFragment;

import java.io.File;

public class ShareFragment extends Fragment {

    private String imagePath;

    /**
     * Resting x positions of the five plain stars, recorded before each star is pushed 800 px to
     * the right so the slide-in animation can bring it back to this spot.
     */
    private float starOneX;
    private float starTwoX;
    private float starThreeX;
    private float starFourX;
    private float starFiveX;
    /**
     * Set by both outgoing share paths; in this class it is only written to the log.
     */
    public boolean isShared;
    /**
     * Read by showShareDialog: while false, a call for an unsaved image gets the "back" dialog
     * type.
     */
    public boolean wasDialogShown;
    private ImageView starOne;
    private ImageView starTwo;
    private ImageView starThree;
    private ImageView starFour;
    private ImageView starFive;
    private CardView ratingCard;
    private TextView rateThisApp;
    private SfRatingItem greenStarOne;
    private SfRatingItem greenStarTwo;
    private SfRatingItem greenStarThree;
    private SfRatingItem greenStarFour;
    private SfRatingItem greenStarFive;
    private Animation scaleUpAnimation;
    private CardView greenRatingCard;
    private ImageView circleRatingIcon;
    private ImageView closeDialogIcon;
    private RippleBackground rippleBackground;
    /**
     * Target point of the circle hint, taken from the last green star plus 20 px on each axis.
     */
    private float circleX;
    private float circleY;
    /**
     * Counts green star animations started. onAnimationStart bumps it before each one, so it is 2
     * while the first star plays and 6 after the fifth, and the end handler maps that value to the
     * next star or to showGreenRating.
     */
    private int animStep = 1;
    /**
     * Once true, the circle hint finishes its current round and does not start another.
     */
    private boolean ratingDone = false;
    private View rootView;
    /**
     * Snapshot of the first green star, drawn into the plain stars by updateStarImages when they
     * are selected.
     */
    private Bitmap starBitmap;
    /**
     * Zero-based index of the previous star tap, 0 before any tap; compared with the new index to
     * decide between clearing higher stars and filling lower ones.
     */
    private int lastRating;
    private View shareSaveButton;
    /**
     * Bumped on every showShareDialog call and passed to the new dialog.
     */
    private int dialogCount;
    private View shareOtherButton;
    private View shareMailButton;
    private String appName;
    private TextView rateTitle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.share_layout, container, false);

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The image path is required. Without it the fragment shows a toast and finishes its
        // activity.
        imagePath = getArguments().getString("path");
        if (imagePath == null) {
            Toast.makeText(getActivity(), getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        shareSaveButton = getView().findViewById(R.id.shareSave);
        shareSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The save button writes nothing here; it reports the existing path and opens the
                // saved-state dialog.
                Toast.makeText(getActivity(), getString(R.string.share_success) + " " + imagePath, Toast.LENGTH_SHORT).show();
                showShareDialog(true);
            }
        });
        shareMailButton = getView().findViewById(R.id.shareMail);
        shareMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareByEmail();
            }
        });

        shareOtherButton = getView().findViewById(R.id.shareOther);
        shareOtherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click can arrive after the fragment has detached, when getActivity() returns
                // null and there is no context to build the provider URI.
                if (getActivity() == null) {
                    return;
                }
                shareImage(getActivity());
            }
        });


        //init rating logic
        maybeShowRating();
        // Runs after maybeShowRating, so the stored count is read before it is raised. Stored
        // values 0, 1 and 2 become 1, 2 and 3, so the card first shows on the third visit.
        incrementRatingCounter();
    }


    /*Method that shares image OUT from the app*/
    private void shareImage(Context context) {

        isShared = true;

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/jpeg");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "@SelbeVel");


        File imageFileToShare = new File(imagePath);
        Uri photoURI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = android.support.v4.content.FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider",
                    imageFileToShare);
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        } else {
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imagePath));
        }

        startActivity(Intent.createChooser(sharingIntent, "Share SplitPic Image"));
    }

    /*Method that shares image OUT from the app by e-mail*/
    private void shareByEmail() {

        isShared = true;

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "SplitPic");
        intent.putExtra(Intent.EXTRA_TEXT, "Body of email\n\nhttps://play.google.com/store/apps/details?id="
                + getActivity().getApplication().getPackageName());
        // The mailto: data limits the match to mail apps. When none is installed, startActivity
        // throws and the catch below shows a toast.
        intent.setData(Uri.parse("mailto:"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Uses the same provider authority as shareImage, so both paths produce the same
            // content URI for the file.
            Uri photoURI = android.support.v4.content.FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", new File(imagePath));
            // The grant reaches the mail app only through the clip data; ACTION_SENDTO does not
            // copy the stream there itself.
            intent.setClipData(ClipData.newRawUri(null, photoURI));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, photoURI);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imagePath));
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No e-mail app found.", Toast.LENGTH_SHORT).show();
        }

    }

    public void showShareDialog(boolean wasSaved) {
        dialogCount++;
        FragmentTransaction transaction = getActivity()
                .getSupportFragmentManager()
                .beginTransaction();

       // A dialog already showing under the "share" tag stops a second one from stacking on
       // repeated taps.
       if( getActivity().getSupportFragmentManager().findFragmentByTag("share") !=null){
           return;
       }

        // Picks the dialog type: the share_dialog_title string after a save, "back" for an unsaved
        // call while wasDialogShown is false, otherwise empty.
        String type = "";
        if (wasSaved) {
            type = getString(R.string.share_dialog_title);
        } else {
            if (!wasDialogShown)
                type = "back";
        }
        Log.d("SHARE", "isShared? " + isShared + " wasDialogShown? " + wasDialogShown);


        // Create and show the dialog.
        ShareDialogFragment newFragment = ShareDialogFragment.newInstance(dialogCount, type);
        newFragment.show(transaction, "share");
    }

    /*Shows the rating card if the rating counter is in range*/
    public void maybeShowRating() {

        if (shouldShowRating()) {
            setupRatingCard();
        }
    }

    private boolean shouldShowRating() {
        // RatingPrefs is initialised here, which is why maybeShowRating must run before
        // incrementRatingCounter reads and writes the counter.
        RatingPrefs.init(getContext());
        Integer counter = RatingPrefs.loadInt("COUNTER", 0);
        // Shows only for stored counts 2 through 100. The feedback link stores 101 and a five-star
        // tap stores 1000; as later visits keep raising the count, both stay above the range. The
        // close icon stores 0 instead, so the card returns on the third visit after closing.
        if (counter > 1 && counter <= 100) {
            return true;
        }
        return false;
    }

    public void incrementRatingCounter() {
        Integer counter = RatingPrefs.loadInt("COUNTER", 0);
        counter++;
        RatingPrefs.saveInt("COUNTER", counter);
    }


    private void setupRatingCard() {
        appName = getAppName(getContext());
        //setup the card
        ratingCard = rootView.findViewById(R.id.rating_layout_container);
        // Only the plain card becomes visible now; the green card and the circle stay hidden until
        // the intro animation reaches them.
        ratingCard.setVisibility(View.VISIBLE);
        greenRatingCard = rootView.findViewById(R.id.rating_layout_container_green);
        //init circle rating
        circleRatingIcon = rootView.findViewById(R.id.circleRatingDialogIV);
        circleRatingIcon.setVisibility(View.GONE);
        //bind views
        bindRatingViews();
        //animate the starts on attach
        ratingCard.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                animateStarsIn();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Leaving the screen ends the circle's loop, as a rating does.
                ratingDone = true;
            }
        });
        //bind the ripple background
         rippleBackground=rootView.findViewById(R.id.content_ripple_background);
    }

    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the manifest label is a literal string, which is kept in
        // nonLocalizedLabel instead of as a resource.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    private void bindRatingViews() {
        closeDialogIcon = rootView.findViewById(R.id.closeDialogIV);
        rateThisApp = rootView.findViewById(R.id.rateThisAppTV);
        rateThisApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide the layout, save the pref
                ratingCard.setVisibility(View.GONE);
                // 101 puts the counter just above the 2..100 show range, so the card stays hidden
                // on later visits.
                RatingPrefs.saveInt("COUNTER", 101);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + ShareFragment.getAppName(getContext()));
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent, "Feedback by"));
            }
        });
         rateTitle = rootView.findViewById(R.id.rateTitleTV);
        rateTitle.setText("Enjoying " + appName + "?");
        ((TextView) rootView.findViewById(R.id.rateTitleGreenTV)).setText("Enjoying " + appName + "?");

        //bind stars
        starOne = rootView.findViewById(R.id.starOneIV);
        // Stars start invisible; animateStarsIn makes them opaque just before sliding them in.
        starOne.setAlpha(0.0f);
        starTwo = rootView.findViewById(R.id.starTwoIV);
        starTwo.setAlpha(0.0f);
        starThree = rootView.findViewById(R.id.starThreeIV);
        starThree.setAlpha(0.0f);
        starFour = rootView.findViewById(R.id.starFourIV);
        starFour.setAlpha(0.0f);
        starFive = rootView.findViewById(R.id.starFiveIV);
        starFive.setAlpha(0.0f);
    }


    private void setCloseListener() {
        if (closeDialogIcon == null) {
            return;
        }
        closeDialogIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingCard.setVisibility(View.GONE);
                // Closing resets the counter rather than retiring it, so the prompt can come back
                // on later visits.
                RatingPrefs.saveInt("COUNTER", 0);
            }
        });
    }

    /**
     * Star taps are wired only from showGreenRating, after the intro has finished, so tapping
     * during the animation does nothing. Each star passes its zero-based index.
     */
    private void setStarListeners() {
        if (starOne != null) {
            starOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStarSelected(0);
                }
            });
        }
        if (starTwo != null) {
            starTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStarSelected(1);
                }
            });
        }
        if (starThree != null) {
            starThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStarSelected(2);
                }
            });
        }


        if (starFour != null) {
            starFour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStarSelected(3);
                }
            });
        }

        if (starFive != null) {
            starFive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After the shared selection handling, the fifth star also opens the store
                    // listing: first the market: scheme, then the web listing if no app handles
                    // that scheme.
                    onStarSelected(4);

                //open play store
                Context context = getContext();
                String packageName = context.getPackageName();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                }
            });
        }
    }

    /**
     * starIndex is a zero-based index, 0..4. Below 4 it reveals the feedback link. At 4 it hides the
     * card and stores 1000, above the show range.
     */
    private void onStarSelected(int starIndex) {

        if (starIndex != 4) {
            rateThisApp.setVisibility(View.VISIBLE);
        } else {
            //5 stars
            ratingCard.setVisibility(View.GONE);
            RatingPrefs.saveInt("COUNTER", 1000);
        }

        // A tap ends the hint: the ripple stops now, and ratingDone keeps animateCircle from
        // starting another round.
        if (rippleBackground.isRippleAnimationRunning()) {
            rippleBackground.stopRippleAnimation();
        }

        ratingDone = true;
        updateStarImages(starIndex);
    }

    private void updateStarImages(int starIndex) {
        RequestOptions options = new RequestOptions().e().diskCacheStrategy(DiskCacheStrategy.e).priority(Priority.HIGH);

        // Example: after index 3, a tap on index 1 takes the first branch. It reloads stars three
        // to five with the empty drawable and leaves stars one and two as they were. A later tap
        // on index 3 then fills stars one to four with starBitmap.
        switch (starIndex) {
            case 0:
                //if we decrement, we must set all stars above to deselected
                if (lastRating > starIndex) {
                    Glide.with(getContext()).load(R.drawable.ic_star_rating_dialog).apply(options).into(starTwo);
                    Glide.with(getContext()).load(R.drawable.ic_star_rating_dialog).apply(options).into(starThree);
                    Glide.with(getContext()).load(R.drawable.ic_star_rating_dialog).apply(options).into(starFour);
                    Glide.with(getContext()).load(R.drawable.ic_star_rating_dialog).apply(options).into(starFive);
                } else {
                    //select the stars up to the chosen one
                    Glide.with(getContext()).load(starBitmap).apply(options).into(starOne);
                }
                break;
            case 1:
                //if we decrement, we must set all stars above to deselected
                if (lastRating > starIndex) {
                    Glide.with(getContext()).load(R.drawable.ic_star_rating_dialog).apply(options).into(starThree);
                    Glide.with(getContext()).load(R.drawable.ic_star_rating_dialog).apply(options).into(starFour);
                    Glide.with(getContext()).load(R.drawable.ic_star_rating_dialog).apply(options).into(starFive);
                } else {
                    //select the stars up to the chosen one
                    Glide.with(getContext()).load(starBitmap).apply(options).into(starOne);
                    Glide.with(getContext()).load(starBitmap).apply(options).into(starTwo);
                }

                break;
            case 2:
                //if we decrement, we must set all stars above to deselected
                if (lastRating > starIndex) {
                    Glide.with(getContext()).load(R.drawable.ic_star_rating_dialog).apply(options).into(starFour);
                    Glide.with(getContext()).load(R.drawable.ic_star_rating_dialog).apply(options).into(starFive);
                } else {
                    //select the stars up to the chosen one
                    Glide.with(getContext()).load(starBitmap).apply(options).into(starOne);
                    Glide.with(getContext()).load(starBitmap).apply(options).into(starTwo);
                    Glide.with(getContext()).load(starBitmap).apply(options).into(starThree);
                }

                break;
            case 3:
                //if we decrement, we must set all stars above to deselected
                if (lastRating > starIndex) {
                    Glide.with(getContext()).load(R.drawable.ic_star_rating_dialog).apply(options).into(starFive);
                } else {
                    //select the stars up to the chosen one
                    Glide.with(getContext()).load(starBitmap).apply(options).into(starOne);
                    Glide.with(getContext()).load(starBitmap).apply(options).into(starTwo);
                    Glide.with(getContext()).load(starBitmap).apply(options).into(starThree);
                    Glide.with(getContext()).load(starBitmap).apply(options).into(starFour);
                }

                break;
            case 4:
                //select all the stars
                Glide.with(getContext()).load(starBitmap).apply(options).into(starOne);
                Glide.with(getContext()).load(starBitmap).apply(options).into(starTwo);
                Glide.with(getContext()).load(starBitmap).apply(options).into(starThree);
                Glide.with(getContext()).load(starBitmap).apply(options).into(starFour);
                Glide.with(getContext()).load(starBitmap).apply(options).into(starFive);
                break;
        }
        // Stored after the switch so the next tap compares against this one.
        lastRating = starIndex;
    }


    /**
     * Plays the five green stars in sequence, then hands over to showGreenRating.
     */
    private void setupGreenStars() {

        //first bind the stars
        greenStarOne = rootView.findViewById(R.id.greenStarOneIV);
        //start with alpha 0
        greenStarOne.setAlpha(0.0f);
        greenStarTwo = rootView.findViewById(R.id.greenStarTwoIV);
        greenStarTwo.setAlpha(0.0f);
        greenStarThree = rootView.findViewById(R.id.greenStarThreeIV);
        greenStarThree.setAlpha(0.0f);
        greenStarFour = rootView.findViewById(R.id.greenStarFourIV);
        greenStarFour.setAlpha(0.0f);
        greenStarFive = rootView.findViewById(R.id.greenStarFiveIV);
        greenStarFive.setAlpha(0.0f);

        // A single Animation instance is shared by all green stars. Each time it ends, the next
        // star is started 100 ms later, chosen by animStep.
        scaleUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up);
        scaleUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Runs as each star starts, so the value read in onAnimationEnd names the next
                // star to play: 2 after the first, up to 6 after the fifth.
                animStep++;
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (animStep) {
                            case 2:
                                //keep the drawn green star as the selected star image
                                starBitmap = captureViewBitmap(greenStarOne);
                                greenStarTwo.setAlpha(1.0f);
                                greenStarTwo.startAnimation(animation);
                                break;
                            case 3:
                                greenStarThree.setAlpha(1.0f);
                                greenStarThree.startAnimation(animation);
                                break;
                            case 4:
                                greenStarFour.setAlpha(1.0f);
                                greenStarFour.startAnimation(animation);
                                break;
                            case 5:
                                greenStarFive.setAlpha(1.0f);
                                greenStarFive.startAnimation(animation);
                                break;
                            default:
                                // animStep reaches 6 only after the fifth star, which ends the
                                // chain.
                                showGreenRating();
                                break;
                        }
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        greenStarOne.setAlpha(1.0f);
        // Starting the first star begins the chain; onAnimationStart moves animStep from 1 to 2.
        greenStarOne.startAnimation(scaleUpAnimation);
    }

    public void showGreenRating() {
        // The plain stars are bound in bindRatingViews; if they were never bound there is nothing
        // to wire.
        if (starOne == null) {
            return;
        }
        // The counter is read again here, after this visit's increment. A card shown at a stored 2
        // now reads 3 and continues. One shown at a stored 100 now reads 101 and stops here.
        if (!shouldShowRating()) {
            return;
        }
        setStarListeners();
        setCloseListener();
        //target the circle near the last green star
        circleX = greenStarFive.getX() + 20.0f;
        circleY = greenStarFive.getY() + 20.0f;
        //hide the green
        rootView.findViewById(R.id.rating_layout_container_green).setVisibility(View.GONE);
        rootView.findViewById(R.id.rating_layout_container).setVisibility(View.VISIBLE);
        //position circle
        circleRatingIcon.setVisibility(View.VISIBLE);
        // The circle starts 50 px right of and 300 px below its target, and animateCircle moves it
        // up to the target.
        circleRatingIcon.setX(circleX + 50.0f);
        circleRatingIcon.setY(circleY + 300.0f);
        int accentColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorAccent);
        circleRatingIcon.setColorFilter(accentColor);
        animateCircle();
    }

    /**
     * Precondition: the view's layout params must hold exact pixel sizes. MATCH_PARENT and
     * WRAP_CONTENT are negative constants, and Bitmap.createBitmap rejects a non-positive size
     * with IllegalArgumentException.
     */
    public static Bitmap captureViewBitmap(View view) {
        //Cause the view to re-layout at its current bounds
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

        //Create a bitmap backed Canvas to draw the view into
        Bitmap bitmap = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        //Now that the view is laid out and we have a canvas, ask the view to draw itself into the canvas
        view.draw(c);

        return bitmap;
    }


    private void animateCircle() {
        // ViewPropertyAnimator.withEndAction needs API 16, so below that level the circle hint
        // does not run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            // Each round moves the circle to the target in 1000 ms, then hides it and resets it to
            // the start offset. It ripples for 2000 ms, shows the circle again, and starts another
            // round while ratingDone is false.
            circleRatingIcon.animate().withEndAction(new Runnable() {
                @Override
                public void run() {
                    //hide circle and position it in beggining again
                    circleRatingIcon.setAlpha(0.0f);
                    circleRatingIcon.setX(circleX + 50.0f);
                    circleRatingIcon.setY(circleY + 300.0f);
                    //start ripple
                    rippleBackground.startRippleAnimation();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //stop ripple
                            rippleBackground.stopRippleAnimation();
                            //show circle and repeat if rating in progress
                            circleRatingIcon.setAlpha(1.0f);
                            if (!ratingDone) {
                                animateCircle();
                            }
                        }
                    }, 2000);

                }
            })
                    .x(circleX)
                    .y(circleY)
                    .setDuration(1000)
                    .start();


        }
    }

    private void animateStarsIn() {
        final Handler handler = new Handler();
        // Posting with zero delay defers the position reads to a later pass of this thread's
        // message queue, after the attach callback has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                starOneX = starOne.getX();
                starTwoX = starTwo.getX();
                starThreeX = starThree.getX();
                starFourX = starFour.getX();
                starFiveX = starFive.getX();

                starOne.setAlpha(1.0f);
                // Each star is pushed 800 px right of its resting x and slides back. Durations
                // grow by 200 ms per star, from 1000 to 1800, so the stars land left to right with
                // the fifth last.
                starOne.setX(starOneX + 800.0f);

                starTwo.setAlpha(1.0f);
                starTwo.setX(starTwoX + 800.0f);


                starThree.setAlpha(1.0f);
                starThree.setX(starThreeX + 800.0f);

                starFour.setAlpha(1.0f);
                starFour.setX(starFourX + 800.0f);

                starFive.setAlpha(1.0f);
                starFive.setX(starFiveX + 800.0f);


                starOne.animate()
                        .x(starOneX)
                        .setDuration(1000)
                        .start();

                starTwo.animate()
                        .x(starTwoX)
                        .setDuration(1200)
                        .start();

                starThree.animate()
                        .x(starThreeX)
                        .setDuration(1400)
                        .start();

                starFour.animate()
                        .x(starFourX)
                        .setDuration(1600)
                        .start();
                //animate last
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    starFive.animate()
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // Swaps the cards: the green one becomes visible, and the
                                    // plain one stays hidden until showGreenRating shows it again.
                                    rootView.findViewById(R.id.rating_layout_container_green).setVisibility(View.VISIBLE);
                                    rootView.findViewById(R.id.rating_layout_container).setVisibility(View.GONE);
                                    //animate old stars -> green stars - rating summary (not selection)
                                    setupGreenStars();
                                }
                            })
                            .x(starFiveX)
                            .setDuration(1800)
                            .start();
                }
            }
        }, 0);
    }

}
