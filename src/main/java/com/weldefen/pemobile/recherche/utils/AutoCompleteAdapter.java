package com.weldefen.pemobile.recherche.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.weldefen.pemobile.R;
import com.weldefen.pemobile.recherche.models.CodeRome;

import java.util.ArrayList;

/**
 * Suggestion list for codes. The previous and current input are diffed into add/remove
 * instructions, so the manager can update incrementally instead of restarting from scratch.
 */
public class AutoCompleteAdapter 
extends ArrayAdapter<CodeRome>
{
	/**
	 * Replaced whenever results are published and read by getView; kept in step with the adapter's
	 * own list by publishResults.
	 */
	private ArrayList<CodeRome> items;
	private int layoutId;
	private Context context;
	private AutoCompleteFilter filter;
	private RomeManager manager;
	private boolean selected;

	public AutoCompleteAdapter(Context context, int layoutId)
	{  
		super(context, layoutId);

		//On mémorise les paramètres
        this.layoutId 	= layoutId;
        this.context 	= context;

        //On initialise l'ArrayList
        this.items = new ArrayList<CodeRome>();

        //On crée le gestionnaire de la base de données
        manager = new RomeManager(context);
        
        //On initialise le paramètre
        selected = false;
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
		CodeRome cr = items.get(position);

		if (cr != null)
		{
			//On initialise ce que contient les champs
			TextView tv_code = (TextView)vue.findViewById(R.id.rome_code);
			if (tv_code != null)
			{
				tv_code.setText("("+cr.getCode()+")");
			}  

			TextView tv_libelle = (TextView)vue.findViewById(R.id.rome_libelle);
			if (tv_libelle != null)
			{
				tv_libelle.setText(cr.getLibelle());
			}

			TextView tv_appellation = (TextView)vue.findViewById(R.id.rome_appellation);
			if (tv_appellation != null)
			{
				tv_appellation.setText(cr.getAppellation());
			}
		}
		return vue;
	}

	public CodeRome getRome(int position)
	{
		return items.get(position);
	}
	
	/**
	 * The chosen entry, lowercased, becomes the last constraint. The next filtering pass is then
	 * diffed against it, not against the old typed text.
	 */
	public void fill(int position)
	{
		String romeSelected = items.get(position).toString().toLowerCase();
		
		//On met à jour le gestionnaire
		manager.fill(romeSelected);
		
		//On met à jour le lastConstraint
		AutoCompleteFilter acf = ((AutoCompleteFilter)getFilter());
		acf.lastConstraint = romeSelected;
	}

	public void fill(String entry)
	{
		//On met à jour le gestionnaire
		manager.fill(entry);
		
		//On met à jour le lastConstraint
		AutoCompleteFilter acf = ((AutoCompleteFilter)getFilter());
		acf.lastConstraint = entry;
	}

	/**
	 * With an empty last constraint, the next input is treated as pure additions, one per
	 * character.
	 */
	public void reset()
	{
		//On réinitialise le gestionnaire
		manager.reset();
		
		//On met à jour le lastConstraint
		AutoCompleteFilter acf = ((AutoCompleteFilter)getFilter());
		acf.lastConstraint = "";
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

	/**
	 * Action 1 adds the one-character value. Action 2 removes, with the value holding a position
	 * as a decimal string.
	 */
	public class Instruction
	{
		private int action;
		private String value;

		Instruction(int action, String value)
		{
			this.action = action;
			this.value  = value;
		}

		public int getAction()
		{
			return action;
		}

		public String getValue()
		{
			return value;
		}

		@Override
		public String toString()
		{
			return "Instruction : "+action+"  "+value;
		}
	}

	private class AutoCompleteFilter
	extends Filter
	{
		/**
		 * Always stored lowercased, like the constraints it is compared with, so a change of case
		 * alone produces no instructions.
		 */
		private String lastConstraint = "";

		AutoCompleteFilter(){};

		/**
		 * Filter runs this on a worker thread. The lastConstraint update only happens after the
		 * instructions have been applied.
		 */
		@Override
		protected synchronized FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults results = new FilterResults();
			ArrayList<CodeRome> suggestions = new ArrayList<CodeRome>();

			//Si la contrainte entrée par l'utilisateur n'est pas nulle
			if (constraint != null)
			{
				//On compare la contrainte actuelle avec la contrainte précédente
				//et on en déduit les instructions à suivre
				ArrayList<Instruction> instructions = compare(lastConstraint, constraint.toString().toLowerCase());

				//On actualise les suggestions d'après les instructions trouvées
				suggestions = performInstructions(instructions);
				
				//On met à jour la dernière contrainte
				lastConstraint = constraint.toString().toLowerCase();

			}

			results.count  = suggestions.size();
			results.values = suggestions;

			return results;
		}

		@Override
		protected synchronized void publishResults(CharSequence constraint, FilterResults results)
		{  
			items = (ArrayList<CodeRome>) results.values;

			clear();
			int l = items.size();
			for (int i = 0; i < l; i++){
				add(items.get(i));
			} 
		}

		/**
		 * Returns no instructions when the strings are equal. Examples: "abc"→"ab" gives remove 3.
		 * "abc"→"ax" gives remove 2, add "x". "ab"→"abc" gives add "c". "ab"→"axc" gives remove 2,
		 * add "x", add "c".
		 */
		private ArrayList<Instruction> compare(String initial, String current)
		{ 
			ArrayList<Instruction> instructions = new ArrayList<Instruction>();
			int initialLength = initial.length();
			int currentLength = current.length();

			//On cherche à savoir quelles actions il faut faire sur la base de données
			if(!current.equals(initial))
			{
				//Si la chaîne initiale est plus longue que la chaîne actuelle
				//(l'utilisateur a supprimé un caractère)
				if(initialLength > currentLength)
				{
					// Only the first currentLength characters of the old text are compared.
					String initialB = initial.substring(0,currentLength);
					String currentB = current;
					boolean prefixe = true;

					// Trims both strings in step until they share a prefix. This always ends, at
					// the latest at two empty strings.
					while(!initialB.equals(currentB))
					{
						initialB = initialB.substring(0, initialB.length()-1);
						currentB = currentB.substring(0, currentB.length()-1);
						prefixe  = false;
					}

					//Si une des chaînes est le préfixe de l'autre
					if(prefixe)
						instructions.add(new Instruction(2, new Integer(current.length()+1).toString()));

					//Sinon on recherche la différence
					else
					{
						//On fait reculer le curseur autant que nécessaire
						instructions.add(new Instruction(2, new Integer(currentB.length()+1).toString()));

						//On ajoute les caractères qui différencent les deux chaînes
						for(int j=currentB.length() ; j<current.length() ; j++)
							instructions.add(new Instruction(1,current.substring(j, j+1).toLowerCase()));
					}
				}

				//Sinon (l'utilisateur a ajouté un caractère)
				else
				{
					String initialB = initial;
					String currentB = current.substring(0,initialLength);
					boolean prefixe = true;

					while(!initialB.equals(currentB))
					{
						initialB = initialB.substring(0, initialB.length()-1);
						currentB = currentB.substring(0, currentB.length()-1);
						prefixe  = false;
					}
					
					//Si une des chaînes est le préfixe de l'autre
					if(prefixe)
						for(int j=initial.length() ; j<current.length() ; j++)
							instructions.add(new Instruction(1,current.substring(j, j+1).toLowerCase()));
					//Sinon on recherche la différence
					else
					{
						//On fait reculer le curseur autant que nécessaire
						instructions.add(new Instruction(2, new Integer(currentB.length()+1).toString()));

						//On ajoute les caractères qui différencent les deux chaînes
						for(int j=currentB.length() ; j<current.length() ; j++)
							instructions.add(new Instruction(1,current.substring(j, j+1).toLowerCase()));
					}
				}
			}

			return instructions;
		}

		//On retourne les suggestions trouvées lors
		//de l'exécution des instructions envoyées
		private ArrayList<CodeRome> performInstructions(ArrayList<Instruction> instructions)
		{
			ArrayList<CodeRome> results = new ArrayList<CodeRome>();

			//On compte le nombre d'instructions reçues
			int size = instructions.size();
			
			//Si il n'y a aucune instruction à exécuter
			if(size == 0)
				results = manager.getLastResults();
			
			//Sinon
			else
			{
				//On exécute les autres instructions
				if(size > 1)
				{
					// Every instruction except the last passes false and its return value is
					// dropped. Only the last one passes true and supplies the suggestions. An
					// unknown action leaves the list empty.
					for(int i=0; i<size-1; i++)
					{
						Instruction element = instructions.get(i);
						switch(element.getAction())
						{
						case 1:
							manager.addCharacter(element.getValue(), false);
							break;
						case 2:
							manager.removeCharacter(Integer.parseInt(element.getValue()), false);
							break;
						}
					}
				}

				//On exécute la dernière instruction
				Instruction element = instructions.get(size-1);
				switch(element.getAction())
				{
				case 1:
					results = manager.addCharacter(element.getValue(), true);
					break;
				case 2:
					results = manager.removeCharacter(Integer.parseInt(element.getValue()), true);
					break;
				}
			}
			
			return results;
		}
	}
}
