/*
 * Shows a one-button alert over the activity passed to the constructor. That same activity
 * supplies the OK label and is the screen closed when finish is set.
 */
package com.zalrerex.citycop.common_classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalrerex.citycop.R;

/**
 * Message dialogs shown over the given screen.
 */
public class Alert_Dialog_Manager {

	private Activity activity;

	public Alert_Dialog_Manager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * When finish is true, pressing OK also closes the screen.
	 */
	public void showMessageAlert(String title, String messg, boolean cancel, final boolean finish) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// With cancel true, the back key dismisses the dialog without OK, and then the screen
		// stays open even if finish is true.
		builder.setCancelable(cancel);
		builder.setTitle(title);
		builder.setMessage(messg);
		builder.setPositiveButton(activity.getResources().getString(R.string.okay),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();

						if (finish) {
							activity.finish();
						}
					}
				});

		builder.show();
	}
}
