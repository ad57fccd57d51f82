/*
 * Drives the update flow from the home screen against the stub SOAP service, using one stub
 * account per outcome. It covers identification refusals, the express declaration up to
 * confirmation, screens for an update already done or modifiable, the calendar, server errors and
 * session expiry. The helpers chain: identifier launches the app and submits the login form, suite
 * waits for the reply, and declarer ticks boxes and submits. Each returns either the next activity
 * or the same screen when an alert opened instead. A few tests call the date and return-code
 * helpers directly.
 */
package com.weldefen.pemobile.actualisation;

import static com.weldefen.pemobile.Appli.alerte;
import static com.weldefen.pemobile.Appli.attendre;
import static com.weldefen.pemobile.Appli.chaine;
import static com.weldefen.pemobile.Appli.message;
import static com.weldefen.pemobile.Appli.ok;
import static com.weldefen.pemobile.Appli.texte;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldefen.pemobile.Appli;
import com.weldefen.pemobile.R;
import com.weldefen.pemobile.actualisation.activities.ActiviteAccueilCalendrier;
import com.weldefen.pemobile.actualisation.activities.ActiviteActualisationDejaFaite;
import com.weldefen.pemobile.actualisation.activities.ActiviteActualisationExpresse;
import com.weldefen.pemobile.actualisation.activities.ActiviteActualisationModifiable;
import com.weldefen.pemobile.actualisation.activities.ActiviteCalendrier;
import com.weldefen.pemobile.actualisation.activities.ActiviteConfirmation;
import com.weldefen.pemobile.actualisation.utils.CodeRetourErreur;
import com.weldefen.pemobile.actualisation.utils.DateUtil;
import com.weldefen.pemobile.actualisation.utils.Session;
import com.weldefen.pemobile.actualisation.utils.TimeCounterSG;
import com.weldefen.pemobile.recherche.activities.TabRootActivite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * L'actualisation depuis l'accueil, contre le service SOAP de stubs/ (comptes de
 * stubs/data/comptes.tsv).
 */
@RunWith(RobolectricTestRunner.class)
public class ActualisationTest {

	@Before
	public void serveur() throws Exception {
		Appli.serveur();
	}

	/** Accueil, choix express, identification : l'ecran qui suit, ou l'identification si une boite s'ouvre. */
	public static Activity identifier(String id, String motDePasse, String codePostal) throws Exception {
		// Each call launches the app again, so a test can identify several accounts one after
		// another.
		Activity accueil = Appli.lancer();
		accueil.findViewById(R.id.accueil_bouton_actu).performClick();
		Activity choix = Appli.suivante(accueil);
		choix.findViewById(R.id.expressActuButton).performClick();
		Activity auth = Appli.suivante(choix);
		((EditText) auth.findViewById(R.id.identifiant)).setText(id);
		((EditText) auth.findViewById(R.id.password)).setText(motDePasse);
		((EditText) auth.findViewById(R.id.zipcode)).setText(codePostal);
		auth.findViewById(R.id.authentCustomButton).performClick();
		return suite(auth);
	}

	/** Le message de la boite qui refuse l'identification, fermee par son OK. */
	static String refus(String id, String motDePasse, String codePostal) throws Exception {
		identifier(id, motDePasse, codePostal);
		String message = message();
		ok();
		return message;
	}

	/** Attend la fin d'une requete : l'activite demarree, ou l'ecran lui-meme si une boite s'ouvre. */
	static Activity suite(Activity ecran) throws Exception {
		// peekNextStartedActivity leaves the intent queued so that suivante can still take it;
		// when both an alert and a started activity exist, the alert wins and the screen itself is
		// returned.
		attendre(() -> shadowOf(ecran).peekNextStartedActivity() != null || alerte() != null);
		return alerte() != null ? ecran : Appli.suivante(ecran);
	}

	/** Coche les n premieres declarations et valide. */
	static Activity declarer(Activity expresse, int n) throws Exception {
		ListView evenements = expresse.findViewById(R.id.eventListView);
		// Rows are clicked by position, and the position is reused as the row id.
		for (int i = 0; i < n; i++)
			evenements.performItemClick(null, i, i);
		expresse.findViewById(R.id.valideButton).performClick();
		return suite(expresse);
	}

	@Test
	public void declarationExpresseJusquaConfirmationPuisOffres() throws Exception {
		// Seven ticks reach confirmation here, while six stop on the check-all message in the next
		// test.
		Activity confirmation = declarer(identifier("DUPONT01", "123456", "75011"), 7);
		assertTrue(confirmation instanceof ActiviteConfirmation);
		assertEquals("M DUPONT JEAN", texte(confirmation, R.id.header_weldefen));
		// le mois declare est celui qui precede la fin de la periode en cours, du premier au dernier jour
		Calendar mois = Calendar.getInstance();
		if (mois.get(Calendar.DAY_OF_MONTH) > 15)
			mois.add(Calendar.MONTH, 1);
		mois.add(Calendar.MONTH, -1);
		mois.set(Calendar.DAY_OF_MONTH, 1);
		String debut = new SimpleDateFormat("dd/MM/yyyy").format(mois.getTime());
		String nom = new SimpleDateFormat("MMMM", Locale.FRENCH).format(mois.getTime());
		mois.set(Calendar.DAY_OF_MONTH, mois.getActualMaximum(Calendar.DAY_OF_MONTH));
		String fin = new SimpleDateFormat("dd/MM/yyyy").format(mois.getTime());
		assertTrue(texte(confirmation, R.id.confirmation_header_textview),
				texte(confirmation, R.id.confirmation_header_textview).startsWith("Votre actualisation pour le mois de " + nom + " (du " + debut + " au " + fin + ")"));

		confirmation.findViewById(R.id.confirmationButton).performClick();
		// Confirming opens the job-search tabs.
		assertTrue(Appli.suivante(confirmation) instanceof TabRootActivite);

		// un intermittent du spectacle : sa confirmation, sous son bandeau
		ArrayList<View> bandeau = new ArrayList<View>();
		// findViewsWithText gathers every view whose text contains the phrase, so a size of one
		// means the banner appears exactly once.
		declarer(identifier("ROUSSEL4", "161616", "76000"), 7).getWindow().getDecorView()
				.findViewsWithText(bandeau, "Intermittents du spectacle", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, bandeau.size());
	}

	@Test
	public void declarationSansToutCocherEtAbandon() throws Exception {
		Activity expresse = identifier("MARTIN02", "234567", "69003");
		// The session travels as a Serializable intent extra; this account is served by the IS
		// service.
		assertEquals(Session.serviceIS, ((Session) expresse.getIntent().getSerializableExtra("session")).getService());
		assertTrue(declarer(expresse, 6) == expresse);
		assertEquals(chaine(R.string.check_all_event_msg), message());
		ok();

		expresse.findViewById(R.id.abandoneButton).performClick();
		// The abandon prompt is read through getLatestDialog and its own view ids rather than
		// through alerte().
		Dialog abandon = ShadowDialog.getLatestDialog();
		assertEquals(chaine(R.string.custom_dialog_message_body), ((TextView) abandon.findViewById(R.id.abandon_message)).getText().toString());
		abandon.findViewById(R.id.abandon_positif).performClick();
		assertTrue(expresse.isFinishing());
	}

	@Test
	public void declarationRefuseeOuServiceFermeOuDejaFaite() throws Exception {
		Activity incident = identifier("BERTRAN6", "778899", "63000");
		// An incident reply keeps the declaration screen with an alert and ends it after OK; two
		// other accounts reach the calendar home and the already-done screen instead.
		assertTrue(declarer(incident, 7) == incident);
		assertEquals(chaine(R.string.incident_msg), message());
		ok();
		assertTrue(incident.isFinishing());
		assertTrue(declarer(identifier("DAVID015", "667788", "13001"), 7) instanceof ActiviteAccueilCalendrier);
		assertTrue(declarer(identifier("THOMAS17", "889900", "21000"), 7) instanceof ActiviteActualisationDejaFaite);
	}

	@Test
	public void dejaActualiseCeJourModifiable() throws Exception {
		Activity modifiable = identifier("BERNARD3", "345678", "31700");
		assertTrue(modifiable instanceof ActiviteActualisationModifiable);
		// The stub reports today's date with a fixed time, so only the date is computed here.
		String jour = new SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
		assertEquals("Vous vous êtes déjà actualisé le " + jour + " à 08:30. Voulez-vous modifier votre déclaration ?",
				texte(modifiable, R.id.actu_done_in_day_titleTextView));
		modifiable.findViewById(R.id.accept_btn).performClick();
		assertTrue(Appli.suivante(modifiable) instanceof ActiviteActualisationExpresse);

		// Logging in again gives a fresh copy of the screen for the cancel path.
		Activity autre = identifier("BERNARD3", "345678", "31700");
		autre.findViewById(R.id.cancel_btn).performClick();
		assertTrue(autre.isFinishing());
	}

	@Test
	public void actualisationDejaFaiteTraiteeOuRefusee() throws Exception {
		Activity fait = identifier("LAURENT1", "223344", "38000");
		assertTrue(fait instanceof ActiviteActualisationDejaFaite);
		assertTrue(texte(fait, R.id.actu_done_subTitleTextView).startsWith("Vous vous êtes actualisé le "));
		Activity trai = identifier("LEFEBVR2", "334455", "20000");
		String jour = new SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
		assertEquals("Votre déclaration du " + jour + " à 12:40 est en cours de traitement.", texte(trai, R.id.actu_done_subTitleTextView));
		// outre-mer : le numero d'Assedic vient des parametres
		Activity refus = identifier("MICHEL13", "445566", "97400");
		assertEquals(chaine(R.string.refus_fonctionnel_message), texte(refus, R.id.actu_done_subTitleTextView));
	}

	@Test
	public void accueilCalendrierPuisCalendrier() throws Exception {
		// One account has done its update and sees the calendar; two others are in closed-service
		// states that share one message.
		assertEquals(chaine(R.string.actu_fait_calendrier), texte(identifier("ROBERT05", "567890", "33000"), R.id.accu_calen_titleTextView));
		assertEquals(chaine(R.string.service_ferme), texte(identifier("DURAND07", "789012", "35000"), R.id.accu_calen_titleTextView));
		assertEquals(chaine(R.string.service_ferme), texte(identifier("LEROY008", "890123", "67000"), R.id.accu_calen_titleTextView));
		Activity horsPeriode = identifier("RICHARD6", "678901", "59000");
		assertEquals(chaine(R.string.actu_hors_periode), texte(horsPeriode, R.id.accu_calen_titleTextView));
		// The next period again runs from the 28th to the 15th.
		assertTrue(texte(horsPeriode, R.id.accu_calen_subTitleTextView).matches("Prochaine actualisation du 28/\\d\\d/20\\d\\d au 15/\\d\\d/20\\d\\d\\."));

		horsPeriode.findViewById(R.id.gotoCalendarButton).performClick();
		Activity calendrier = Appli.suivante(horsPeriode);
		assertTrue(calendrier instanceof ActiviteCalendrier);
		ListView liste = calendrier.findViewById(R.id.calendar_listeView);
		// trois mois, chacun un titre et ses trois dates
		assertEquals(12, liste.getAdapter().getCount());
		// The list starts one month later once the 28th has passed: on the 29th or later, the
		// first title and the first date belong to the following month.
		Calendar mois = Calendar.getInstance();
		if (mois.get(Calendar.DAY_OF_MONTH) > 28)
			mois.add(Calendar.MONTH, 1);
		assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.FRENCH).format(mois.getTime()), liste.getAdapter().getItem(0));
		assertEquals("28 " + new SimpleDateFormat("MMM yyyy", Locale.FRENCH).format(mois.getTime()), liste.getAdapter().getItem(1));
		// Row 4 is the second month's title, after title row 0 and date rows 1 to 3; titles are
		// not enabled.
		assertEquals(false, liste.getAdapter().isEnabled(4));
	}

	@Test
	public void identificationRefusee() throws Exception {
		// In order: empty identifier, five-character password, wrong password, postal code not
		// matching the account, an invalid department, planned unavailability, and an account with
		// nothing to update.
		assertEquals(chaine(R.string.dialog_no_idents_massage), refus("", "123456", "75011"));
		assertEquals(chaine(R.string.dialog_idents_incorrect), refus("DUPONT01", "12345", "75011"));
		assertEquals(chaine(R.string.ident_refusee_msg), refus("DUPONT01", "999999", "75011"));
		assertEquals(chaine(R.string.zip_code_msg), refus("DUPONT01", "123456", "75012"));
		assertEquals(chaine(R.string.ident_incorrect_dpt), refus("DUPONT01", "123456", "96000"));
		assertEquals(chaine(R.string.indisponible_planifiee_msg), refus("GARCIA14", "556677", "75015"));
		assertEquals("Vous n'avez pas à vous actualiser : vous êtes radié ou dispensé de recherche d'emploi.", refus("PETIT004", "456789", "44000"));
	}

	@Test
	public void serveurSurchargeIllisibleOuInjoignable() throws Exception {
		// Each call is a full login, and refus closes the alert with OK before the next one.
		assertEquals(chaine(R.string.dialog_erreur_403), refus("MOREAU09", "901234", "06000"));
		// quatre essais, puis l'erreur du service ; de meme pour un compte sans service AC ni IS dont
		// l'etat manque ou n'est pas connu
		assertEquals(chaine(R.string.erreur_webservice_msg), refus("SIMON010", "112233", "34000"));
		assertEquals(chaine(R.string.erreur_webservice_msg), refus("FOURNIE1", "121212", "49000"));
		assertEquals(chaine(R.string.erreur_webservice_msg), refus("GIRARD11", "131313", "37000"));
		// 403 ou connexion coupee apres l'identification : le compte a rebours s'arrete avec l'ecran
		assertEquals(chaine(R.string.dialog_erreur_403), refus("BONNET12", "141414", "87000"));
		// The session's countdown must already be cancelled by the time the error alert has been
		// closed.
		assertTrue(compteAReboursArrete());
		assertEquals(chaine(R.string.dialog_connection_error_message), refus("DUPUIS16", "151515", "80000"));
		assertTrue(compteAReboursArrete());
		String port = System.getProperty("http.proxyPort");
		// Off the stub server's port, no connection succeeds; the port is restored in finally
		// because later tests share it.
		System.setProperty("http.proxyPort", "9");
		try {
			assertEquals(chaine(R.string.dialog_connection_error_message), refus("DUPONT01", "123456", "75011"));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void choixClassiqueOuvreLeSite() throws Exception {
		Activity accueil = Appli.lancer();
		accueil.findViewById(R.id.accueil_bouton_actu).performClick();
		Activity choix = Appli.suivante(accueil);
		choix.findViewById(R.id.classicActuButton).performClick();
		// The classic choice hands off to the web site with an ACTION_VIEW intent and closes the
		// choice screen.
		Intent site = shadowOf(choix).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.jobagency.example/accueil/", site.getDataString());
		assertTrue(choix.isFinishing());
		// le clic est marque aupres du service de mesure
		String marquage = ShadowLog.getLogsForTag("ATTag").get(ShadowLog.getLogsForTag("ATTag").size() - 1).msg;
		assertTrue(marquage, marquage.contains("click=action") && marquage.contains("p=LienWeldeFen"));
	}

	/** Vrai quand le compte a rebours de la session est arrete. */
	static boolean compteAReboursArrete() {
		// Reads the private mCancelled field of the CountDownTimer by reflection; this relies on
		// Hote letting the real timer class run.
		return ReflectionHelpers.getField(TimeCounterSG.getInstance().cdt, "mCancelled");
	}

	@Test
	public void sessionExpireeApresDeuxMinutes() throws Exception {
		Activity expresse = identifier("DUPONT01", "123456", "75011");
		// The expiry falls between 119 and 121 seconds of main-looper time, around the two-minute
		// mark; idleFor advances that clock without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
		assertNull(alerte());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(chaine(R.string.session_expiree), message());
		ok();
		assertTrue(expresse.isFinishing());
	}

	@Test
	public void codesRetourConnusParPaire() {
		// Codes are looked up by code and label together: a known code with another label, or two
		// nulls, gives null, and some entries carry an empty tag.
		assertEquals(CodeRetourErreur.deux, CodeRetourErreur.getCodeRetour("01", "IDENTIFIANT_MAL_FORMATE"));
		assertEquals(CodeRetourErreur.dixneuf, CodeRetourErreur.getCodeRetour("12", "ERREUR_INCIDENT"));
		assertEquals("", CodeRetourErreur.getCodeRetour("07", "FAIT").getTag());
		assertNull(CodeRetourErreur.getCodeRetour("04", "ERREUR_INCIDENT"));
		assertNull(CodeRetourErreur.getCodeRetour(null, null));
	}

	@Test
	public void moisPrecedentEtMoisDeclareALHeureDeParis() {
		// The default zone is JVM-wide, so it is restored in finally. The input reads as ddMMyyyy:
		// for the first of March, the previous month is "février" and the month range runs from
		// the 1st to the 31st.
		TimeZone fuseau = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		try {
			assertEquals("février", DateUtil.previousMonthDate("01032027"));
			assertEquals(Arrays.asList("01/03/2027", "31/03/2027"), DateUtil.getFirstDayOfMonth("01032027"));
		} finally {
			TimeZone.setDefault(fuseau);
		}
	}
}
