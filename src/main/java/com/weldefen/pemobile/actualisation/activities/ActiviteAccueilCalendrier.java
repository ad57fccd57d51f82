/*
 * Shows a screen saying why the update cannot be done right now. The "services" extra picks the
 * reason: already done, outside the period (showing the next period's dates), or service closed.
 * An image button opens ActiviteCalendrier. Each resume points the shared TimeCounterSG timer at
 * this screen and restarts it. The on-screen back handler cancels the timer; the system back key
 * is ignored.
 */
package com.weldefen.pemobile.actualisation.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldefen.pemobile.Parametres;
import com.weldefen.pemobile.R;
import com.weldefen.pemobile.actualisation.utils.DateUtil;
import com.weldefen.pemobile.actualisation.utils.TimeCounterSG;
import com.weldefen.pemobile.utils.TagXiti;

public class ActiviteAccueilCalendrier extends Activity {
	private Bundle			bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activite_accueilcalendar);
		
		((TextView) findViewById(R.id.title_activite)).setText(R.string.accueil_calendar_navbar_title);
		((TextView) findViewById(R.id.header_weldefen)).setText("");
		((Button) findViewById(R.id.back_button)).setText("Accueil");
		// The Intent must carry a "services" string, or the equals calls below throw. A value
		// outside the three cases leaves both texts as the layout set them.
		bundle = this.getIntent().getExtras();
		String services = bundle.getString("services");

		TextView title_TextView = (TextView) findViewById(R.id.accu_calen_titleTextView);

		TextView subtitle_TextView = (TextView) findViewById(R.id.accu_calen_subTitleTextView);
		if(services.equals("FAIT")){
			String text=getString(R.string.actu_fait_calendrier);
			title_TextView.setText(text);
			String subText=getString(R.string.actu_fait_calendrier_1);
			subtitle_TextView.setText(subText);
		} else if(services.equals("HORS_PERIODE")) {
			title_TextView.setText(R.string.actu_hors_periode);
			// The first calendar entry counts as the next period, so the calendar must not be
			// empty. Its debut and fin are stored as ddMMyyyy and replace the "xxxx" and "yyyy"
			// markers as dd/MM/yyyy.
			Parametres.Mois nextDate = Parametres.getCalendar().get(0);
			String subText = getString(R.string.actu_prochaines_dates).replaceAll("xxxx", DateUtil.reformatDate(nextDate.debut, "ddMMyyyy", "dd/MM/yyyy"))
						.replaceAll("yyyy", DateUtil.reformatDate(nextDate.fin, "ddMMyyyy", "dd/MM/yyyy"));
			subtitle_TextView.setText(subText);
		} else if(services.equals("SERVICE_FERME")) {
			title_TextView.setText(R.string.service_ferme);
			subtitle_TextView.setText(R.string.accueil_calendar_subTitle);
		}
		ImageView startCalendarActivity = (ImageView) findViewById(R.id.gotoCalendarButton);
		startCalendarActivity.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ActiviteAccueilCalendrier.this, ActiviteCalendrier.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The timer's context is switched to this activity before the restart, on every return to
		// the screen.
		TimeCounterSG.getInstance().cdt.context = this;
		TimeCounterSG.getInstance().restartTimer();
		TagXiti.tagPage(this, "AccueilCalendrier", TagXiti.SiteActu);
	}
	
    @Override
    public void onBackPressed() {
    	/*Do nothing*/
    }
    
	/**
	 * Cancels the shared timer, then closes the screen.
	 */
	public void onBackPressed(View view) {
		TimeCounterSG.getInstance().cdt.cancel();
		finish();
	}
}
