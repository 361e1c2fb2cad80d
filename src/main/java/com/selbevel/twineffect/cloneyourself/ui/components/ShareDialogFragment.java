/*
 * Builds a yes/no dialog whose title argument picks its mode. With "back", it asks about leaving
 * and finishes the activity on yes. With any other title, it asks the share question and sends the
 * host CameraActivity to its edit step on yes.
 */
package com.selbevel.twineffect.cloneyourself.ui.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.selbevel.twineffect.cloneyourself.R;
import com.selbevel.twineffect.cloneyourself.ui.activities.CameraActivity;

public class ShareDialogFragment extends DialogFragment {
	private boolean backMode = false;
	
	/**
	 * The message is stored as the title argument and must not be null, since onCreateDialog calls
	 * equals on it.
	 */
	public static ShareDialogFragment newInstance(int num, String message) {
        ShareDialogFragment f = new ShareDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", message);
        f.setArguments(args);

        return f;
    }
	
	@Override
	public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");
		// Because the dialog cannot be cancelled, it closes only through its two buttons.
		setCancelable(false);
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if ("FREE".equals("PRO")) {
        	builder.setIcon(R.drawable.split_cam_icon);
        } else {
        	builder.setIcon(R.drawable.split_cam_icon);
        }
        
        // An empty title or "back" shows no title; only "back" turns on backMode, which also
        // switches the message.
        if (title.equals("") || title.equals("back")) {
        	if (title.equals("back")) {
        		backMode = true;
        	}
        } else {
        	builder.setTitle(title);	
        }
        
        builder.setMessage(getString(backMode ? R.string.share_dialog_back_message : R.string.share_dialog_message))
	   		   .setPositiveButton(android.R.string.yes , new DialogInterface.OnClickListener() {
	   			  public void onClick(DialogInterface dialog, int whichButton) {
	   		      	Activity activity = getActivity();
	   		      	// The host may already be gone or finishing; in that case nothing is done, but
	   		      	// the dialog is still dismissed.
	   		      	if (activity != null && !activity.isFinishing()) {
	   		              if (backMode) {
	   		            	  activity.finish();
	   		              } else {
	   		                  ((CameraActivity)activity).goToEdit();
	   		              }
	   		          }	   		      	  
	   		      	  dismiss();
	   		      }
	   		 })
	   		 .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	   		    public void onClick (DialogInterface dialog, int whichButton) {
	   		    	if (backMode) {
		   		    	((CameraActivity)getActivity()).clearFragmentFlag();
		   		    }
	   		    	dismiss();
	   		    }
	   		 });
		
		return builder.create();
	}
}
