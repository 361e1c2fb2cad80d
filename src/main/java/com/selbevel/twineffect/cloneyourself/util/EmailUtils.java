/*
 * Opens the system chooser for an email to one address, with the subject and body filled in.
 */
package com.selbevel.twineffect.cloneyourself.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class EmailUtils {
	/**
	 * Lets the user pick a mail app for a message to the address; mailto: keeps other apps out.
	 */
	public static void sendEmail(Context context, String subject, String body, String address) {
		// The address travels in the mailto URI, not as an extra.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(intent, "Send email"));
	}
}
