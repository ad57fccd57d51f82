/*
 * Tells the user the update is already handled, with a message picked by the "code_retour" extra:
 * a functional refusal, done (its date plus the next period), or in processing (date and time).
 * The heading names the month before the current period's end. The shared TimeCounterSG timer is
 * retargeted and restarted only in onCreate, and the on-screen back handler cancels it; the system
 * back key does nothing.
 */
package com.weldefen.pemobile.actualisation.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldefen.pemobile.Parametres;
import com.weldefen.pemobile.R;
import com.weldefen.pemobile.actualisation.utils.DateUtil;
import com.weldefen.pemobile.actualisation.utils.TimeCounterSG;
import com.weldefen.pemobile.utils.TagXiti;

public class ActiviteActualisationDejaFaite extends Activity {
	private Bundle	bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activite_actualisation_already_done);
		
		bundle = this.getIntent().getExtras();
		
		TimeCounterSG.getInstance().cdt.context = this;
		TimeCounterSG.getInstance().restartTimer();
		
		((Button) findViewById(R.id.back_button)).setText(R.string.button_back_to_accueil);
		((TextView) findViewById(R.id.title_activite)).setText(R.string.actu_donne_navbar_title);
		((TextView) findViewById(R.id.header_weldefen)).setText(R.string.actu_done_header);
		
		Parametres.Mois currentActuPeriod = Parametres.getCurrentActuPeriod();
		TextView titleTextView = (TextView) findViewById(R.id.actu_done_titleTextView);

		// DateUtil.previousMonthDate turns the current period's fin into the month named after the
		// heading text, so getCurrentActuPeriod must return a period here.
		titleTextView.setText(getString(R.string.actu_already_done_title) + " " + DateUtil.previousMonthDate(currentActuPeriod.fin));
		
		TextView sub_titleTextView = (TextView) findViewById(R.id.actu_done_subTitleTextView);
		// A missing "code_retour" throws on equals; an unknown code leaves the layout's subtitle
		// unchanged.
		String code = bundle.getString("code_retour");
		if(code.equals("REFUS_FONCTIONNEL")) {
			sub_titleTextView.setText(R.string.refus_fonctionnel_message);
		} else if(code.equals("FAIT")) {
			Parametres.Mois nextDate = Parametres.getCalendar().get(0);
			String dateString = bundle.getString("dateString");
			// The "dateString" extra is read with a 12-hour "hh" pattern and only its date is
			// shown for "xxxx". The first calendar entry's start and end fill "yyyy" and "zzzz",
			// so the calendar needs at least one entry.
			String actu_fait = getString(R.string.actu_fait_message).replaceAll("xxxx", DateUtil.reformatDate(dateString, "dd-MM-yyyy hh:mm", "dd/MM/yyyy"))
							.replaceAll("yyyy", DateUtil.reformatDate(nextDate.debut, "ddMMyyyy", "dd/MM/yyyy"))
							.replaceAll("zzzz", DateUtil.reformatDate(nextDate.fin, "ddMMyyyy", "dd/MM/yyyy"));
			sub_titleTextView.setText(actu_fait);
		} else if(code.equals("TRAI")) {
			String dateString = bundle.getString("dateString");
			// The same timestamp, on a 24-hour clock, fills both placeholders: the date for "xxxx"
			// and the time as "HH:mm" for "yyyy".
			String actu_trai = getString(R.string.actu_trai_message).replaceAll("xxxx", DateUtil.reformatDate(dateString, "dd-MM-yyyy HH:mm", "dd/MM/yyyy"))
							.replaceAll("yyyy", DateUtil.reformatDate(dateString, "dd-MM-yyyy HH:mm", "HH:mm"));
			sub_titleTextView.setText(actu_trai);
		}
	}

	@Override
	public void onBackPressed() {
	    	/*Do nothing*/
	}

	/**
	 * Here the screen finishes first and the timer is cancelled afterward, both within this one
	 * call.
	 */
	public void onBackPressed(View view) {
		finish();
		TimeCounterSG.getInstance().cdt.cancel();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		TagXiti.tagPage(this, "ActualisationFaite", TagXiti.SiteActu);
	}
}
