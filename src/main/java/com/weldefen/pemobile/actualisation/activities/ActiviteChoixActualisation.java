/*
 * Menu offering two ways to update status: an in-app flow that opens ActiviteAuthentification for
 * a result, and a link that opens the web site in a browser and closes the menu. A result code of
 * RELEASE from the child flow also closes the menu. Backing out of the menu hands RESULT_OK to
 * whatever started it.
 */
package com.weldefen.pemobile.actualisation.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldefen.pemobile.R;
import com.weldefen.pemobile.utils.TagXiti;

public class ActiviteChoixActualisation extends Activity {
	/**
	 * RELEASE is compared with the child's result code, while KEEP is only passed as the request
	 * code.
	 */
	static final int RELEASE = 1;
	static final int KEEP = 0;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_menu_layout);
		
		RelativeLayout navigationBar = (RelativeLayout) this.findViewById(R.id.include_navigation_bar);
		((TextView) navigationBar.findViewById(R.id.back_button)).setText(this.getString(R.string.back_button_accueil));
		((TextView) navigationBar.findViewById(R.id.title_activite)).setText(this.getString(R.string.title_activite_prerequis));
		
		RelativeLayout headerWeldeFen = (RelativeLayout) this.findViewById(R.id.include_header_weldefen);
		((TextView) headerWeldeFen.findViewById(R.id.header_weldefen)).setText(this.getString(R.string.check_status_header));

		
		// Ecouteur du bouton "Actualisation Expresse"
		findViewById(R.id.expressActuButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Demarrage de l'activite d'authentification
				Intent intent = new Intent(ActiviteChoixActualisation.this, ActiviteAuthentification.class);
				// Started for a result so that onActivityResult receives the result code this
				// screen returns.
				startActivityForResult(intent, KEEP);
			}
		});
		
		// Ecouteur du bouton "Actualisation Classique"
		findViewById(R.id.classicActuButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri= Uri.parse("http://www.jobagency.example/accueil/");
				// ACTION_VIEW lets the system choose an app for the web address. This menu then
				// finishes and the click is tagged.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				finish();
				TagXiti.tagActionClick(ActiviteChoixActualisation.this, "LienWeldeFen", TagXiti.SiteActu);
			}
		});
	}

	@Override
	public void onBackPressed(){
		// setResult must be called before finish, or the caller would not receive RESULT_OK.
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	public void onBackPressed(View v){
		this.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 1 closes the menu; RESULT_CANCELED (0) and RESULT_OK (-1) leave it
		// shown.
		if (resultCode == RELEASE)
			finish();
	}
}
