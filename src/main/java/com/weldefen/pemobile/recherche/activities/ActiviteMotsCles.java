/*
 * Edits the keyword criterion of a search. It receives a Recherche under "recherche" in the
 * intent's "bundle", or builds a default one when there is no bundle, and puts its keywords into
 * the text field. Going back is what saves the edit: onBackPressed copies the field into the
 * search, hands it to ActiviteRecherche through the parent's updateIntent, and then finishes. Like
 * the saved-search list, it refreshes Parametres on a resume that follows onStop when the device
 * is online.
 */
package com.weldefen.pemobile.recherche.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldefen.pemobile.Parametres;
import com.weldefen.pemobile.R;
import com.weldefen.pemobile.recherche.models.Recherche;
import com.weldefen.pemobile.utils.Reachability;
import com.weldefen.pemobile.utils.TagXiti;

public class ActiviteMotsCles extends Activity
{
	private boolean background = false;
	private String critereMotsCles;
	
	private Recherche recherche;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activite_motscles);
		background = false;
		
		// title activity and back button on navigation bar
		RelativeLayout navigationBar = (RelativeLayout) findViewById(R.id.include_navigation_bar);
		((TextView) navigationBar.findViewById(R.id.back_button)).setText(getString(R.string.back_button_recherche));
		((TextView) navigationBar.findViewById(R.id.title_activite)).setText(getString(R.string.title_activite_motscles));
				
		// text on header logo POLE EMPLOI
		RelativeLayout headerPE = (RelativeLayout) findViewById(R.id.include_header_weldefen);
		((TextView) headerPE.findViewById(R.id.header_weldefen)).setText(getString(R.string.header_weldefen_motscles));
		
		// texts on activity
		((TextView) findViewById(R.id.motscles_explanation_title)).setText(getString(R.string.motscles_explanation_title));
		((TextView) findViewById(R.id.motscles_explanation_body)).setText(getString(R.string.motscles_explanation_body));
		
		// get keywords from previous activity
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// With no bundle, a new Recherche supplies the default criteria, so recherche is set on
		// both paths.
		if(bundle != null)
		{
			recherche = (Recherche) bundle.getSerializable("recherche");
		}
		else
		{
			// corresponding to default values
			recherche = new Recherche();
		}
		
		critereMotsCles = recherche.getCritereMotsCles();
		((EditText) findViewById(R.id.motscles_edittext)).setText(critereMotsCles);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Refreshes only after a stop and only when online; on the first resume background is
		// still false.
		if(Reachability.checkInternetConnexion(getParent()) && background)
		{
			Parametres.updateParametres(getParent());
		}
		TagXiti.tagPage(getParent(),"CritereMotsCles",TagXiti.SiteOffres);

		background = false;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		background = true;
	}

	/**
	 * Writes the typed keywords into the search before passing it back, so the edit is kept even
	 * when the text is unchanged or empty.
	 */
	public void onBackPressed()
	{
		// get selected value
		critereMotsCles = ((EditText) findViewById(R.id.motscles_edittext)).getText().toString();
		
		// go back to ActiviteRecherche
		TabActivite parent = (TabActivite)getParent();
		Intent intent = new Intent(parent, ActiviteRecherche.class);
		Bundle bundle = new Bundle();
		recherche.setCritereMotsCles(critereMotsCles);
		bundle.putSerializable("recherche", recherche);
		intent.putExtra("bundle", bundle);
		
		// updateIntent is given the revised search under the "ActiviteRecherche" key; finish then
		// ends this screen.
		parent.updateIntent("ActiviteRecherche", intent);
		
		this.finish();
	}
	
	public void onBackPressed(View view)
	{
		onBackPressed();
	}
}
