/*
 * Stand-in for the Maps v1 MapController (no registry serves that library): it keeps the centre and
 * the zoom level of its MapView.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;
	GeoPoint center = new GeoPoint(46500000, 2500000);
	int zoom = 5;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.requestLayoutFromAnyThread();
	}

	public void animateTo(GeoPoint point) {
		// Recentres at once; the Maps v1 controller pans smoothly to the point instead.
		setCenter(point);
	}

	public int setZoom(int level) {
		zoom = Math.max(1, Math.min(21, level));
		mapView.requestLayoutFromAnyThread();
		return zoom;
	}

	/**
	 * The largest zoom at which both spans (microdegrees) fit in the view.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int level = 21;
		while (level > 1 && (latSpanE6 * MapView.pixelsPerE6(level) > mapView.hauteur()
				|| lonSpanE6 * MapView.pixelsPerE6(level) > mapView.largeur()))
			level--;
		setZoom(level);
	}
}
