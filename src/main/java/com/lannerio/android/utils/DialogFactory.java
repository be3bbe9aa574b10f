/*
 * Both factory methods build an AlertDialog and share setButtons, which wires each button to one
 * listener method and passes the caller's id, so one listener can serve several dialogs.
 */
package com.lannerio.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lannerio.android.R;

/**
 * Builds the app's warning dialogs; each button reports to the listener with the dialog's id.
 */
public class DialogFactory {

	public interface WarningDialogListener {
		void onWarningDialogOK(int id);

		void onWarningDialogCancel(int id);

		void onWarningDialogMiddle(int id);
	}

	/**
	 * @param okTextRes the button that reports onWarningDialogOK
	 * @param cancelTextRes the button that reports onWarningDialogCancel
	 * @param middleTextRes a third button reporting onWarningDialogMiddle, or 0 for none
	 * @param iconRes the title's icon, or 0 for none
	 */
	public static Dialog createWarningDialog(Context context, int id, int titleRes, int msgRes, int okTextRes,
			int cancelTextRes, int middleTextRes, int iconRes, WarningDialogListener listener, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(titleRes).setMessage(msgRes);
		// Only positive ids count as an icon, so 0 or -1 leaves the title bare.
		if (iconRes > 0) {
			builder.setIcon(iconRes);
		}
		setButtons(builder, id, context.getString(okTextRes), context.getString(cancelTextRes),
				middleTextRes > 0 ? context.getString(middleTextRes) : null, listener);
		Dialog dialog = builder.create();
		// With false, the back key cannot dismiss the dialog, so only a button closes it.
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/**
	 * A dialog with a sure and a cancel button.
	 * 
	 * @param iconRes the title's icon, or -1 for none
	 */
	public static Dialog createSureCancleWarningDialog(Context context, int id, String title, String msg, int iconRes,
			WarningDialogListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
		if (iconRes > 0) {
			builder.setIcon(iconRes);
		}
		setButtons(builder, id, context.getString(R.string.btn_dialog_sure), context.getString(R.string.btn_dialog_dismiss),
				null, listener);
		// setCancelable is not called here, so the builder's default leaves it cancelable, and a
		// cancel by the back key reaches no listener method.
		return builder.create();
	}

	private static void setButtons(AlertDialog.Builder builder, final int id, String ok, String cancel, String middle,
			final WarningDialogListener listener) {
		// AlertDialog dismisses the dialog on any of these buttons, so the listener need not.
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onWarningDialogOK(id);
			}
		});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onWarningDialogCancel(id);
			}
		});
		if (middle != null) {
			builder.setNeutralButton(middle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onWarningDialogMiddle(id);
				}
			});
		}
	}
}
