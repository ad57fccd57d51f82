/*
 * Lets the user tick any number of regions for the search's location, either by hand in a
 * multiple-choice list or by geolocation. The Recherche arrives in the intent bundle, and its
 * location's region list pre-checks rows on creation. That list is rebuilt from the checked rows
 * when going back. Back returns no result directly: it gives the tab container an updated intent
 * for ActiviteLocalisation carrying the modified search, then finishes. Geolocation reads the last
 * known position, reverse-geocodes it and ticks the matching region.
 */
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldefen.pemobile.Parametres;
import com.weldefen.pemobile.R;
import com.weldefen.pemobile.recherche.models.Localisation;
import com.weldefen.pemobile.recherche.models.Recherche;
import com.weldefen.pemobile.recherche.models.Region;
import com.weldefen.pemobile.utils.Reachability;
import com.weldefen.pemobile.utils.TagXiti;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActiviteRegion extends Activity  implements LocationListener {

	private Recherche recherche;
	private ListView lv;
	private Localisation localisation;
	/**
	 * Selected regions of the search's location. check appends to this list, and onBackPressed
	 * clears and refills it from the checked rows before storing it back in localisation.
	 */
	private ArrayList<Region> regions;
	/**
	 * Set true in onStop and false again in onResume, so the parameter refresh runs only after a
	 * return from the stopped state.
	 */
	private boolean background = false;
	
    @Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activite_region);
		background = false;
		
		// Affichage du layout de la navigation bar (back button + title)
    	RelativeLayout navigationBar = (RelativeLayout)findViewById(R.id.include_navigation_bar);
    	((TextView)navigationBar.findViewById(R.id.back_button)).setText(getString(R.string.back_button_lieu));
    	((TextView)navigationBar.findViewById(R.id.title_activite)).setText(getString(R.string.title_activite_region));
		
		// Affichage du header d'informations Pôle Emploi
    	RelativeLayout weldeFenHeader = (RelativeLayout)findViewById(R.id.include_header_weldefen);
    	((TextView)weldeFenHeader.findViewById(R.id.header_weldefen)).setText(getString(R.string.header_weldefen_severals));
    	
    	// Récupère la recherche envoyée par l'activité parente 
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
    	if(bundle != null)
    		recherche = (Recherche)bundle.getSerializable("recherche");
    	else
    		recherche = new Recherche();
    		
    	localisation = recherche.getCritereLocalisation();
		regions = localisation.getRegions();
		
		lv = (ListView)findViewById(R.id.listview);
		// Rows come from Region.array(), and the restore loop below maps enum positions to row
		// positions, so that array must follow Region.values() order.
		lv.setAdapter(new RegionAdapter(this, R.layout.checkable_item, R.id.textview_item, Region.array()));
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        
        // Walks all regions in enum order and compares each with the next stored region, so the
        // stored list is matched in that order. For example, stored regions at enum positions 1
        // and 4 check row 1 (counter 1), then row 4 (counter 2), and the loop stops because the
        // counter equals the size.
        if(regions.size() > 0) {
        	int compteur = 0;
        	for(int i=0; i<Region.values().length; i++)
        		if(regions.get(compteur).equals(Region.values()[i])) {
        			lv.setItemChecked(i, true);
        			compteur++;
        			if(compteur == regions.size())
        				break;
        		}
        }
	}
    
    /**
     * onResume de l'activité 
     */
    @Override
	public void onResume() {
    	super.onResume();    	
    	boolean active_connection = Reachability.checkInternetConnexion(getParent());
		if(active_connection)
			// Détecte s'il existe une nouvelle version des paramètres
			if(background) Parametres.updateParametres(getParent());
    	TagXiti.tagPage(getParent(), "CritereRegions", TagXiti.SiteOffres);
    	background = false;
    }
    
    @Override
    public void onStop() {
		super.onStop();
		background = true;
	}

    @Override
    public void onDestroy() {
		super.onDestroy();
		// Stops the location updates that lancerGeolocalisation asked for.
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}
	
    /**
     * Gère l'évènement "retour"
     */
    @Override
	public void onBackPressed() {
    	// The checked-positions array can also hold unchecked positions with a false value, so
    	// only true entries are added.
    	SparseBooleanArray arrayChecked = lv.getCheckedItemPositions();
    	regions.clear();
    	for(int i=0; i<arrayChecked.size(); i++) {
    		int key = arrayChecked.keyAt(i);
    		if(arrayChecked.get(key))
    			regions.add((Region)lv.getItemAtPosition(key));
    	}
    	
		// The location screen is not started here. The tab container gets a new intent under
		// "ActiviteLocalisation" carrying the updated search, then this screen finishes.
		Intent i = new Intent(getParent(), ActiviteLocalisation.class);
		TabActivite ta = (TabActivite)getParent();
		
		Bundle bundle = new Bundle();
		
		localisation.setRegions(regions);
		recherche.setCritereLocalisation(localisation);
		bundle.putSerializable("recherche", recherche);
		i.putExtra("bundle", bundle);
		ta.updateIntent("ActiviteLocalisation", i);
		
		finish();		
	}
    
    public void onBackPressed(View view) {
    	onBackPressed();
	}
    
    /**
     * Lancer l'acquisition de la localisation
     * @param view
     */
    @SuppressWarnings("deprecation")
    public void lancerGeolocalisation(View view) {

    	LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    	
        // With neither GPS nor network location enabled, the user is offered the system location
        // settings, opened through the tab container, and an error page tag is sent.
        if(!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) && !manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER)) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
        	builder.setTitle(R.string.dialog_error_title);
        	builder.setMessage(R.string.dialog_geolocalisation_change);
        	builder.setPositiveButton(R.string.dialog_bouton_oui, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			    	TabActivite ta = (TabActivite)getParent();
			    	ta.startChildActivity("ModificationConfiguration", i);
			    }
        	 });
        	builder.setNegativeButton(R.string.dialog_bouton_non, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	dialog.cancel();
			    }
        	});
    		builder.show();
    		TagXiti.tagPage(getParent(), "Recherche-ErreurGeoposition", TagXiti.SiteErreur);
        }
        else {       	    		
    		// Updates are requested every 600000 ms (ten minutes) with no minimum distance, but
    		// onLocationChanged is empty. The result therefore comes only from the last known
    		// position read right after. GPS is tried first, and the network provider only when
    		// GPS has no position.
    		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 600000, 0, this);
    		Location loc = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    		if(loc == null) {
    			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 600000, 0, this);
        		loc = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    		}
    		
    		Geocoder gcd = new Geocoder(this, Locale.getDefault());
    		List<Address> adresses;
    		boolean success = false;
    		// Any exception in this block, such as from a null position or a geocoder failure,
    		// ends as a failure.
    		try {
    			adresses = gcd.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
    			// Only the first address is asked for. France maps its administrative area through
    			// Region.regionForLibelle, the listed overseas country codes all map to DomTom,
    			// and any other country leaves success false.
    			if(adresses.size() == 1) {
    				Address adresse = adresses.get(0);
    				String pays = adresse.getCountryCode();
    				if(pays.equals("FR")) {
    					String libelle = adresse.getAdminArea();
    					Region region = Region.regionForLibelle(libelle);
    					success = check(region);
    				}
    				// Régions d'outre mer
    				else if(pays.equals("GF") || pays.equals("MQ") || pays.equals("YT") || pays.equals("RE") || pays.equals("NC") || pays.equals("PF") || pays.equals("WF") || pays.equals("GP") || pays.equals("PM")) {
    					Region region = Region.DomTom;
    					success = check(region);
					}
    			}
    		}
    		catch(Exception e) {
    			success = false;
    		}
    		
    		// Failure covers no address, an unmatched area or country, and any exception; a dialog
    		// and an error page tag report it.
    		if(success == false) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				builder.setTitle(R.string.dialog_error_title);
    			builder.setMessage(R.string.dialog_geolocalisation_erreur);
    			builder.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
    				    @Override
    				    public void onClick(DialogInterface dialog, int whichButton) {
    				    	dialog.cancel();
    				    }
    	        } ); 
    			builder.show();
    			TagXiti.tagPage(getParent(), "Recherche-ErreurGeoposition", TagXiti.SiteErreur);
			}
        }
    }
    
    /**
     * Returns false for a null region. Otherwise it adds the region to the list, ticks the first
     * row holding it and shows a toast. On back the list is rebuilt from the ticked rows, so the
     * row state is what is kept.
     */
    private boolean check(Region region) {
    	if(region != null) {
    		regions.add(region);
			for(int i=0; i<lv.getCount(); i++)
				if(region.equals(lv.getItemAtPosition(i))) {
					lv.setItemChecked(i, true);
	    			break;
				}
			Toast toast = Toast.makeText(getParent(), region.getLibelle()+" sélectionnée", Toast.LENGTH_SHORT);
			toast.show();
			return true;
    	}
    	else
    		return false;
	}
    
	/**
	 * The location callbacks are empty; requestLocationUpdates still needs this listener, and
	 * onDestroy unregisters it.
	 */
	@Override
	public void onProviderDisabled(String provider) {}
	@Override
	public void onProviderEnabled(String provider) {}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	@Override
	public void onLocationChanged(Location location) {}
	
	/**
	 * Adapter over the full region list shown as rows; its own regions field is that list, not the
	 * activity's selection. The position doubles as the item id.
	 */
	private class RegionAdapter extends BaseAdapter {
    	
    	private Context context;
        private int layoutId;
        private int textViewId;
        private ArrayList<Region> regions;
        
        RegionAdapter(Context context, int layoutId, int textViewId, ArrayList<Region> regions) {
            this.context = context;
            this.regions = regions;
            this.layoutId = layoutId;
            this.textViewId = textViewId;
        }

        public int getCount() {
            return regions.size();
        }

        public Region getItem(int i) {
            return regions.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        @Override
		public View getView(int position, View convertView, ViewGroup parent) {

            RelativeLayout vue;
            // A row view handed back by the list is reused; otherwise one is inflated, and either
            // way it shows the region's libelle.
            if(convertView != null)
            	vue = (RelativeLayout)convertView;
            else
            	vue = (RelativeLayout)LayoutInflater.from(context).inflate(layoutId, parent, false);
            ((TextView)vue.findViewById(textViewId)).setText(regions.get(position).getLibelle());
            
            return vue;
        }
    }
}
