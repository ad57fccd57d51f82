/*
 * Keeps the app's local SQLite data in one file under the app's files directory: offers the user
 * saved (offres), saved searches (recherches) and a fixed ring of recently seen offer ids
 * (offres_vues). installation() must run before any other call. On first run it builds the schema
 * from a SQL asset and fills the ring; on later runs it adds the offre_27 column when the offres
 * table lacks it. Every data method opens the file through openDatabase(), which stores the
 * connection in the shared database field, works on it and closes it before returning.
 * getRecherches also calls CommuneDatabaseAssistant and RomeDatabaseAssistant to rebuild each
 * search's criteria objects.
 */
package com.weldefen.pemobile.recherche.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldefen.pemobile.recherche.models.Commune;
import com.weldefen.pemobile.recherche.models.Contrat;
import com.weldefen.pemobile.recherche.models.Date;
import com.weldefen.pemobile.recherche.models.Departement;
import com.weldefen.pemobile.recherche.models.Experience;
import com.weldefen.pemobile.recherche.models.Localisation;
import com.weldefen.pemobile.recherche.models.Offre;
import com.weldefen.pemobile.recherche.models.Recherche;
import com.weldefen.pemobile.recherche.models.Region;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;

public class MemoryDatabaseAssistant extends SQLiteOpenHelper {

///////////////////////////////////////////////////////
/// CONSTANTES
///////////////////////////////////////////////////////

    public static String TABLE_OFFRES = "offres";
    public static String TABLE_RECHERCHES = "recherches";
    public static String TABLE_OFFRES_VUES = "offres_vues";
    /**
     * Equals the number of rotating slots in offres_vues, rows 2 to 101; row 1 holds the pointer
     * used by addOffreVue.
     */
    public static final int OFFRES_VUES_SIZE = 100;

    /**
     * Columns read back by getOffres. offre_10 is the column that removeOffre, matchOffre and the
     * seen-offer methods compare with an offer id.
     */
    public static final String[] OFFRES_COLS = new String[] { "offre_10",
                "offre_13", "offre_14", "offre_16", "offre_19", "offre_27",
                "offre_28", "offre_35", "offre_36", "offre_38", "offre_41",
                "offre_42", "offre_43", "offre_44", "offre_45", "offre_46",
                "offre_48", "offre_56", "offre_67", "offre_89", "offre_90",
                "offre_151" };

    public static final String RECHERCHES_COL_ID = "id";
    public static final String RECHERCHES_COL_NOM = "nom";
    public static final String RECHERCHES_COL_CRITERE_ROME = "critere_rome";
    public static final String RECHERCHES_COL_GRANULARITE = "granularite";
    public static final String RECHERCHES_COL_CRITERE_LOCALISATION = "critere_localisation";
    public static final String RECHERCHES_COL_CRITERE_DATE = "critere_date";
    public static final String RECHERCHES_COL_CRITERE_CONTRAT = "critere_contrat";
    public static final String RECHERCHES_COL_CRITERE_EXPERIENCE = "critere_experience";
    public static final String RECHERCHES_COL_CRITERE_MOTSCLES = "critere_motscles";

    public static final String[] RECHERCHES_COLS = new String[] { RECHERCHES_COL_ID, RECHERCHES_COL_NOM,
            RECHERCHES_COL_CRITERE_ROME, RECHERCHES_COL_GRANULARITE, RECHERCHES_COL_CRITERE_LOCALISATION,
            RECHERCHES_COL_CRITERE_DATE, RECHERCHES_COL_CRITERE_CONTRAT, RECHERCHES_COL_CRITERE_EXPERIENCE,
            RECHERCHES_COL_CRITERE_MOTSCLES };

    /**
     * Also used as the id column of offres_vues; the count and match queries select it only to
     * count rows.
     */
    public static final String OFFRES_COL_ID = "id";

///////////////////////////////////////////////////////
/// CHAMPS
///////////////////////////////////////////////////////

    private static final String DB_NAME = "memory.db";
    private static final String INSTALLATION_FILE_NAME = "memory_database_installation.sql";

    /**
     * Connection last opened by openDatabase(). Every data method reopens it at the start of a
     * call and closes it at the end, so no connection stays open between calls.
     */
    private SQLiteDatabase database;
    private Context context;


///////////////////////////////////////////////////////
/// CONSTRUCTION ET INSTALLATION
///////////////////////////////////////////////////////

    public MemoryDatabaseAssistant(Context c) {
        super(c, DB_NAME, null, 1);
        this.context = c;
    }

    /**
     * Both helper callbacks do nothing: the schema comes from installation(), and the file is
     * opened directly by path in openDatabase().
     */
    public void onCreate(SQLiteDatabase db) {}

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * Opens the existing file read-write without creating it, so installation() must have created
     * it first, or this throws SQLException. The new connection also replaces the database field.
     */
    public SQLiteDatabase openDatabase() throws SQLException {
        String filesDirectory = context.getApplicationContext().getFilesDir().getAbsolutePath();
        database = SQLiteDatabase.openDatabase(filesDirectory + "/" + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        return database;
    }

    public void installation() {
        String filesDirectory = context.getApplicationContext().getFilesDir().getAbsolutePath();
        File db = new File(filesDirectory + "/" + DB_NAME);
        if (!db.exists()) {
            try {
                // Creates an empty file first, because opening with OPEN_READWRITE alone does not
                // create a missing file.
                new FileOutputStream(filesDirectory + "/" + DB_NAME).close();
                SQLiteDatabase database = SQLiteDatabase.openDatabase(filesDirectory + "/" + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);

                // The install script is copied from the assets to a temporary file in the files
                // directory, 1 KB at a time, and then read back from that file.
                InputStream input = context.getApplicationContext().getAssets().open(INSTALLATION_FILE_NAME);
                FileOutputStream output = new FileOutputStream(filesDirectory + "/" + INSTALLATION_FILE_NAME);
                byte[] buffer = new byte[1024];
                int read = 0;
                while((read = input.read(buffer)) != -1){
                    output.write(buffer, 0, read);
                }
                output.close();
                input.close();

                File fichierInstallation = new File(filesDirectory + "/" + INSTALLATION_FILE_NAME);
                BufferedReader monFichier = new BufferedReader(new FileReader(fichierInstallation));
                String statement;
                // Each line is run as one statement, so every SQL statement in the script must fit
                // on a single line.
                while ((statement = monFichier.readLine()) != null) {
                    database.execSQL(statement);
                }
                monFichier.close();

                database.close();
                fichierInstallation.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the install above threw. It reopens the file through openDatabase()
            // after the local connection was closed, then fills the seen-offers ring.
            initialisationOffresVues();
        } else {
            // Existing install: scans the offres table's columns for offre_27 and adds it when
            // missing, so an offres table without that column gains it.
            boolean existe = false;
            try {
                SQLiteDatabase d = openDatabase();
                Cursor c = d.rawQuery("PRAGMA table_info(" + TABLE_OFFRES + ")", null);
                while (c.moveToNext()) {
                    String s = c.getString(c.getColumnIndex("name"));
                    if (s.equals("offre_27")) {
                        existe = true;
                        break;
                    }
                }
                c.close();
                d.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!existe) {
                SQLiteDatabase db1 = openDatabase();
                db1.execSQL("ALTER TABLE " + TABLE_OFFRES + " ADD COLUMN offre_27 VARCHAR(255)");
                db1.close();
            }
        }
    }


///////////////////////////////////////////////////////
/// OFFRES
///////////////////////////////////////////////////////

    public void addOffre(Offre offre) {
        // Each key of the Offre becomes a column name, so every key must be a column of offres, or
        // the row is not inserted.
        openDatabase();
        ContentValues cv = new ContentValues();
        for (String key : offre.keySet()) {
            cv.put(key, offre.get(key));
        }
        database.insert(TABLE_OFFRES, null, cv);
        database.close();
    }

    public void removeOffre(String idoffre) {
        openDatabase();
        // Deletes every row whose offre_10 equals the id; the id is bound as an argument.
        database.delete(TABLE_OFFRES, "offre_10=?", new String[] { String.valueOf(idoffre) });
        database.close();
    }

    public ArrayList<Offre> getOffres() {
        ArrayList<Offre> offres = new ArrayList<Offre>();
        openDatabase();
        Cursor c = database.query(TABLE_OFFRES, OFFRES_COLS, null, null, null, null, null);
        int size = c.getColumnCount();
        while (c.moveToNext()) {
            Offre offre = new Offre();
            // Each row becomes an Offre keyed by column name, with every value read as a string.
            for (int i = 0 ; i < size ; i++) {
                offre.put(c.getColumnName(i), c.getString(i));
            }
            offres.add(offre);
        }
        c.close();
        database.close();
        return offres;
    }

    public int getOffresCount() {
        openDatabase();
        // Counts rows by fetching only the id column of every row.
        Cursor c = database.query(TABLE_OFFRES, new String[] { OFFRES_COL_ID }, null, null, null, null, null);
        int count = c.getCount();
        c.close();
        database.close();
        return count;
    }

    public boolean matchOffre(String idoffre) {
        openDatabase();
        // True when at least one saved row holds this id in offre_10.
        Cursor c = database.query(TABLE_OFFRES, new String[] { OFFRES_COL_ID }, "offre_10=?", new String[] { String.valueOf(idoffre) }, null, null, null);
        int count = c.getCount();
        c.close();
        database.close();
        return (count > 0);
    }


///////////////////////////////////////////////////////
/// OFFRES VUES
///////////////////////////////////////////////////////

    public void initialisationOffresVues() {
        // Inserts 101 rows, each with "2" in offre_10. addOffreVue reads the row with id 1 as the
        // pointer to the next slot, starting at 2, and uses rows 2 to 101 as a 100-slot ring; the
        // "2" in those rows is only filler until it is overwritten.
        openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("offre_10", "2");
        for (int i = 0 ; i < 101 ; i++) {
            database.insert(TABLE_OFFRES_VUES, null, cv);
        }
        database.close();
    }

    public void addOffreVue(String idoffre) {
        openDatabase();

        Cursor test = database.query(TABLE_OFFRES_VUES, new String[] { OFFRES_COL_ID }, "offre_10=?", new String[] { String.valueOf(idoffre) }, null, null, null);
        int match = test.getCount();
        test.close();
        // An id already present in exactly one ring row is not added again, so the ring does not
        // fill with repeats.
        if (match == 1) {
            database.close();
            return;
        }

        // Row 1 holds the index of the next slot to fill (rotating over rows 2 to 101)
        Cursor c = database.query(TABLE_OFFRES_VUES, new String[] { "offre_10" }, "id='1'", null, null, null, null);
        c.moveToFirst();
        int position = Integer.parseInt(c.getString(0));
        c.close();
        ContentValues cv = new ContentValues();
        int nextPosition = position + 1;
        // Example: position 101 gives nextPosition 102, which wraps to 2. Row 101 receives the id
        // now, and row 2, the oldest entry, is overwritten next.
        if (nextPosition > 101) {
            nextPosition = 2;
        }
        cv.put("offre_10", new Integer(nextPosition).toString());
        database.update(TABLE_OFFRES_VUES, cv, "id='1'", null);
        ContentValues cv2 = new ContentValues();
        cv2.put("offre_10", idoffre);
        // The new id goes into the slot that was read before the pointer moved.
        database.update(TABLE_OFFRES_VUES, cv2, "id='" + position + "'", null);
        database.close();
    }

    /**
     * Returns 2 when the offer is saved in offres, 1 when it is only in the seen ring, and 0
     * otherwise. The saved check runs first, so an offer that is saved and also seen reports 2.
     */
    public int getOffreStatut(String idoffre) {
        openDatabase();

        Cursor test1 = database.query(TABLE_OFFRES, new String[] { OFFRES_COL_ID }, "offre_10=?", new String[] { String.valueOf(idoffre) }, null, null, null);
        int match1 = test1.getCount();
        test1.close();
        if (match1 > 0) {
            database.close();
            return 2;
        }

        Cursor test2 = database.query(TABLE_OFFRES_VUES, new String[] { OFFRES_COL_ID }, "offre_10=?", new String[] { String.valueOf(idoffre) }, null, null, null);
        int match2 = test2.getCount();
        test2.close();
        if (match2 > 0) {
            database.close();
            return 1;
        }

        database.close();
        return 0;
    }


///////////////////////////////////////////////////////
/// RECHERCHES
///////////////////////////////////////////////////////

    public void addRecherche(Recherche recherche) {
        // Stores each criterion as a plain code: the ROME entry id, the location granularity and
        // code, the date and experience codes, a contract mask from Contrat.maskFromContrats, and
        // the keywords. getRecherches rebuilds the objects from these codes. The id column is not
        // set here.
        openDatabase();
        ContentValues cv = new ContentValues();
        cv.put(RECHERCHES_COL_NOM, recherche.getNom());
        cv.put(RECHERCHES_COL_CRITERE_ROME, recherche.getCritereEmploi().getId());
        cv.put(RECHERCHES_COL_GRANULARITE, recherche.getCritereLocalisation().getGranularite());
        cv.put(RECHERCHES_COL_CRITERE_LOCALISATION, recherche.getCritereLocalisation().getCode());
        cv.put(RECHERCHES_COL_CRITERE_DATE, recherche.getCritereDate().getCode());
        cv.put(RECHERCHES_COL_CRITERE_CONTRAT, Contrat.maskFromContrats(recherche.getCritereContrat()));
        cv.put(RECHERCHES_COL_CRITERE_EXPERIENCE, recherche.getCritereExperience().getCode());
        cv.put(RECHERCHES_COL_CRITERE_MOTSCLES, recherche.getCritereMotsCles());
        database.insert(TABLE_RECHERCHES, null, cv);
        database.close();
    }

    public void removeRecherche(int id) {
        openDatabase();
        // Deletes the row with this id; when no row matches, nothing changes.
        database.delete(TABLE_RECHERCHES, "id='" + new Integer(id).toString() + "'", null);
        database.close();
    }

    /**
     * Writes the same columns as addRecherche into the row whose id equals recherche.getId(); an
     * unknown id updates nothing.
     */
    public void updateRecherche(Recherche recherche) {
        openDatabase();
        ContentValues cv = new ContentValues();
        cv.put(RECHERCHES_COL_NOM, recherche.getNom());
        cv.put(RECHERCHES_COL_CRITERE_ROME, recherche.getCritereEmploi().getId());
        cv.put(RECHERCHES_COL_GRANULARITE, recherche.getCritereLocalisation().getGranularite());
        cv.put(RECHERCHES_COL_CRITERE_LOCALISATION, recherche.getCritereLocalisation().getCode());
        cv.put(RECHERCHES_COL_CRITERE_DATE, recherche.getCritereDate().getCode());
        cv.put(RECHERCHES_COL_CRITERE_CONTRAT, Contrat.maskFromContrats(recherche.getCritereContrat()));
        cv.put(RECHERCHES_COL_CRITERE_EXPERIENCE, recherche.getCritereExperience().getCode());
        cv.put(RECHERCHES_COL_CRITERE_MOTSCLES, recherche.getCritereMotsCles());
        database.update(TABLE_RECHERCHES, cv, "id='" + new Integer(recherche.getId()).toString() + "'", null);
        database.close();
    }

    public ArrayList<Recherche> getRecherches() {
        ArrayList<Recherche> recherches = new ArrayList<Recherche>();
        openDatabase();
        Cursor c = database.query(TABLE_RECHERCHES, RECHERCHES_COLS, null, null, null, null, null);
        while (c.moveToNext()) {
            int granularite = c.getInt(c.getColumnIndex(RECHERCHES_COL_GRANULARITE));
            Localisation localisation = new Localisation();
            localisation.setGranularite(granularite);
            // The granularity chooses how the location code is decoded: 1 gives a commune, 2
            // departments, 3 regions. Any other value leaves the Localisation with only its
            // granularity set.
            switch (granularite) {
                case 1:
                    String code = c.getString(c.getColumnIndex(RECHERCHES_COL_CRITERE_LOCALISATION));
                    // A code containing x is read as a postal code once its first character is
                    // dropped. For example, x75001 gives postal code 75001 together with every
                    // commune that has it. Any other code is looked up as a commune id.
                    if (code.contains("x")) {
                        Commune commune = new Commune();
                        commune.setCodePostal(code.substring(1));
                        commune.setCommunes(new CommuneDatabaseAssistant(context).getCommunesForCP(code.substring(1)));
                        localisation.setCommune(commune);
                    } else localisation.setCommune(new CommuneDatabaseAssistant(context).getCommuneForId(code));
                    break;
                case 2:
                    localisation.setDepartements(Departement.departementsFromCode(c.getString(c.getColumnIndex(RECHERCHES_COL_CRITERE_LOCALISATION))));
                    break;
                case 3:
                    localisation.setRegions(Region.regionsFromCode(c.getString(c.getColumnIndex(RECHERCHES_COL_CRITERE_LOCALISATION))));
                    break;
            }
            // The ROME id is resolved through RomeDatabaseAssistant, where -1 gives an empty
            // CodeRome. Date and experience are read as indexes into the enum values() arrays, so
            // a stored value outside their range throws.
            Recherche r = new Recherche(c.getInt(c.getColumnIndex(RECHERCHES_COL_ID)), c.getString(c.getColumnIndex(RECHERCHES_COL_NOM)),
                    new RomeDatabaseAssistant(context).getCodeRomeForId(c.getInt(c.getColumnIndex(RECHERCHES_COL_CRITERE_ROME))),
                    Date.values()[c.getInt(c.getColumnIndex(RECHERCHES_COL_CRITERE_DATE))],
                    Experience.values()[c.getInt(c.getColumnIndex(RECHERCHES_COL_CRITERE_EXPERIENCE))],
                    Contrat.contratsFromMask(c.getString(c.getColumnIndex(RECHERCHES_COL_CRITERE_CONTRAT))),
                    localisation,
                    c.getString(c.getColumnIndex(RECHERCHES_COL_CRITERE_MOTSCLES)));
            recherches.add(r);
        }
        c.close();
        database.close();
        return recherches;
    }

    public int getRecherchesCount() {
        openDatabase();
        // Counts saved searches by fetching the id of every row.
        Cursor c = database.query(TABLE_RECHERCHES, new String[] { RECHERCHES_COL_ID }, null, null, null, null, null);
        int count = c.getCount();
        c.close();
        database.close();
        return count;
    }

    public String getRechercheName(int idrecherche) {
        openDatabase();
        Cursor c = database.query(TABLE_RECHERCHES, new String[] { RECHERCHES_COL_NOM }, RECHERCHES_COL_ID 
            + "='" + new Integer(idrecherche).toString() + "'", null, null, null, null);
        c.moveToFirst();
        String s = "";
        // Returns an empty string unless exactly one search has this id.
        if (c.getCount() == 1) {
            s = c.getString(c.getColumnIndex(RECHERCHES_COL_NOM));
        }
        c.close();
        database.close();
        return s;
    }

    public boolean isNameAlreadyUsed(String nomRecherche) {
        openDatabase();
        Cursor c = database.query(TABLE_RECHERCHES, new String[]{RECHERCHES_COL_NOM},
                RECHERCHES_COL_NOM + "='" + nomRecherche.replace("'", "''") + "'", null, null, null, null);
        c.moveToFirst();
        boolean nameAlreadyUsed = false;
        // True only when exactly one row has this name; zero matches gives false.
        if (c.getCount() == 1) {
            nameAlreadyUsed = true;
        }
        c.close();
        database.close();
        return nameAlreadyUsed;
    }

}
