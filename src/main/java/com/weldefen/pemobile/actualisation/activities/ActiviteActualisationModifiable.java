/*
 * Tells the user that an update was already done, with its date and time when the session holds
 * one, then either quits or goes on to ActiviteActualisationExpresse with the same session. The
 * session chooses the layout, the text is built once in onCreate, and the inactivity timer is
 * pointed at this activity and restarted there.
 */
package com.weldefen.pemobile.actualisation.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldefen.pemobile.R;
import com.weldefen.pemobile.actualisation.utils.DateUtil;
import com.weldefen.pemobile.actualisation.utils.Session;
import com.weldefen.pemobile.actualisation.utils.TimeCounterSG;
import com.weldefen.pemobile.utils.TagXiti;

public class ActiviteActualisationModifiable extends Activity {
	
	private Session session;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = (Session) getIntent().getSerializableExtra("session");
		
		// Service 2 sets the IS layout and any other service the AC one. The views used below must
		// exist in both.
		if( session.getService() == Session.serviceIS ){
			Log.d("si4", "serviceIS");
			setContentView(R.layout.is_activite_actualisation_done_in_day);
		}else{
			Log.d("si4", "serviceAC");
			setContentView(R.layout.activite_actualisation_done_in_day);
		}
		
		
		String date = session.getDateActu();
		String dateToDisplay = "";

		// With no stored date, the plain text without date or time is shown.
		if (date != null) {
			// Date and time are both parsed from the same SOAP string. A value in "dd-MM-yyyy
			// HH:mm" is shown as a "dd/MM/yyyy" date and an "HH:mm" time.
			String dateFormatFromSOAP = "dd-MM-yyyy HH:mm";
			String dateFormatToDisplay = "dd/MM/yyyy";
			String dateF = DateUtil.reformatDate(date, dateFormatFromSOAP, dateFormatToDisplay);

			String timeFormatFromSOAP = "dd-MM-yyyy HH:mm";
			String timeFormatToDisplay = "HH:mm";
			String time = DateUtil.reformatDate(date, timeFormatFromSOAP, timeFormatToDisplay);

			// The resource text holds the xxxx and yyyy placeholders, replaced in turn by the
			// formatted date and time; replaceAll reads them as patterns, which changes nothing
			// since they are plain letters.
			dateToDisplay = getString(R.string.actu_done_in_day_with_date).replaceAll("xxxx", dateF).replaceAll("yyyy", time);
		} else {
			dateToDisplay = getString(R.string.actu_done_in_day);
		}
		
		TextView tx = (TextView) findViewById(R.id.actu_done_in_day_titleTextView);
		tx.setText(dateToDisplay);
		
		TimeCounterSG.getInstance().cdt.context = this;
		TimeCounterSG.getInstance().restartTimer();
		
		findViewById(R.id.back_button).setVisibility(View.GONE);
		findViewById(R.id.back_arrow).setVisibility(View.GONE);
		
		ImageView cancelBtn = (ImageView) findViewById(R.id.cancel_btn);		
		cancelBtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Quitting stops the inactivity timer, as no later screen restarts it.
				finish();
				TimeCounterSG.getInstance().cdt.cancel();
			}
		});
		
		ImageView acceptBtn = (ImageView) findViewById(R.id.accept_btn);		
		acceptBtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// The timer is left running here because ActiviteActualisationExpresse retargets
				// and restarts it in its own onCreate.
				Intent intent = new Intent(ActiviteActualisationModifiable.this, ActiviteActualisationExpresse.class);
				intent.putExtra("session", session);
				startActivity(intent);
				finish();
			}
		});
    }
	
	@Override
    public void onBackPressed() {}
	
	public void onBackPressed(View v) {
    	onBackPressed();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		TagXiti.tagPage(this, "ActualisationFaiteDansLaJournee", TagXiti.SiteActu);
	}

}
