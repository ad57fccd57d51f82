/*
 * Flattens several adapters into one list in which each section's rows follow a header row.
 * localiser maps a flat position to a section index and a row within it, and the count, item, view
 * type and enabled checks are all built on that mapping. Sections are read live, so changes in an
 * inner adapter show up once this adapter is notified.
 */
package com.weldefen.pemobile.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Liste faite de sections : chaque section a un titre, affiche par getHeaderView, suivi des lignes
 * de l'adapter qui lui est associe. Les titres ne sont ni cliquables ni cochables.
 */
public abstract class SectionAdapter extends BaseAdapter {

	/**
	 * Both values must stay below getViewTypeCount, which is 2.
	 */
	public static final int TYPE_SECTION_HEADER = 0;
	public static final int TYPE_SECTION_CONTENT = 1;

	private ArrayList<String> titres = new ArrayList<String>();
	private ArrayList<Adapter> sections = new ArrayList<Adapter>();

	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	public void addSection(String caption, Adapter adapter) {
		titres.add(caption);
		sections.add(adapter);
	}

	public int getCount() {
		int total = 0;
		for (Adapter section : sections)
			total += section.getCount() + 1;
		return total;
	}

	/**
	 * Le titre pour une ligne de titre, sinon l'element de l'adapter de la section.
	 */
	public Object getItem(int position) {
		int[] ligne = localiser(position);
		// A header position returns the caption string, not an item from the inner adapter.
		return ligne[1] < 0 ? titres.get(ligne[0]) : sections.get(ligne[0]).getItem(ligne[1]);
	}

	public long getItemId(int position) {
		// The flat position serves as the id, so ids change when an earlier section grows or
		// shrinks.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return localiser(position)[1] < 0 ? TYPE_SECTION_HEADER : TYPE_SECTION_CONTENT;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Makes header rows unclickable, which is why areAllItemsEnabled returns false.
		return getItemViewType(position) == TYPE_SECTION_CONTENT;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int[] ligne = localiser(position);
		if (ligne[1] < 0)
			return getHeaderView(titres.get(ligne[0]), ligne[0], convertView, parent);
		return sections.get(ligne[0]).getView(ligne[1], convertView, parent);
	}

	// Section de la ligne et son rang dans la section (-1 pour le titre)
	private int[] localiser(int position) {
		int i = 0;
		// Skips whole sections, header included. With sections of 2 and 3 rows, position 4 becomes
		// 4 − 3 = 1 in section 1, which is row 0. Position 3 gives {1, −1}, the header of section
		// 1. A position past the end runs off the list and throws.
		while (position > sections.get(i).getCount()) {
			position -= sections.get(i).getCount() + 1;
			i++;
		}
		// The header is at offset 0, so subtracting 1 gives −1 for the header and 0 for the first
		// row.
		return new int[] { i, position - 1 };
	}
}
