/*
 * Launches the app through Appli against the shared stub server and checks the home screen. It
 * covers the files copied at startup, the version and offer-count texts, the update banner and its
 * background, a closed service with a newer published version, an unreachable feed, and the terms
 * page. Tests that change the stub server or the proxy port restore them in finally, because both
 * are process-wide and reused by every later test.
 */
package com.weldefen.pemobile;

import static com.weldefen.pemobile.Appli.chaine;
import static com.weldefen.pemobile.Appli.message;
import static com.weldefen.pemobile.Appli.ok;
import static com.weldefen.pemobile.Appli.texte;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.weldefen.pemobile.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import bouchon.ServeurBouchon;

/**
 * Le demarrage jusqu'a l'accueil, les parametres du flux, les conditions d'utilisation.
 */
@RunWith(RobolectricTestRunner.class)
public class AccueilTest {

	private ServeurBouchon serveur;

	@Before
	public void serveur() throws Exception {
		serveur = Appli.serveur();
	}

	/**
	 * Returns the drawable resource the update button's background was inflated from, which tells
	 * the normal banner from the blurred one.
	 */
	static int fond(Activity accueil) {
		return shadowOf(accueil.findViewById(R.id.accueil_bouton_actu).getBackground()).getCreatedFromResId();
	}

	@Test
	public void demarrageJusquaLAccueil() throws Exception {
		Activity accueil = Appli.lancer();
		assertTrue(accueil instanceof ActiviteAccueil);
		for (String fichier : new String[] { "json", "memory.db", "codes_rome.db", "commune.db" })
			assertTrue(fichier, new File(accueil.getFilesDir(), fichier).exists());
		assertEquals("Version 2.1 Revision 21", texte(accueil, R.id.accueil_version));
		assertEquals("63", texte(accueil, R.id.accueil_nb_offres));
		// Month names are capitalised and take "d'" before a vowel (Avril, Août, Octobre) and "de
		// " otherwise; the period runs from the 28th to the 15th.
		assertTrue(texte(accueil, R.id.accueil_actu_mess), texte(accueil, R.id.accueil_actu_mess)
				.matches("Actualisation (de [BCDFJMNS]|d'[AO])[a-zéû]+ : du 28/\\d\\d/20\\d\\d au 15/\\d\\d/20\\d\\d"));
		assertEquals(R.drawable.actualisation_accueil, fond(accueil));
		// la page est marquee aupres du service de mesure
		assertTrue(ShadowLog.getLogsForTag("ATTag").get(0).msg.contains("p=MenuPrincipal"));
	}

	@Test
	public void serviceFermeEtNouvelleVersion() throws Exception {
		serveur.serviceActu = false;
		serveur.versionPubliee = "2.10";
		Activity accueil;
		// Only the launch reads these flags, so they are reset right after it, even if it throws.
		try {
			accueil = Appli.lancer();
		} finally {
			serveur.serviceActu = true;
			serveur.versionPubliee = "2.1";
		}
		assertEquals(R.drawable.actualisation_accueil_flou, fond(accueil));
		accueil.findViewById(R.id.accueil_bouton_actu).performClick();
		// Two alerts come in order: the closed-service message first, then, after its OK, the
		// update prompt, whose OK opens the store link and ends the home screen.
		assertEquals("Le service d'actualisation est indisponible pour le moment. Merci de réessayer plus tard.", message());
		ok();
		assertEquals(chaine(R.string.maj_message), message());
		ok();
		Intent magasin = shadowOf(accueil).getNextStartedActivity();
		assertEquals("http://www.weldefen.example/application", magasin.getDataString());
		assertTrue(accueil.isFinishing());
	}

	@Test
	public void parametresGardesSansFluxPuisMisAJourAuRetour() throws Exception {
		// Moving the proxy off the stub server's port makes the feed unreachable at launch; the
		// saved port is put back before any further request.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "9");
		ActiviteAccueil accueil;
		try {
			accueil = (ActiviteAccueil) Appli.lancer();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// With no feed, the count falls back to the stored string.
		assertEquals(chaine(R.string.plus_de_200000), texte(accueil, R.id.accueil_nb_offres));
		// revenue au premier plan, l'application relit le flux
		accueil.onStop();
		accueil.onResume();
		assertEquals("63", texte(accueil, R.id.accueil_nb_offres));
	}

	@Test
	public void conditionsGenerales() throws Exception {
		Activity accueil = Appli.lancer();
		accueil.findViewById(R.id.accueil_cgu).performClick();
		Activity cgu = Appli.suivante(accueil);
		assertEquals(chaine(R.string.title_activite_cgu), texte(cgu, R.id.title_activite));
		assertTrue(shadowOf((WebView) cgu.findViewById(R.id.webview)).getLastLoadData().data.startsWith("<h3>Conditions générales d'utilisation</h3>"));
	}

	@Test
	public void versionsEtMois() throws Exception {
		Activity accueil = Appli.lancer();
		// The installed version is 2.1, so newer means a larger number at the first differing
		// dot-separated piece, with missing pieces read as 0.
		assertTrue(Utils.requireMAJ(accueil, "2.10"));
		assertTrue(Utils.requireMAJ(accueil, "2.1.1"));
		assertFalse(Utils.requireMAJ(accueil, "2.1"));
		assertFalse(Utils.requireMAJ(accueil, "2.0.9"));
		assertTrue(Utils.firstCharIsVowel("Août"));
		assertTrue(Utils.firstCharIsVowel("Été"));
		assertFalse(Utils.firstCharIsVowel("Mai"));
		assertEquals("Avril", Utils.capitalizeString("avril"));
	}
}
