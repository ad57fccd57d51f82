package com.weldefen.pemobile.recherche.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.weldefen.pemobile.R;
import com.weldefen.pemobile.recherche.models.Commune;

import java.util.ArrayList;

/**
 * Suggestion list for communes, searched by label prefix in the local commune database.
 */
public class CommuneAdapter 
extends ArrayAdapter<Commune>
{
	private ArrayList<Commune> items;
	private int layoutId;
	private Context context;
	private AutoCompleteFilter filter;
	private CommuneDatabaseAssistant databaseAssistant;
	private boolean selected;
	
	public CommuneAdapter(Context context, int layoutId)
	{  
		super(context, layoutId);

		//On mémorise les paramètres
        this.layoutId 	= layoutId;
        this.context 	= context;

        //On initialise l'ArrayList
        this.items = new ArrayList<Commune>();

        //On initialise le paramètre
        selected = false;
        
        //On crée le gestionnaire de la base de données
        databaseAssistant = new CommuneDatabaseAssistant(context);
	}

	//Méthode qui sera appelée pour charger chaque ligne de la liste
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{  
		View vue = convertView;

		//Si aucune vue n'est passée en paramètre, on l'instancie nous-même
		//sinon, on réutilise celle existante
		if (vue == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vue = vi.inflate(layoutId, null);
		}

		//On récupère l'objet d'après sa position dans la liste
		Commune commune = items.get(position);

		if (commune != null)
		{
			//On initialise ce que contient les champs
			TextView tv_string = (TextView)vue.findViewById(R.id.commune_string);
			if (tv_string != null)
			{
				tv_string.setText(commune.toString());
			}  
		}
		return vue;
	}

	public Commune getCommune(int position)
	{
		return items.get(position);
	}
	
	//Obtenir des Suggestions d'après le filtre renseigné
	@Override  
	public Filter getFilter()
	{    
		if( filter == null ){
			filter = new AutoCompleteFilter();
		}

		return filter;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	private class AutoCompleteFilter
	extends Filter
	{
		@Override
		protected synchronized FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults results = new FilterResults();
			ArrayList<Commune> communes = new ArrayList<Commune>();

			//Si la contrainte entrée par l'utilisateur n'est pas nulle
			if (constraint != null)
			{
				// Uppercased, with quotes doubled and spaces turned into wildcards, then a
				// trailing %. For example "saint et" becomes libelle LIKE 'SAINT%ET%', and
				// "l'isle" becomes 'L''ISLE%'. A null constraint yields an empty list.
				String selection = CommuneDatabaseAssistant.COL_LIBELLE+" LIKE '"+constraint.toString().toUpperCase().replace("'", "''").replace(" ", "%")+"%'";

				communes = databaseAssistant.getCommuneSuggestions(selection);
			}

			results.count  = communes.size();
			results.values = communes;

			return results;
		}

		@Override
		protected synchronized void publishResults(CharSequence constraint, FilterResults results)
		{  
			items = (ArrayList<Commune>) results.values;

			clear();
			int l = items.size();
			for (int i = 0; i < l; i++){
				add(items.get(i));
			} 
		}
	}
}
