/*
 * Final screen of a status update, built from the Session passed in the intent under the key
 * "session". The layout depends on the session's service, the header shows the stored name, and a
 * subheader is filled in from the current period and the current date and time. The shared
 * countdown is restarted on entry and cancelled on either exit. The hardware back key is ignored,
 * so the only ways out are the confirm button and the on-screen back button.
 */
package com.weldefen.pemobile.actualisation.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldefen.pemobile.Parametres;
import com.weldefen.pemobile.R;
import com.weldefen.pemobile.actualisation.utils.DateUtil;
import com.weldefen.pemobile.actualisation.utils.Session;
import com.weldefen.pemobile.actualisation.utils.TimeCounterSG;
import com.weldefen.pemobile.recherche.activities.TabRootActivite;
import com.weldefen.pemobile.utils.TagXiti;

import java.util.ArrayList;

public class ActiviteConfirmation extends Activity {

	private Session session;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = (Session) getIntent().getSerializableExtra("session");
		
		// Only serviceIS gets its own layout; serviceAC and serviceAutre share the general one.
		if(session.getService() == Session.serviceIS){
			Log.d("si4","serviceIS");
			setContentView(R.layout.is_activite_confirmation);
		}else{
			Log.d("si4","serviceAC");
			setContentView(R.layout.activite_confirmation);
		}

		TimeCounterSG.getInstance().cdt.context = this;
		TimeCounterSG.getInstance().restartTimer();

		// title
		((TextView) findViewById(R.id.title_activite)).setText(R.string.activite_confirmation_title);
		((TextView) findViewById(R.id.header_weldefen)).setText(session.getNom());

		Parametres.Mois currentActuPeriod = Parametres.getCurrentActuPeriod();
		ArrayList<String> array = DateUtil.getFirstDayOfMonth(currentActuPeriod.debut);
		// Placeholders: xxxx is the French name of the month before the period's end month, yyyy
		// and zzzz are the first and last days of the period's start month, aaaa is today as
		// dd/MM/yyyy, and bbbb is the time as HH:mm. replaceAll reads its arguments as regular
		// expressions, but these values hold no $ or backslash, so they are inserted literally.
		String subHeaderText = getString(R.string.confirmation_subheader_text).replaceAll("xxxx", DateUtil.previousMonthDate(currentActuPeriod.fin))
				.replaceAll("yyyy", array.get(0)).replaceAll("zzzz", array.get(1))
				.replaceAll("aaaa", DateUtil.writeActualDate(false, true)).replaceAll("bbbb", DateUtil.writeActualDate(true, false));
		((TextView) findViewById(R.id.confirmation_header_textview)).setText(subHeaderText);
		((TextView) findViewById(R.id.confirmation_textview)).setText(R.string.page_confirmation_text);
		((Button) findViewById(R.id.back_button)).setText(R.string.back_button_accueil);

		// Ecouteur du bouton d'affichage de la page confirmation
		findViewById(R.id.confirmationButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The countdown is cancelled before moving on to TabRootActivite, and this screen
				// finishes so it is not returned to.
				TimeCounterSG.getInstance().cdt.cancel();
				Intent intent = new Intent(ActiviteConfirmation.this, TabRootActivite.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		TagXiti.tagPage(this, "Confirmation", TagXiti.SiteActu);
	}

	@Override
	public void onBackPressed(){
		// do nothing
	}
	
	public void onBackPressed(View v) {
		finish();
		TimeCounterSG.getInstance().cdt.cancel();
	}
}
