/*
 * Shows a three-button share dialog for an open document, reading the document's details from the
 * Intent given to show. One click listener serves all three buttons. Each click records a
 * statistics event through NHNService, closes the dialog, then shares the document as a link
 * through a variant-specific activity, as a mail attachment through one fixed mail app, or through
 * the system chooser. Unsaved documents get a warning popup instead of being sent by mail or to
 * another app.
 */
package com.quatenix.office.urlshare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.quatenix.office.R;
import com.quatenix.office.VariantUtil;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.utils.MessagePopupWindow;
import com.quatenix.office.utils.Util;

import java.io.File;

public class UrlShareMenu {
	
	public static void show(final Activity activity, final Intent intent) {
		final Dialog dialog = new Dialog(activity, R.style.AppThemeDialog);
		WindowManager.LayoutParams windowAttr = dialog.getWindow().getAttributes();
		// A dimAmount of 0 leaves the activity behind the dialog undimmed.
		windowAttr.dimAmount = 0f;
		
		// Missing extras fall back to docType 0 and false flags, while fileName and filePath stay
		// null.
		final int documentType = intent.getIntExtra("docType", 0);
		final boolean fromNdrive = intent.getBooleanExtra("fromNdrive", false);
		final boolean notSaved = intent.getBooleanExtra("notSaved", false);
		final String fileName = intent.getStringExtra("fileName");
		final String filePath = intent.getStringExtra("filePath");
		final Bundle additionalInfo = Util.getAdditionalInfo(intent);
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_send_to_url:
					NHNService.sendNClicks(documentType, 580, 604, 592);
					
					dialog.dismiss();
					// Only a document opened from the drive can be shared as a link. Otherwise a
					// popup shows msg_send_to_url with the ndrive string filled in.
					if (fromNdrive == false) {
						MessagePopupWindow popup = new MessagePopupWindow(activity);
						popup.setTitle(R.string.information);
						popup.setMessage(String.format(activity.getResources().getString(R.string.msg_send_to_url), activity.getResources().getString(R.string.ndrive)));
						popup.show();
					} else {
						Class<?> cls = VariantUtil.getUrlShareActivityClass();
						// The link activity depends on the build variant. When VariantUtil returns
						// no class, the click only closes the dialog.
						if (cls != null) {
							Intent intent = new Intent(activity, cls);
							intent.putExtra("additionalinfo", additionalInfo);
							intent.putExtra("fileName", fileName);
							intent.putExtra("docType", documentType);
							activity.startActivity(intent);
						}
					}
					break;
					
				case R.id.btn_send_to_mail:
					NHNService.sendNClicks(documentType, 581, 605, 593);
					
					dialog.dismiss();
					if (notSaved) {
						MessagePopupWindow popup = new MessagePopupWindow(activity);
						popup.setTitle(R.string.information);
						popup.setMessage(R.string.warning_file_save);
						popup.show();
					} else {
						// The share targets one mail package. If that app is missing,
						// startActivity throws and the catch shows a toast 100 px above the bottom
						// instead.
						String mailPackage = "com.nhn.android.mail";
						try {
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setPackage(mailPackage);
							intent.setType("application/octet-stream");
							
							File documentFile = new File(filePath);
							Uri fileUri = Uri.fromFile(documentFile);
							intent.putExtra(Intent.EXTRA_STREAM, fileUri);
							
							activity.startActivity(intent);
							
						} catch (Exception e) {
							String msg = activity.getString(R.string.msg_app_not_installed);
							Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
							toast.show();
						}
					}
					break;
					
				case R.id.btn_send_to_another_app:
					NHNService.sendNClicks(documentType, 582, 606, 594);
					
					dialog.dismiss();
					// A document without a file path has no saved file to hand on.
					if (notSaved || filePath == null) {
						MessagePopupWindow popup = new MessagePopupWindow(activity);
						popup.setTitle(R.string.information);
						popup.setMessage(R.string.warning_file_save);
						popup.show();
					} else {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("application/octet-stream");
						
						File documentFile = new File(filePath);
						Uri fileUri = Uri.fromFile(documentFile);
						intent.putExtra(Intent.EXTRA_STREAM, fileUri);
						
						activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
					}
					break;
				}
			}
		};
		
		// The layout must be set before findViewById, or no buttons are found. The back key closes
		// the dialog without a choice.
		dialog.setContentView(R.layout.share_confirm_popup);
		dialog.findViewById(R.id.btn_send_to_url).setOnClickListener(listener);
		dialog.findViewById(R.id.btn_send_to_mail).setOnClickListener(listener);
		dialog.findViewById(R.id.btn_send_to_another_app).setOnClickListener(listener);
		dialog.setCancelable(true);
		dialog.show();
	}
}
