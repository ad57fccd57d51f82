/*
 * Shows a fixed checklist of seven events, requires every one to be ticked, then sends a SOAP
 * request on a background thread and opens the next screen according to the reply. The validate
 * button calls connectToService, which opens the progress dialog and starts a thread running
 * request; request posts the call and checks the HTTP status, parse SAX-parses a 200 body, and
 * decoderTrame routes on the result string. The worker thread reports each failure or outcome as a
 * message code to mHandler, which dismisses the progress dialog, shows an alert, or re-sends the
 * request. The session picks both the layout and whether Is08 or Ac08 is called, and the
 * inactivity timer is restarted on entry and on validation and cancelled before each error or
 * abandon exit.
 */
package com.weldefen.pemobile.actualisation.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldefen.pemobile.Parametres;
import com.weldefen.pemobile.R;
import com.weldefen.pemobile.actualisation.utils.AbandonCustomDialog;
import com.weldefen.pemobile.actualisation.utils.AndroidHttpClient;
import com.weldefen.pemobile.actualisation.utils.CodeRetourErreur;
import com.weldefen.pemobile.actualisation.utils.DateUtil;
import com.weldefen.pemobile.actualisation.utils.Session;
import com.weldefen.pemobile.actualisation.utils.SoapManager;
import com.weldefen.pemobile.actualisation.utils.TimeCounterSG;
import com.weldefen.pemobile.actualisation.utils.XmlContentHandler;
import com.weldefen.pemobile.utils.TagXiti;
import com.weldefen.pemobile.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;

public class ActiviteActualisationExpresse extends Activity{
	
	/**
	 * Static, so every instance shares it and each onCreate refills it; the adapter reads it for
	 * both count and labels, so it must be filled before setAdapter runs.
	 */
	private static String[] EVENTS = null;

	/**
	 * Service names handed to SoapManager to build the URL, the SOAP message and the SOAP action
	 * of the request.
	 */
	private static final String Ac08 = "Ac08";
	private static final String Is08 = "Is08";
	
	/**
	 * Counts automatic re-sends and is shared by the MSG_CONNEXION_SOAP and MSG_ERREUR_WEBSERVICE
	 * cases. With the limit of 3, the first attempt plus three re-sends are made: failures seen
	 * with retry at 0, 1 and 2 re-send, and the fourth, seen at 3, shows the alert.
	 */
	private int retry = 0;
	private ListView list;
	private Session session;
	/**
	 * Created only by connectToService(false), which runs before any request thread starts, so the
	 * handler can call isShowing on it.
	 */
	protected ProgressDialog mProgressDialog;
	
	/**
	 * Codes the worker thread posts to mHandler; MSG_DEFAULT reaches the default branch, which
	 * only dismisses the progress dialog.
	 */
	public static final int MSG_AC08_KO = 0;
	public static final int MSG_NO_CONNECTION = 2;
	public static final int MSG_DEFAULT = 3;
	public static final int MSG_HTTP_STATUS_403 = 4;
	public static final int MSG_CONNEXION_SOAP = 5;
	public static final int MSG_ERREUR_WEBSERVICE = 6;
	
	/**
	 * Built as a field of the activity, so messages are handled on the main thread that may touch
	 * views. Each error branch acts only while the progress dialog is still showing, so a message
	 * arriving after it was dismissed shows nothing.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AC08_KO:
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
					// msg.obj is the "message/tag" string built in decoderTrame: part 0 is shown,
					// and part 1, when present and not empty, is sent as the error page tag.
					String [] splittedObj = msg.obj.toString().split("/");
					AlertDialog.Builder builder = new AlertDialog.Builder(ActiviteActualisationExpresse.this);
					builder.setMessage(splittedObj[0])
					.setTitle(R.string.dialog_warning_title)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Each error alert stops the inactivity timer before finishing, so the
							// timer does not keep running once this screen is gone.
							TimeCounterSG.getInstance().cdt.cancel();
							finish();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					
					if (splittedObj.length > 1 && !splittedObj[1].equals("")){
						TagXiti.tagPage(ActiviteActualisationExpresse.this, splittedObj[1], TagXiti.SiteErreur);
					}
				}
				break;
			case MSG_NO_CONNECTION:
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(ActiviteActualisationExpresse.this);
					builder.setMessage(R.string.dialog_connection_error_message)
					.setTitle(R.string.dialog_connection_error_title)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							TimeCounterSG.getInstance().cdt.cancel();
							finish();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				break;
			case MSG_HTTP_STATUS_403:
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(ActiviteActualisationExpresse.this);
					builder.setMessage((String)msg.obj)
					.setTitle(R.string.dialog_warning_title)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							TimeCounterSG.getInstance().cdt.cancel();
							finish();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					TagXiti.tagPage(ActiviteActualisationExpresse.this, "Actu-403.9", TagXiti.SiteErreur);
				}
				break;
			case MSG_CONNEXION_SOAP:
				Log.d("debug PE", retry+"");
				// Once three re-sends have been made, stop retrying and report the SOAP connection
				// error.
				if(retry == 3){
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(ActiviteActualisationExpresse.this);
						builder.setMessage(R.string.erreur_connexion_soap_msg)
						.setTitle(R.string.dialog_warning_title)
						.setCancelable(false)
						.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								TimeCounterSG.getInstance().cdt.cancel();
								finish();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
						TagXiti.tagPage(ActiviteActualisationExpresse.this, "Actu-ConnexionSOAP", TagXiti.SiteErreur);
					}
				}else{
					retry++;
					// true keeps the progress dialog already on screen instead of opening a second
					// one.
					connectToService(true);
				}
				break;				
			case MSG_ERREUR_WEBSERVICE:
				Log.d("debug PE", retry+"");
				if(retry == 3){
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(ActiviteActualisationExpresse.this);
						builder.setMessage(R.string.erreur_webservice_msg)
						.setTitle(R.string.dialog_warning_title)
						.setCancelable(false)
						.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								TimeCounterSG.getInstance().cdt.cancel();
								finish();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
						TagXiti.tagPage(ActiviteActualisationExpresse.this, "Actu-ErreurWebService", TagXiti.SiteErreur);
					}
				}else{
					retry++;
					connectToService(true);
				}
				break;
			// Reached by MSG_DEFAULT after a successful reply has started the next activity, so
			// the dialog is closed before this one finishes.
			default:
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();			
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The session must be passed in the launching intent under "session"; it is later put in
		// the extras of the next screens.
		session = (Session) getIntent().getSerializableExtra("session");
		
		// The layout depends on the service, as the request does: the IS one for service 2, the AC
		// one for any other. Every view looked up below must exist in both layouts.
		if( session.getService() == Session.serviceIS ){
			Log.d("si4", "serviceIS");
			setContentView(R.layout.is_activite_actualisation_express);
		}else{
			Log.d("si4", "serviceAC");
			setContentView(R.layout.activite_actualisation_express);
		}
		
		// The timer is pointed at this activity before restarting, so it acts on the screen now
		// shown.
		TimeCounterSG.getInstance().cdt.context = ActiviteActualisationExpresse.this;
		TimeCounterSG.getInstance().restartTimer();
		
		EVENTS = new String[] { getString(R.string.express_actu_event1), getString(R.string.express_actu_event2),
								getString(R.string.express_actu_event3), getString(R.string.express_actu_event4),
								getString(R.string.express_actu_event5), getString(R.string.express_actu_event6), 
								getString(R.string.express_actu_event7)};
		
		TextView tv = (TextView) findViewById(R.id.header_weldefen);
		
		tv.setText(R.string.express_actu_header);
		Button button = (Button) findViewById(R.id.back_button);
		button.setVisibility(View.GONE);
		
		View back_arrow = findViewById(R.id.back_arrow);
		back_arrow.setVisibility(View.GONE);
		
		TextView pageheader = (TextView) findViewById(R.id.userannoncecertificat);
		
		// The header names the month before the end of the current update period. A name that
		// begins with a vowel is joined to the express_actu_user_certif1 text with no space; any
		// other takes express_actu_user_certif followed by a space.
		Parametres.Mois currentActuPeriod = Parametres.getCurrentActuPeriod();
		String previousMonth = Utils.capitalizeString( DateUtil.previousMonthDate(currentActuPeriod.fin) );
		if (Utils.firstCharIsVowel(previousMonth)) {
			pageheader.setText(getString(R.string.express_actu_user_certif1) + previousMonth);
		} else {
			pageheader.setText(getString(R.string.express_actu_user_certif) + " " + previousMonth);
		}
		
		TextView tx = (TextView) findViewById(R.id.title_activite);
		tx.setText(R.string.express_actu_navbar_title);
		
		// ListView
		list = (ListView) findViewById(R.id.eventListView);
		list.setAdapter(new ExpressActuEventsAdapter(ActiviteActualisationExpresse.this,R.layout.checkable_item, R.id.textview_item));
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		// Every row is set unchecked, so validation starts with nothing ticked.
		if (EVENTS.length > 0) {
			for (int i = 0; i < EVENTS.length; i++) {
				list.setItemChecked(i, false);
			}
		}
		
		// Button 
		final ImageView validerActualisation = (ImageView) findViewById(R.id.valideButton);
		validerActualisation.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {	
				TimeCounterSG.getInstance().restartTimer();
				
				// The request is sent only when no stored check state is false; if one row is
				// still unticked, the loop stops at it and the warning is shown instead.
				Boolean checked_events = true;

				SparseBooleanArray arrayChecked = list.getCheckedItemPositions();

				for (int i = 0; i < arrayChecked.size(); i++) {
					int key = arrayChecked.keyAt(i);
					if (!arrayChecked.get(key)) {
						checked_events = false;
						break;
					}
				}

				if (checked_events) {
					// false makes connectToService open a new progress dialog for this attempt.
					connectToService(false);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(ActiviteActualisationExpresse.this);
					builder.setMessage(R.string.check_all_event_msg)
					.setTitle(R.string.dialog_warning_title)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							TimeCounterSG.getInstance().restartTimer();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					TagXiti.tagPage(ActiviteActualisationExpresse.this, "Actu-DeclarationToutCocher", TagXiti.SiteErreur);
				}

			}
		});

		ImageView abandonActualisationBtn = (ImageView) findViewById(R.id.abandoneButton);
		abandonActualisationBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {								                
				// Cancel only closes the dialog; confirm also stops the timer and leaves the
				// screen without sending anything.
				final AbandonCustomDialog.Builder customBuilder = new AbandonCustomDialog.Builder(ActiviteActualisationExpresse.this);
				customBuilder
					.setTitle(R.string.custom_dialog_title)
					.setMessage(R.string.custom_dialog_message_body)
					.setNegativeButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(R.string.dialog_confirmation_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							/* stop timer */
							TimeCounterSG.getInstance().cdt.cancel();
							finish();
						}
					});

				customBuilder.create().show();
			}
		});
		
		// A new screen starts with no re-sends counted.
		retry = 0;
	}

	@Override
	public void onResume(){
		super.onResume();
		
		TagXiti.tagPage(this, "Declaration", TagXiti.SiteActu);
	}
	/**
	 * The back key does nothing here, and the View overload forwards to this empty override, so it
	 * does nothing either.
	 */
	@Override
    public void onBackPressed() {}
	
	public void onBackPressed(View v) {
    	onBackPressed();
	}
	
	/**
	 * Lists EVENTS with item id equal to the position, which matches the positions returned by
	 * getCheckedItemPositions.
	 */
	private class ExpressActuEventsAdapter extends BaseAdapter {

		private Context context;

		private int layoutId;
		private int textViewId;

		ExpressActuEventsAdapter(Context context, int layoutId, int textViewId) {
			this.context = context;
			this.layoutId = layoutId;
			this.textViewId = textViewId;
		}

		public int getCount() {
			return EVENTS.length;
		}

		public Object getItem(int i) {
			return EVENTS[i];
		}

		public long getItemId(int i) {
			return i;
		}

		/**
		 * A recycled row is reused and only its text is reset. convertView must therefore be a
		 * RelativeLayout inflated from layoutId.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout vue;

			if (convertView != null) {
				vue = (RelativeLayout) convertView;
			} else {
				vue = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, parent, false);
			}

			((TextView) vue.findViewById(textViewId)).setText(EVENTS[position]);

			return vue;
		}
	}
	
	/**
	 * The parameter hides the retry field: false comes from the user's validation and shows the
	 * progress dialog, true comes from the handler's re-send. The network call runs on a new
	 * thread, never on the main thread.
	 */
	private void connectToService(boolean retry){
		if(!retry) {
		mProgressDialog = ProgressDialog.show(ActiviteActualisationExpresse.this, getString(R.string.please_wait),getString(R.string.loading), true);
		}
		new Thread(new Runnable() {
			public void run() {
				if( session.getService() == Session.serviceIS ){
					request(Is08);
				}else request(Ac08);
			}
		}).start();
	}
	
	/**
	 * A failed post or an unreadable entity gives MSG_NO_CONNECTION, which is not retried. A
	 * failed status read, a non-200 status other than 403, or a 403 without the marker phrase
	 * gives MSG_CONNEXION_SOAP, which is retried. A 200 is parsed.
	 */
	private void request(String service){
		
		HttpResponse httpResponse;
		
		try {
			httpResponse = AndroidHttpClient.executeHttpPost(SoapManager.getSoapUrl(service),
					SoapManager.getSoapMessage(service, session),
					SoapManager.getSoapAction(service));
		} catch (Exception e) {
			mHandler.sendEmptyMessage(MSG_NO_CONNECTION);
			return;
		}
		// The response stream is wrapped once and read later, either by the SAX parser or by the
		// 403 body reader.
		InputSource source = new InputSource();
		try {
			source.setByteStream(httpResponse.getEntity().getContent());
		} catch (Exception e) {
			mHandler.sendEmptyMessage(MSG_NO_CONNECTION);
			return;
		}
		
		int httpCodeRetour;
		try {
			httpCodeRetour = httpResponse.getStatusLine().getStatusCode();
		} catch (Exception e) {
			mHandler.sendEmptyMessage(MSG_CONNEXION_SOAP);
			return;
		}
		if (httpCodeRetour == HttpStatus.SC_OK) {
			parse(source);
		}else if(httpCodeRetour == HttpStatus.SC_FORBIDDEN){
			// The 403 body is read as UTF-8 in 1024-char chunks until the end of the stream.
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			
			try {
				Reader reader = new BufferedReader(new InputStreamReader(source.getByteStream(), "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
				
				String httpResponseBody = writer.toString();
				
				// Only a 403 body that contains this phrase shows the dedicated message and ends
				// retrying. Any other 403 goes down the retry path.
				boolean erreur_403_appli = httpResponseBody.contains("Trop d'utilisateurs");		
				if (erreur_403_appli){
					String message_403 = getString(R.string.dialog_erreur_403);
					Message msg = mHandler.obtainMessage(MSG_HTTP_STATUS_403, message_403);
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(MSG_CONNEXION_SOAP);
				}
				
			} catch (Exception e) {
				mHandler.sendEmptyMessage(MSG_CONNEXION_SOAP);
				return;
			}

		}else mHandler.sendEmptyMessage(MSG_CONNEXION_SOAP);
	}
	
	/**
	 * Runs on the worker thread. A parse failure goes down the MSG_ERREUR_WEBSERVICE retry path;
	 * otherwise the string the content handler gathered is decoded.
	 */
	private void parse(InputSource source) {
		XmlContentHandler xmlContentHandler = new XmlContentHandler();
		SAXParser saxParser = new SAXParser();
		saxParser.setContentHandler(xmlContentHandler);
		try {
			saxParser.parse(source);
		} catch (Exception e) {
			mHandler.sendEmptyMessage(MSG_ERREUR_WEBSERVICE);
			return;
		}
		decoderTrame(xmlContentHandler.resultat);
	}

	/**
	 * The reply holds fields split on "/", with the first field as the code, and at least two
	 * fields are needed. For example "07/A/B" opens ActiviteActualisationDejaFaite with
	 * code_retour A and dateString B, while "07/A" sends NO_DATE_FORM_PO instead. A single field
	 * goes down the web-service error path.
	 */
	public void decoderTrame(String trame) {

		Log.d("WeldeFen", trame);
		
		String[] champs = trame.split("/");
		
		int nb_champs = champs.length;
		if( nb_champs > 1 ){
			String code_retour = champs[0];
	
			if(code_retour.equals("09")){
				Intent intent =	new Intent(this, ActiviteConfirmation.class);
				intent.putExtra("session", session);
				startActivity(intent);		
				// The progress dialog is dismissed through the handler because this runs on the
				// worker thread and the activity finishes right after.
				mHandler.sendEmptyMessage(MSG_DEFAULT);
				finish();	
			}else if(code_retour.equals("15")){
				Bundle info = new Bundle();
				info.putString("services", champs[1]);
				Intent intent = new Intent(this, ActiviteAccueilCalendrier.class);
				intent.putExtras(info);
				startActivity(intent);
				mHandler.sendEmptyMessage(MSG_DEFAULT);
				finish();
			}else if(code_retour.equals("07")){
				Bundle info = new Bundle();
				info.putString("code_retour", champs[1]);
				if( nb_champs == 3 ){
					info.putString("dateString", champs[2]);
				}else{
					info.putString("dateString", "NO_DATE_FORM_PO");
				}
				Intent intent = new Intent(this, ActiviteActualisationDejaFaite.class);
				intent.putExtras(info);
				startActivity(intent);
				mHandler.sendEmptyMessage(MSG_DEFAULT);
				finish();
			}else{
				// Any other code is looked up with its second field. A known error sends
				// "message/tag" for the MSG_AC08_KO alert; an unknown one goes down the retry
				// path.
				CodeRetourErreur erreur = CodeRetourErreur.getCodeRetour(code_retour, champs[1]);
				if (erreur != null){
					Message msg = mHandler.obtainMessage(MSG_AC08_KO, getString(erreur.getMessage()) + "/" + erreur.getTag());
					mHandler.sendMessage(msg);
				}else mHandler.sendEmptyMessage(MSG_ERREUR_WEBSERVICE);
			}
		}else mHandler.sendEmptyMessage(MSG_ERREUR_WEBSERVICE);	
	}
}
