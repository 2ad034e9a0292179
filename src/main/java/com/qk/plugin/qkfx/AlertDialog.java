/*
 * Shows a non-cancellable dialog built from an AlertDialogLayout and hooks the layout's close
 * button to exit handling. Each constructor applies a style looked up by name and sets the content
 * view. Only then does it look up the button, because findViewById searches the content just set.
 */
package com.qk.plugin.qkfx;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.telmeno.Platform;

public class AlertDialog extends Dialog{

	private Activity mActivity;
	private Button closeButton;
	
	public AlertDialog(Activity activity) {
		// The style is resolved by name at runtime from the host app's resources.
		super(activity, activity.getResources().getIdentifier("qk_game_style_loading", "style", activity.getPackageName()));
		
		mActivity = activity;
		
		// Back presses therefore do not dismiss the dialog.
		this.setCancelable(false);
		this.setOnCancelListener(new OnCancelListener(){

			@Override
			public void onCancel(DialogInterface arg0) {
			}});
		
		this.setOnKeyListener(new OnKeyListener(){

			@Override
			public boolean onKey(DialogInterface arg0, int arg1,
					KeyEvent arg2) {
				// Returning false passes every key to default handling.
				return false;
			}
		});
		
		AlertDialogLayout dlgLayout = new AlertDialogLayout(activity);
		setContentView(dlgLayout, dlgLayout.getMyLayoutParams());
		// id of the close button created by AlertDialogLayout
		closeButton = (Button) this.findViewById(10004);
		// If the layout has no view with that id, no close handling is set.
		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// A registered exit notifier handles exit; otherwise the activity finishes and
					// the process ends.
					if (Platform.getInstance().getExitNotifier() != null) {
						Platform.getInstance().getExitNotifier().onSuccess();
					} else {
						mActivity.finish();
						System.exit(0);
					}
				}
			});
		}
	}
	
	public AlertDialog(AlertDialogLayout dlgLayout) {
		super(dlgLayout.getContext(), dlgLayout.getContext().getResources().getIdentifier("qk_game_style_loading", "style", dlgLayout.getContext().getPackageName()));
		
		this.setCancelable(false);
		this.setOnCancelListener(new OnCancelListener(){

			@Override
			public void onCancel(DialogInterface arg0) {
			}});
		
		this.setOnKeyListener(new OnKeyListener(){

			@Override
			public boolean onKey(DialogInterface arg0, int arg1,
					KeyEvent arg2) {
				return false;
			}
		});
		
		setContentView(dlgLayout, dlgLayout.getMyLayoutParams());
		// id of the close button created by AlertDialogLayout
		closeButton = (Button) this.findViewById(10004);
		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// Without an exit notifier, this variant does nothing on click.
					if (Platform.getInstance().getExitNotifier() != null) {
						Platform.getInstance().getExitNotifier().onSuccess();
					}
				}
			});
		}
	}
	
	public void show() {
		super.show();
	}
}
