/*
 * Turns a search, or a list of known offers, into the query string for the search server. The
 * first constructor builds the required fields from each criterion's own getCritereGSA, and the
 * second asks for offers by number. getUrlString then adds the host, the paging and the list of
 * fields to return.
 */
package com.weldefen.pemobile.recherche.models;

import android.text.TextUtils;

import com.weldefen.pemobile.recherche.utils.MemoryDatabaseAssistant;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * L'adresse d'une requete au serveur de recherche d'offres : les mots-cles en texte de la requete,
 * les autres criteres en champs requis ("." pour et, "|" pour ou), les offres par pages de 25 a
 * partir de getStart(). Seuls les champs que MemoryDatabaseAssistant enregistre sont demandes.
 */
public class UrlGSA implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Hote du serveur de recherche, fixe par Parametres.
	 */
	public static String HOST = "";

	private static final int NB_OFFRES = 25;

	private String requete;
	private String criteres;
	/**
	 * The page size for a search; for a list of offers, the size of that list.
	 */
	private int nombre;
	private int start;

	public UrlGSA(Recherche recherche) {
		this.requete = recherche.getCritereMotsCles();
		this.nombre = NB_OFFRES;
		// Each part is "" when its criterion is at "any". Non-empty parts are wrapped in brackets
		// and joined by ".", so Paris and Hauts-de-Seine with a required experience give
		// "(departement:75|departement:92).(experience:E)".
		ArrayList<String> parties = new ArrayList<String>();
		parties.add(CodeRome.getCritereGSA(recherche.getCritereEmploi()));
		parties.add(critereLocalisation(recherche.getCritereLocalisation()));
		parties.add(Contrat.getCritereGSA(recherche.getCritereContrat()));
		parties.add(Date.getCritereGSA(recherche.getCritereDate()));
		parties.add(Experience.getCritereGSA(recherche.getCritereExperience()));
		this.criteres = "";
		for (String partie : parties) {
			if (partie.length() > 0)
				this.criteres += (this.criteres.length() > 0 ? "." : "") + "(" + partie + ")";
		}
	}

	/**
	 * Redemande des offres connues par leur numero (offre_10), toutes sur une page.
	 */
	public UrlGSA(ArrayList<Offre> offres) {
		this.requete = "";
		// An empty list gives the criterion "()" with num=0.
		this.nombre = offres.size();
		ArrayList<String> numeros = new ArrayList<String>();
		for (Offre offre : offres)
			numeros.add("offre_10:" + offre.get("offre_10"));
		// Three offers give "(offre_10:a|offre_10:b|offre_10:c)", meaning any of them.
		this.criteres = "(" + TextUtils.join("|", numeros) + ")";
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public String getUrlString(boolean sortByDate) {
		String url = HOST + "/search?q=" + encode(requete)
				// les criteres des modeles ecrivent les espaces en "+", comme dans une adresse
				+ "&requiredfields=" + encode(criteres.replace('+', ' '))
				+ "&getfields=" + TextUtils.join(".", MemoryDatabaseAssistant.OFFRES_COLS)
				+ "&num=" + nombre + "&start=" + start + "&output=xml_no_dtd";
		if (sortByDate)
			url += "&sort=" + encode("date:D:S:d1");
		return url;
	}

	// Un departement, une liste de departements ou de regions donnent un "ou" de departements ;
	// l'etranger est le departement 99.
	private static String critereLocalisation(Localisation localisation) {
		ArrayList<Departement> departements = new ArrayList<Departement>();
		// Granularities 0 and 4 leave the list empty, which gives "" and no place criterion.
		switch (localisation.getGranularite()) {
			case 1:
				return localisation.getCommune().toCritere();
			case 2:
				departements = localisation.getDepartements();
				break;
			case 3:
				// Each region is expanded into its departments, so two regions give one "or" of
				// all their department numbers.
				for (Region region : localisation.getRegions())
					departements.addAll(Departement.departementsInRegion(region));
				break;
			case 5:
				return "departement:99";
		}
		ArrayList<String> criteres = new ArrayList<String>();
		for (Departement departement : departements)
			criteres.add("departement:" + departement.getNumero());
		return TextUtils.join("|", criteres);
	}

	private static String encode(String valeur) {
		try {
			return URLEncoder.encode(valeur, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available in Java, so this exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
