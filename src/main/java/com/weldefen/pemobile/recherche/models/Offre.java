/*
 * Holds one job offer as a map of the server's offre_NN fields, plus a view status and
 * coordinates. isAlternance compares the contract field with the alternance contract codes. locate
 * fills in the coordinates by asking the geocoding service once per offer.
 */
package com.weldefen.pemobile.recherche.models;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Une offre d'emploi : ses champs offre_NN tels que le serveur de recherche les donne (offre_10 le
 * numero, offre_35 l'intitule, offre_38 le lieu...), son statut (0 nouvelle, 1 vue, 2 enregistree)
 * et sa position une fois localisee.
 */
public class Offre implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Service de geocodage interroge par locate() (forme JSON de l'API de geocodage).
	 */
	private static final String URL_GEOCODAGE = "http://maps.googleapis.com/maps/api/geocode/json?sensor=false&address=";

	/**
	 * Keys are the server field names; get returns null for a field the offer doesn't have.
	 */
	private HashMap<String, String> champs = new HashMap<String, String>();
	private int statut;
	/**
	 * 0,0 means not located yet, which is how locate decides whether to ask again.
	 */
	private double latitude;
	private double longitude;

	public String get(String cle) {
		return champs.get(cle);
	}

	public void put(String cle, String valeur) {
		champs.put(cle, valeur);
	}

	public Set<String> keySet() {
		return champs.keySet();
	}

	public int getStatut() {
		return statut;
	}

	public void setStatut(int statut) {
		this.statut = statut;
	}

	public boolean hasPhoneNumber() {
		String telephone = get("offre_90");
		// A blank or whitespace-only number counts as none.
		return telephone != null && telephone.trim().length() > 0;
	}

	/**
	 * Vrai quand le code du contrat (offre_27) est un des codes d'alternance.
	 */
	public boolean isAlternance() {
		// Les codes d'un contrat sont mis bout a bout par 6 caracteres
		for (Contrat contrat : new Contrat[] { Contrat.CDIAlternance, Contrat.CDDAlternance })
			for (int i = 0; i < contrat.getCritereGSA().length(); i += 6)
				if (contrat.getCritereGSA().substring(i, i + 6).equals(get("offre_27")))
					return true;
		return false;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Cherche les coordonnees du lieu de l'offre (offre_38) aupres du service de geocodage. Appelee
	 * depuis des threads de travail ; une offre deja localisee n'est pas redemandee. Sans reponse
	 * exploitable, l'offre reste en 0,0, ce qui veut dire non localisee.
	 */
	public void locate() {
		String lieu = get("offre_38");
		// Skips the request when the offer is already located or has no place to look up.
		if ((latitude != 0 || longitude != 0) || lieu == null || lieu.length() == 0)
			return;
		try {
			InputStream in = new URL(URL_GEOCODAGE + URLEncoder.encode(lieu, "UTF-8")).openStream();
			// The \A delimiter makes the whole stream one token. An empty reply becomes "{}",
			// which has no status, so nothing changes.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			JSONObject reponse = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
			in.close();
			JSONArray resultats = reponse.optJSONArray("results");
			// Uses the first result only, and only when the service says OK and returns at least
			// one result.
			if ("OK".equals(reponse.optString("status")) && resultats != null && resultats.length() > 0) {
				JSONObject position = resultats.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
				latitude = position.getDouble("lat");
				longitude = position.getDouble("lng");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
