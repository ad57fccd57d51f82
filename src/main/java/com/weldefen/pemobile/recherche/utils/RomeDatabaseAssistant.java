/*
 * Looks up ROME job codes in a read-only SQLite file, codes_rome.db, built on first install by
 * joining two asset parts in order. installation() must have run before any query method, because
 * openDatabase() opens the file by path and does not create it. Each query opens its own
 * connection and closes it before returning. MemoryDatabaseAssistant uses getCodeRomeForId to
 * rebuild saved searches.
 */
package com.weldefen.pemobile.recherche.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldefen.pemobile.recherche.models.CodeRome;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class RomeDatabaseAssistant extends SQLiteOpenHelper {

///////////////////////////////////////////////////////
/// CONSTANTES
///////////////////////////////////////////////////////

    private static final String DATABASE_NAME = "codes_rome.db";
    private static final String DATABASE_NAME_1 = "code_rome1.db";
    private static final String DATABASE_NAME_2 = "code_rome2.db";

    private static final String TABLE_NAME = "code";
    private static final String COL_ID = "_id";
    private static final String COL_CODE = "Code";
    private static final String COL_LIBELLE = "Libell\u00e9";
    private static final String COL_APPELLATION = "Appellations";


///////////////////////////////////////////////////////
/// CHAMPS
///////////////////////////////////////////////////////

    private Context context;


///////////////////////////////////////////////////////
/// CONSTRUCTION ET INSTALLATION
///////////////////////////////////////////////////////

    public RomeDatabaseAssistant(Context c) {
        super(c, DATABASE_NAME, null, 1);
        this.context = c;
    }

    /**
     * Both helper callbacks do nothing; the file comes from installation() and is opened by path.
     */
    public void onCreate(SQLiteDatabase db) {}

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public void installation() {
        String filesDirectory = context.getApplicationContext().getFilesDir().getAbsolutePath();
        File db = new File(filesDirectory + "/" + DATABASE_NAME);
        // Copies only when the file is absent. If a copy fails midway, the partial file is removed
        // so that a later call copies again.
        if (!db.exists()) {
            try {
                // The database asset is split in two parts, concatenated into a single file
                InputStream input = context.getApplicationContext().getAssets().open(DATABASE_NAME_1);
                FileOutputStream output = new FileOutputStream(filesDirectory + "/" + DATABASE_NAME);
                byte[] buffer = new byte[1024];
                int read;
                while((read = input.read(buffer)) != -1){
                    output.write(buffer, 0, read);
                }
                output.flush();
                output.close();
                input.close();
                input = context.getApplicationContext().getAssets().open(DATABASE_NAME_2);
                // The second part is opened in append mode, so its bytes follow those of the first
                // part.
                output = new FileOutputStream(filesDirectory + "/" + DATABASE_NAME, true);
                while((read = input.read(buffer)) != -1){
                    output.write(buffer, 0, read);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
                db.delete();
            }
        }
    }

    /**
     * Opens read-only; no method in this class writes to the file.
     */
    public SQLiteDatabase openDatabase() throws SQLException {
        String filesDirectory = context.getApplicationContext().getFilesDir().getAbsolutePath();
        SQLiteDatabase database = SQLiteDatabase.openDatabase(filesDirectory + "/" + DATABASE_NAME,
            null, SQLiteDatabase.OPEN_READONLY);
        return database;
    }


///////////////////////////////////////////////////////
/// RECHERCHE SUR LA BASE
///////////////////////////////////////////////////////

    public String getLibelle(String code) {
        // Exact match on the Code column, with the code bound as an argument.
        String selection = "(" + COL_CODE + "=?)";
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[] { COL_ID, COL_LIBELLE }, selection,
                new String[] { String.valueOf(code) }, null, null, null);
        String libelle = "";
        // For an unknown code the cursor is empty, so reading the column throws. The exception is
        // swallowed and an empty string is returned.
        try {
            cursor.moveToFirst();
            libelle = cursor.getString(cursor.getColumnIndex(COL_LIBELLE));
        } catch (Exception e) {}
        cursor.close();
        db.close();
        return libelle;
    }

    public boolean matchRome(String constraint) {
        // Quotes are doubled, then spaces become wildcards, so the words must appear in this order
        // with anything between them. Example: chef cuisine gives LIKE '%chef%cuisine%', tried on
        // the code, label and appellation columns.
        constraint = constraint.replace("'", "''");
        String pattern = constraint.replace(" ", "%");
        String selection = "((" + COL_CODE + " LIKE '%" + pattern + "%')";
        selection += " OR (" + COL_LIBELLE + " LIKE '%" + pattern + "%')";
        selection += " OR (" + COL_APPELLATION + " LIKE '%" + pattern + "%'))";
        SQLiteDatabase db = openDatabase();
        // A limit of 1 is enough, because only whether any row matches is needed.
        Cursor cursor = db.query(TABLE_NAME, new String[] { COL_ID } , selection,
            null, null, null, null, "1");
        boolean resultsFound = cursor.getCount() == 1;
        cursor.close();
        db.close();
        return resultsFound;
    }

    public ArrayList<CodeRome> getRomeSuggestions(String constraint) {
        ArrayList<CodeRome> suggestions = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        // constraint is used as the whole WHERE clause, so callers pass a complete SQL condition;
        // null returns all rows. At most 52 rows are read.
        Cursor cursor = db.query(TABLE_NAME, new String[] { COL_ID, COL_CODE, COL_LIBELLE, COL_APPELLATION },
            constraint, null, null, null, null, "52");
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            CodeRome rome = new CodeRome(
                   Integer.parseInt(cursor.getString(cursor.getColumnIndex(COL_ID))),
                   cursor.getString(cursor.getColumnIndex(COL_CODE)),
                   cursor.getString(cursor.getColumnIndex(COL_LIBELLE)),
                   cursor.getString(cursor.getColumnIndex(COL_APPELLATION)));
            suggestions.add(rome);
        }
        cursor.close();
        db.close();
        return suggestions;
    }

    public CodeRome getCodeRomeForId(int id) {
        CodeRome result;
        // -1 marks the absence of a ROME criterion and yields an empty CodeRome without opening
        // the database.
        if (id == -1) {
            result = new CodeRome();
        } else {
            SQLiteDatabase db = openDatabase();
            Cursor cursor = db.query(TABLE_NAME, new String[]{COL_ID, COL_CODE, COL_LIBELLE, COL_APPELLATION},
                COL_ID + "='" + new Integer(id).toString() + "'", null, null, null, null, null);
            // The id must exist: when no row matches, the column reads below throw.
            cursor.moveToFirst();
            result = new CodeRome(
                Integer.parseInt(cursor.getString(cursor.getColumnIndex(COL_ID))),
                cursor.getString(cursor.getColumnIndex(COL_CODE)),
                cursor.getString(cursor.getColumnIndex(COL_LIBELLE)),
                cursor.getString(cursor.getColumnIndex(COL_APPELLATION)));
            cursor.close();
            db.close();
        }
        return result;
    }

}
