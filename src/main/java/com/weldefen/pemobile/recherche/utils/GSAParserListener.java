/*
 * Callbacks receiving each parsed offer, the total count, and parsing completion.
 */
package com.weldefen.pemobile.recherche.utils;

import com.weldefen.pemobile.recherche.models.Offre;

public interface GSAParserListener
{
	public void addOffre(Offre offre);
	public void totalNumber(int number);
	public void finishParsing();
}
