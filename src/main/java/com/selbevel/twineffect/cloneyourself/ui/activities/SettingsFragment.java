/*
 * Shows the settings screen and wires two rows: one opens a system chooser to share a plain-text
 * message built from a string resource and the app's package name, and the other hands the contact
 * mail off to EmailUtils. Views are looked up only in onActivityCreated, once the inflated layout
 * belongs to the fragment.
 */
package com.selbevel.twineffect.cloneyourself.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbevel.twineffect.cloneyourself.R;
import com.selbevel.twineffect.cloneyourself.SplitPicApp;
import com.selbevel.twineffect.cloneyourself.core.PreferenceStore;
import com.selbevel.twineffect.cloneyourself.util.EmailUtils;

/*Fragment that holds the layout of the Settings screen*/
public class SettingsFragment extends Fragment {
    private PreferenceStore preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        preferences = SplitPicApp.getInstance().getPreferences();
        // Runs after onCreateView has returned the layout, so getView() in initViews already finds
        // the settings rows.
        initViews();
    }

    private void initViews() {
        View shareView = getView().findViewById(R.id.settingsShare);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "SelbeVel");
                // The package name is appended straight after the share_text string, with no
                // separator added here.
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + getActivity().getApplication().getPackageName());

                startActivity(Intent.createChooser(share, "Choose one"));

            }
        });

        View feedbackView = getView().findViewById(R.id.settingsSendFeedback);
        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building and launching the mail is left to EmailUtils; this fragment passes only
                // its activity and fixed texts.
                EmailUtils.sendEmail(getActivity(), "SelbeVel app - contact", "", "feedback@mail.example");


            }
        });


    }

}
