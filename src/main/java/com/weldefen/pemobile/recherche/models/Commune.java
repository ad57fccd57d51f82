/*
 * Place used as a search criterion, either a single commune or a postal code grouping several
 * communes, as selected by mode. toString gives its display text and toCritere its criterion
 * string, and both take the department prefix from the postal code.
 */
package com.weldefen.pemobile.recherche.models;

import java.util.ArrayList;

public class Commune {

    public static final int MODE_COMMUNE = 0;
    public static final int MODE_CP = 1;
    /**
     * ID_CP is the id that setCodePostal assigns; id -1 marks an empty object whose toString is
     * "".
     */
    public static final int ID_CP = 99999;

    private int id;
    private String code_commune;
    private String libelle;
    private String code_postal;
    private int mode;

    // Liste de communes pour la recherche par CP
    private ArrayList<Commune> communes;

    /**
     * The no-arg object starts in postal-code mode with an empty commune list, so toCritere
     * returns "" until communes are set.
     */
    public Commune() {
        this.id = -1;
        this.code_commune = "";
        this.libelle = "";
        this.code_postal = "";
        this.mode = MODE_CP;

        this.communes = new ArrayList<Commune>();
    }

    public Commune(int id, String code_commune, String libelle, String code_postal) {
        this.id = id;
        this.code_commune = code_commune;
        this.libelle = libelle;
        this.code_postal = code_postal;
        this.mode = MODE_COMMUNE;

        this.communes = new ArrayList<Commune>();
    }

    public int getId() {
        return this.id;
    }

    public String getCodeCommune() {
        return this.code_commune;
    }

    public String getLibelle() {
        return this.libelle;
    }

    public String getCodePostal() {
        return this.code_postal;
    }

    /**
     * Setting the id to ID_CP makes toString stop returning ""; mode is left unchanged.
     */
    public void setCodePostal(String codePostal) {
        this.id = ID_CP;
        this.code_postal = codePostal;
    }

    public void setCommunes(ArrayList<Commune> communes) {
        this.communes = communes;
    }

    public String getDepartement() {
        // The postal code needs at least two characters, or three when it starts with 97 or 98, or
        // substring throws. For example, 97400 gives 974 and 75001 gives 75.
        String dep;
        if (this.code_postal.substring(0, 2).equals("97") || this.code_postal.substring(0, 2).equals("98"))
            dep = this.code_postal.substring(0, 3);
        else
            dep = this.code_postal.substring(0, 2);
        return dep;
    }

    public String toString() {
        String string = "";
        if (this.id != -1) {
            if (this.mode == MODE_COMMUNE) {
                string = getLibelle() + " (" + getDepartement() + ")";
            } else {
                string = getCodePostal();
            }
        }
        return string;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    public String toCritere() {
        String retour = "";

        // A libelle SAINT DENIS with postal code 93200 gives (offre_38:93+-+SAINT+DENIS).
        if (this.mode == MODE_COMMUNE) {
            retour = "(offre_38:" + getDepartement() + "+-+"
                    + getLibelle().replace(" ", "+") + ")";
        } else {
            // Each listed commune becomes one offre_38 term with spaces turned into +, the terms
            // are joined by |, and the whole is wrapped in one extra pair of parentheses. Every
            // term uses this object's department, not the commune's own. With communes A and B and
            // postal code 69001 the result is ((offre_38:69+-+A)|(offre_38:69+-+B)); an empty list
            // gives "".
            if (this.communes.size() > 0) {
                retour += "(";
                for (int i = 0; i < this.communes.size() - 1; i++) {
                    retour += "(offre_38:" + getDepartement()
                            + "+-+" + this.communes.get(i).getLibelle().replace(" ", "+") + ")|";
                }
                retour += "(offre_38:" + getDepartement()
                        + "+-+" + this.communes.get(this.communes.size() - 1).getLibelle().replace(" ", "+") + "))";
            }
        }

        return retour;
    }

}
