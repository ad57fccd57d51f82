/*
 * Plain value holder for an entry with id, code, libelle and appellation, plus its conversion into
 * a search criterion string.
 */
package com.weldefen.pemobile.recherche.models;

public class CodeRome {

    private int id;
    private String code;
    private String libelle;
    private String appellation;

    public String getCode() {
        return this.code;
    }

    public String getLibelle() {
        return this.libelle;
    }

    public String getAppellation() {
        return this.appellation;
    }

    public int getId() {
        return this.id;
    }

    public CodeRome(int id, String code, String libelle, String appellation) {
        this.id = id;
        this.code = code;
        this.libelle = libelle;
        this.appellation = appellation;
    }

    /**
     * Id -1 marks an empty entry, which getCritereGSA turns into an empty criterion.
     */
    public CodeRome() {
        this.id = -1;
        this.code = "";
        this.libelle = "";
        this.appellation = "";
    }

    /**
     * Displays as the appellation alone.
     */
    public String toString() {
        return getAppellation();
    }

    // Conversion format code Rome vers critere GSA
    public static String getCritereGSA(CodeRome codeRome) {
        String retour = "";
        // A code C yields "offre_13:C", while the empty entry with id -1 yields "".
        if (codeRome.getId() != -1) {
            retour = "offre_13:"
                    + codeRome.getCode();
        } else {
            retour = "";
        }
        return retour;
    }

}
