/*
 * Holds the place criterion of a search. The granularity chooses which of the commune, department
 * list or region list counts, and getCode turns the chosen one into the stored code. Fields that
 * don't match the granularity are kept but ignored.
 */
package com.weldefen.pemobile.recherche.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Critere de lieu d'une recherche. La granularite dit lequel des champs compte : 0 aucun lieu,
 * 1 une commune (ou un code postal), 2 des departements, 3 des regions, 4 la France entiere,
 * 5 l'etranger.
 */
public class Localisation implements Serializable {

	private static final long serialVersionUID = 1L;

	private int granularite;
	private Commune commune;
	private ArrayList<Departement> departements;
	private ArrayList<Region> regions;

	public Localisation() {
		// A new instance has granularity 0 and empty values, so getCode returns "".
		this.granularite = 0;
		this.commune = new Commune();
		this.departements = new ArrayList<Departement>();
		this.regions = new ArrayList<Region>();
	}

	public int getGranularite() {
		return granularite;
	}

	public void setGranularite(int granularite) {
		this.granularite = granularite;
	}

	public Commune getCommune() {
		return commune;
	}

	public void setCommune(Commune commune) {
		this.commune = commune;
	}

	public ArrayList<Departement> getDepartements() {
		return departements;
	}

	public void setDepartements(ArrayList<Departement> departements) {
		this.departements = departements;
	}

	public ArrayList<Region> getRegions() {
		return regions;
	}

	public void setRegions(ArrayList<Region> regions) {
		this.regions = regions;
	}

	/**
	 * Le code enregistre avec une recherche, que MemoryDatabaseAssistant relit : l'id de la commune,
	 * "x" suivi du code postal pour un choix par code postal, les numeros des departements ou des
	 * regions mis bout a bout. Les autres granularites n'ont pas de code.
	 */
	public String getCode() {
		switch (granularite) {
			case 1:
				// ID_CP marks a commune entered only by its postal code; it is stored as "x" plus
				// that code instead of an id.
				if (commune.getId() == Commune.ID_CP)
					return "x" + commune.getCodePostal();
				return Integer.toString(commune.getId());
			case 2:
				String code = "";
				// Numbers are joined with no separator: Paris and La Réunion give "75974", which
				// Departement.departementsFromCode splits again.
				for (Departement departement : departements)
					code += departement.getNumero();
				return code;
			case 3:
				return Region.codeFromRegions(regions);
			default:
				// Granularities 0, 4 and 5, and any other value, have no code.
				return "";
		}
	}
}
