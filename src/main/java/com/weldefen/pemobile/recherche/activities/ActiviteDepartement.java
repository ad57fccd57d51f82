package com.weldefen.pemobile.recherche.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.weldefen.pemobile.Parametres;
import com.weldefen.pemobile.R;
import com.weldefen.pemobile.recherche.models.Departement;
import com.weldefen.pemobile.recherche.models.Localisation;
import com.weldefen.pemobile.recherche.models.Recherche;
import com.weldefen.pemobile.recherche.models.Region;
import com.weldefen.pemobile.utils.Reachability;
import com.weldefen.pemobile.utils.SectionAdapter;
import com.weldefen.pemobile.utils.TagXiti;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 
 * Activité de sélection des départements sur lesquels s'effectue la recherche
 *
 */
public class ActiviteDepartement extends Activity implements LocationListener {
	
	private ListView lv1;
	private ListView lv2;
	private ArrayList<Departement> departements ;
	private Recherche recherche;
	private Localisation localisation ;
	private boolean background = false ;
	
	/**
	 * Méthode de création d'une activité
	 * @param savedInstanceState bundle sauvegardé
	 */
	public void onCreate(Bundle savedInstanceState)   {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activite_departement);
		background = false ;
		
		//configuration de la barre de navigation
		RelativeLayout navigationBar = (RelativeLayout)findViewById(R.id.include_navigation_bar) ;
		TextView backButton=(TextView)navigationBar.findViewById(R.id.back_button);
		backButton.setText(getString(R.string.back_button_lieu));
		TextView titreActivite=(TextView)navigationBar.findViewById(R.id.title_activite);
		titreActivite.setText(getString(R.string.title_activite_departement));
		
		//configuration de l'en tête "Pôle emploi"
		RelativeLayout enTeteWeldeFen = (RelativeLayout)findViewById(R.id.include_header_weldefen) ;
		TextView enTeteWeldeFenTitre=(TextView)enTeteWeldeFen.findViewById(R.id.header_weldefen);
		enTeteWeldeFenTitre.setText(getString(R.string.header_weldefen_severals));
		
		Bundle bundle = this.getIntent().getBundleExtra("bundle") ;
		if (bundle != null)
			recherche = (Recherche)bundle.getSerializable("recherche") ;
		else
			recherche = new Recherche() ;
		
		localisation = recherche.getCritereLocalisation();
		departements = localisation.getDepartements();
		//initialisation du viewswitcher
		final ViewSwitcher viewswitcher = (ViewSwitcher) findViewById(R.id.viewswitcher);
		final RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		radiogroup.check(R.id.radiobutton_departement);
		
		lv1 = (ListView)findViewById(R.id.listview1);
		lv1.setAdapter(new DepartementAdapter(this, R.layout.checkable_item, R.id.textview_item, Departement.array()));
		lv1.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE) ;
		
		//pré-sélection des départements choisis par l'utilisateur
		if (departements.size() > 0) {
			// Single pass over the enum: departements is first sorted in the order of
			// Departement.values() (the "Par région" list saves region order), because compteur
			// only moves forward on a match. The loop stops once every saved department is checked.
			Collections.sort(departements);
			int compteur = 0;
			for (int i = 0; i < Departement.values().length; i++) {
				// Position i in lv1 is used as the enum index, so Departement.array() must list
				// departments in the same order as Departement.values().
				if (departements.get(compteur).equals(Departement.values()[i])) {
					lv1.setItemChecked(i, true) ;
					compteur ++ ;
					if (compteur == departements.size())
						break ;
				}
			}
			
		}
		lv2 = (ListView)findViewById(R.id.listview2);
		SectionAdapter adapter = new SectionAdapter() {
			// Headers reuse convertView when given, so the root of section_header must be a
			// LinearLayout.
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				LinearLayout result=(LinearLayout)convertView;
				if (convertView==null) {
					result=(LinearLayout)getLayoutInflater().inflate(R.layout.section_header, null);
				}
				((TextView)result.findViewById(R.id.textview)).setText(caption);
				return result;
			}
		};
		//définition de la liste de départements à partir du type énuméré
		Region[] regions = Region.values();
		for (int i = 0; i < regions.length; i ++)
			adapter.addSection(regions[i].getLibelle(), new DepartementAdapter(this, R.layout.checkable_item, R.id.textview_item, Departement.departementsInRegion(regions[i]))) ;

		lv2.setAdapter(adapter);
		lv2.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE) ;
		
		//listener du groupe de boutons
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radiobutton_region) {
					// Switching to the region view: the department list was the one shown, so its
					// checks are the current selection. departements is rebuilt from them before
					// lv2 is redrawn.
					SparseBooleanArray arrayChecked = lv1.getCheckedItemPositions() ;
					departements.clear();	
					for (int i = 0; i < arrayChecked.size(); i ++) {
						int key = arrayChecked.keyAt(i) ;
						// SparseBooleanArray can keep keys whose value went back to false after an
						// uncheck, so only true entries are taken.
						if (arrayChecked.get(key))
							departements.add((Departement)lv1.getItemAtPosition(key)) ;
					}
					//sélection des nouveaux départements sélectionnés
					for (int i = 0; i < lv2.getCount(); i ++) {
						// Every row is cleared first. Only section content rows hold a
						// Departement, so header rows stay unchecked.
						lv2.setItemChecked(i, false) ;
						if (lv2.getAdapter().getItemViewType(i) == SectionAdapter.TYPE_SECTION_CONTENT) {
							for (Departement d : departements) {
								if (d.equals(lv2.getItemAtPosition(i)))
									lv2.setItemChecked(i, true) ;
							}
						}
					}
				    			    
				} else {
					// Opposite direction: the region list was visible, so its checks become the
					// selection and are copied onto lv1.
					SparseBooleanArray arrayChecked = lv2.getCheckedItemPositions() ;
					departements.clear();	
					for (int i = 0; i < arrayChecked.size(); i ++) {
						int key = arrayChecked.keyAt(i) ;
						if (arrayChecked.get(key))
							departements.add((Departement)lv2.getItemAtPosition(key)) ;
					}
					//sélection des nouveaux départements sélectionnés
					for (int i = 0; i < lv1.getCount(); i ++) {
						lv1.setItemChecked(i, false) ;
						for (Departement d : departements) {
							if (d.equals(lv1.getItemAtPosition(i)))
								lv1.setItemChecked(i, true);
						}
					}
				}
				// Flips between the two lists. It stays in step with the radio buttons because
				// radiogroup.check runs before this listener is set, so the initial check triggers
				// no flip.
				viewswitcher.showNext();
			}
		});
				
	}
	
	/**
	 * Méthode appelée lorsque l'activité est lancée
	 */
	public void onResume() {
		// background is true only after onStop, so Parametres is refreshed when the user comes
		// back, not on first display, and only with a connection.
		super.onResume();
		//mise à jour des paramètres si l'activité est réactivée par l'utilisateur
		if (Reachability.checkInternetConnexion(getParent()) && background)
			Parametres.updateParametres(getParent()) ;
		
		//Suivi de la page activée par l'utilisateur
		TagXiti.tagPage(getParent(),"CritereDepartements",TagXiti.SiteOffres);
		background = false ;
	}
    
    /**
	 * Méthode appelée lorsque l'activité passe en background
	 */
	public void onStop() {
		super.onStop() ;
		background = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the location updates that lancerGeolocalisation asked for.
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}
	
	public void onBackPressed() { 
		RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		if (radiogroup.getCheckedRadioButtonId() == R.id.radiobutton_departement) {
			// The selection is saved from whichever list is showing. The hidden list is only
			// brought in step when the radio changes.
			SparseBooleanArray arrayChecked = lv1.getCheckedItemPositions() ;
			departements.clear();	
			for (int i = 0; i < arrayChecked.size(); i ++) {
				int key = arrayChecked.keyAt(i) ;
				if (arrayChecked.get(key))
					departements.add((Departement)lv1.getItemAtPosition(key)) ;
			}
		} else {
			SparseBooleanArray arrayChecked = lv2.getCheckedItemPositions() ;
			departements.clear();	
			for (int i = 0; i < arrayChecked.size(); i ++) {
				int key = arrayChecked.keyAt(i) ;
				if (arrayChecked.get(key))
					departements.add((Departement)lv2.getItemAtPosition(key)) ;
			}
		}
		// This activity runs inside a TabActivite. The updated Recherche is handed back under the
		// key ActiviteLocalisation before the activity ends.
		Intent intent = new Intent(getParent(), ActiviteLocalisation.class) ;
		TabActivite parent = (TabActivite)getParent() ;
		Bundle bundle = new Bundle() ;
		localisation.setDepartements(departements);
		recherche.setCritereLocalisation(localisation) ;
		bundle.putSerializable("recherche", recherche) ;
		intent.putExtra("bundle", bundle);
		parent.updateIntent("ActiviteLocalisation",intent);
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
	 * Classe permettant de récupérer la liste d'objets Departement
	 *
	 */
	private class DepartementAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Departement> departements;
		private int layoutId, textViewId;
		
	    DepartementAdapter(Context context, int layoutId, int textViewId, ArrayList<Departement> departements) {
			  this.context = context;
			  this.departements = departements;
			  this.layoutId = layoutId;
			  this.textViewId = textViewId;
	    }

		/**
		 * Méthode renvoyant le nombre d'objets contenu dans la collection modélisée par l'adaptateur
		 * @return le nombre d'objets 
		 * 
		 */
		public int getCount() {
		    return departements.size();
		}

		/**
		 * Méthode renvoyant l'objet à la position correspondante
		 * @param position position de l'objet dans la collection
		 * @return le département à cette position
		 */
		public Departement getItem(int position) {
			return departements.get(position) ;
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
			RelativeLayout vue ;
			// Reuses a recycled row. The root of layoutId must be a RelativeLayout for both casts.
			if (convertView != null)
				vue = (RelativeLayout)convertView;
			else {       
				vue = (RelativeLayout)LayoutInflater.from(context).inflate(layoutId, parent, false);
			}
		
			//récupération de l'objet Departement et configuration associée
			Departement dpt = departements.get(position);
		    TextView tv = (TextView)vue.findViewById(textViewId);
		    // Row text is the libelle followed by the numero in parentheses, for example "libelle
		    // (75)".
		    tv.setText(dpt.getLibelle() + " (" + dpt.getNumero() + ")");

		    return vue;
		}
	}
	
	/**
	 * Méthode appelée lors du clic sur le bouton de géolocalisation
	 * @param view vue associée
	 */
	public void lancerGeolocalisation(View view) {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, the location settings screen is offered instead of trying to
		// locate.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			//création d'une dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle(R.string.dialog_error_title);
			builder.setMessage(R.string.dialog_geolocalisation_change) ;
			builder.setPositiveButton(R.string.dialog_bouton_oui, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//création de l'Intent
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					//lancement de l'Intent dans l'activité parente
					((TabActivite)getParent()).startChildActivity("ModificationConfiguration",intent);
				}
			});
			builder.setNegativeButton(R.string.dialog_bouton_non, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			builder.show();
			
		}
		else {
			Location location ;
					
			// récupération de la position courante de l'utilisateur (Mode: GPS_PROVIDER)
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 600000, 0, this);
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// If there is no GPS fix yet, the network provider is tried instead.
			if (location == null) {
				// récupération de la position courante de l'utilisateur (Mode : NETWORK_PROVIDER)
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 600000, 0, this);
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}	
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());
			boolean found = false ;
			// A null location, a null postal code or a geocoder failure all throw into the catch.
			// found then stays false and the error dialog appears.
			try {
				List<Address> adresses = geocoder.getFromLocation(
				        location.getLatitude(), location.getLongitude(), 1);
				if (adresses.size() == 1) {
					Address adresse = adresses.get(0) ;
					// The department is read from the postal code prefix, so 75011 gives 75.
					String dpt = adresse.getPostalCode().substring(0, 2) ;
					// Corsica shares prefix 20 (20000 gives 20), so the sub admin area name
					// chooses between the two Corsican departments. This branch returns without an
					// error dialog even when neither name matches.
					if (dpt.equals("20")) {
						String libelle = adresse.getSubAdminArea() ;
						if (libelle.equals(Departement.HauteCorse.getLibelle()))
							found = check(Departement.HauteCorse) ;
						if (libelle.equals(Departement.CorseduSud.getLibelle()))
							check(Departement.CorseduSud) ;
						//pas de message d'erreur pour la Corse
						return ;
					}
					else 
					if (dpt.equals("97") || dpt.equals("98")) {
						// Overseas codes need three digits, so 97400 gives 974.
						Departement d = Departement.departementForNumero(adresse.getPostalCode().substring(0, 3));
						found = check(d) ;
					}
					else {
						Departement d = Departement.departementForNumero(dpt);
						found = check(d) ;
					}
					
				}
			} catch (Exception e) { //impossible de retrouver la localisation
			} 
			//affiche un message d'erreur à l'utilisateur si la géolocalisation a échoué
			if (!found) {
    			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
    			builder.setTitle(R.string.dialog_error_title);
    			builder.setMessage(R.string.dialog_geolocalisation_erreur) ;
    			builder.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					dialog.cancel();
    				}
    			});
    			builder.show();
    			TagXiti.tagPage(getParent(),"Recherche-ErreurGeoposition",TagXiti.SiteErreur);
			}
		}
	}
	/**
	 * Méthode de sélection d'un département
	 * @param d département à sélectionner
	 * @return true si la sélection est un succès, false sinon
	 */
	public boolean check(Departement d) {
		
		// Returns false only when no Departement matched the postal code. Otherwise the department
		// is added, its row is checked and a toast is shown.
		if (d == null)
			return false ;
		departements.add(d);
		
    	//récupération de l'élément du bouton radio coché
    	RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
    	// Only the list now shown gets the check. The radio listener carries it to the other list
    	// on the next switch.
    	if (radiogroup.getCheckedRadioButtonId() == R.id.radiobutton_departement) {
    		for (int i = 0; i < lv1.getCount(); i ++) {
				if (d.equals(lv1.getItemAtPosition(i))) {
					lv1.setItemChecked(i, true) ;
					break ;
				}
			}
    	}
    	else {
    		for (int i = 0; i < lv2.getCount(); i ++) {
				// Header rows hold no Departement, so only section content rows are compared.
				if (lv2.getAdapter().getItemViewType(i) == SectionAdapter.TYPE_SECTION_CONTENT && d.equals(lv2.getItemAtPosition(i))) {
					lv2.setItemChecked(i, true) ;
					break ;
				}
			}
    	}
    	
		String selected = getString(R.string.selected) ;
		// The toast uses the parent's context, as the dialogs do.
		Context context = getParent() ;
    	
       	CharSequence text = d.getLibelle() + " " + selected ;
       	int duration = Toast.LENGTH_SHORT ;
       	
       	//affichage du Toast
       	Toast toast = Toast.makeText(context, text, duration) ;
       	toast.show() ;
       	return true ;
   	}
	
	
	// Implémentation de l'interface LocationListener
	public void onLocationChanged(Location location) { }

	public void onProviderDisabled(String provider) { }

	public void onProviderEnabled(String provider) { }

	public void onStatusChanged(String provider, int status, Bundle extras) { }
	


}
