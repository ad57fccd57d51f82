package com.weldefen.pemobile.recherche.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldefen.pemobile.recherche.models.Commune;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The database is copied into the files directory and opened from there by path. That is why
 * onCreate and onUpgrade do nothing.
 */
public class CommuneDatabaseAssistant
extends SQLiteOpenHelper
{
	public static final String COL_LIBELLE = "libelle";
    private static final String TABLE_NAME = "communes"; 
	private static final String DATABASE_NAME_1 = "commune1.db";
	private static final String DATABASE_NAME_2 = "commune2.db";
	private static final String DATABASE_NAME = "commune.db";
	private static final String COL_CODE_POSTAL = "code_postal";
	private static final String COL_CODE_COMMUNE = "code_commune";
	private static final String COL_ID = "_id";
	private Context context;

	public CommuneDatabaseAssistant(Context context)
	{
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	//Copie la base de communes (livrée en deux parties) depuis les assets
	//si elle n'est pas encore installée
	public void installation()
	{
		// Runs only when commune.db is absent. An existing file is never replaced; a copy that
		// fails is removed.
		String outFileName 	= context.getApplicationContext().getFilesDir().getAbsolutePath();
		
		 File f = new File(outFileName + "/"+DATABASE_NAME);
		 if (!f.exists())
		 {
		
			OutputStream myOutput 	= null;
			InputStream myInput 	= null;
			byte[] buffer			= null;
			int length 				= 0;

			try
			{	
				myInput 	= context.getApplicationContext().getAssets().open(DATABASE_NAME_1);
				myOutput 	= new FileOutputStream(outFileName+"/"+DATABASE_NAME);
				buffer 		= new byte[1024];
				while((length = myInput.read(buffer)) != -1)
					myOutput.write(buffer, 0, length);
	
				myOutput.flush();
				myOutput.close();
				myInput.close();
				
				// The second part is opened in append mode and must come after the first, fresh
				// write.
				myInput 	= context.getApplicationContext().getAssets().open(DATABASE_NAME_2);
				myOutput 	= new FileOutputStream(outFileName+"/"+DATABASE_NAME,true);
				buffer 		= new byte[1024];
				while((length = myInput.read(buffer)) != -1)
					myOutput.write(buffer, 0, length);
	
				myOutput.flush();
				myOutput.close();
				myInput.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				f.delete();
			}
		 }
	}

	/**
	 * Each caller closes the returned database itself.
	 */
	public SQLiteDatabase openDatabase() throws SQLException
	{
		return SQLiteDatabase.openDatabase(context.getApplicationContext().getFilesDir().getAbsolutePath()+"/"+DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);

	}

	//Cherche les communes correspodant au code postal envoyé en paramètre
	//retourne la liste des communes trouvées
	public ArrayList<Commune> getCommunesForCP(String code_postal)
	{
		ArrayList<Commune> suggestions = new ArrayList<Commune>();

		//On ouvre la base de communes
		SQLiteDatabase database = openDatabase();

		//On crée la clause pour la recherche de la ville
		String selection = COL_CODE_POSTAL+"=?";

		//On effectue la recherche
		Cursor cursor = database.query(TABLE_NAME, new String[]{COL_ID,COL_CODE_COMMUNE,COL_LIBELLE,COL_CODE_POSTAL}, selection, new String[]{code_postal}, null, null, null,"10");

		//On parcourt les résultats
		int count = cursor.getCount();
		for(int i=0 ; i<count ; i++)
		{
			cursor.moveToPosition(i);

			//On récupère la commune à laquelle correspond la suggestion actuelle
			Commune nouvelleCommune = new Commune(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COL_ID))), 
					cursor.getString(cursor.getColumnIndex(COL_CODE_COMMUNE)),
					cursor.getString(cursor.getColumnIndex(COL_LIBELLE)), 
					cursor.getString(cursor.getColumnIndex(COL_CODE_POSTAL)));

			suggestions.add(nouvelleCommune);
		}

		cursor.close();
		database.close();

		return suggestions;
	}
	
	/**
	 * Substring match on either the label or the postal code. Limit 1 means true as soon as any
	 * row matches.
	 */
	public boolean   matchCommune(String selection)
	{
    	String c1 = selection.replace("'", "''");
    	String where = "((" +COL_LIBELLE    +" LIKE '%"+c1    +"%')";
    	where+=        " OR (" +COL_CODE_POSTAL+" LIKE '%"+c1    +"%'))";
    	SQLiteDatabase database = openDatabase();
    	Cursor cursor = database.query(TABLE_NAME, new String[]{COL_ID}, where, null, null, null, null, "1");
		boolean found = cursor.getCount() == 1;
		cursor.close();
		database.close();
		return found;
	}

	//En fonction d'une requête sur la base de données de communes,
	//fournit les suggestions associées dans une liste de communes
	public ArrayList<Commune> getCommuneSuggestions(String selection)
	{
		ArrayList<Commune> suggestions = new ArrayList<Commune>();

		//On ouvre la base de données de communes
		SQLiteDatabase database = openDatabase();

		//On crée la clause select pour récupérer les données souhaitées
		String select = "DISTINCT "+COL_CODE_COMMUNE+", "+COL_LIBELLE;

		//On effectue la requête adaptée
		Cursor cursor = database.rawQuery("SELECT "+select+" FROM "+TABLE_NAME+" WHERE "+selection+" ORDER BY "+COL_LIBELLE+" LIMIT 25", new String[]{});

		int count = cursor.getCount();
		for(int i=0 ; i<count ; i++)
		{
			cursor.moveToPosition(i);

			//On récupère la commune à laquelle correspond la suggestion actuelle
			Cursor cur2 = database.query(TABLE_NAME, new String[]{COL_ID,COL_CODE_COMMUNE,COL_LIBELLE,COL_CODE_POSTAL}, COL_CODE_COMMUNE+"='"+cursor.getString(cursor.getColumnIndex(COL_CODE_COMMUNE))+"'", null, null, null, null, "1");
			cur2.moveToFirst();
			Commune nouvelleCommune = new Commune(Integer.parseInt(cur2.getString(cur2.getColumnIndex(COL_ID))), 
					cur2.getString(cur2.getColumnIndex(COL_CODE_COMMUNE)),
					cur2.getString(cur2.getColumnIndex(COL_LIBELLE)), 
					cur2.getString(cur2.getColumnIndex(COL_CODE_POSTAL)));
			cur2.close();
			
			suggestions.add(nouvelleCommune);
		}

		cursor.close();
		database.close();

		return suggestions;
	}

	//Renvoie la commune correspondant à l'ID envoyé en paramètre
	public Commune getCommuneForId(String id)
	{
		Commune commune;

		//Cas spécial
		if(id.equals("-1"))
			commune = new Commune();
		
		//Cas général
		else
		{
			SQLiteDatabase database = openDatabase();

			// new Integer throws on non-numeric input and turns "007" into "7". The id must exist,
			// since getString on an empty cursor throws.
			Cursor cursor = database.query(TABLE_NAME, new String[]{COL_ID,COL_CODE_COMMUNE,COL_LIBELLE,COL_CODE_POSTAL}, COL_ID+"='"+new Integer(id).toString()+"'", null, null, null, null, null);
			cursor.moveToFirst();

			commune = new Commune(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COL_ID))), 
					cursor.getString(cursor.getColumnIndex(COL_CODE_COMMUNE)), 
					cursor.getString(cursor.getColumnIndex(COL_LIBELLE)), 
					cursor.getString(cursor.getColumnIndex(COL_CODE_POSTAL)));

			cursor.close();
			database.close();

		}

		return commune;
	}
}
