/*
 * Lets the user choose one date criterion for a search and returns it to the search screen. The
 * Recherche comes from the intent's "bundle" extra, or a new one is made, and its current Date is
 * checked in a single-choice list built from Date.array(). On back, the checked row is turned back
 * into a Date by its index, stored in the Recherche and sent through the parent TabActivite in a
 * new intent before this activity finishes.
 */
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
import com.weldefen.pemobile.recherche.models.Date;
import com.weldefen.pemobile.recherche.models.Recherche;
import com.weldefen.pemobile.utils.Reachability;
import com.weldefen.pemobile.utils.TagXiti;

import java.util.ArrayList;

public class ActiviteDate extends Activity {
	private Recherche recherche;
	private Date date;
	private ListView lv;
	private boolean background = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activite_date);
		background = false;
		
		//configuration de la barre de navigation et du bandeau
		RelativeLayout navigationBar = (RelativeLayout) findViewById(R.id.include_navigation_bar);
		((TextView) navigationBar.findViewById(R.id.back_button)).setText(getString(R.string.back_button_recherche));
		((TextView) navigationBar.findViewById(R.id.title_activite)).setText(getString(R.string.title_activite_date));
		RelativeLayout headerBar = (RelativeLayout) findViewById(R.id.include_header_weldefen);
		((TextView) headerBar.findViewById(R.id.header_weldefen)).setText(getString(R.string.header_weldefen_one));
		
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) this.recherche = (Recherche) bundle.getSerializable("recherche");
		else this.recherche = new Recherche();
		this.date = recherche.getCritereDate();
		
		//creation de la listview a partir des valeurs de l'enumeration Date
		lv = (ListView) findViewById(R.id.listview);
		lv.setAdapter(new DateAdapter(this, R.layout.checkable_item, R.id.textview_item, Date.array()));
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		//affichage de la valeur a selectionner
		for (int i = 0; i < Date.values().length; i++) {
			if (date.equals(Date.values()[i])) {
				lv.setItemChecked(i, true);
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Parameters are refreshed only after a return from the background, since onStop sets the
		// flag, and only with a connection; the page is tagged on every resume.
		if (Reachability.checkInternetConnexion(getParent()) && background) {
			Parametres.updateParametres(getParent());
		}
		
		TagXiti.tagPage(getParent(), "CritereDateDiffusion", TagXiti.SiteOffres);
		background = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		background = true;
	}
	
	//function appelee lors de l appui sur le bouton retour systeme
	public void onBackPressed() {
		// The checked row index is used directly as the enum index, the inverse of the mapping in
		// onCreate; for example, row 2 gives Date.values()[2].
		int position = lv.getCheckedItemPosition();
		this.date = Date.values()[position];
		
		Intent intent = new Intent(getParent(), ActiviteRecherche.class);
		TabActivite parent = (TabActivite) getParent();
		Bundle bundle = new Bundle();
		this.recherche.setCritereDate(this.date);
		bundle.putSerializable("recherche", this.recherche);
		intent.putExtra("bundle", bundle);
		parent.updateIntent("ActiviteRecherche", intent);
		finish();
	}

	//premiere function appelee lors de l appui sur le bouton retour
	public void onBackPressed(View v) {
		onBackPressed();
	}
	
	/**
	 * Adapter over the Date list that shows each value's libelle; item ids are the positions.
	 */
	private class DateAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Date> dates;
		private int layoutId;
		private int textViewId;
		
		DateAdapter(Context context, int layoutId, int textViewId, ArrayList<Date> dates) {
			super();
			this.context = context;
			this.dates = dates;
			this.layoutId = layoutId;
			this.textViewId = textViewId;
		}

		public int getCount() {
			return dates.size();
		}

		public Date getItem(int position) {
			return dates.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Reuses the recycled row when one is given; the row layout's root must be a
		 * RelativeLayout for the cast to hold.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			RelativeLayout temp;
			if (view != null) temp = (RelativeLayout) view;
			else temp = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, parent, false);
			((TextView) temp.findViewById(textViewId)).setText(dates.get(position).getLibelle());
			return temp;
		}
	}
}
