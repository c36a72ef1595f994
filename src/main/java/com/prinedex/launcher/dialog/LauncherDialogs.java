/*
 * Builds the lock and password dialogs used by the Launcher and the lock-screen activity. Most
 * builders inflate the same password layout, limit its field to four numeric characters, and hand
 * button presses to small listener classes that keep a reference back to this object. The object
 * is also the shared show, dismiss, cancel and plain-click listener. onShow clears and focuses any
 * password field, raises the keyboard and restarts the guide animation, and onDismiss stops that
 * animation. pendingPassword is the only state kept between dialogs.
 */
package com.prinedex.launcher.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.LauncherApplication;
import com.prinedex.launcher.LauncherLockSettings;
import com.prinedex.launcher.LauncherLockActivity;
import com.prinedex.launcher.R;
import com.prinedex.tiffany.widget.TFGridView2;

public class LauncherDialogs implements OnCancelListener, OnClickListener,
		OnDismissListener, OnShowListener {

	/**
	 * PasswordConfirmListener sets this to the trimmed entry while a new password is being
	 * created. It is package-visible so that listener can write it through its owner reference,
	 * and it stays null until then.
	 */
	String pendingPassword;

	/**
	 * Builds the lock-mode chooser, a single-choice grid of three mode labels with the current
	 * mode checked in advance. The positive button goes through LauncherApplyListener to
	 * launcher.applyLockMode, and the negative button goes to DismissClickListener.
	 */
	public Dialog createGridDialog(final Launcher launcher) {
		final View view = View.inflate(launcher, R.layout.grid_dialog, null);
		final TextView messageView1 = (TextView) view.findViewById(R.id.password_info);

		final TFGridView2 lockModeSel = (TFGridView2) view.findViewById(R.id.grid_mode_select);

		// A ColorDrawable of 0 is fully transparent, so the grid's selector draws nothing. Focus
		// is turned off on the grid and blocked for its items, so they do not take focus inside
		// the dialog.
		final ColorDrawable selector = new ColorDrawable(0);
		lockModeSel.setSelectorDrawable(selector);
		lockModeSel.setFocusableInTouchMode(false);
		lockModeSel.setFocusable(false);
		lockModeSel.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
		float density = launcher.getResources().getDisplayMetrics().density;
		// 53.34dp converted to pixels
		lockModeSel.setColumnWidth((int) (53.34F * density));
		// AUTO_FIT fits as many columns of that width as the space allows, and
		// STRETCH_COLUMN_WIDTH shares the leftover width among them. At density 1.5 the width is
		// (int) 80.01, which is 80 px.
		lockModeSel.setNumColumns(GridView.AUTO_FIT);
		lockModeSel.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// The lock modes, in the order applyLockMode reads them: apps, screen and edit, both. The
		// saved mode is checked.
		lockModeSel.setAdapter(new ArrayAdapter<String>(launcher,
				R.layout.grid_dialog_item, new String[] {
						launcher.getString(R.string.lock_toast_lockon_apponly),
						launcher.getString(R.string.lock_toast_lockon_screenonly),
						launcher.getString(R.string.lock_toast_lockon_all) }));
		// Single choice keeps at most one mode checked at a time.
		lockModeSel.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		LauncherLockSettings lockSettings = ((LauncherApplication) launcher.getApplication()).lockSettings;
		// Packs the two lock flags into bits 1 and 2, then max(mode, 1) - 1 gives the grid index.
		// Flag 1 alone gives 1, so index 0. Flag 2 alone gives 2, so index 1. Both give 3, so
		// index 2. Neither gives 0, clamped to 1, so index 0, which means some item is always
		// checked.
		int mode = (lockSettings.hasFlag(1) ? 1 : 0) | (lockSettings.hasFlag(2) ? 2 : 0);
		lockModeSel.setItemChecked(Math.max(mode, 1) - 1, true);

		AlertDialog.Builder builder = new AlertDialog.Builder(launcher);

		builder.setTitle(launcher.getString(R.string.lock_info_title));
		messageView1.setText(launcher.getString(R.string.lock_info));
		builder.setInverseBackgroundForced( true );

		builder.setOnCancelListener(this);
		builder.setPositiveButton(launcher.getString(R.string.lock_info_yes),
				new LauncherApplyListener(this,launcher));
		builder.setNegativeButton(launcher.getString(R.string.lock_info_no),
				new DismissClickListener(this));

		// Adds the grid layout with zero spacing on all four sides.
		builder.setView(view, 0, 0, 0, 0);
		final AlertDialog dialog = builder.create();

		dialog.setOnDismissListener(this);
		dialog.setOnShowListener(this);

		return dialog;
	}

	/**
	 * Numeric password prompt. OK passes the field and activity to SaveAndShowDialogClickListener,
	 * cancel goes to CancelClickListener, and the keyboard's Done action goes through
	 * ConfirmOnDoneListener.
	 */
	public Dialog createPasswordDialog(Activity activity) {
		View view = View.inflate(activity, R.layout.password_dialog,
				null);
		EditText editField = (EditText) view.findViewById(R.id.password_edit);
		// Gives a numeric keyboard. The LengthFilter drops characters past the fourth, so the
		// field never holds more than four.
		editField.setInputType(InputType.TYPE_CLASS_NUMBER);
		editField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				4) });

		TextView messageView = (TextView) view.findViewById(R.id.password_info);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.password_title_toast));
		messageView.setText(activity.getString(R.string.password_info_longpress));
		builder.setInverseBackgroundForced( true );

		builder.setOnCancelListener(this);
		builder.setPositiveButton(activity.getString(R.string.ok_text),
				new SaveAndShowDialogClickListener(this, editField, activity));
		builder.setNegativeButton(activity.getString(android.R.string.cancel),
				new CancelClickListener(this));
		builder.setView(view);

		final AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(this);
		dialog.setOnShowListener(this);

		// The listener is given the built dialog, so it can only be attached after create().
		editField.setOnEditorActionListener(new ConfirmOnDoneListener(this,
				dialog));

		return dialog;
	}

	/**
	 * Verify-mode prompt with no callback. The null is passed on to each handler that takes a
	 * callback.
	 */
	public Dialog createVerifyDialog(Activity activity) {
		return createPromptDialog(activity, false, null);
	}

	public Dialog createPromptDialogWithoutCallback(Activity activity,
			boolean setNewPassword) {
		return createPromptDialog(activity, setNewPassword, null);
	}

	/**
	 * One prompt serves both setting and verifying. Here setNewPassword only changes the title and
	 * message. The callback, which may be null, is handed to the cancel, OK and cancel-button
	 * listeners.
	 */
	public Dialog createPromptDialog(Activity activity, boolean setNewPassword,
			DialogCallbacks listener) {
		View view = View.inflate(activity, R.layout.password_dialog,
				null);
		EditText editField = (EditText) view.findViewById(R.id.password_edit);
		editField.setInputType(InputType.TYPE_CLASS_NUMBER);
		editField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				4) });

		TextView messageView = (TextView) view.findViewById(R.id.password_info);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (setNewPassword == true) {
			builder.setTitle(R.string.lock_set_password_title);
			messageView.setText(R.string.lock_password_create);
		} else {
			builder.setTitle(R.string.lock_verify_password_title);
			messageView.setText(R.string.lock_password_info);
		}
		builder.setInverseBackgroundForced( true );

		// This prompt's cancel goes to its own listener carrying the callback, instead of to this
		// object as in most of the other password dialogs.
		builder.setOnCancelListener(new CancelCallbackListener(this, listener));
		builder.setPositiveButton(activity.getString(android.R.string.ok),
				new PasswordConfirmClickListener(this, editField, activity, listener));
		builder.setNegativeButton(activity.getString(android.R.string.cancel),
				new DismissCallbackClickListener(this, listener));
		builder.setView(view);

		final AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(this);
		dialog.setOnShowListener(this);

		editField.setOnEditorActionListener(new AcceptOnDoneListener(this,dialog));
		return dialog;
	}

	/**
	 * OK goes to PasswordCheckListener, which unlocks the host activity when the entry matches the
	 * stored password. The cancel button does nothing, and Done on the keyboard presses OK through
	 * EditorActionListener.
	 */
	public Dialog createChangePasswordDialog(Activity activity) {
		View view = View.inflate(activity, R.layout.password_dialog,
				null);
		EditText editField = (EditText) view.findViewById(R.id.password_edit);
		editField.setInputType(InputType.TYPE_CLASS_NUMBER);
		editField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				4) });

		TextView messageView = (TextView) view.findViewById(R.id.password_info);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.lock_register_password));
		messageView.setText(activity.getString(R.string.lock_password_input));
		builder.setInverseBackgroundForced( true );

		builder.setOnCancelListener(this);
		builder.setPositiveButton(activity.getString(android.R.string.ok),
				new PasswordCheckListener(this, activity, editField));
		builder.setNegativeButton(activity.getString(android.R.string.cancel),
				new PasswordCancelClickListener(this));
		builder.setView(view);

		final AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(this);
		dialog.setOnShowListener(this);

		editField.setOnEditorActionListener(new EditorActionListener(this,dialog));
		return dialog;
	}



	/**
	 * Either checks the current password or takes a new one, depending on setNewPassword. The flag
	 * sets the texts and is also passed to PasswordConfirmListener, which decides what OK does.
	 * Cancel uses NoOpClickListener.
	 */
	public Dialog createModePasswordDialog(Activity activity, boolean setNewPassword) {
		View view = View.inflate(activity, R.layout.password_dialog,
				null);
		EditText editField = (EditText) view.findViewById(R.id.password_edit);
		editField.setInputType(InputType.TYPE_CLASS_NUMBER);
		editField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				4) });

		TextView messageView = (TextView) view.findViewById(R.id.password_info);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (setNewPassword) {
			builder.setTitle(R.string.lock_new_password_title);
			messageView.setText(R.string.lock_new_password_info);
		} else {
			builder.setTitle(R.string.lock_check_password_title);
			messageView.setText(R.string.lock_check_password_info);
		}
		builder.setInverseBackgroundForced( true );

		builder.setOnCancelListener(this);
		builder.setPositiveButton(android.R.string.ok,
				new PasswordConfirmListener(this, setNewPassword, editField,activity));
		builder.setNegativeButton(activity.getString(android.R.string.cancel),
				new NoOpClickListener(this));
		builder.setView(view);

		final AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(this);
		dialog.setOnShowListener(this);
		editField.setOnEditorActionListener(new EditorActionDialogListener(this,dialog));
		return dialog;
	}



	/**
	 * Message-only dialog. It reuses the password layout but hides the field with GONE, which also
	 * removes the space it took. The single button runs LockDelayListener, which clears the
	 * launcher's locked state and calls delayLaunch. There is no negative button, so the only
	 * other way out is cancelling, which reaches the empty onCancel.
	 */
	public Dialog createLockDelayDialog(Launcher launcher) {
		View view = View.inflate(launcher, R.layout.password_dialog,
				null);
		EditText editField = (EditText) view.findViewById(R.id.password_edit);
		editField.setVisibility(View.GONE);

		TextView messageView = (TextView) view.findViewById(R.id.password_info);

		AlertDialog.Builder builder = new AlertDialog.Builder(launcher);
		builder.setTitle(launcher.getString(R.string.lock_delay_title));
		messageView.setText(launcher.getString(R.string.lock_delay_info));
		builder.setInverseBackgroundForced( true );

		builder.setOnCancelListener(this);
		builder.setPositiveButton(launcher.getString(R.string.lock_delay_ok),
				new LockDelayListener(this, launcher));
		builder.setView(view);

		final AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(this);
		dialog.setOnShowListener(this);

		return dialog;
	}

	/**
	 * Password prompt for the lock-screen activity that reports its result through the callback.
	 * On OK, LockPasswordClickListener calls onAccept or onReject. On cancel, LockCancelListener
	 * calls onReject. The cancel button goes to DialogClickListener, and dismissal goes to a
	 * DismissListener rather than to this object.
	 */
	public Dialog createLockDialog(LauncherLockActivity activity,
			DialogCallbacks listener) {
		View view = View.inflate(activity, R.layout.password_dialog,
				null);
		EditText editField = (EditText) view.findViewById(R.id.password_edit);
		editField.setInputType(InputType.TYPE_CLASS_NUMBER);
		editField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				4) });

		TextView messageView = (TextView) view.findViewById(R.id.password_info);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.lock_screen_password_title);
		messageView.setText(R.string.lock_screen_password_info);
		builder.setInverseBackgroundForced( true );

		builder.setOnCancelListener(new LockCancelListener(this, listener));
		builder.setPositiveButton(android.R.string.ok,
				new LockPasswordClickListener(this,
						activity, editField, listener));
		builder.setNegativeButton(android.R.string.cancel,
				new DialogClickListener(this, listener));
		builder.setView(view);

		final AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DismissListener(this));
		dialog.setOnShowListener(this);

		editField.setOnEditorActionListener(new DoneClickListener(this,dialog));

		return dialog;
	}

	/**
	 * Same texts and field rules as createChangePasswordDialog, but wired to
	 * PasswordCheckClickListener, NegativeClickListener and SubmitOnDoneListener.
	 */
	public Dialog createLauncherPasswordDialog(Launcher launcher) {

		View view = View.inflate(launcher, R.layout.password_dialog,
				null);
		EditText editField = (EditText) view.findViewById(R.id.password_edit);
		editField.setInputType(InputType.TYPE_CLASS_NUMBER);
		editField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				4) });

		TextView messageView = (TextView) view.findViewById(R.id.password_info);

		AlertDialog.Builder builder = new AlertDialog.Builder(launcher);
		builder.setTitle(launcher.getString(R.string.lock_register_password));
		messageView.setText(launcher.getString(R.string.lock_password_input));
		builder.setInverseBackgroundForced( true );

		builder.setOnCancelListener(this);
		builder.setPositiveButton(launcher.getString(android.R.string.ok),
				new PasswordCheckClickListener(this, launcher, editField));
		builder.setNegativeButton(launcher
				.getString(android.R.string.cancel),
				new NegativeClickListener(this));
		builder.setView(view);

		final AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(this);
		dialog.setOnShowListener(this);

		editField.setOnEditorActionListener(new SubmitOnDoneListener(this,dialog));

		return dialog;
	}

	/**
	 * Runs on every show, so a dialog shown again starts with an empty field and a restarted
	 * animation. The instanceof check ignores callers that are not AlertDialogs, and the null
	 * checks let one method serve dialogs with or without a password field or guide image.
	 */
	public void onShow(DialogInterface dialog) {
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			EditText password = (EditText) alert.findViewById(R.id.password_edit);
			if (password != null) {
				password.setText("");
				password.requestFocus();
				InputMethodManager imm = (InputMethodManager) password
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// Asks for the soft keyboard on the focused field with no flags, so digits can be
				// typed at once.
				imm.showSoftInput(password, 0);
			}
			ImageView imageView = (ImageView) alert.findViewById(R.id.passwordSafeimg);
			if (imageView != null) {
				// Clearing the background and then setting the resource again gives the view a
				// fresh animation drawable. A running AnimationDrawable ignores start, so stopping
				// it first makes it play again from the first frame.
				imageView.setBackgroundDrawable(null);
				imageView.setBackgroundResource(R.drawable.anim_backuprestore_guide);
				AnimationDrawable frameAnimation = (AnimationDrawable) imageView
						.getBackground();
				if (frameAnimation != null) {
					frameAnimation.stop();
					frameAnimation.start();
				}
			}

		}
	}

	/**
	 * Stops the guide animation when the dialog goes away, so it does not keep cycling frames for
	 * a view that is no longer shown.
	 */
	public void onDismiss(DialogInterface dialog) {
		if (dialog instanceof AlertDialog) {
			AlertDialog alert =  (AlertDialog) dialog;
			ImageView imageView = (ImageView) alert.findViewById(R.id.passwordSafeimg);
			if (imageView != null) {
				AnimationDrawable frameAnimation = (AnimationDrawable) imageView
						.getBackground();
				if (frameAnimation != null) {
					frameAnimation.stop();
				}
			}
		}
	}

	public void onCancel(DialogInterface dialog) {

	}

	/**
	 * Serves as the OK listener of the info and hint dialogs and adds nothing to the standard
	 * close that follows a button press.
	 */
	public void onClick(DialogInterface dialog, int which) {

	}

	/**
	 * Builds the info text for any context and adds a Launcher-only line after a newline. Only a
	 * Launcher gets RelaunchOnDismissListener. For other contexts no dismiss listener is set, so
	 * this object's onDismiss does not run.
	 */
	public Dialog createInfoDialog(Context context) {
		View view = View
				.inflate(context, R.layout.info_dialog, null);
		TextView infoText = (TextView) view.findViewById(R.id.info_text);
		String info;
		info = context.getResources().getString(
				R.string.lock_screen_info);
		if (context instanceof Launcher)
			info += "\n"
					+ context
							.getResources()
							.getString(
									R.string.lock_screen_info_for_launcher);
		infoText.setText(info);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.lock_screen_info_toast);
		builder.setInverseBackgroundForced( true );

		builder.setOnCancelListener(this);
		builder.setPositiveButton(
				context.getString(android.R.string.ok), this);
		builder.setView(view);

		AlertDialog dialog = builder.create();
		if (context instanceof Launcher) {
			final Launcher launcher = (Launcher) context;
			dialog.setOnDismissListener(new RelaunchOnDismissListener(this,launcher));
		}
		dialog.setOnShowListener(this);
		return dialog;
	}

	/**
	 * Joins the detail text with a space. The positive button depends on the context: a Launcher
	 * gets LauncherRestartClickListener, a LauncherLockActivity gets LockDisableClickListener, and
	 * any other context has no positive button. LockCloseClickListener's cancel button is always
	 * present, and only a Launcher gets ReloadOnDismissListener.
	 */
	public Dialog createDetailInfoDialog(Context context) {
		View view = View
				.inflate(context, R.layout.info_dialog, null);

		TextView infoText = (TextView) view.findViewById(R.id.info_text);
		String info;
		info = context.getResources()
				.getString((R.string.lock_screen_info_detail));
		if (context instanceof Launcher)
			info += " "
					+ context
							.getResources()
							.getString(
									R.string.lock_screen_info_detail_for_launcher);
		else if (context instanceof LauncherLockActivity)
			info += " "
					+ context
							.getResources()
							.getString(
									R.string.lock_screen_info_detail_for_lockscreen);
		infoText.setText(info);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.lock_info_title);
		builder.setInverseBackgroundForced( true );

		builder.setOnCancelListener(this);
		builder.setView(view);
		if (context instanceof Launcher)
			builder.setPositiveButton(context.getString(R.string.lock_info_title),
					new LauncherRestartClickListener(this, context));
		else if (context instanceof LauncherLockActivity)
			builder.setPositiveButton(context.getString(R.string.lock_register_password),
					new LockDisableClickListener(this, context));

		builder.setNegativeButton(context.getString(android.R.string.cancel),
				new LockCloseClickListener(this, context));


		AlertDialog dialog = builder.create();
		if (context instanceof Launcher) {
			final Launcher launcher = (Launcher) context;
			dialog.setOnDismissListener(new ReloadOnDismissListener(this,launcher));
		}
		dialog.setOnShowListener(this);

		return dialog;
	}

	/**
	 * Hint dialog with the animated guide image. The animation is set as the image background when
	 * the dialog is built, onShow resets and restarts it, and onDismiss stops it.
	 */
	public Dialog createHintDialog(Context context) {
		View view = View.inflate(context,
				R.layout.info_dialog_gif, null);

		TextView infoText = (TextView) view.findViewById(R.id.info_text);
		String info;
		info = context.getResources().getString(R.string.lock_screen_hint);

		infoText.setText(info);

		final ImageView imageView = (ImageView) view.findViewById(R.id.passwordSafeimg);
		imageView.setBackgroundResource(R.drawable.anim_backuprestore_guide);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.lock_screen_hint_title);
		builder.setInverseBackgroundForced( true );

		builder.setOnCancelListener(this);
		builder.setView(view, 0, 0, 0, 0);
		builder.setPositiveButton(context.getString(android.R.string.ok),
				this);

		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(this);
		dialog.setOnShowListener(this);

		return dialog;
	}

}
