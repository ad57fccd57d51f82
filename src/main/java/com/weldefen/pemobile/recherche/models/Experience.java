/*
 * Lists the experience levels, each with a label for lists and a letter for the search criterion.
 */
package com.weldefen.pemobile.recherche.models;

import java.util.ArrayList;

/**
 * Niveau d'experience demande par une offre. La position de chaque constante est son code
 * enregistre : Indifferent doit rester la premiere.
 */
public enum Experience {

    /**
     * Its empty letter never reaches a query, because getCritereGSA returns "" for Indifferent
     * before using it.
     */
    Indifferent("Indifférent", ""),
    Debutant("Débutant accepté", "D"),
    Souhaitee("Expérience souhaitée", "S"),
    Exigee("Expérience exigée", "E");

    private String libelle;
    private String critereGSA;

    private Experience(String libelle, String critereGSA) {
        this.libelle = libelle;
        this.critereGSA = critereGSA;
    }

    public String getLibelle() {
        return this.libelle;
    }

    /**
     * The code is the position in the declaration, so inserting or moving a constant changes what
     * stored codes mean.
     */
    public int getCode() {
        return this.ordinal();
    }

    public static ArrayList<Experience> array() {
        ArrayList<Experience> experiences = new ArrayList<Experience>();
        for (Experience value : Experience.values()) {
            experiences.add(value);
        }
        return experiences;
    }

    /**
     * Critere de recherche, par exemple "experience:D" ; Indifferent donne "".
     */
    public static String getCritereGSA(Experience experience) {
        if (experience == Indifferent)
            return "";
        // Souhaitee gives "experience:S".
        return "experience:" + experience.critereGSA;
    }
}
