/*
 * Edits the criteria of one job-offer search held in a Recherche. The Recherche comes from the
 * intent's "bundle" extra, or is a new one when that extra is absent. The job criterion is typed
 * in an autocomplete field whose adapter records whether a suggestion was picked. The other
 * criteria open child screens through the parent TabActivite, and each child receives the current
 * Recherche in its bundle. writeCriteres copies the criteria into text views, and hasAutorisation
 * reads those same views back, so it depends on writeCriteres having run. Launching passes the
 * search and a UrlGSA built from it to ActiviteResultats; when the screen was opened from tab 0,
 * going back offers to save the edited search instead.
 */
package com.weldefen.pemobile.recherche.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldefen.pemobile.Parametres;
import com.weldefen.pemobile.R;
import com.weldefen.pemobile.recherche.models.CodeRome;
import com.weldefen.pemobile.recherche.models.Contrat;
import com.weldefen.pemobile.recherche.models.Date;
import com.weldefen.pemobile.recherche.models.Departement;
import com.weldefen.pemobile.recherche.models.Experience;
import com.weldefen.pemobile.recherche.models.Recherche;
import com.weldefen.pemobile.recherche.models.Region;
import com.weldefen.pemobile.recherche.models.UrlGSA;
import com.weldefen.pemobile.recherche.utils.AutoCompleteAdapter;
import com.weldefen.pemobile.recherche.utils.MemoryDatabaseAssistant;
import com.weldefen.pemobile.recherche.utils.PreImeLinearLayout;
import com.weldefen.pemobile.utils.Reachability;
import com.weldefen.pemobile.utils.TagXiti;

public class ActiviteRecherche extends Activity {
	
	/**
	 * Codes passed from onClick to lancerActivite to pick which criterion screen opens; any other
	 * value opens nothing.
	 */
	static final int ITEM_LOCALISATION = 0;
	static final int ITEM_CONTRAT = 1;
	static final int ITEM_DATE = 2;
	static final int ITEM_EXPERIENCE = 3;
	static final int ITEM_MOTSCLES = 4;
		
	/**
	 * Suggestion source for the job field; its selected flag says whether the current text came
	 * from a picked suggestion, and hasAutorisation relies on that flag.
	 */
	AutoCompleteAdapter adapter;
	AutoCompleteTextView autocomplete_textview;
	
	private Recherche recherche;
	/**
	 * Index of the root tab that hosted this screen when it was created; 0 changes the back label,
	 * hides the launch button and makes back offer a save.
	 */
	private int tab;
	private boolean active_connection;
	/**
	 * Set true in onStop and false again in onResume, so onResume can tell a return from the
	 * stopped state apart from the first display.
	 */
	private boolean background = false;
	
	/**
	 * onCreate de l'activité
	 */
    @Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activite_recherche);
		
		background = false;
    	
    	// Affichage du layout de la navigation bar (back button + title)
    	RelativeLayout navigationBar = (RelativeLayout)findViewById(R.id.include_navigation_bar);
    	((TextView)navigationBar.findViewById(R.id.back_button)).setText(getString(R.string.back_button_accueil));
    	((TextView)navigationBar.findViewById(R.id.title_activite)).setText(getString(R.string.title_activite_recherche));
    	
    	// Affichage du header d'informations Pôle Emploi
    	RelativeLayout weldeFenHeader = (RelativeLayout)findViewById(R.id.include_header_weldefen);
    	((TextView)weldeFenHeader.findViewById(R.id.header_weldefen)).setText(getString(R.string.header_weldefen_recherche));
    	
    	// Récupère la recherche envoyée par l'activité parente 
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
    	if(bundle != null)
    		recherche = (Recherche)bundle.getSerializable("recherche");
    	else
    		recherche = new Recherche();
		
    	// Récupère l'onglet d'origine de l'activité
		tab = ((TabRootActivite)((TabActivite)getParent()).getParent()).getTabHost().getCurrentTab();
		// The tab index comes from the TabRootActivite two parents up. From tab 0 the screen edits
		// a saved search, so launching is hidden and the back button names the saved searches.
		if(tab == 0) {
			((TextView)navigationBar.findViewById(R.id.back_button)).setText(getString(R.string.back_button_mes_recherches));
			findViewById(R.id.lancer_recherche).setVisibility(View.GONE);
		}
				
		adapter = new AutoCompleteAdapter(this, R.layout.code_rome_dropdown);
		autocomplete_textview = (AutoCompleteTextView)findViewById(R.id.critere_emploi_autocomplete_textview);
		autocomplete_textview.setAdapter(adapter);
		// Android treats thresholds of 0 or less as 1, so suggestions are filtered from the first
		// typed character.
		autocomplete_textview.setThreshold(0);
		autocomplete_textview.setLines(1);
    	autocomplete_textview.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    	autocomplete_textview.setDropDownWidth(LayoutParams.FILL_PARENT);
    	
    	((PreImeLinearLayout)findViewById(R.id.base_layout)).setAutoComplete(autocomplete_textview);
    	
    	autocomplete_textview.setOnKeyListener(new View.OnKeyListener() { 
    		 
    		
    		@Override 
    		public boolean onKey(View v, int keyCode, KeyEvent event) {
    			// Enter without a picked suggestion hides the keyboard and the list and empties
    			// the field. Returning false lets the key event go on to the view.
    			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) && (!adapter.isSelected())) { 
    				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
    				imm.hideSoftInputFromWindow(autocomplete_textview.getWindowToken(), 0);
    				autocomplete_textview.dismissDropDown(); 
    				autocomplete_textview.setText(""); 
    			} 
    			return false; 
    		} 
    	});
		
		/**
		 * Listener mis en place pour détecter l'item sélectionné dans la liste des métiers proposées
		 */
		autocomplete_textview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(autocomplete_textview.getWindowToken(), 0);
				// The widget has already put the suggestion's text in the field, which fired the
				// TextWatcher and reset the job criterion. That is why the selection flag and the
				// chosen row's CodeRome are set again here.
				adapter.fill(position);
				adapter.setSelected(true);
				recherche.setCritereEmploi(adapter.getRome(position));
			}
		});
		
		autocomplete_textview.addTextChangedListener(new TextWatcher() {

			
			@Override
			public void afterTextChanged(Editable s) {
				// Any text change, including setText from this class, drops the selection and
				// empties the job criterion, so a job only counts once it is picked from the list.
				adapter.setSelected(false);
				recherche.setCritereEmploi(new CodeRome());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
		});
		
		// An id of -1 is taken as no job chosen. Setting the text fires the watcher, which wipes
		// the criterion, so the selection flag and the criterion are restored after that call.
		CodeRome codeRome = recherche.getCritereEmploi();
		if(codeRome.getId() != -1) {
			autocomplete_textview.setText(codeRome.getAppellation());
			adapter.fill(codeRome.getAppellation());
			adapter.setSelected(true);
			recherche.setCritereEmploi(codeRome);
		}
			
		writeCriteres();
	}
    
    /**
     * onResume de l'activité
     */
    @Override
	public void onResume() {
    	super.onResume();
    	// Parameters are refreshed only when a connection exists and the screen returns after
    	// onStop; the page tag is sent on every resume.
    	active_connection = Reachability.checkInternetConnexion(getParent());
		if(active_connection)
			// Détecte s'il existe une nouvelle version des paramètres
			if(background) Parametres.updateParametres(getParent());
    	TagXiti.tagPage(getParent(), "Rechercher", TagXiti.SiteOffres);
    	background = false;
    }
	
    @Override
    public void onStop() {
		super.onStop();
		background = true;
	}
    
	/** 
	 * Lance l'activité correspondant à la catégorie de critère sélectionné
	 * @param item (ITEM_LOCALISATION / ITEM_CONTRAT / ITEM_DATE / ITEM_EXPERIENCE / ITEM_MOTSCLES)
	 */
    private void lancerActivite(int item) {
    	
    	// Every criterion screen gets the same Recherche in a bundle under "recherche". Each is
    	// started through the tab container under its class's simple name.
    	TabActivite ta = (TabActivite)getParent();
    	Bundle bundle = new Bundle();
    	bundle.putSerializable("recherche", recherche);
    	
    	switch(item) {
    		case ITEM_LOCALISATION: {
    			Intent i = new Intent(getParent(), ActiviteLocalisation.class);
    	    	i.putExtra("bundle", bundle);
    			ta.startChildActivity("ActiviteLocalisation", i);
    			break;
    		}    		
    		case ITEM_CONTRAT: {
    			Intent i = new Intent(getParent(), ActiviteContrat.class);
    	    	i.putExtra("bundle", bundle);
    			ta.startChildActivity("ActiviteContrat", i);
    			break;
    		}
    		case ITEM_DATE: {
    			Intent i = new Intent(getParent(), ActiviteDate.class);
    	    	i.putExtra("bundle", bundle);
    			ta.startChildActivity("ActiviteDate", i);
    			break;
    		}
    		case ITEM_EXPERIENCE: {
    			Intent i = new Intent(getParent(), ActiviteExperience.class);
    	    	i.putExtra("bundle", bundle);
    			ta.startChildActivity("ActiviteExperience", i);
    			break;
    		}
    		case ITEM_MOTSCLES: {
    			Intent i = new Intent(getParent(), ActiviteMotsCles.class);
    	    	i.putExtra("bundle", bundle);
    			ta.startChildActivity("ActiviteMotsCles", i);
    			break;
    		}
    	}
    }
    
    /**
     * Lancer la recherche
     * @param view
     */
    @SuppressWarnings("deprecation")
	public void lancerRecherche(View view) {
    	// Three outcomes: no connection shows an error dialog, too few criteria show another, and
    	// otherwise the results screen starts.
    	active_connection = Reachability.checkInternetConnexion(getParent());
    	if(!active_connection) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
        	builder.setTitle("Erreur");
        	builder.setMessage("Vous n'êtes pas connecté à internet et ne pouvez donc pas lancer cette recherche");
        	builder.setCancelable(false);
        	builder.setPositiveButton(R.string.dialog_bouton_oui, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int whichButton) {
			        dialog.cancel();
			    }
        	});
    		builder.show();
    	}
    	else if(hasAutorisation()) {
    		TagXiti.tagActionClick(this, "LancerRecherche", TagXiti.SiteOffres);
    		TabActivite ta = (TabActivite)getParent();
    		final Intent i = new Intent(ta, ActiviteResultats.class);
        	Bundle bundle = new Bundle();
        	bundle.putSerializable("recherche", recherche);
        	bundle.putSerializable("url", new UrlGSA(recherche));
        	i.putExtra("bundle", bundle);
        	
        	// Before leaving, the tab container is given an intent for this screen, registered
        	// under "ActiviteRecherche" and carrying the current search.
        	Intent ir = new Intent(ta, ActiviteRecherche.class);
        	Bundle bundler = new Bundle();
        	bundler.putSerializable("recherche", recherche);
        	ir.putExtra("bundle", bundler);
        	ta.updateIntent("ActiviteRecherche", ir);
    		
    		ta.startChildActivity("ActiviteResultats", i);
    	}
    	else {
        	AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
        	builder.setTitle("Erreur");
        	builder.setMessage("Veuillez spécifier un des trois critères suivants : métier, localisation ou mots-clés");
        	builder.setCancelable(false);
        	builder.setPositiveButton(R.string.dialog_bouton_oui, new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int whichButton) {
        				dialog.cancel();
    			}
        	});
    		builder.show();
    	}    	
    }
    
    /**
     * Gère l'évènement "retour"
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onBackPressed() {
		// Only a screen opened from tab 0 asks to save; from any other tab, back just closes it.
		if(tab == 0) {
	    	if(hasAutorisation()) {
	    		// The "xxxx" marker in both resource strings is replaced by the search's name.
	    		String mess = getString(R.string.dialog_modify_recherche).replace("xxxx", recherche.getNom());
	    		final String toast_mess = getString(R.string.modified_recherche_text).replace("xxxx", recherche.getNom());
	        	AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
	        	builder.setTitle(R.string.dialog_info_title);
	        	builder.setMessage(mess);
	        	builder.setCancelable(false);
	        	builder.setPositiveButton(R.string.dialog_bouton_oui, new DialogInterface.OnClickListener() {
	    			    @Override
	    			    public void onClick(DialogInterface dialog, int whichButton) {
	    			    	// Yes writes the edited search through MemoryDatabaseAssistant, shows
	    			    	// a confirmation toast and closes; No closes without saving.
	    			    	new MemoryDatabaseAssistant(getParent()).updateRecherche(recherche);
	    			    	Toast toast = Toast.makeText(getParent(), toast_mess, Toast.LENGTH_SHORT);
	    					toast.show();
	    			        finish();
	    			    }
	        	 });
	        	builder.setNegativeButton(R.string.dialog_bouton_non, new DialogInterface.OnClickListener() {
	    			    @Override
	    			    public void onClick(DialogInterface dialog, int whichButton) {
	    			    	dialog.cancel();
	    			    	finish();
	    				}
	        	});
	    		builder.show();
	    	}
	    	else {
	    		// With too few criteria the edit is not saved, and the screen stays open after the
	    		// error dialog.
	    		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
	        	builder.setTitle("Erreur");
	        	builder.setMessage("Veuillez spécifier un des trois critères suivants : métier, localisation ou mots-clés");
	        	builder.setCancelable(false);
	        	builder.setPositiveButton(R.string.dialog_bouton_oui, new DialogInterface.OnClickListener() {
	        			@Override
	        			public void onClick(DialogInterface dialog, int whichButton) {
	        				dialog.cancel();
	    			}
	        	});
	    		builder.show();
	    	}    		
		}
		else
			finish();
	}
    
    /**
     * View-taking form, the signature a layout click handler needs, running the same back logic.
     */
    public void onBackPressed(View view) {
    	onBackPressed();
	}
    
    /**
     * Gère l'évènement du bouton options (effacer vos critères)
     * @param view
     */
    public void onOptionPressed(View view) {
    	// Replaces the whole search, redraws the criteria, then clears the job field. The setText
    	// fires the watcher, which puts an empty CodeRome on the new search.
    	recherche = new Recherche();
		writeCriteres();
		adapter.setSelected(false);
		adapter.reset();
		autocomplete_textview.setText("");
    }
    
    /**
     *  Lorsqu'un critère est sélectionné, lance l'activité correspondant à la catégorie de la recherche concernée
     */
	public void onClick(View vue) {
		
		// Ids of views without a case are ignored.
		switch(vue.getId()) {
		case R.id.layout_localisation:
			lancerActivite(ITEM_LOCALISATION);
			break;
		case R.id.layout_contrat:
			lancerActivite(ITEM_CONTRAT);
			break;
		case R.id.layout_date:
			lancerActivite(ITEM_DATE);
			break;
		case R.id.layout_experience:
			lancerActivite(ITEM_EXPERIENCE);
			break;
		case R.id.layout_motscles:
			lancerActivite(ITEM_MOTSCLES);
			break;
		}		
	}
    
    /**
     * Réinitialiser seulement la valeur texte de l'autocompletetextview du critere Emploi
     * @param view
     */
    public void onReset(View view) {
		// Clears only the job field; the text change also makes the watcher empty the job
		// criterion in the search.
		adapter.setSelected(false);
		adapter.reset();
		autocomplete_textview.setText("");
    }
    
    /**
	 * Ecrit les critères choisits dans les textviews correspondants
	 */
	public void writeCriteres() {
		
		// Granularity picks how the location is shown: 0 nothing, 1 a commune, 2 departments, 3
		// regions, 4 all of France, 5 abroad. Any other value leaves the previous text in place.
		int granularite = recherche.getCritereLocalisation().getGranularite();
		switch(granularite) {
			case 0:
				((TextView)findViewById(R.id.critere_localisation_textview)).setText("");
				break;
			case 1:
				String commune = recherche.getCritereLocalisation().getCommune().toString();
				((TextView)findViewById(R.id.critere_localisation_textview)).setText(commune);
				break;
			case 2:
				String departements = Departement.fromArrayToString(recherche.getCritereLocalisation().getDepartements());
				((TextView)findViewById(R.id.critere_localisation_textview)).setText(departements);
				break;
			case 3:
				String regions = Region.fromArrayToString(recherche.getCritereLocalisation().getRegions());
				((TextView)findViewById(R.id.critere_localisation_textview)).setText(regions);
				break;
			case 4:
				((TextView)findViewById(R.id.critere_localisation_textview)).setText(getString(R.string.critere_localisation_franceentiere));
				break;
			case 5:
				((TextView)findViewById(R.id.critere_localisation_textview)).setText(getString(R.string.critere_localisation_etranger));
				break;
		}
					
		((TextView)findViewById(R.id.critere_contrat_textview)).setText(Contrat.fromArrayToString(recherche.getCritereContrat()));
		
		// An Indifferent date or experience is shown as empty text rather than as its label.
		if(recherche.getCritereDate().equals(Date.Indifferent))
			((TextView)findViewById(R.id.critere_date_textview)).setText("");
		else
			((TextView)findViewById(R.id.critere_date_textview)).setText(recherche.getCritereDate().getLibelle());
		
		if(recherche.getCritereExperience().equals(Experience.Indifferent))
			((TextView)findViewById(R.id.critere_experience_textview)).setText("");
		else
			((TextView)findViewById(R.id.critere_experience_textview)).setText(recherche.getCritereExperience().getLibelle());
		
		((TextView)findViewById(R.id.critere_motscles_textview)).setText(recherche.getCritereMotsCles());		
	}
	
	/**
	 * Détermine si la recherche peut être lancée (métier, localisation ou mots-clés renseigné)
	 * @return
	 */
	public boolean hasAutorisation() {
		// A picked job, a non-empty location text or non-empty keywords each allow a launch.
		// Contract, date and experience alone never do, because their views are not read.
		if(	adapter.isSelected() ||
			!((TextView)findViewById(R.id.critere_localisation_textview)).getText().equals("") || 
			!((TextView)findViewById(R.id.critere_motscles_textview)).getText().equals(""))
			return true;
		else
			return false;
	}
}
