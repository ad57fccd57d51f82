/*
 * Replaces the Gallery's free-scrolling fling with a one-item move in the direction of the
 * gesture.
 */
package com.weldefen.pemobile.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Galerie qui defile d'une page a la fois : un geste vers la gauche ou la droite passe a la page
 * suivante ou precedente.
 */
@SuppressWarnings("deprecation")
public class SlideGallery extends Gallery {

	public SlideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A finger moving right (e2 to the right of e1) acts as the left arrow key, which shows
		// the previous page; moving left shows the next one.
		int touche = e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(touche, null);
		// Returning true consumes the fling, so the Gallery doesn't also scroll by the gesture's
		// speed.
		return true;
	}
}
