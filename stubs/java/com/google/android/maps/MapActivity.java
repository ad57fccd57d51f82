/*
 * Stand-in for the Maps v1 MapActivity (no registry serves that library): the Activity that hosts a
 * MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
