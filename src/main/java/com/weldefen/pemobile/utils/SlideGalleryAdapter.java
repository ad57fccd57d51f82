/*
 * A base for SlideGallery adapters: it holds the elements, inflates one full-size page per
 * position and lets the subclass fill it through initialize.
 */
package com.weldefen.pemobile.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.weldefen.pemobile.R;

import java.util.ArrayList;

/**
 * Adapter d'une SlideGallery : une page par element, remplie par initialize.
 */
public abstract class SlideGalleryAdapter<T> extends BaseAdapter {

	protected Context context;
	/**
	 * This is the caller's own list, so changes to it show up in getCount and getItem.
	 */
	protected ArrayList<T> elements;

	public SlideGalleryAdapter(Context context, ArrayList<T> elements) {
		this.context = context;
		this.elements = elements;
	}

	/**
	 * Remplit la page de l'element a cette position.
	 */
	protected abstract void initialize(View view, int position);

	public int getCount() {
		return elements.size();
	}

	public T getItem(int position) {
		return elements.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Chaque page occupe toute la galerie. Elle est creee a neuf, initialize ne remettant pas a zero
	 * ce qu'une autre page aurait change.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused. Passing parent gives the layout its parameters, and false
		// leaves attaching the page to the Gallery.
		View page = LayoutInflater.from(context).inflate(R.layout.slide_gallery_item, parent, false);
		// Gallery needs its own LayoutParams type; MATCH_PARENT makes each page fill the gallery.
		page.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		initialize(page, position);
		return page;
	}
}
