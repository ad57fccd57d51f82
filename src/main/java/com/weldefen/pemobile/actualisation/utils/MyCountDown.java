/*
 * Counts down the session and, once the time is up, warns the user on the screen stored in
 * context. The OK button then closes that screen.
 */
package com.weldefen.pemobile.actualisation.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;

import com.weldefen.pemobile.R;
import com.weldefen.pemobile.utils.TagXiti;

/**
 * Compte a rebours de la session d'actualisation (voir TimeCounterSG). Les ecrans y placent leur
 * activite avant start() ou restartTimer(). A la fin du compte, la session a expire : un message
 * s'affiche sur cette activite et son bouton OK la ferme.
 */
public class MyCountDown extends CountDownTimer {

	/**
	 * Set by the current screen before the timer starts; only onFinish reads it.
	 */
	public Context context;

	public MyCountDown(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	/**
	 * Nothing happens between ticks; only the end of the count matters.
	 */
	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
		// Stops when there is no activity to show the dialog on (null or another kind of Context)
		// or when that activity is already closing.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing())
			return;
		final Activity activite = (Activity) context;
		AlertDialog.Builder builder = new AlertDialog.Builder(activite);
		builder.setMessage(R.string.session_expiree)
		.setTitle(R.string.dialog_warning_title)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				activite.finish();
			}
		});
		builder.create().show();
		// Records the expiration page after the warning is shown.
		TagXiti.tagPage(activite, TagXiti.ErreurExpiration, TagXiti.SiteErreur);
	}
}
