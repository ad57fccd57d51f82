/*
 * Stand-in for the Maps v1 OverlayItem (no registry serves that library): a point with a title and
 * a snippet.
 */
package com.google.android.maps;

public class OverlayItem {

	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		// Title and snippet are dropped; Maps v1 keeps them for getTitle and getSnippet.
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
