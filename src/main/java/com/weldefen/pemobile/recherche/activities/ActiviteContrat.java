/*
 * Lets the user pick any number of contract types for a search and hands the choice back to the
 * search screen. The Recherche arrives serialized in the intent's "bundle" extra, or a new one is
 * made. Its contract list is shown as checked rows in one list, and a second one-row list stands
 * for Indifferent. The two click listeners keep Indifferent checked exactly when no contract row
 * is checked. On back, the checked rows are written into the Recherche, which is sent in a new
 * intent through the parent TabActivite before this activity finishes.
 */
package com.weldefen.pemobile.recherche.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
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
import com.weldefen.pemobile.recherche.models.Contrat;
import com.weldefen.pemobile.recherche.models.Recherche;
import com.weldefen.pemobile.utils.Reachability;

import java.util.ArrayList;

public class ActiviteContrat extends Activity {
	private Recherche recherche;
	private ArrayList<Contrat> contrats;
	private ListView lv;
	private ListView indifferent;
	/**
	 * Set in onStop and cleared in onResume, so onResume can tell a return from the background
	 * apart from a first display.
	 */
	private boolean background = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activite_contrat);
		background = false;
		
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) this.recherche = (Recherche) bundle.getSerializable("recherche");
		else this.recherche = new Recherche();
		// An empty list stands for Indifferent; onBackPressed never adds Indifferent to it, and
		// the restore step below checks Indifferent when the list is empty.
		this.contrats = recherche.getCritereContrat();

		//configuration de la barre de navigation et du bandeau
		RelativeLayout navigationBar = (RelativeLayout) findViewById(R.id.include_navigation_bar);
		((TextView) navigationBar.findViewById(R.id.back_button)).setText(getString(R.string.back_button_recherche));
		((TextView) navigationBar.findViewById(R.id.title_activite)).setText(getString(R.string.title_activite_contrat));
		RelativeLayout headerBar = (RelativeLayout) findViewById(R.id.include_header_weldefen);
		((TextView) headerBar.findViewById(R.id.header_weldefen)).setText(getString(R.string.header_weldefen_severals));

		//creation de la listview a partir des valeurs de l'enumeration Contrat
		lv = (ListView) findViewById(R.id.listview);
		lv.setAdapter(new ContratAdapter(this, R.layout.checkable_item, R.id.textview_item, Contrat.array()));
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		indifferent = (ListView) findViewById(R.id.listview_indifferent);
		ArrayList<Contrat> indifferentContrat = new ArrayList<Contrat>();
		indifferentContrat.add(Contrat.Indifferent);
		indifferent.setAdapter(new ContratAdapter(this, R.layout.checkable_item, R.id.textview_item, indifferentContrat));
		indifferent.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		//dans le cas ou Indifferent est selectionne : tous les autres items doivent etre deselectionnes
		indifferent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row i - 1 of lv holds enum value i, so this loop unchecks every contract row;
				// the Indifferent row itself stays as the single-choice list set it.
				for (int i = 1; i < Contrat.values().length; i++) {
					lv.setItemChecked(i - 1, false);
				}
			}
		});
		
		//dans le cas ou un contrat autre que Indifferent est selectionne : Indifferent doit etre deselectionnee
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The sparse array can keep positions whose value is false after a row is
				// unchecked, so emptiness is decided by looking for a true entry, not by size
				// alone.
				SparseBooleanArray indifferentArray = lv.getCheckedItemPositions();
				if (indifferentArray.size() > 0) {
					boolean vide = true;
					for (int i = 0; i < indifferentArray.size(); i++) {
						if (indifferentArray.get(indifferentArray.keyAt(i))) {
							vide = false;
							break;
						}
					}
					if (vide) {
						indifferent.setItemChecked(0, true);
					} else {
						indifferent.setItemChecked(0, false);
					}
				} else {
					indifferent.setItemChecked(0, true);
				}
			}
		});

		//affichage des valeurs a selectionner
		if (contrats.size() > 0) {
			// compteur walks contrats while i walks the enum, so contrats must be in enum order,
			// as onBackPressed builds it. For example, with contrats holding enum values 2 and 4,
			// rows 1 and 3 get checked, and the break after the second match keeps get(compteur)
			// in range.
			int compteur = 0;
			for (int i = 1; i < Contrat.values().length; i++) {
				if (contrats.get(compteur).equals(Contrat.values()[i])) {
					lv.setItemChecked(i - 1, true);
					compteur++;
					if (compteur == contrats.size()) break;
				}
			}
			indifferent.setItemChecked(0, false);
		} else {
			indifferent.setItemChecked(0, true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (Reachability.checkInternetConnexion(getParent()) && background) {
			Parametres.updateParametres(getParent());
		}
		
		background = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		background = true;
	}
	
	//function appelee lors de l appui sur le bouton retour systeme
	public void onBackPressed() {
		// Keys in a SparseBooleanArray come in ascending order, so contrats is rebuilt in row
		// order, which is the order the restore loop in onCreate expects; clearing first drops
		// rows the user unchecked.
		SparseBooleanArray arrayChecked = lv.getCheckedItemPositions();
		contrats.clear();

		for (int i = 0; i < arrayChecked.size(); i++) {
			int key = arrayChecked.keyAt(i);
			if (arrayChecked.get(key)) {
				contrats.add((Contrat) lv.getItemAtPosition(key));
			}
		}
		
		Intent intent = new Intent(getParent(), ActiviteRecherche.class);
		TabActivite parent = (TabActivite) getParent();
		Bundle bundle = new Bundle();
		this.recherche.setCritereContrat(contrats);
		bundle.putSerializable("recherche", this.recherche);
		intent.putExtra("bundle", bundle);
		// Passes the intent holding the updated Recherche to the parent under the
		// ActiviteRecherche key, then closes this screen.
		parent.updateIntent("ActiviteRecherche", intent);
		finish();
	}

	//premiere function appelee lors de l appui sur le bouton retour
	public void onBackPressed(View v) {
		onBackPressed();
	}
	
	/**
	 * Shows each Contrat's libelle in a checkable row; the item id is the position, and getItem
	 * returns the Contrat that onBackPressed reads through getItemAtPosition.
	 */
	private class ContratAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Contrat> contrats;
		private int layoutId;
		private int textViewId;
		
		ContratAdapter(Context context, int layoutId, int textViewId, ArrayList<Contrat> contrats) {
			super();
			this.context = context;
			this.contrats = contrats;
			this.layoutId = layoutId;
			this.textViewId = textViewId;
		}

		public int getCount() {
			return contrats.size();
		}

		public Contrat getItem(int position) {
			return contrats.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View view, ViewGroup parent) {
			RelativeLayout temp;
			// Reuses the recycled row when one is given; the row layout's root must be a
			// RelativeLayout or the cast fails.
			if (view != null) temp = (RelativeLayout) view;
			else temp = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, parent, false);
			((TextView) temp.findViewById(textViewId)).setText(contrats.get(position).getLibelle());
			return temp;
		}
	}
}
