/*
 * Stand-in for the Maps v1 ItemizedOverlay (no registry serves that library): a list of items drawn
 * with a marker; a tap on the map goes to the nearest item under the marker.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable marker;
	private List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.marker = defaultMarker;
	}

	/**
	 * Bounds the marker so that its bottom centre lies on the point.
	 */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		List<Item> lus = new ArrayList<Item>();
		for (int i = 0; i < size(); i++)
			lus.add(createItem(i));
		items = lus;
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(point, null);
		List<Item> lus = items;
		int nearest = -1;
		long best = Long.MAX_VALUE;
		for (int i = 0; i < lus.size(); i++) {
			Point p = projection.toPixels(lus.get(i).getPoint(), null);
			Rect zone = new Rect(marker.getBounds());
			zone.offset(p.x, p.y);
			long dx = tap.x - p.x, dy = tap.y - p.y;
			if (zone.contains(tap.x, tap.y) && dx * dx + dy * dy < best) {
				best = dx * dx + dy * dy;
				nearest = i;
			}
		}
		return nearest >= 0 && onTap(nearest);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing here, whereas the Maps v1 ItemizedOverlay draws each
		// marker's shadow in it.
		if (shadow)
			return;
		for (Item item : items) {
			Point p = mapView.getProjection().toPixels(item.getPoint(), null);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}
}
