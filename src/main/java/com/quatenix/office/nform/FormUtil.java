/*
 * Static wrappers over NFormViewerActivity, plus a builder for the intent that creates a new form.
 */
package com.quatenix.office.nform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FormUtil {
	public static Intent createFormOpenIntent(Context context, Intent src) {
		return NFormViewerActivity.createFormOpenIntent(context, src);
	}
	
	public static String getFormServerName() {
		return NFormViewerActivity.getFormServerName();
	}

	public static Intent createNewFormIntent(Context context) {
		// The server name plus a fixed path; the intent targets NFormViewerActivity explicitly, so
		// the form opens in this app.
		String url = getFormServerName() + "/form/newDoc.cmd?nform_mobile_viewer=t";
		Intent i = new Intent(context, NFormViewerActivity.class);
		i.setAction(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		return i;
	}
}
