/*
 * Stand-in for the Maps v1 MapView (no registry serves that library). No tiles are drawn: the view
 * shows a plain background, its overlays and its child views, each child placed at its GeoPoint.
 * Points map to pixels linearly around the centre, 256 pixels for the whole world at zoom 0. A tap
 * goes to the overlays' onTouchEvent, then to their onTap at the tapped point.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends ViewGroup {

	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int BOTTOM_CENTER = 81;

		final GeoPoint point;

		/**
		 * Only BOTTOM_CENTER is laid out: the child's bottom centre lies on the point.
		 */
		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
		}
	}

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();

	private final Projection projection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			Point p = out == null ? new Point() : out;
			// One linear scale serves both axes here, whereas Maps v1 uses the Mercator
			// projection, which stretches latitude away from the equator.
			double scale = pixelsPerE6(controller.zoom);
			p.x = (int) Math.round(largeur() / 2 + (in.getLongitudeE6() - controller.center.getLongitudeE6()) * scale);
			p.y = (int) Math.round(hauteur() / 2 - (in.getLatitudeE6() - controller.center.getLatitudeE6()) * scale);
			return p;
		}

		public GeoPoint fromPixels(int x, int y) {
			double scale = pixelsPerE6(controller.zoom);
			return new GeoPoint((int) Math.round(controller.center.getLatitudeE6() - (y - hauteur() / 2) / scale),
					(int) Math.round(controller.center.getLongitudeE6() + (x - largeur() / 2) / scale));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xE4, 0xEC, 0xD8));
	}

	static double pixelsPerE6(int zoom) {
		return 256.0 * (1 << zoom) / 360E6;
	}

	// Size used before the first layout: the screen's
	int largeur() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int hauteur() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	void requestLayoutFromAnyThread() {
		if (Looper.myLooper() == Looper.getMainLooper())
			requestLayout();
		else
			post(new Runnable() {
				public void run() {
					requestLayout();
				}
			});
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	/**
	 * Does nothing in this stub; the Maps v1 MapView shows its zoom buttons when on is true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, controller.center, LayoutParams.BOTTOM_CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Point p = projection.toPixels(lp.point, null);
			int x = p.x - child.getMeasuredWidth() / 2;
			int y = p.y - child.getMeasuredHeight();
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Each overlay is drawn once, with shadow false; the Maps v1 MapView first calls draw with
		// shadow true, then with false.
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Drags and pinches neither pan nor zoom the map here, unlike the Maps v1 MapView.
		for (Overlay overlay : overlays)
			if (overlay.onTouchEvent(event, this))
				return true;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint point = projection.fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--)
				if (overlays.get(i).onTap(point, this))
					break;
		}
		return true;
	}
}
