package com.weldefen.pemobile.recherche.utils;

import android.content.Context;

import com.weldefen.pemobile.recherche.models.CodeRome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * gère les recherches de code rome au fur et a mesure que l'utilisateur saisi
 * un terme de recherche.
 *
 */
public class RomeManager {

    // nom de la table
    private static final String TABLE = "code";
    // intitules des colonnes de la table
    private static final String COL_ID = "_id";
    /**
     * Column names are inserted unquoted into the LIKE clauses built by update(), so they must
     * stay valid SQL identifiers for the table.
     */
    private static final String COL_CODE = "Code";
    private static final String COL_LIB = "Libellé";
    private static final String COL_APP = "Appellations";

    // helper AssistantBDD
    private RomeDatabaseAssistant databaseAssistant;
    // profondeur courante du dictionnaire, soit le nombre de charactères actuels
    private int depth;
    // chaines possibles pour chaque profondeur de saisie
    private HashMap<String, ArrayList<String>> souvenir;
    // lock pour la synchro sur souvenir
    private Object synchro_lock;

    /**
     * Constructeur.
     *
     * @param context contexte servant à ouvrir la base de données
     */
    RomeManager(Context context) {
        // initialisation de la base de données
        this.databaseAssistant = new RomeDatabaseAssistant(context);

        // prof courante
        this.depth = 0;
        // initialisation de souvenir
        this.souvenir = new HashMap<String, ArrayList<String>>();
        // Level 0 holds a single empty string, so the first addCharacter call yields only the
        // typed character and its accented variants.
        ArrayList<String> array = new ArrayList<String>();
        array.add("");
        this.souvenir.put("0", array); // profondeur 0 contient uniquement ""

        // initialisation du dictionnaire des accents possibles
        this.initialisation();

        // initialisation du lock
        this.synchro_lock = new Object();
    }

    /**
     * This map is static and shared by every instance. initialisation() puts the same keys again
     * on each construction, replacing the arrays rather than adding to them.
     */
    private static HashMap<String, String[]> accents = new HashMap<String, String[]>();

    /**
     * Keys are single lowercase letters. map() looks up the added string exactly, so "E" or a
     * string of several characters gets no variants.
     */
    public void initialisation() {
        accents.put("a", new String[]{"à", "â"});
        accents.put("e", new String[]{"é", "è", "ë", "ê"});
        accents.put("i", new String[]{"î"});
        accents.put("o", new String[]{"ô"});
        accents.put("u", new String[]{"û"});
        accents.put("c", new String[]{"ç"});
    }

    /**
     * ajoute un caractere au dictionnaire et retourne les resultats de
     * recherche les plus pertinentes
     *
     * @param c le nouveau caractere
     * @param update si vrai, appeller update && retourner results
     * @return liste des codes ROME pertinentes
     */
    public ArrayList<CodeRome> addCharacter(String c, boolean update) {
        // If there is no database helper, the result is an empty list and depth is left unchanged.
        ArrayList<CodeRome> results = new ArrayList<CodeRome>();

        if (databaseAssistant != null) {
            // recupere la liste des strings present a la derniere profondeur
            ArrayList<String> strings = souvenir.get(Integer.toString(depth));

            // ajout du nouveau caractere aux strings existants et retourner les nouveaux termes
            strings = map(strings, c);

            // filtre les strings existants en cherchants des correspondances dans la databaseAssistant
            final ArrayList<Integer> badIndex = new ArrayList<Integer>();
            // Candidates with no match in the database are dropped, so the next character only
            // extends strings that can still match. Typing "e" at depth 0 tests "e", "é", "è", "ë"
            // and "ê".
            for (int i = 0; i < strings.size(); i++) {
                if (!databaseAssistant.matchRome(strings.get(i))) {
                    // la string n'a pas ete trouve :
                    // elle et ses ccents seront supprimes du HashMap
                    badIndex.add(Integer.valueOf(i));
                }
            }

            // traite les index dans l'ordre decroissant
            Collections.sort(badIndex, Collections.reverseOrder());
            // Removing in descending index order keeps the remaining indices valid. In ascending
            // order, each removal would shift the later entries left.
            for (int i = 0; i < badIndex.size(); i++) {
                // intValue() selects remove(int index). Passing the Integer would call
                // remove(Object), which finds no equal element in a String list.
                strings.remove(badIndex.get(i).intValue());
            }

            // Depth and its new level change together under the lock, so fill, reset and
            // removeCharacter see them consistently. The stored list may be empty.
            synchronized (synchro_lock) {
                // enfin, ajoute la liste ainsi modifee dans souvenir a la profondeur suivante
                depth += 1;
                souvenir.put(Integer.toString(depth), strings);
            }

            // fait l'update et retourne les resultats
            if (update) {
                // update receives the depth just incremented, so it queries the level stored
                // above.
                results = update(depth);
            }
        }

        return results;
    }

    /**
     * Génère les éléments de souvenir correspondant à la chaine de caractères
     * donnée. L'ensemble des suggestions est ensuite prédéterminé.
     *
     * @param stringToFill chaîne de caractères à prédéterminer
     */
    public void fill(String stringToFill) {
        // Starting from a fresh map ensures no level deeper than the new string remains.
        this.reset();

        synchronized (synchro_lock) {
            // parcours de la chaine de caractères à créer
            for (int i = 0; i < stringToFill.length(); ++i) {
                // Insertion de la chaine dans souvenir
                ArrayList<String> array = new ArrayList<String>();
                // Only the literal prefix is stored, with no accent variants and no database
                // check. For "abc" the levels are "1"->["a"], "2"->["ab"], "3"->["abc"].
                array.add(stringToFill.substring(0, i + 1));

                // Keys are decimal depth strings, the same form Integer.toString produces in the
                // other methods.
                this.souvenir.put(new Integer(i + 1).toString(), array);
            }

            this.depth = stringToFill.length();
        }
    }

    /**
     * Efface le mot tapé à partir du caractère demandé en paramètre. Inutile de
     * relancer la recherche si ce n'est pas désiré.
     *
     * @param positionCaractere (la position du caractère à partir duquel
     * commence la suppression (1er caractère -> position 1)
     * @returns les résultats s'il y a eu recherche
     */
    public ArrayList<CodeRome> removeCharacter(int positionCaractere, boolean relancerLaRecherche) {
        ArrayList<CodeRome> results = new ArrayList<CodeRome>();

        if (databaseAssistant != null) {
            synchronized (synchro_lock) {
                // parcours du mot
                for (int i = positionCaractere; i <= depth; ++i) {
                    // With depth 5 and position 3, levels 3, 4 and 5 are removed and depth becomes
                    // 2. Position 1 returns to depth 0, which keeps "". Position must be at least
                    // 1, because no level exists at depth -1.
                    souvenir.remove(Integer.toString(i));
                }

                this.depth = positionCaractere - 1;
            }

            // fait l'update et retourne les resultats
            if (relancerLaRecherche) {
                results = update(depth);
            }
        }

        return results;
    }

    /**
     * Permet de relancer la recherche si besoin.
     *
     * @returns les résultats s'il y a eu recherche
     */
    public ArrayList<CodeRome> getLastResults() {
        // Reruns the query for the current depth without changing any state. At depth 0 the result
        // is empty.
        return update(depth);
    }

    /**
     * Effacer complètement les données. Après cet appel, il est donc possible
     * de réutiliser l'objet RomeManager.
     */
    public void reset() {
        // Level 0 is restored with "", so addCharacter can start again from the beginning.
        synchronized (synchro_lock) {
            // prof courante
            this.depth = 0;
            // initialisation de souvenir
            this.souvenir = new HashMap<String, ArrayList<String>>();
            ArrayList<String> array = new ArrayList<String>();
            array.add("");
            souvenir.put("0", array); // profondeur 0 contient uniquement ""
        }
    }

    /**
     * rafraichit les resultats de recherche, en fonction des strings de souvenir
     * a la profondeur donnee
     *
     * @param currentDepth PROFONDEUR (pas de souvenir) a laquelle appliquer
     * l'update
     * @return liste des codes ROME pertinentes
     */
    public ArrayList<CodeRome> update(int currentDepth) {
        ArrayList<CodeRome> results = new ArrayList<CodeRome>();

        // recuperation des strings
        ArrayList<String> strings = souvenir.get(Integer.toString(currentDepth));

        // construction d'une requete de recherche
        String selection = "(";
        // Each candidate adds three LIKE tests, one per column, and all tests are joined by OR. A
        // space becomes %, so "chef cuisine" also matches "chef de cuisine".
        for (int i = 0; i < strings.size(); i++) {
            String s = strings.get(i);
            // traitement des eventuel "'" en "''" pour eviter une injection SQL (du moins, pour eviter qu'une requete soit "cassee")
            s = s.replace("'", "''");
            // traitement des espaces en % pour n'avoir qu'un seul type de wildcard
            s = s.replace(" ", "%");
            // ajout d'une clause de recherche sur les trois colonnes
            String constraint = "(" + COL_CODE + " LIKE '%" + s + "%')";
            constraint += " OR (" + COL_LIB + " LIKE '%" + s + "%')";
            constraint += " OR (" + COL_APP + " LIKE '%" + s + "%')";
            // ajout des parentheses et de la clause associee
            if (i == 0) {
                selection += constraint;
            } else {
                selection += " OR ";
                selection += constraint;
            }
        }
        selection += ")";

        // traitement de la recherche effectuee, si elle n'est pas vide
        if (!selection.equals("()") && currentDepth != 0) {
            // The query runs only when at least one candidate remains and depth is above 0. At
            // depth 0 the sole candidate "" would give LIKE '%%', which matches every row.
            results = databaseAssistant.getRomeSuggestions(selection);
        }

        return results;
    }

    /**
     * effectue un mappage sur les characteres supposes "speciaux"
     *
     * @param source chaines de la profondeur precedente
     * @param addition caractere ajoute
     * @return chaines completees, avec leurs variantes accentuees
     */
    public static ArrayList<String> map(ArrayList<String> source, String addition) {
        // source is only read. For each source string, out gets the plain concatenation followed
        // by its accented variants. For example, ["b"] plus "e" gives ["be", "bé", "bè", "bë",
        // "bê"], that is n × (1 + variants) entries.
        ArrayList<String> in = source;
        ArrayList<String> out = new ArrayList<String>();
        String s;

        for (Iterator<String> iter = in.iterator(); iter.hasNext();) {
            s = iter.next();
            // on peut aussi simplement ajouter le nouveau caractere
            out.add(s.concat(addition));
            // ajout de la chaine niv n+1 avec caracteres accentues si necessaire
            if (accents.containsKey(addition)) {
                String[] s_bis = accents.get(addition);
                for (int i = 0; i < s_bis.length; i++) {
                    out.add(s.concat(s_bis[i]));
                }
            }
        }

        return out;
    }
}
