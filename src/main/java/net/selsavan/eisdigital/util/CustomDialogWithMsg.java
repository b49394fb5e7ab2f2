/*
 * Wraps one inner AlertDialog, inflated from a custom progress layout, and reuses it to show a
 * loading state, success or failure messages, titled text, or HTML. Each show method first calls
 * hideAllViews, which cancels any pending auto-dismiss and hides every child view, then reveals
 * only the views its state needs and shows the dialog if it is not already visible. Auto-dismiss
 * posts the shared runnable on the handler, and dismissing the inner dialog removes that callback.
 * dismiss forwards to the inner dialog, and showConfirmationDialog builds a separate dialog.
 */
package net.selsavan.eisdigital.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.selsavan.eisdigital.R;

public class CustomDialogWithMsg extends Dialog {

	Context context;
	public Dialog dialog;
	View dialogLayout;
	final Handler handler = new Handler();
	/**
	 * Checks isShowing so that a delayed run after the dialog was already closed does nothing.
	 */
	final Runnable runnable = new Runnable() {
		public void run() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};

	public CustomDialogWithMsg(Context context, boolean setOnTouchOutside) {
		super(context);
		this.context = context;
		createDialog(setOnTouchOutside);
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	void createDialog(boolean setOnTouchOutside) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		dialogLayout = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_custom_progress_dialog, null);
		builder.setView(dialogLayout);

		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(setOnTouchOutside);
		// The slide-up animation is set on the inner dialog's window, not on this Dialog.
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationSlideUp;
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Clears a pending auto-dismiss so a stale timer cannot close the dialog after it
				// is shown again.
				handler.removeCallbacks(runnable);

			}
		});
	}

	/**
	 * No timer is posted and the OK button stays hidden, so the spinner stays up until closed from
	 * code or by the user.
	 */
	public void showLoading(String msg) {
		hideAllViews();
		TextView tv = ((TextView) dialogLayout.findViewById(R.id.loadingText));
		tv.setText(msg);
		tv.setVisibility(View.VISIBLE);
		dialogLayout.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		dialogLayout.findViewById(R.id.btnOK).setVisibility(View.GONE);
		showDialog();
	}

	public void showSuccessMessage(String msg, boolean autoDismiss) {
		if (dialogLayout != null) {
			hideAllViews();
			TextView tv = (TextView) dialogLayout.findViewById(R.id.loadingText);
			tv.setText(msg);
			tv.setVisibility(View.VISIBLE);
			dialogLayout.findViewById(R.id.ivSuccess).setVisibility(View.VISIBLE);

			if (autoDismiss) {
				// The shared runnable closes the dialog 2000 ms later unless another show call or
				// a dismiss removes it first.
				handler.postDelayed(runnable, 2000);
			} else {
				Button btn = (Button) dialogLayout.findViewById(R.id.btnOK);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new MyOnClickListener());
			}
			showDialog();
		}
	}

	/**
	 * failure message
	 * 
	 * @param msg
	 */
	public void showFailMessage(String msg, boolean autoDismiss) {
		if (dialogLayout != null) {
			hideAllViews();
			TextView tv = (TextView) dialogLayout.findViewById(R.id.loadingText);
			tv.setText(msg);
			tv.setVisibility(View.VISIBLE);
			dialogLayout.findViewById(R.id.ivFail).setVisibility(View.VISIBLE);

			if (autoDismiss) {
				handler.postDelayed(runnable, 2000);
			} else {
				Button btn = (Button) dialogLayout.findViewById(R.id.btnOK);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new MyOnClickListener());
			}
			showDialog();
		}
	}

	private void showDialog() {
		// When the dialog is already visible, only the views change in place. Any Throwable from
		// show is logged rather than thrown.
		if (dialog != null && !dialog.isShowing()) {
			try {
				dialog.show();
			} catch (Throwable e) {
				Log.e("===showDialog()===", e.getMessage());
			}
		}
	}

	public void showDialogMessage(String title, String msg, boolean autoDismiss) {
		if (dialogLayout != null) {
			hideAllViews();
			TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tvTitle);
			// An empty title leaves the title view hidden, because hideAllViews set it GONE.
			if (StringUtility.isNotEmpty(title)) {
				tvTitle.setText(title);
				tvTitle.setVisibility(View.VISIBLE);
			}

			TextView tv = ((TextView) dialogLayout.findViewById(R.id.loadingText));
			tv.setText(msg);
			tv.setVisibility(View.VISIBLE);

			if (autoDismiss) {
				// Plain messages stay 2500 ms, longer than the 2000 ms for success and failure.
				handler.postDelayed(runnable, 2500);
			} else {
				Button btn = (Button) dialogLayout.findViewById(R.id.btnOK);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new MyOnClickListener());
			}
			showDialog();
		}
	}

	public void showDialogMessageWebView(String title, String msg, boolean autoDismiss) {
		if (dialogLayout != null) {
			hideAllViews();
			TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tvTitle);
			if (StringUtility.isNotEmpty(title)) {
				tvTitle.setText(title);
				tvTitle.setVisibility(View.VISIBLE);
			}

			WebView wv = ((WebView) dialogLayout.findViewById(R.id.webView));
			wv.setVisibility(View.VISIBLE);
			// The message is loaded as HTML into the WebView, and the plain text view stays
			// hidden.
			UtilityService.setHtmlToWebView(context, msg, wv);

			if (autoDismiss) {
				handler.postDelayed(runnable, 2500);
			} else {
				Button btn = (Button) dialogLayout.findViewById(R.id.btnOK);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new MyOnClickListener());
			}
			showDialog();
		}
	}

	/**
	 * Displays the access denied dialog with the given message.
	 * 
	 * @param context
	 * @param msg
	 * @param listener
	 *            the listener to execute the code to perform on dialog dismiss.
	 */
	public void showAccessDeniedDialog(Context context, String msg, OnDismissListener listener) {
		dismiss();
		// Rebuilds the inner dialog with touch-outside cancelling off, so the access-denied
		// message cannot be tapped away.
		createDialog(false);
		// The context parameter is used only to look up the title string; the layout still comes
		// from the field context.
		showDialogMessage(context.getResources().getString(R.string.accessDenied), msg, false);
		// Set after createDialog, so the caller's listener replaces the one that removes the
		// timer. No timer is pending here, because autoDismiss is false.
		dialog.setOnDismissListener(listener);
	}

	/**
	 * Removing the runnable first keeps an earlier auto-dismiss from closing the message about to
	 * be shown.
	 */
	private void hideAllViews() {
		handler.removeCallbacks(runnable);
		dialogLayout.findViewById(R.id.tvTitle).setVisibility(View.GONE);
		dialogLayout.findViewById(R.id.ivSuccess).setVisibility(View.GONE);
		dialogLayout.findViewById(R.id.ivFail).setVisibility(View.GONE);
		dialogLayout.findViewById(R.id.progressBar).setVisibility(View.GONE);
		dialogLayout.findViewById(R.id.loadingText).setVisibility(View.GONE);
		dialogLayout.findViewById(R.id.webView).setVisibility(View.GONE);
		dialogLayout.findViewById(R.id.btnOK).setVisibility(View.GONE);
	}

	public void showConfirmationDialog(String msg, DialogInterface.OnClickListener clickListener) {
		// Built fresh on every call and independent of the inner dialog. Cancel has no listener,
		// so it only closes.
		final AlertDialog cDialog = new AlertDialog.Builder(context).setTitle("Confirm").setMessage(msg)
				.setPositiveButton("Ok", clickListener).setNegativeButton("Cancel", null).create();

		// Colours are applied in onShow because the dialog's buttons exist only once it is shown.
		cDialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				cDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.blue_matte));
				cDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.gray));
			}

		});
		cDialog.show();
	}

	class MyOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			// Only the OK button's id is handled; clicks from any other view do nothing.
			case R.id.btnOK: {
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}
			}
		}
	}
}
