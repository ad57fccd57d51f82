/*
 * Enumerates contract types, each with a display label and a criterion string made of zero or more
 * six-character codes laid end to end. Static helpers convert a selection to and from a '0'/'1'
 * mask over every constant except Indifferent, list or join labels, and build the criterion by
 * splitting each code run into six-character pieces. Masks depend on declaration order, so
 * inserting or reordering constants changes the meaning of existing masks.
 */
package com.weldefen.pemobile.recherche.models;

import java.util.ArrayList;

public enum Contrat {

    Indifferent("Indifférent", ""),
    CDIToutPublic("CDI tout public", "CDI_E1"),
    CDDToutPublic("CDD tout public", "CDD_E1"),
    /**
     * Several codes are concatenated here, and getCritereGSA splits them back every six
     * characters, so each code must be exactly six characters long.
     */
    MissionDInterim("Mission d'intérim", "MIS_E1" + "MIS_I1"),
    CDIAlternance("CDI alternance", "CDI_FS"),
    CDIInsertion("CDI insertion", "CDI_E0" + "CDI_FM" + "CDI_FA" + "CDI_E8" + "CDI_I2"),
    CDDAlternance("CDD alternance", "CDD_FS" + "CDD_E2"),
    CDDInsertion("CDD insertion", "CDD_E0" + "CDD_FM" + "CDD_I1" + "CDD_I3" + "CDD_FA" + "CDD_FT" + "CDD_FU" + "CDD_E8" + "CDD_I2"),
    CDDSenior("CDD sénior", "CDS_E1"),
    ContratDeTravailIntermittent("Contrat de travail intermittent", "INT_E1"),
    ContratDeTravailSaisonnier("Contrat de travail saisonnier", "SAI_E1"),
    Franchise("Franchise", "FRA_NS"),
    ProfessionLiberale("Profession libérale", "LIB_NS"),
    RepriseDEntreprise("Reprise d'activité", "REP_NS"),
    ProfessionCommerciale("Profession commerciale", "CCE_NS");

    private String libelle;
    private String critereGSA;

    private Contrat(String libelle, String critereGSA) {
        this.libelle = libelle;
        this.critereGSA = critereGSA;
    }

    public String getLibelle() {
        return this.libelle;
    }

    public String getCritereGSA() {
        return this.critereGSA;
    }

    public static ArrayList<Contrat> contratsFromMask(String mask) {
        // Sans "indifferent"
        ArrayList<Contrat> contrats = new ArrayList<Contrat>();
        // A mask of the wrong length yields an empty list. Character i maps to values()[i + 1];
        // with 15 constants the mask has 14 characters, so 10100000000000 gives CDIToutPublic and
        // MissionDInterim.
        if (mask.length() == (Contrat.values().length - 1)) {
            for (int i = 0; i < mask.length(); i++) {
                if (mask.charAt(i) == '1') {
                    contrats.add(Contrat.values()[i + 1]);
                    // +1 car l'enum contient Indifferent
                }
            }
        }
        return contrats;
    }

    public static String maskFromContrats(ArrayList<Contrat> contrats) {
        // Sans "indifferent"
        char[] data = new char[Contrat.values().length - 1];
        // Indifferent in the list is ignored; [CDDToutPublic] gives 01000000000000.
        for (int i = 1; i < Contrat.values().length; i++) {
            if (contrats.contains(Contrat.values()[i]))
                data[i - 1] = '1'; // -1 car l'enum contient Indifferent
            else
                data[i - 1] = '0'; // -1 car l'enum contient Indifferent
        }
        return (new String(data));
    }

    public static ArrayList<Contrat> array() {
        // Collects every constant except Indifferent, in declaration order.
        ArrayList<Contrat> contrats = new ArrayList<Contrat>();
        for (Contrat value : Contrat.values()) {
            contrats.add(value);
        }
        contrats.remove(Contrat.Indifferent);
        return contrats;
    }

    public static String fromArrayToString(ArrayList<Contrat> contrats) {
        String retour = "";
        if (contrats.size() == 0) {
            retour = "";
        } else {
            // Labels are joined with ", ", giving for example CDI tout public, CDD tout public.
            for (int i = 0; i < contrats.size() - 1; i++) {
                retour += contrats.get(i).getLibelle() + ", ";
            }
            retour += contrats.get(contrats.size() - 1).getLibelle();
        }
        return retour;
    }

    // Conversion format contrat vers critere GSA
    public static String getCritereGSA(ArrayList<Contrat> contrats) {
        String retour = "";
        if (contrats.size() == 0) {
            retour = "";
        } else {
            ArrayList<String> contrats_critere = new ArrayList<String>();
            // [MissionDInterim, CDIToutPublic] gives contrat:MIS_E1|contrat:MIS_I1|contrat:CDI_E1.
            // Indifferent contributes no code because its string is empty.
            for (Contrat contrat : contrats) {
                int size = contrat.getCritereGSA().length();
                for (int i = 0; i < size; i += 6) {
                    // Decouper le critere GSA en codes de 6 caracteres,
                    // chacun donnant un critere "contrat:XXXXXX"
                    contrats_critere.add(contrat.getCritereGSA().substring(i,
                            (i + 6)));
                }
            }
            retour = "";
            for (int i = 0; i < contrats_critere.size() - 1; i++) {
                retour += "contrat:" + contrats_critere.get(i) + "|";
            }
            retour += "contrat:"
                    + contrats_critere.get(contrats_critere.size() - 1);
        }
        return retour;
    }

}
