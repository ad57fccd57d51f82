/*
 * Bundles the criteria of one search: job, date, experience, contracts, place and keywords. UrlGSA
 * reads them to build the query. It is Serializable so that it can travel between screens in
 * bundles, which means every field type must be Serializable too.
 */
package com.weldefen.pemobile.recherche.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Les criteres d'une recherche d'offres. Elle passe d'un ecran a l'autre dans les bundles. Une
 * recherche enregistree a un id et un nom ; une nouvelle recherche a l'id -1 et aucun critere.
 */
public class Recherche implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Has no setter: -1 marks a search that isn't saved, and a saved search gets its id through
	 * the full constructor.
	 */
	private int id;
	private String nom;
	private CodeRome critereEmploi;
	private Date critereDate;
	private Experience critereExperience;
	/**
	 * An empty list is the default of a new search.
	 */
	private ArrayList<Contrat> critereContrat;
	private Localisation critereLocalisation;
	/**
	 * Sent as the free-text part of the query; the other criteria become required fields.
	 */
	private String critereMotsCles;

	/**
	 * Every criterion is at its "any" value: no keywords, no contract, granularity 0. The UrlGSA
	 * constructor then drops each empty part, and the query carries no required fields.
	 */
	public Recherche() {
		this(-1, "", new CodeRome(), Date.Indifferent, Experience.Indifferent, new ArrayList<Contrat>(), new Localisation(), "");
	}

	/**
	 * Stores the given objects themselves, not copies, so later changes to the contract list or
	 * the Localisation show up in this search.
	 */
	public Recherche(int id, String nom, CodeRome critereEmploi, Date critereDate, Experience critereExperience,
			ArrayList<Contrat> critereContrat, Localisation critereLocalisation, String critereMotsCles) {
		this.id = id;
		this.nom = nom;
		this.critereEmploi = critereEmploi;
		this.critereDate = critereDate;
		this.critereExperience = critereExperience;
		this.critereContrat = critereContrat;
		this.critereLocalisation = critereLocalisation;
		this.critereMotsCles = critereMotsCles;
	}

	public int getId() {
		return id;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public CodeRome getCritereEmploi() {
		return critereEmploi;
	}

	public void setCritereEmploi(CodeRome critereEmploi) {
		this.critereEmploi = critereEmploi;
	}

	public Date getCritereDate() {
		return critereDate;
	}

	public void setCritereDate(Date critereDate) {
		this.critereDate = critereDate;
	}

	public Experience getCritereExperience() {
		return critereExperience;
	}

	public void setCritereExperience(Experience critereExperience) {
		this.critereExperience = critereExperience;
	}

	public ArrayList<Contrat> getCritereContrat() {
		return critereContrat;
	}

	public void setCritereContrat(ArrayList<Contrat> critereContrat) {
		this.critereContrat = critereContrat;
	}

	public Localisation getCritereLocalisation() {
		return critereLocalisation;
	}

	public void setCritereLocalisation(Localisation critereLocalisation) {
		this.critereLocalisation = critereLocalisation;
	}

	public String getCritereMotsCles() {
		return critereMotsCles;
	}

	public void setCritereMotsCles(String critereMotsCles) {
		this.critereMotsCles = critereMotsCles;
	}
}
