/*
 * Enumerates publication-age choices with display labels and turns one into a criterion listing
 * each qualifying day as an offre_19 term, with terms joined by |. The days are counted back from
 * the current date of Calendar.getInstance(), today excluded. Each day is formatted as
 * year-month-day followed by +00:00:00.
 */
package com.weldefen.pemobile.recherche.models;

import java.util.ArrayList;
import java.util.Calendar;

public enum Date {

    Indifferent("Indifférent"),
    Hier("Hier"),
    TroisJours("3 jours"),
    UneSemaine("1 semaine"),
    DeuxSemaines("2 semaines");

    private String libelle;

    private Date(String libelle) {
        this.libelle = libelle;
    }

    public String getLibelle() {
        return this.libelle;
    }

    /**
     * Unlike Contrat.array, this list keeps Indifferent.
     */
    public static ArrayList<Date> array() {
        ArrayList<Date> dates = new ArrayList<Date>();
        for (Date value : Date.values()) {
            dates.add(value);
        }
        return dates;
    }

    public int getCode() {
        // Returns the declaration index, the same value as ordinal(): Indifferent is 0 and
        // DeuxSemaines is 4.
        int retour = 0;
        for (int i = 0; i < Date.values().length; i++) {
            if (this.equals(Date.values()[i])) {
                retour = i;
                break;
            }
        }
        return retour;
    }

    public static String getCritereGSA(Date date) {
        Calendar calendar = Calendar.getInstance();
        String critere = "";
        // Hier gives 1 day, TroisJours 3, UneSemaine 7 and DeuxSemaines 14. Each loop writes every
        // day but the last with a trailing |, and the statement after it adds the last day without
        // one. Indifferent matches no case and gives "".
        switch (date) {
            case Hier:
                calendar.add(Calendar.DATE, -1);
                critere += "offre_19:" + fromCalendarToFormat(calendar);
                break;
            case TroisJours:
                for (int i = 0; i < 2; i++) {
                    // Depuis aujourd'hui
                    calendar.add(Calendar.DATE, -1);
                    critere += "offre_19:" + fromCalendarToFormat(calendar) + "|";
                }
                calendar.add(Calendar.DATE, -1);
                critere += "offre_19:" + fromCalendarToFormat(calendar);
                break;
            case UneSemaine:
                for (int i = 0; i < 6; i++) {
                    // Depuis aujourd'hui
                    calendar.add(Calendar.DATE, -1);
                    critere += "offre_19:" + fromCalendarToFormat(calendar) + "|";
                }
                calendar.add(Calendar.DATE, -1);
                critere += "offre_19:" + fromCalendarToFormat(calendar);
                break;
            case DeuxSemaines:
                for (int i = 0; i < 13; i++) {
                    calendar.add(Calendar.DATE, -1);
                    critere += "offre_19:" + fromCalendarToFormat(calendar) + "|";
                }
                calendar.add(Calendar.DATE, -1);
                critere += "offre_19:" + fromCalendarToFormat(calendar);
                break;
            default:
                break;
        }
        return critere;
    }

    private static String fromCalendarToFormat(Calendar calendar) {
        String year = new Integer(calendar.get(Calendar.YEAR)).toString();
        String month;
        // Calendar.MONTH is zero-based, hence the +1. Month and day are padded to two digits, so
        // month index 2 and day 5 give 03 and 05, while the year is written as is.
        int month_int = calendar.get(Calendar.MONTH) + 1;
        if (month_int < 10)
            month = "0" + new Integer(month_int).toString();
        else
            month = new Integer(month_int).toString();
        String day;
        int day_int = calendar.get(Calendar.DATE);
        if (day_int < 10)
            day = "0" + new Integer(day_int).toString();
        else
            day = new Integer(day_int).toString();
        return year + "-" + month + "-" + day + "+" + "00:00:00";
    }

}
