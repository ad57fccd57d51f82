/*
 * Collects an identifier, a password and a postal code, checks their format, then calls a SOAP web
 * service in two steps on background threads: an identification request, then, when the reply
 * offers AC or IS, the matching Ac00 or Is00 request. Each worker thread posts a result code to
 * mHandler, which runs on the main thread and either shows an error dialog, resends the request,
 * or starts the next request. Replies are XML whose extracted text is a slash-separated frame, and
 * its first field is a return code that picks the next activity or the error message. One Session
 * is built from the form, filled in by both decoding steps and handed to the next activity, and
 * mProgressDialog stays open across the whole chain.
 */
package com.weldefen.pemobile.actualisation.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldefen.pemobile.Parametres;
import com.weldefen.pemobile.R;
import com.weldefen.pemobile.actualisation.utils.AndroidHttpClient;
import com.weldefen.pemobile.actualisation.utils.CodeRetourErreur;
import com.weldefen.pemobile.actualisation.utils.Session;
import com.weldefen.pemobile.actualisation.utils.SoapManager;
import com.weldefen.pemobile.actualisation.utils.TimeCounterSG;
import com.weldefen.pemobile.actualisation.utils.XmlContentHandler;
import com.weldefen.pemobile.utils.TagXiti;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;

public class ActiviteAuthentification extends Activity{
	/**
	 * Built from the form once checkTextField accepts it; the identification reply adds the name
	 * and service, and the Ac00/Is00 reply adds the file fields before the session is passed on.
	 */
	private Session session;
	private EditText ident;
	private EditText password;
	private EditText zipcode;
	/**
	 * Counts automatic resends after MSG_CONNEXION_SOAP or MSG_ERREUR_WEBSERVICE; it is reset in
	 * onCreate and on MSG_IDENT_OK. The boolean parameter of connectToService has the same name
	 * but is a separate value.
	 */
	private int retry = 0;
	
	public static final int MSG_IDENT_KO = 0;
	public static final int MSG_NO_IDENT_FILLED = 1;
	public static final int MSG_NO_IDENT_INCORRECT = 2;
	public static final int MSG_RADIE_EXEMPTE = 3;
	public static final int MSG_NO_CONNECTION = 5;
	public static final int MSG_IDENT_OK = 6;
	public static final int MSG_HTTP_STATUS_403 = 7;
	public static final int MSG_AC00_KO = 8;
	public static final int MSG_DEFAULT = 9;
	public static final int MSG_CONNEXION_SOAP = 10;
	public static final int MSG_ERREUR_WEBSERVICE = 11;
	
	/**
	 * Service keys given to SoapManager for the URL, body and action, and compared with equals to
	 * choose the decoder.
	 */
	private static final String Ident = "Ident";
	private static final String Ac00 = "Ac00";
	private static final String Is00 = "Is00";
	
	/**
	 * Created only by a user-started request and reused by resends and by the Ac00/Is00 step; the
	 * branches that end the flow check isShowing first, so a message arriving after dismissal
	 * shows no second dialog.
	 */
	protected ProgressDialog mProgressDialog;

	/**
	 * Created with the activity on the main thread, so dialogs and activity changes run there,
	 * while worker threads only post codes and payload strings.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NO_CONNECTION:
				if(mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(ActiviteAuthentification.this);
					builder.setMessage(R.string.dialog_connection_error_message)
					.setTitle(R.string.dialog_connection_error_title)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_ok_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Cancels the counter started on MSG_IDENT_OK; this dialog can
									// also come from the identification step, before the counter
									// was started.
									TimeCounterSG.getInstance().cdt.cancel();
									finish();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
				break;
			case MSG_NO_IDENT_FILLED:
				if(mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(ActiviteAuthentification.this);
					builder.setMessage(R.string.dialog_no_idents_massage)
					.setTitle(R.string.dialog_warning_title)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_ok_button,
							new DialogInterface.OnClickListener() {
								// OK only closes the dialog, so the form stays open for another
								// attempt.
								public void onClick(DialogInterface dialog, int id) {
									
								}
							});

					AlertDialog alert = builder.create();
					alert.show();
					TagXiti.tagPage(ActiviteAuthentification.this, "Actu-ChampManquant", TagXiti.SiteErreur);
				}
				break;

			case MSG_NO_IDENT_INCORRECT:
				if(mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(ActiviteAuthentification.this);
					builder.setMessage(R.string.dialog_idents_incorrect)
					.setTitle(R.string.dialog_warning_title)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_ok_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});

					AlertDialog alert = builder.create();
					alert.show();
					TagXiti.tagPage(ActiviteAuthentification.this, "Actu-ChampMalSaisi", TagXiti.SiteErreur);
				}
				break;

			case MSG_IDENT_KO:
				if(mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					// The payload has the form message/tag, e.g. "text/Actu-X" shows "text" and
					// sends the page tag "Actu-X"; with no slash there is one element and no tag
					// is sent.
					String[] splittedObj = msg.obj.toString().split("/");
					AlertDialog.Builder builder = new AlertDialog.Builder(ActiviteAuthentification.this);
					builder.setMessage(splittedObj[0])
					.setTitle(R.string.dialog_warning_title)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_ok_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
					if(splittedObj.length>1) {
						if(!splittedObj[1].equals("")) TagXiti.tagPage(ActiviteAuthentification.this, splittedObj[1], TagXiti.SiteErreur);
					}
				}
				break;

			case MSG_RADIE_EXEMPTE:
				if(mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(ActiviteAuthentification.this);
					// The text comes from the Parametres.messages map under actu_radie_exempte
					// rather than from a string resource.
					builder.setMessage(Parametres.messages.get("actu_radie_exempte"))
					.setTitle(R.string.dialog_warning_title)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_ok_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
					TagXiti.tagPage(ActiviteAuthentification.this, "Actu-RadieExempte", TagXiti.SiteErreur);
				}
				break;

			case MSG_IDENT_OK:
				if(mProgressDialog.isShowing()) {
					// The counter is started here and must be cancelled on every later exit that
					// finishes the activity, as MSG_AC00_KO, the 403 and no-connection dialogs and
					// the retry-exhausted dialogs do.
					TimeCounterSG.getInstance().cdt.context = ActiviteAuthentification.this;
					TimeCounterSG.getInstance().cdt.start();
					// Gives the second request its own budget of three resends.
					retry = 0;
					if(session.getService() == Session.serviceAC) {
						// Passing true keeps the progress dialog that is already showing instead
						// of opening a second one.
						connectToService(Ac00, true);
					}
					else if(session.getService() == Session.serviceIS) {
						connectToService(Is00, true);
					}
					else mProgressDialog.dismiss();
				}
				break;

			case MSG_HTTP_STATUS_403:
				if(mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(ActiviteAuthentification.this);
					// The payload is the resource text that request reads for a 403 reply
					// containing the marker text.
					builder.setMessage((String)msg.obj)
					.setTitle(R.string.dialog_warning_title)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_ok_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									TimeCounterSG.getInstance().cdt.cancel();
									finish();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
					TagXiti.tagPage(ActiviteAuthentification.this, "Actu-403.9", TagXiti.SiteErreur);
				}
				break;

			case MSG_AC00_KO:
				if(mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					String[] splittedObj = msg.obj.toString().split("/");
					AlertDialog.Builder builder = new AlertDialog.Builder(ActiviteAuthentification.this);
					builder.setMessage(splittedObj[0])
					.setTitle(R.string.dialog_warning_title)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_ok_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									TimeCounterSG.getInstance().cdt.cancel();
									finish();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
					if(splittedObj.length>1) {
						if(!splittedObj[1].equals("")) TagXiti.tagPage(ActiviteAuthentification.this, splittedObj[1], TagXiti.SiteErreur);
					}
				}
				break;

			case MSG_CONNEXION_SOAP:
				// Both error kinds share one counter: starting from 0, the first three failures
				// raise it to 1, 2 and 3 and each is followed by a resend, and the fourth failure
				// reaches this dialog.
				if(retry==3){
					if(mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(ActiviteAuthentification.this);
						builder.setMessage(R.string.erreur_connexion_soap_msg)
						.setTitle(R.string.dialog_warning_title)
						.setCancelable(false)
						.setPositiveButton(R.string.dialog_ok_button,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										TimeCounterSG.getInstance().cdt.cancel();
										finish();
									}
								});
						
						AlertDialog alert = builder.create();
						alert.show();
						TagXiti.tagPage(ActiviteAuthentification.this, "Actu-ConnexionSOAP", TagXiti.SiteErreur);
						break;
					}
				}
				else{
					// The resend follows the service stored in the session; resending Ident runs
					// checkTextField again and builds a new Session from the current fields.
					retry++;
					if(session.getService() == Session.serviceAC) {
						connectToService(Ac00, true);
					}
					else if(session.getService() == Session.serviceIS) {
						connectToService(Is00, true);
					}
					else connectToService(Ident, true);
					break;
				}
				break;

			case MSG_ERREUR_WEBSERVICE:
				// Same rule as MSG_CONNEXION_SOAP, counted on the same retry field.
				if(retry==3){
					if(mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(ActiviteAuthentification.this);
						builder.setMessage(R.string.erreur_webservice_msg)
						.setTitle(R.string.dialog_warning_title)
						.setCancelable(false)
						.setPositiveButton(R.string.dialog_ok_button,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										TimeCounterSG.getInstance().cdt.cancel();
										finish();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
						TagXiti.tagPage(ActiviteAuthentification.this, "Actu-ErreurWebService", TagXiti.SiteErreur);
						break;
					}
				}
				else{
					retry++;
					if(session.getService() == Session.serviceAC) {
						connectToService(Ac00, true);
					}
					else if(session.getService() == Session.serviceIS) {
						connectToService(Is00, true);
					}
					else connectToService(Ident, true);
					break;
				}
				break;

			default:
				// Reached by MSG_DEFAULT, which the decoders send after starting the next activity
				// so the progress dialog closes.
				if(mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			}
		}
	};
	
	// Appelé à la première création de l'activité
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activite_authentification);
		
		((TextView) findViewById(R.id.title_activite)).setText("Identification");
		((TextView) findViewById(R.id.header_weldefen)).setText(R.string.seize_all_fields);
		
		// Assignation aux objets les caractéristiques définies dans le XML
		 ident = (EditText)findViewById(R.id.identifiant);
		 password = (EditText)findViewById(R.id.password);
		 zipcode = (EditText)findViewById(R.id.zipcode);
		
		((Button)findViewById(R.id.back_button)).setText("Retour");
		
		// Gère la soumission du formulaire (appui sur la touche ENTER) au clavier
		zipcode.setOnKeyListener( new EditText.OnKeyListener() {
			// ENTER in the postal code field starts the same flow as the button, and returning
			// true consumes the key so the field does not receive it too.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Si la touche est enfoncée et PAS relâchée et que c'est la touche ENTER, envoi des données saisies
				if ( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) ) {
					connectToService(Ident, false);
					handled = true;
				}
				return handled;
			}
		});
		
		findViewById(R.id.authentCustomButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connectToService(Ident, false);
			}
		});
		// Résultat par défaut (touche retour non utilisée)
		setResult(Activity.RESULT_FIRST_USER);
		// RaZ du compteur de tentas
		retry = 0;
	}
	
	public void onResume()
	{
	    super.onResume();
	 	
	    // All three fields are emptied each time the activity comes to the front, including after
	    // a return from another screen.
	    ident.setText("");
		password.setText("");
		zipcode.setText("");
	    
	    // Envoi du tag xiti
		TagXiti.tagPage(this, "Authentification", TagXiti.SiteActu);
	 
	}
	
	@Override
	public void onBackPressed() {
		// RESULT_CANCELED replaces the RESULT_FIRST_USER set in onCreate, so the caller can tell a
		// back press from other exits.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Has the View-taking signature that a layout onClick attribute needs, and forwards to the key
	 * handler.
	 */
	public void onBackPressed(View view){
		onBackPressed();
	}
	
	/**
	 * false marks a user-started request and opens a new progress dialog, while true reuses the
	 * one already showing. Ident checks the fields first, and Ac00 and Is00 go straight to
	 * request; any other key does nothing. Network work runs on a new thread each time.
	 */
	private void connectToService(final String service, boolean retry) {
		if (!retry)
			mProgressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
					getString(R.string.loading), true);
		if(service.equals(Ident)) {
			new Thread(new Runnable() {
				public void run() {
					// 0 means the fields are valid, 1 that a field is empty and 2 a wrong format;
					// only 0 leads to a request, and the other two get dialogs that leave the form
					// open.
					int check = checkTextField();
					switch(check) {
					case 0:
						// Each identification attempt replaces any earlier session.
						session = new Session(zipcode.getText().toString(), ident.getText().toString(), password.getText().toString());
						request(Ident);
						break;
					case 1:
						mHandler.sendEmptyMessage(MSG_NO_IDENT_FILLED);
						break;
					case 2:
						mHandler.sendEmptyMessage(MSG_NO_IDENT_INCORRECT);
						break;
					}
				}
			}).start();
		} else if (service.equals(Ac00) || service.equals(Is00)) {
			new Thread(new Runnable() {
				public void run() {
					request(service);
				}
			}).start();
		}
	}
	
	/**
	 * Starts at 2 and becomes 0 only when all three patterns match; any empty field gives 1
	 * instead. Example: identifier "AB12CD34", password "123456" and postal code "75001" give 0,
	 * while a seven-character identifier gives 2.
	 */
	private int checkTextField() {
		int i = 2;
		String sCp = zipcode.getText().toString(), sId = ident.getText().toString(), sPwd = password.getText().toString();
		if(sId != null && sId.length()>0) {
			if(sPwd != null && sPwd.length()>0) {
				if(sCp != null && sCp.length()>0) {
					if(sId.matches("[\\d[a-zA-Z]]{8}") && sId.length()==8
							&& sPwd.matches("\\d{6}") && sPwd.length()==6
							&& sCp.matches("\\d{5}") && sCp.length()==5)
						i = 0;
				} else i = 1;
			} else i = 1;
		} else i = 1;
		return i;
	}
	
	// Connexion au WebService
	private void request(String service) {
		HttpResponse httpResponse = null;
		
		try {
			// Méthode POST
			httpResponse = AndroidHttpClient.executeHttpPost(SoapManager.getSoapUrl(service),
					SoapManager.getSoapMessage(service, session), SoapManager.getSoapAction(service));
		} catch (Exception e) {
			mHandler.sendEmptyMessage(MSG_NO_CONNECTION);
			return;
		}
		
		// Traitement de la réponse
		InputSource source = new InputSource();
		
		try {
			// The entity stream is read only once, either by the parser or by the 403 branch.
			source.setByteStream(httpResponse.getEntity().getContent());
		} catch (Exception e) {
			mHandler.sendEmptyMessage(MSG_NO_CONNECTION);
			return;
		}
		
		int httpCodeRetour;
		try
		{
			// A failure to read the status counts as a SOAP error, so it is resent like a bad
			// status.
			httpCodeRetour = httpResponse.getStatusLine().getStatusCode();
		} catch (Exception e1)
		{
			mHandler.sendEmptyMessage(MSG_CONNEXION_SOAP);
			return;
		}
		if(httpCodeRetour == HttpStatus.SC_OK) {
			// Parsing XML
			parse(service, source);
		}
		else if(httpCodeRetour == HttpStatus.SC_FORBIDDEN) {
			// Starts as true but is overwritten once the body is read; a read error returns before
			// the value is used.
			boolean contain_trop_user = true;
			
			// Ecriture dans source en destination de writer
			Writer writer = new StringWriter();
			// Copies the body 1024 chars at a time into a string, decoded as UTF-8.
			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(source.getByteStream(), "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
				String responseString = writer.toString();
				// Si on a "trop d'utilisateurs" on retient le http 403
				contain_trop_user = responseString.contains("Trop d'utilisateurs");
			} catch (Exception e1)
			{
				mHandler.sendEmptyMessage(MSG_CONNEXION_SOAP);
				return;
			}
			
			// Only a 403 whose body holds that text shows the dedicated dialog and ends the flow
			// without a resend; other 403 bodies are resent like any SOAP error.
			if(contain_trop_user){
				String message_403 = getString(R.string.dialog_erreur_403);
				Message msg = mHandler.obtainMessage(MSG_HTTP_STATUS_403, message_403);
				mHandler.sendMessage(msg);
			}
			else
				mHandler.sendEmptyMessage(MSG_CONNEXION_SOAP);
		}
		else{
			mHandler.sendEmptyMessage(MSG_CONNEXION_SOAP);
			return;
		}
	}
	
	/**
	 * SAX parsing leaves the frame text in xmlContentHandler.resultat; a parse exception becomes a
	 * web service error, which the handler resends.
	 */
	private void parse(String service, InputSource source) {
		XmlContentHandler xmlContentHandler = new XmlContentHandler();
		SAXParser saxParser = new SAXParser();
		saxParser.setContentHandler(xmlContentHandler);
		
		try {
			saxParser.parse(source);
		} catch (Exception e) {
			mHandler.sendEmptyMessage(MSG_ERREUR_WEBSERVICE);
			return;
		}
		
		decoderTrame(service, xmlContentHandler.resultat);
	}
	
	private void decoderTrame(String service, String trame) {
		Log.d("WeldeFen", trame);
		if(service.equals(Ident)) {
			decoderTrameIdent(trame);
		} else if (service.equals(Ac00) || service.equals(Is00)) {
			decoderTrameAcIs(trame);
		}
	}
	
	// Décodage de la trame pour le service Ident
	private void decoderTrameIdent(String trame) {
		// For example "04/A/B/C/AC;IS" gives five fields: the code, three name parts and a service
		// list that decoderService turns into AC. split drops trailing empty fields, so
		// "04/A/B/C/" has four fields and becomes a web service error.
		String [] champs = trame.split("/");
		
		int nb_champs = champs.length;
		// A frame of one field, such as a bare code, is a web service error.
		if(nb_champs > 1) {
			String code_retour = champs[0];
			if(code_retour.equals("04")
					|| code_retour.equals("05")) {
				// Si identification OK avec 5 ou 6 champs
				if(nb_champs == 5 || nb_champs == 6) {
					// on set le nom, pour la suite de l'actu
					session.setNom(champs[1]+" "+champs[2]+" "+champs[3]);
					// int qui donne le service : 1 pour AC, 2 pour IS, 3 sinon
					int serviceCode = decoderService(champs[4]);
					// Si on a bien que AC ou que IS, on continue
					if(serviceCode == Session.serviceAC || serviceCode == Session.serviceIS) {
						session.setService(serviceCode);
						Message msg = mHandler.obtainMessage(MSG_IDENT_OK, getString(R.string.actu_loading)); // Ident OK, on se connecte au bon service web
						mHandler.sendMessage(msg);
					}
					// Sinon on traite l'état renvoyé dans le dernier champ ; sans cet état, ou avec
					// un état inconnu, la trame est une erreur du webservice
					else {
						Bundle info = new Bundle();
						if(nb_champs == 5) {
							mHandler.sendEmptyMessage(MSG_ERREUR_WEBSERVICE);
						} else if(champs[5].equals("RADIE_EXEMPTE")) {
							mHandler.sendEmptyMessage(MSG_RADIE_EXEMPTE);
						} else if(champs[5].equals("FAIT") || champs[5].equals("HORS_PERIODE")
								|| champs[5].equals("SERVICE_FERME")) {
							// These three states open the calendar home with the state under the
							// key services.
							info.putString("services", champs[5]);
							Intent intent = new Intent(ActiviteAuthentification.this, ActiviteAccueilCalendrier.class);
							intent.putExtras(info);
							startActivity(intent);
							finish();
							// finish runs first, and MSG_DEFAULT still reaches the handler and
							// closes the progress dialog.
							mHandler.sendEmptyMessage(MSG_DEFAULT);
						} else mHandler.sendEmptyMessage(MSG_ERREUR_WEBSERVICE);
					}
				} else mHandler.sendEmptyMessage(MSG_ERREUR_WEBSERVICE);
			} else if(code_retour.equals("15")) {
				// Cas spécifique du code retour 15 => on repart vers l'accueil calendrier
				Bundle info = new Bundle();
				// For code 15 the second field becomes the services extra.
				info.putString("services", champs[1]);
				Intent intent = new Intent(ActiviteAuthentification.this, ActiviteAccueilCalendrier.class);
				intent.putExtras(info);
				startActivity(intent);
				finish();
				mHandler.sendEmptyMessage(MSG_DEFAULT);
			} else {
				// On isole le code retour, on y associe un message, un tag et on le balance
				CodeRetourErreur erreur = CodeRetourErreur.getCodeRetour(code_retour, champs[1]);
				if(erreur != null) {
					// Builds the message/tag payload that the MSG_IDENT_KO branch splits again.
					Message msg = mHandler.obtainMessage(MSG_IDENT_KO, getString(erreur.getMessage())+"/"+erreur.getTag());
					mHandler.sendMessage(msg);
				} else mHandler.sendEmptyMessage(MSG_ERREUR_WEBSERVICE);
			}
		} else mHandler.sendEmptyMessage(MSG_ERREUR_WEBSERVICE);
		
	}

	// Décodage de la trame pour les services Ac00 et Is00
	private void decoderTrameAcIs(String trame) {
		// Example: "05/a/b/c/d" fills the four session fields, sets no date and opens the express
		// screen; "04/a/b/c/d/e" also sets the date and opens the modifiable screen. A frame of
		// seven or more fields passes the check but sets no date.
		String [] champs = trame.split("/");
		int nb_champs = champs.length;
		if(nb_champs > 1) {
			String code_retour = champs[0];
			if(code_retour.equals("04")
					|| code_retour.equals("05")) {
				// Si champs suffisants
				if(nb_champs >= 5) {
					// Assignation des champs (le sixième est optionnel)
					session.setSFinDe(champs[1]);
					session.setSCodeDe(champs[2]);
					session.setSAntenne(champs[3]);
					session.setSCleDossier(champs[4]);
					if(nb_champs == 6)
						session.setDateActu(champs[5]);
					// Code retour 04 : actualisation modifiable
					if(code_retour.equals("04")) {
						Intent intent = new Intent(ActiviteAuthentification.this, ActiviteActualisationModifiable.class);
						// putExtra only accepts a Serializable or Parcelable object here, so
						// Session must be one of these to travel with the intent.
						intent.putExtra("session", session);
						startActivity(intent);
					// Sinon (05) : actualisation express
					} else {
						Intent intent = new Intent(ActiviteAuthentification.this, ActiviteActualisationExpresse.class);
						intent.putExtra("session", session);
						startActivity(intent);
					}
					// Closes the progress dialog after the next activity has been started.
					mHandler.sendEmptyMessage(MSG_DEFAULT);
					finish();
				} else mHandler.sendEmptyMessage(MSG_ERREUR_WEBSERVICE);
			} else if(code_retour.equals("07")) { // Cas spécifique du code retour 07
				// The second field becomes code_retour, and a third field is taken as the date
				// only when there are exactly three fields; otherwise a fixed marker string tells
				// the next screen that there is no date.
				Bundle info = new Bundle();
				// On isole le code retour renvoyé par le webservice
				info.putString("code_retour", champs[1]);
				// On récup la date renvoyée par le webservice si elle existe
				if( nb_champs == 3 ){
					info.putString("dateString", champs[2]);
				}
				else{
					info.putString("dateString", "NO_DATE_FORM_PO");
				}
				Intent intent = new Intent(ActiviteAuthentification.this, ActiviteActualisationDejaFaite.class);
				intent.putExtras(info);
				startActivity(intent);
				mHandler.sendEmptyMessage(MSG_DEFAULT);
				finish();
			} else if(code_retour.equals("15")) {
				// Cas spécifique du code retour 15 => on repart vers l'accueil calendrier
				Bundle info = new Bundle();
				// Same routing as code 15 in the identification decoder, but finish runs after
				// MSG_DEFAULT is sent.
				info.putString("services", champs[1]);
				Intent intent = new Intent(ActiviteAuthentification.this, ActiviteAccueilCalendrier.class);
				intent.putExtras(info);
				startActivity(intent);
				mHandler.sendEmptyMessage(MSG_DEFAULT);
				finish();
			} else {
				// On isole le code retour, on y associe un message, un tag et on le balance
				CodeRetourErreur erreur = CodeRetourErreur.getCodeRetour(code_retour, champs[1]);
				if(erreur != null) {
					Message msg = mHandler.obtainMessage(MSG_AC00_KO, getString(erreur.getMessage())+"/"+erreur.getTag());
					mHandler.sendMessage(msg);
				} else mHandler.sendEmptyMessage(MSG_ERREUR_WEBSERVICE);
			}
		} else mHandler.sendEmptyMessage(MSG_ERREUR_WEBSERVICE);
	}
	
	// Décodage du service
	public int decoderService(String serviceTrame) {
		// Returns the first AC or IS entry among the semicolon-separated values, so "IS;AC" gives
		// serviceIS and "XX" gives serviceAutre; an empty string splits into one empty entry and
		// also gives serviceAutre.
		String[] services = serviceTrame.split(";");
		for(int index=0; index<services.length; index++) {
			if(services[index].equals("AC"))
				return Session.serviceAC;
			else if(services[index].equals("IS"))
				return Session.serviceIS;
		}
		return Session.serviceAutre;
	}
}
