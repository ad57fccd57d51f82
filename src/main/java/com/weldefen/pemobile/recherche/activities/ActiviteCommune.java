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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldefen.pemobile.Parametres;
import com.weldefen.pemobile.R;
import com.weldefen.pemobile.recherche.models.Commune;
import com.weldefen.pemobile.recherche.models.Localisation;
import com.weldefen.pemobile.recherche.models.Recherche;
import com.weldefen.pemobile.recherche.utils.CommuneAdapter;
import com.weldefen.pemobile.recherche.utils.CommuneDatabaseAssistant;
import com.weldefen.pemobile.utils.Reachability;
import com.weldefen.pemobile.utils.TagXiti;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//classe permettant de gerer les communes
public class ActiviteCommune extends Activity implements LocationListener {
	//attributs
	private Recherche recherche;
	private Localisation localisation;
	private Commune commune;
	private boolean background = false;

	private CommuneAdapter			adapter;
	private AutoCompleteTextView	autocomplete_textview;

	/**
	 * The search criteria arrive in the "bundle" extra and are handed back the same way in
	 * onBackPressed. Without that extra a fresh Recherche is used.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activite_commune);
		background = false;
		
		//configuration de la barre de navigation et du bandeau
		RelativeLayout navigationBar = (RelativeLayout) findViewById(R.id.include_navigation_bar);
		((TextView) navigationBar.findViewById(R.id.back_button)).setText(getString(R.string.back_button_lieu));
		((TextView) navigationBar.findViewById(R.id.title_activite)).setText(getString(R.string.title_activite_commune));
		RelativeLayout headerBar = (RelativeLayout) findViewById(R.id.include_header_weldefen);
		((TextView) headerBar.findViewById(R.id.header_weldefen)).setText(getString(R.string.header_weldefen_commune));
		
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) this.recherche = (Recherche) bundle.getSerializable("recherche");
		else this.recherche = new Recherche();
		this.localisation = this.recherche.getCritereLocalisation();
		this.commune = this.localisation.getCommune();

		//appel a la liste deroulante
		adapter = new CommuneAdapter(this, R.layout.commune_dropdown);
		autocomplete_textview = (AutoCompleteTextView) findViewById(R.id.critere_commune_autocomplete_textview);
		autocomplete_textview.setAdapter(adapter);
		autocomplete_textview.setThreshold(0);
		autocomplete_textview.setLines(1);
		autocomplete_textview.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		autocomplete_textview.setImeOptions(EditorInfo.IME_ACTION_DONE);
		autocomplete_textview.setDropDownWidth(LayoutParams.MATCH_PARENT);

		//affichage de la valeur a selectionner
		if (this.commune.getId() != -1) {
			// An id of -1 leaves the field empty. In MODE_CP only the postal code is shown.
			// Otherwise the full commune text is shown and marked as a selected value.
			if (this.commune.getMode() == Commune.MODE_CP) autocomplete_textview.setText(this.commune.getCodePostal());
			else {
				autocomplete_textview.setText(this.commune.toString());
				adapter.setSelected(true);
			}
		}
		
		//selection d'une commune dans la liste
		autocomplete_textview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(autocomplete_textview.getWindowToken(), 0);
				
				// The dropdown replaces the text first, which fires afterTextChanged and clears
				// the commune. Setting the flag and the commune here, afterwards, is what keeps
				// the picked value.
				adapter.setSelected(true);
				commune = adapter.getCommune(position);
			}
		});
		
		//lorsqu on commence a tapper
		autocomplete_textview.addTextChangedListener(new TextWatcher() {
			// Every edit clears the commune and the selection flag, including setText calls made
			// by this class. So any code that sets the text must set commune and the flag after
			// it.
			public void afterTextChanged(Editable s) {
				adapter.setSelected(false);
				// dès que l'on modifie le champ, la commune est supprimée
				commune = new Commune();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// background is only true after onStop, so parameters are refreshed when the screen comes
		// back, not on first display.
		if (Reachability.checkInternetConnexion(getParent()) && background) {
			Parametres.updateParametres(getParent());
		}
		
		TagXiti.tagPage(getParent(), "CritereCommune", TagXiti.SiteOffres);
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

	//function appelee lors de l appui sur le bouton retour systeme
	public void onBackPressed() {
		Intent intent = new Intent(getParent(), ActiviteLocalisation.class);
		TabActivite parent = (TabActivite) getParent();
		Bundle bundle = new Bundle();
		
		//si l'utilisateur a rentré un code postal, la commune sera selectionnee en se basant sur le code postal choisi si possible
		if (this.commune.getMode() == Commune.MODE_CP) {
			String cp = autocomplete_textview.getText().toString();
			if (cp.matches("\\d{5}?")) {
				this.commune.setCodePostal(cp);
				CommuneDatabaseAssistant assistant = new CommuneDatabaseAssistant(this);
				this.commune.setCommunes(assistant.getCommunesForCP(cp));
			}
		}
		
		// The commune is written back into the shared Recherche before the parent tab swaps back
		// to ActiviteLocalisation.
		this.localisation.setCommune(this.commune);
		this.recherche.setCritereLocalisation(this.localisation);
		bundle.putSerializable("recherche", this.recherche);
		intent.putExtra("bundle", bundle);
		parent.updateIntent("ActiviteLocalisation", intent);
		finish();
	}

	//premiere function appelee lors de l appui sur le bouton retour
	public void onBackPressed(View v) {
		onBackPressed();
	}
	
	//redefinit le champ texte
	public void onReset(View v) {
		autocomplete_textview.setText("");
	}

	//function appelee lors de l appui sur le bouton de geolocalisation
	public void lancerGeolocalisation(View v) {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		//verification d'activation des services de geolocalisation
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle(R.string.dialog_warning_title);
			builder.setMessage(R.string.dialog_geolocalisation_change);
			builder.setPositiveButton(R.string.dialog_bouton_oui, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					((TabActivite) getParent()).startChildActivity("ModificationConfiguration", intent);
				}});
			builder.setNegativeButton(R.string.dialog_bouton_non, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}});
			builder.show();
			return;
		}
		
		//recuperation des coordonnees GPS
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 600000, 0, this);
		// Updates are requested every 600000 ms (10 minutes) with no minimum distance, but only
		// the last known fix is read; the listener callbacks do nothing.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		//recuperation des coordonnees reseau si le GPS est OFF ou hors de portee
		if (location == null) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 600000, 0, this);
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		
		//recuperation de l'adresse a partir des coordonnees GPS
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		boolean geoloc = false;
		
		try {
			// At most one address is asked for, and geolocation counts as done only when exactly
			// one comes back. Any exception in this block leaves geoloc false and shows the error
			// dialog.
			List<Address> adresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (adresses.size() == 1) {
				Address adresse = adresses.get(0);
				
				CommuneDatabaseAssistant assistant = new CommuneDatabaseAssistant(this);
				final ArrayList<Commune> communes = assistant.getCommunesForCP(adresse.getPostalCode());
				
				//si plusieurs communes partagent le code postal, demander de choisir la commune
				if (communes.size() > 1) {
					String items[] = new String[communes.size()];
					for (int i = 0; i < communes.size(); i++) {
						items[i] = communes.get(i).toString();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
					builder.setTitle(R.string.dialog_select_commune);
					builder.setCancelable(false);
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Text is set before commune and the flag, because setText triggers
							// the watcher that clears them.
							autocomplete_textview.setText(communes.get(item).toString());
							commune = communes.get(item);
							adapter.setSelected(true);
						}
					});
					builder.show();
				} else {
					autocomplete_textview.setText(communes.get(0).toString());
					commune = communes.get(0);
					adapter.setSelected(true);
				}
				
				// Set as soon as the choice dialog is shown, before the user has picked.
				geoloc = true;
			}
		} catch (Exception e) {}

		//si geolocalisation problèmatique, affichage du message d'erreur
		if (!geoloc) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle(R.string.dialog_error_title);
			builder.setMessage(R.string.dialog_geolocalisation_erreur);
			builder.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}});
			builder.show();
			
			// Records the failure in the page tags as well as telling the user.
			TagXiti.tagPage(getParent(), "Recherche-ErreurGeoposition", TagXiti.SiteErreur);
		}
	}
	
	public void onLocationChanged(Location location) {}
	public void onProviderDisabled(String provider) {}
	public void onProviderEnabled(String provider) {}
	public void onStatusChanged(String provider, int status, Bundle extras) {}
}
