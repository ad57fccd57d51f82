/*
 * Lets the user choose how a job search is narrowed by place, using six rows that match the
 * granularity constants. Each tap writes the row's granularity straight into the Localisation
 * taken from the Recherche passed in the intent bundle. The three rows with an arrow also open a
 * sub-screen through the parent TabActivite, carrying the Recherche with the current Localisation
 * copied in. Going back copies the Localisation into the Recherche and hands it to
 * ActiviteRecherche through the parent's updateIntent. The adapter reads the same Localisation
 * field to show the current commune, departements or regions under those rows.
 */
package com.weldefen.pemobile.recherche.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldefen.pemobile.Parametres;
import com.weldefen.pemobile.R;
import com.weldefen.pemobile.recherche.models.Departement;
import com.weldefen.pemobile.recherche.models.Localisation;
import com.weldefen.pemobile.recherche.models.Recherche;
import com.weldefen.pemobile.recherche.models.Region;
import com.weldefen.pemobile.utils.Reachability;
import com.weldefen.pemobile.utils.TagXiti;

public class ActiviteLocalisation extends Activity {
	/**
	 * These values are both list row positions and the granularity stored in Localisation, so the
	 * adapter's label order must follow them: row 2 is departements and sets granularity 2.
	 */
	private final static int ITEM_INDIFFERENT = 0;
	private final static int ITEM_COMMUNE = 1;
	private final static int ITEM_DEPARTEMENT = 2;
	private final static int ITEM_REGION = 3;
	private final static int ITEM_FRANCE = 4;
	private final static int ITEM_ETRANGER = 5;

	private ListView lv;
	private LocalisationAdapter adapter;
	private Localisation localisation;
	private Recherche recherche;
	/**
	 * onStop sets it and onResume clears it, so it is true only when the screen comes back after
	 * being stopped, never on the first resume after onCreate.
	 */
	private boolean background = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activite_localisation);

		background = false;

		final RelativeLayout navigationBar = (RelativeLayout) findViewById(R.id.include_navigation_bar);
		((TextView) navigationBar.findViewById(R.id.back_button))
		.setText(getString(R.string.back_button_recherche));
		((TextView) navigationBar.findViewById(R.id.title_activite))
		.setText(getString(R.string.title_activite_localisation));
		((TextView) navigationBar.findViewById(R.id.option_button))
		.setText(getString(R.string.option_button_effacer));
		navigationBar.findViewById(R.id.option_button).setVisibility(View.VISIBLE);
		final RelativeLayout headerPE = (RelativeLayout) findViewById(R.id.include_header_weldefen);
		((TextView) headerPE.findViewById(R.id.header_weldefen))
		.setText(getString(R.string.header_weldefen_one));

		// Les extras
		final Bundle bundle = getIntent().getBundleExtra("bundle");
		// Without a bundle, a fresh Recherche is used and its default localisation criterion is
		// shown.
		if (bundle != null) {
			recherche = (Recherche) bundle.getSerializable("recherche");
		} else	recherche = new Recherche();

		localisation = recherche.getCritereLocalisation();
		adapter = new LocalisationAdapter();

		lv = (ListView) findViewById(R.id.listview);
		lv.setAdapter(adapter);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Checks the row whose position equals the stored granularity, which works only because
		// the granularity values are the row positions 0 to 5.
		lv.setItemChecked(localisation.getGranularite(), true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Each row sets its own granularity; rows 1 to 3 then open a sub-screen to pick
				// the actual places, and the other rows need nothing more.
				switch (position) {
				case ITEM_INDIFFERENT :
					localisation.setGranularite(ITEM_INDIFFERENT);
					break;
				case ITEM_COMMUNE :
					localisation.setGranularite(ITEM_COMMUNE);
					lancerActivite(ITEM_COMMUNE);
					break;
				case ITEM_DEPARTEMENT :
					localisation.setGranularite(ITEM_DEPARTEMENT);
					lancerActivite(ITEM_DEPARTEMENT);
					break;
				case ITEM_REGION :
					localisation.setGranularite(ITEM_REGION);
					lancerActivite(ITEM_REGION);
					break;
				case ITEM_FRANCE :
					localisation.setGranularite(ITEM_FRANCE);
					break;
				case ITEM_ETRANGER :
					localisation.setGranularite(ITEM_ETRANGER);
					break;
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Parameters are refreshed only when online and returning from a stop.
		if (Reachability.checkInternetConnexion(getParent())) {
			if(background) Parametres.updateParametres(getParent());
		}

		TagXiti.tagPage(getParent(), "CritereLieu", TagXiti.SiteOffres); // envoi du xiti
		background = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		background = true;
	}

	@Override
	public void onBackPressed() {
		// The Localisation edited here is copied back into the Recherche before it is serialized,
		// so the search screen that replaces this one sees the new choice.
		final Intent intent = new Intent(getParent(), ActiviteRecherche.class);
		final TabActivite parent = (TabActivite) getParent();
		final Bundle bundle = new Bundle();
		recherche.setCritereLocalisation(localisation);
		bundle.putSerializable("recherche", recherche);
		intent.putExtra("bundle", bundle);
		parent.updateIntent("ActiviteRecherche", intent);
		finish();
	}

	/**
	 * Target for the navigation bar's back button, which passes the clicked view.
	 */
	public void onBackPressed(final View view) {
		onBackPressed();
	}

	/**
	 * Resets the criterion to a new Localisation, re-checks its default row and redraws to clear
	 * the place texts; the reset reaches the Recherche only when lancerActivite or onBackPressed
	 * copies it in.
	 */
	public void onOptionPressed(final View view) {
		localisation = new Localisation();
		lv.setItemChecked(localisation.getGranularite(), true);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only the three arrow rows start anything; for any other item the bundle is built but no
	 * screen opens. The child screen is started inside the parent TabActivite, keyed by its class
	 * name.
	 */
	public void lancerActivite(final int item) {
		Intent intent;
		final TabActivite parent = (TabActivite) getParent();
		final Bundle bundle = new Bundle();
		recherche.setCritereLocalisation(localisation);
		bundle.putSerializable("recherche", recherche);

		switch(item) {
		case ITEM_COMMUNE :
			intent = new Intent(getParent(), ActiviteCommune.class);
			intent.putExtra("bundle", bundle);
			parent.startChildActivity("ActiviteCommune", intent);
			break;
		case ITEM_DEPARTEMENT :
			intent = new Intent(getParent(), ActiviteDepartement.class);
			intent.putExtra("bundle", bundle);
			parent.startChildActivity("ActiviteDepartement", intent);
			break;
		case ITEM_REGION :
			intent = new Intent(getParent(), ActiviteRegion.class);
			intent.putExtra("bundle", bundle);
			parent.startChildActivity("ActiviteRegion", intent);
			break;
		}
	}

	// L'adapter pour la listview.
	public class LocalisationAdapter extends BaseAdapter {
		/**
		 * Labels in row order; each index must match the ITEM_ constant with the same meaning.
		 */
		public final String[] textviews = {getString(R.string.critere_indifferent),
				getString(R.string.critere_localisation_commune),
				getString(R.string.critere_localisation_departements),
				getString(R.string.critere_localisation_regions),
				getString(R.string.critere_localisation_franceentiere),
				getString(R.string.critere_localisation_etranger)};

		@Override
		public int getCount() {
			return textviews.length;
		}

		@Override
		public Object getItem(final int position) {
			// Rows carry no data object; getView reads the labels and the Localisation directly.
			return null;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		// Autant de view types que nécessaires, ici 2.
		public static final int TYPE_EMPTY = 0;
		public static final int TYPE_ARROW = 1;

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		// Détermine le type de la vue en fonction de la position.
		@Override
		public int getItemViewType(final int position) {
			// Stays -1 only for a position past the six rows, which getCount never yields.
			int res = -1;
			switch (position) {
			case ITEM_INDIFFERENT :
			case ITEM_FRANCE :
			case ITEM_ETRANGER :
				res = TYPE_EMPTY;
				break;
			case ITEM_COMMUNE :
			case ITEM_DEPARTEMENT :
			case ITEM_REGION :
				res = TYPE_ARROW; // fleche
				break;
			}
			return res;
		}

		/**
		 * Reuses a recycled row or inflates left_checkable_item, shows the arrow for TYPE_ARROW
		 * rows, then sets the label. With two view types the ListView recycles rows within a type,
		 * so a TYPE_EMPTY row, which never sets critere_item, does not get a recycled arrow row
		 * still holding place text.
		 */
		public View getView(int position, final View convertView, final ViewGroup parent) {
			RelativeLayout vue;
			final int type = getItemViewType(position);

			if (convertView != null) {
				vue = (RelativeLayout) convertView;
			} else {
				final LayoutInflater inflater = LayoutInflater.from(ActiviteLocalisation.this);
				vue = (RelativeLayout) inflater.inflate(R.layout.left_checkable_item, parent, false);
			}

			switch (type) {
			case TYPE_ARROW:
				vue.findViewById(R.id.arrow_item).setVisibility(View.VISIBLE);
				break;
			case TYPE_EMPTY:
			default:
				vue.findViewById(R.id.arrow_item).setVisibility(View.INVISIBLE);
				break;
			}
			((TextView) vue.findViewById(R.id.textview_item)).setText(textviews[position]);

			// Only rows 1 to 3 show a summary of the chosen places, read from the current
			// localisation field, so after onOptionPressed replaces it the next redraw shows the
			// reset values.
			switch(position) {
			case ITEM_COMMUNE :
				((TextView) vue.findViewById(R.id.critere_item)).setText(localisation.getCommune().toString());
				break;
			case ITEM_DEPARTEMENT :
				((TextView) vue.findViewById(R.id.critere_item)).setText(Departement.fromArrayToString(localisation.getDepartements()));
				break;
			case ITEM_REGION :
				((TextView) vue.findViewById(R.id.critere_item)).setText(Region.fromArrayToString(localisation.getRegions()));
				break;
			}
			return vue;
		}
	}
}
