/*
 * A SAX handler that keeps the trimmed text of the Result element, whatever its namespace prefix.
 */
package com.weldefen.pemobile.actualisation.utils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Lit la reponse SOAP du service d'actualisation : resultat recoit le texte de l'element Result,
 * c'est-a-dire la trame ("04/...", "09/..."). Sans element Result, resultat reste vide.
 */
public class XmlContentHandler extends DefaultHandler {

	public String resultat = "";

	/**
	 * Non-null only between the start and end of Result, because characters may deliver the text
	 * in several chunks.
	 */
	private StringBuilder texte;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (nom(localName, qName).equals("Result"))
			texte = new StringBuilder();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (texte != null)
			texte.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (texte != null && nom(localName, qName).equals("Result")) {
			// If there are several Result elements, the last one wins.
			resultat = texte.toString().trim();
			texte = null;
		}
	}

	// Nom de l'element sans son prefixe d'espace de noms
	private static String nom(String localName, String qName) {
		if (localName != null && localName.length() > 0)
			return localName;
		// "soap:Result" gives "Result". A name without ':' gives indexOf -1, so the whole name is
		// kept.
		return qName.substring(qName.indexOf(':') + 1);
	}
}
