/*
 * Stand-in for the Maps v1 Projection (no registry serves that library): screen pixels to and from
 * geographic points.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
