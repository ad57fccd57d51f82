package com.weldefen.pemobile.recherche.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldefen.pemobile.Parametres;
import com.weldefen.pemobile.R;
import com.weldefen.pemobile.recherche.models.Experience;
import com.weldefen.pemobile.recherche.models.Recherche;
import com.weldefen.pemobile.utils.Reachability;
import com.weldefen.pemobile.utils.TagXiti;

import java.util.ArrayList;

/**
 * 
 * Activité de sélection du niveau d'expérience 
 *
 */
public class ActiviteExperience extends Activity {
	
	private ListView lv ;
	private Experience experience ;
	private Recherche recherche ;
	private boolean background = false ;
	
	/**
	 * Méthode de création d'une activité
	 * @param savedInstanceState bundle sauvegardé
	 */
	public void onCreate(Bundle savedInstanceState)   {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activite_experience);
		background = false ;
		
		//configuration de la barre de navigation
		RelativeLayout navigationBar = (RelativeLayout)findViewById(R.id.include_navigation_bar) ;
		TextView backButton=(TextView)navigationBar.findViewById(R.id.back_button);
		backButton.setText(getString(R.string.back_button_recherche));
		TextView titreActivite=(TextView)navigationBar.findViewById(R.id.title_activite);
		titreActivite.setText(getString(R.string.title_activite_experience));
		
		//configuration de l'en tête "Pôle emploi"
		RelativeLayout enTeteWeldeFen = (RelativeLayout)findViewById(R.id.include_header_weldefen) ;
		TextView enTeteWeldeFenTitre=(TextView)enTeteWeldeFen.findViewById(R.id.header_weldefen);
		enTeteWeldeFenTitre.setText(getString(R.string.header_weldefen_one));

		Bundle bundle = this.getIntent().getBundleExtra("bundle") ;
		if (bundle != null)
			recherche = (Recherche)bundle.getSerializable("recherche") ;
		else
			recherche = new Recherche() ;
		
		experience = recherche.getCritereExperience();
		lv = (ListView)findViewById(R.id.listview);
		lv.setAdapter(new ExperienceAdapter(this, R.layout.checkable_item, R.id.textview_item, Experience.array()));
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE) ;
		
		// Checks the row equal to the saved experience. If no value matches, no row is checked.
		for (int i = 0; i < Experience.values().length; i++) {				
			if (experience.equals(Experience.values()[i])) {
				lv.setItemChecked(i, true);
				break ;
			}
		}
	}
	
	/**
	 * Méthode appelée lorsque l'activité est lancée
	 */
	public void onResume() {
		// background is true only after onStop, so Parametres is refreshed on a return, never on
		// first display, and only with a connection.
		super.onResume();
		//mise à jour des paramètres si l'activité est réactivée par l'utilisateur
		if (Reachability.checkInternetConnexion(getParent()) && background)
			Parametres.updateParametres(getParent()) ;
		
		//Suivi de la page activée par l'utilisateur
		TagXiti.tagPage(getParent(),"CritereExperience",TagXiti.SiteOffres);
		background = false ;
	}
	
	/**
	 * Méthode appelée lorsque l'activité passe en background
	 */
	public void onStop() {
		super.onStop() ;
		background = true;
	}
	
	/**
	 * Méthode appelée lors du retour : enregistre l'expérience sélectionnée
	 */
	public void onBackPressed() {
		// A checked row is required here. With none, getCheckedItemPosition returns -1
		// (ListView.INVALID_POSITION) and the index below throws. The row checked in onCreate
		// provides it, and single choice mode keeps one checked afterwards.
		int position = lv.getCheckedItemPosition();
		// The list position is used as the enum index, so Experience.array() must keep the order
		// of Experience.values().
		experience = Experience.values()[position] ;
		// Hands the updated Recherche back to the TabActivite under the key ActiviteRecherche,
		// then ends this activity.
		Intent intent = new Intent(getParent(), ActiviteRecherche.class) ;
		TabActivite parent = (TabActivite)getParent() ;
		Bundle bundle = new Bundle() ;
		recherche.setCritereExperience(experience) ;
		bundle.putSerializable("recherche", recherche) ;
		intent.putExtra("bundle", bundle);
		parent.updateIntent("ActiviteRecherche",intent);
		finish(); 
	}

	/**
	 * Listener du bouton "Retour"
	 * @param view vue associée
	 */
	public void onBackPressed(View view) {
		 onBackPressed();
	}

	/**
	 * 
	 * Classe permettant de récupérer la liste d'objets Experience
	 *
	 */
	private class ExperienceAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Experience> experiences;
		private int layoutId, textViewId;
		
	    ExperienceAdapter(Context context, int layoutId, int textViewId, ArrayList<Experience> experiences) {
			  this.context = context;
			  this.experiences = experiences;
			  this.layoutId = layoutId;
			  this.textViewId = textViewId;
	    }

		/**
		 * Méthode renvoyant le nombre d'objets contenu dans la collection modélisée par l'adaptateur
		 * @return le nombre d'objets 
		 * 
		 */
		public int getCount() {
		    return experiences.size();
		}

		/**
		 * Méthode renvoyant l'objet à la position correspondante
		 * @param position position de l'objet dans la collection
		 * @return l'expérience à cette position
		 */
		public Experience getItem(int position) {
			return experiences.get(position) ;
		}

		/**
		 * Méthode renvoyant l'id de l'objet à l'indice correspondant
		 * @return id de l'objet
		 */
		public long getItemId(int position) {
		    return position;
		}

		/**
		 * Méthode renvoyant la vue associée à chaque objet
		 * @param position position de l'objet dans la collection
		 * @param convertView vue de l'objet
		 * @param parent vue parent de l'item
		 * @return la vue associée à l'objet
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row. The root of layoutId must be a RelativeLayout for both casts.
			RelativeLayout vue ;
			if (convertView != null)
				vue = (RelativeLayout)convertView;
			else {       
				vue = (RelativeLayout)LayoutInflater.from(context).inflate(layoutId, parent, false);
			}
		
			//récupération de l'objet Experience et configuration associée
		    TextView tv = (TextView)vue.findViewById(textViewId);
		    tv.setText((experiences.get(position)).getLibelle());

		    return vue;
		}
	}

}
