/*
 * Drives the app through Robolectric against the stub search server: each test opens the tabbed
 * root, runs a search through the form and then acts on the screen that `ecran` returns.
 * `resultats` is the shared entry point, and most tests reuse the first page of the whole-country
 * search (63 offers, 25 per page). From there the tests reach the offer detail, the map, saved
 * offers and saved searches. The tests check screen texts, started intents and the in-memory
 * database. Waiting goes through `attendre`, because results arrive asynchronously from the stub
 * server.
 */
package com.weldefen.pemobile.recherche;

import static com.weldefen.pemobile.Appli.alerte;
import static com.weldefen.pemobile.Appli.attendre;
import static com.weldefen.pemobile.Appli.chaine;
import static com.weldefen.pemobile.Appli.message;
import static com.weldefen.pemobile.Appli.ok;
import static com.weldefen.pemobile.Appli.texte;
import static com.weldefen.pemobile.recherche.CriteresTest.ecran;
import static com.weldefen.pemobile.recherche.CriteresTest.ligne;
import static com.weldefen.pemobile.recherche.CriteresTest.onglets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.weldefen.pemobile.Appli;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.weldefen.pemobile.R;
import com.weldefen.pemobile.recherche.activities.ActiviteDetailOffre;
import com.weldefen.pemobile.recherche.activities.ActiviteResultats;
import com.weldefen.pemobile.recherche.models.Offre;
import com.weldefen.pemobile.recherche.models.Recherche;
import com.weldefen.pemobile.recherche.utils.MemoryDatabaseAssistant;
import com.weldefen.pemobile.utils.SlideGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Les resultats d'une recherche, le detail d'une offre, la carte, les offres et recherches
 * enregistrees, contre le serveur de recherche de stubs/ (stubs/data/offres.tsv).
 */
@RunWith(RobolectricTestRunner.class)
public class OffresTest {

	/**
	 * Runs before every test so the stub server is up before any screen is opened; the same
	 * `Appli.serveur()` call is used below to reach its `latenceRecherche`.
	 */
	@Before
	public void serveur() throws Exception {
		Appli.serveur();
	}

	/** Lance la recherche sur un lieu de l'ecran Lieu (4 : la France entiere) et attend la premiere page. */
	static Activity resultats(TabActivity racine, int lieu) throws Exception {
		// Opens the location screen, picks row `lieu`, then goes back to the form so the choice is
		// kept before the search is launched.
		ecran(racine).findViewById(R.id.layout_localisation).performClick();
		ligne(racine, R.id.listview, lieu).onBackPressed();
		ecran(racine).findViewById(R.id.lancer_recherche).performClick();
		Activity resultats = ecran(racine);
		// The header is empty until the first page has been read, so a non-empty header means the
		// results have arrived.
		attendre(() -> !texte(resultats, R.id.header_weldefen).isEmpty());
		return resultats;
	}

	/** Touche la ligne d'une liste, apres l'avoir fait defiler jusqu'a elle. */
	static void toucher(ListView liste, int position) {
		liste.setSelection(position);
		// Idling the main looper lets the list lay out after `setSelection`, so the target row
		// exists as a child view.
		shadowOf(Looper.getMainLooper()).idle();
		// `getChildAt` counts visible children only, so the index is relative to the first visible
		// row; for example, position 25 with row 20 first visible gives child 5.
		liste.performItemClick(liste.getChildAt(position - liste.getFirstVisiblePosition()), position, position);
	}

	@Test
	public void resultatsParPagesDansLesDeuxOrdres() throws Exception {
		TabActivity racine = onglets();
		Activity resultats = resultats(racine, 4);
		// The stub answers 63 offers for the whole country.
		assertEquals("63 offres", texte(resultats, R.id.header_weldefen));
		ListView pertinence = resultats.findViewById(R.id.listview1);
		// The first page holds 26 rows: 25 offers plus the trailing row that loads the next 25.
		assertEquals(26, pertinence.getAdapter().getCount());
		// Touching that trailing row, at index 25, asks for page two; the list then grows to 50
		// offers plus a new trailing row, 51 in all.
		toucher(pertinence, 25);
		attendre(() -> pertinence.getAdapter().getCount() == 51);
		// Loading more appends rows; the first offer stays in place.
		assertEquals("100000X", ((Offre) pertinence.getAdapter().getItem(0)).get("offre_10"));

		resultats.findViewById(R.id.radiobutton_date).performClick();
		ListView date = resultats.findViewById(R.id.listview2);
		// The date order has its own list, filled with its own first page of 25 plus the trailing
		// row.
		attendre(() -> date.getAdapter().getCount() == 26);
		// Compares each pair of neighbours among the 25 offers, indices 0 to 24, and requires each
		// `offre_19` string to be no smaller than the next one, i.e. a non-increasing order.
		for (int i = 1; i < 25; i++)
			assertTrue(((Offre) date.getAdapter().getItem(i - 1)).get("offre_19").compareTo(((Offre) date.getAdapter().getItem(i)).get("offre_19")) >= 0);
	}

	@Test
	public void pageSuivanteArriveeAvantLeDessinDeLaListe() throws Exception {
		ListView liste = resultats(onglets(), 4).findViewById(R.id.listview1);
		// With zero latency the next page can come back before the touched row is redrawn, which
		// is the race this test covers.
		Appli.serveur().latenceRecherche = 0;
		try {
			toucher(liste, 25);
			// la page est lue avant que la ligne touchee ne soit redessinee
			Thread.sleep(500);
			// The sleep above lets the reply land first; the list must still end with 51 rows.
			attendre(() -> liste.getAdapter().getCount() == 51);
		} finally {
			// Restored in `finally`, so a failed wait does not leave the server without latency.
			Appli.serveur().latenceRecherche = 250;
		}
	}

	@Test
	public void rechercheEnregistreeSousUnNomLibre() throws Exception {
		Activity resultats = resultats(onglets(), 4);
		// The first confirmations go through with no name entered, and saving is refused with the
		// no-name message.
		resultats.findViewById(R.id.option_button).performClick();
		ok();
		ok();
		assertEquals(chaine(R.string.dialog_recherche_sans_nom), message());
		ok();
		((EditText) alerte().findViewById(R.id.alert_dialog_text_entry_nom)).setText("Partout");
		ok();
		// A second instance of the database helper reads what the screen saved.
		assertEquals(1, new MemoryDatabaseAssistant(resultats).getRecherchesCount());
		resultats.findViewById(R.id.option_button).performClick();
		ok();
		((EditText) alerte().findViewById(R.id.alert_dialog_text_entry_nom)).setText("Partout");
		ok();
		// Saving again under a name already taken is refused, and the count stays at 1.
		assertEquals(chaine(R.string.dialog_nom_recherche_utilise), message());
		assertEquals(1, new MemoryDatabaseAssistant(resultats).getRecherchesCount());
	}

	/** La marque d'une offre dans la liste : 0 si elle est cachee, sinon l'image montree. */
	static int marque(ListView liste, int position) {
		// Builds a fresh row view with no recycled view, so the mark reflects the current state
		// without waiting for the list to redraw.
		ImageView marque = liste.getAdapter().getView(position, null, liste).findViewById(R.id.tag_item);
		// The shadow gives the resource the drawable was created from, which is compared to
		// `R.drawable` ids.
		return marque.getVisibility() == View.VISIBLE ? shadowOf(marque.getDrawable()).getCreatedFromResId() : 0;
	}

	/** Un texte de la page affichee par la galerie du detail. */
	static String page(Activity detail, int id) throws InterruptedException {
		return texte(page(detail), id);
	}

	static View page(Activity detail) throws InterruptedException {
		SlideGallery galerie = detail.findViewById(R.id.slide_gallery);
		// The gallery selects its page asynchronously, so this waits until a selected view exists.
		attendre(() -> galerie.getSelectedView() != null);
		return galerie.getSelectedView();
	}

	@Test
	public void detailPageParPageEnregistrementEtLiens() throws Exception {
		TabActivity racine = onglets();
		Activity resultats = resultats(racine, 4);
		ListView liste = resultats.findViewById(R.id.listview1);
		// An offer not yet opened carries the unread mark.
		assertEquals(R.drawable.offre_non_lue, marque(liste, 0));
		toucher(liste, 0);
		Activity detail = ecran(racine);
		assertTrue(detail instanceof ActiviteDetailOffre);
		// The header shows "position sur total", with the position counted from 1.
		attendre(() -> texte(detail, R.id.header_weldefen).equals("1 sur 63"));
		assertEquals("Jardinier / Jardinière paysagiste", page(detail, R.id.detailoffre_intitule));
		assertEquals("100000X", page(detail, R.id.detailoffre_numero));
		// vue, puis la suivante
		MemoryDatabaseAssistant memoire = new MemoryDatabaseAssistant(detail);
		// Opening the detail records the offer with status 1.
		assertEquals(1, memoire.getOffreStatut("100000X"));
		detail.findViewById(R.id.next_button).performClick();
		attendre(() -> texte(detail, R.id.header_weldefen).equals("2 sur 63"));
		// enregistree une fois, refusee la seconde
		detail.findViewById(R.id.option_button).performClick();
		ok();
		// Saving records status 2 for the offer now shown.
		assertEquals(2, memoire.getOffreStatut("101037X"));
		detail.findViewById(R.id.option_button).performClick();
		// A second save of the same offer is refused with a message.
		assertEquals(chaine(R.string.dialog_offer_saved_already), message());
		ok();

		// appeler l'employeur, ouvrir la page de l'offre
		detail.findViewById(R.id.previous_button).performClick();
		attendre(() -> texte(detail, R.id.header_weldefen).equals("1 sur 63"));
		page(detail).findViewById(R.id.contacter).performClick();
		// Calling first asks for confirmation; only after `ok` is the dial intent started.
		ok();
		Intent appel = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, appel.getAction());
		assertEquals("tel:01 10 10 10 10", appel.getDataString());
		page(detail).findViewById(R.id.link_encart).performClick();
		ok();
		// The link also goes through a confirmation before a view intent with the offer page
		// address is started.
		assertEquals("http://offres.weldefen.example/offre/100000X", shadowOf(detail).getNextStartedActivity().getDataString());

		// au retour, les marques suivent la memoire : vue, enregistree, nouvelle
		detail.onBackPressed();
		ListView apres = ecran(racine).findViewById(R.id.listview1);
		// After returning, the seen offer has no mark (0), the saved one has the favourite mark,
		// and the untouched third keeps the unread mark.
		assertEquals(0, marque(apres, 0));
		assertEquals(R.drawable.offre_favorite, marque(apres, 1));
		assertEquals(R.drawable.offre_non_lue, marque(apres, 2));
	}

	@Test
	public void detailAlternancePartageEtPageSuivante() throws Exception {
		TabActivity racine = onglets();
		// Touching row 4 opens the detail of the fifth offer.
		toucher((ListView) resultats(racine, 4).findViewById(R.id.listview1), 4);
		ActiviteDetailOffre detail = (ActiviteDetailOffre) ecran(racine);
		attendre(() -> texte(detail, R.id.header_weldefen).equals("5 sur 63"));
		// une offre d'apprentissage : le lien vers le site de l'alternance
		assertEquals(View.VISIBLE, page(detail).findViewById(R.id.encart_bouton_alternance).getVisibility());
		// The handler is called directly, with a null view, as if that button had been pressed.
		detail.lancerAlternance(null);
		ok();
		assertEquals(Intent.ACTION_VIEW, shadowOf(detail).getNextStartedActivity().getAction());

		// la page suivante des resultats se charge depuis la derniere offre
		((SlideGallery) detail.findViewById(R.id.slide_gallery)).setSelection(24);
		attendre(() -> texte(detail, R.id.header_weldefen).equals("25 sur 63"));
		detail.findViewById(R.id.next_button).performClick();
		attendre(() -> texte(detail, R.id.header_weldefen).equals("26 sur 63"));
		// The 26th offer comes from the newly loaded page.
		assertEquals("125925X", page(detail, R.id.detailoffre_numero));

		// le partage passe par la feuille de partage du telephone
		ComponentName feuille = new ComponentName(detail, Activity.class);
		// Registers an activity that answers `ACTION_CHOOSER`, so the share intent resolves under
		// Robolectric and becomes the current screen.
		shadowOf(detail.getPackageManager()).addActivityIfNotPresent(feuille);
		IntentFilter partage = new IntentFilter(Intent.ACTION_CHOOSER);
		partage.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(detail.getPackageManager()).addIntentFilterForActivity(feuille, partage);
		detail.lancerPartage(null);
		// The chooser wraps the mail intent in `EXTRA_INTENT`, so the subject and text are read
		// from there.
		Intent mail = ecran(racine).getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Offre d'emploi : Auxiliaire de vie 125925X", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Lieu : 59 - LILLE"));
	}

	/** Touche la carte a un point, un peu au-dessus, sur l'epingle qui y est plantee. */
	static void toucher(MapView carte, GeoPoint point) {
		// The projection maps the point to pixels in the view.
		Point p = carte.getProjection().toPixels(point, null);
		// A down event followed by an up event at the same spot forms a tap; the y value is offset
		// by 5 pixels upward.
		carte.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		carte.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
	}

	@Test
	public void carteDesOffresEtDUneOffre() throws Exception {
		TabActivity racine = onglets();
		ActiviteResultats resultats = (ActiviteResultats) resultats(racine, 4);
		Offre premiere = (Offre) ((ListView) resultats.findViewById(R.id.listview1)).getAdapter().getItem(0);
		resultats.lancerCarte(null);
		Activity carte = ecran(racine);
		MapView vue = carte.findViewById(R.id.mapview);
		// The pins arrive as a single overlay once the map has loaded them.
		attendre(() -> vue.getOverlays().size() == 1);
		ItemizedOverlay<?> epingles = (ItemizedOverlay<?>) vue.getOverlays().get(0);
		// One pin per offer of the first page, 25; the trailing load row has no pin.
		assertEquals(25, epingles.size());
		// toutes les offres sont dans la zone affichee
		for (int i = 0; i < 25; i++) {
			Offre offre = (Offre) ((ListView) resultats.findViewById(R.id.listview1)).getAdapter().getItem(i);
			// `GeoPoint` takes microdegrees as ints; for example, a latitude of 48.85 becomes
			// 48850000.
			Point p = vue.getProjection().toPixels(new GeoPoint((int) (offre.getLatitude() * 1E6), (int) (offre.getLongitude() * 1E6)), null);
			// Each pin's pixel must lie within the view's width and height, which shows the map
			// framing covers every offer.
			assertTrue(p.x >= 0 && p.x <= vue.getWidth() && p.y >= 0 && p.y <= vue.getHeight());
		}
		// Tapping the first offer's pin opens its bubble with title and place.
		toucher(vue, new GeoPoint((int) (premiere.getLatitude() * 1E6), (int) (premiere.getLongitude() * 1E6)));
		assertEquals("Jardinier / Jardinière paysagiste", texte(carte, R.id.bubble_titre));
		assertEquals("75 - PARIS", texte(carte, R.id.bubble_snippet));
		carte.findViewById(R.id.arrow_map).performClick();
		Activity detail = ecran(racine);
		assertTrue(detail instanceof ActiviteDetailOffre);
		// A detail opened from the map labels its back button with the map string.
		assertEquals(chaine(R.string.back_button_carte), texte(detail, R.id.back_button));

		// la carte d'une seule offre, depuis son detail
		((ActiviteDetailOffre) detail).lancerCarte(null);
		MapView seule = ecran(racine).findViewById(R.id.mapview);
		// The map of a single offer ends with two overlays; the first holds that one offer.
		attendre(() -> seule.getOverlays().size() == 2);
		assertEquals(1, ((ItemizedOverlay<?>) seule.getOverlays().get(0)).size());
	}

	@Test
	public void carteSansOffreLocalisable() throws Exception {
		TabActivity racine = onglets();
		// Location row 5 yields a single offer, which has no position to place on the map.
		ActiviteResultats resultats = (ActiviteResultats) resultats(racine, 5);
		assertEquals("1 offre", texte(resultats, R.id.header_weldefen));
		resultats.lancerCarte(null);
		Activity carte = ecran(racine);
		attendre(() -> alerte() != null);
		assertEquals("Les offres associées à cette recherche n'ont pas pu être géolocalisées.", message());
		ok();
		// Dismissing the alert leaves the user on the results screen.
		assertTrue(ecran(racine) instanceof ActiviteResultats);
	}

	@Test
	public void offresEnregistreesVerifieesOuvertesSupprimees() throws Exception {
		TabActivity racine = onglets();
		ListView liste = resultats(racine, 4).findViewById(R.id.listview1);
		MemoryDatabaseAssistant memoire = new MemoryDatabaseAssistant(racine);
		Offre offre = (Offre) liste.getAdapter().getItem(0);
		// The helper is built on the root activity, so it reads the same memory as the screens.
		memoire.addOffre(offre);
		// une offre que le serveur ne connait plus
		Offre retiree = new Offre();
		// Copies every field and then changes only `offre_10`, giving an offer the stub server
		// does not return.
		for (String champ : offre.keySet())
			retiree.put(champ, offre.get(champ));
		retiree.put("offre_10", "999999X");
		memoire.addOffre(retiree);

		shadowOf(ecran(racine)).clickMenuItem(R.id.item_mes_offres);
		attendre(() -> alerte() != null);
		// Opening the saved offers first checks them against the server, under a loading message.
		assertEquals(chaine(R.string.dialog_mise_a_jour_offres), message());
		ok();
		Activity mesOffres = ecran(racine);
		assertEquals(chaine(R.string.header_weldefen_offres_one), texte(mesOffres, R.id.header_weldefen));
		// The offer unknown to the server is removed from memory, leaving one saved offer.
		assertEquals(false, memoire.matchOffre("999999X"));

		ListView enregistrees = mesOffres.findViewById(R.id.listview);
		enregistrees.performItemClick(null, 0, 0);
		Activity detail = ecran(racine);
		assertEquals("100000X", page(detail, R.id.detailoffre_numero));
		// A detail opened from saved offers hides the save option.
		assertEquals(View.GONE, detail.findViewById(R.id.option_button).getVisibility());
		detail.onBackPressed();

		enregistrees = ecran(racine).findViewById(R.id.listview);
		// l'appui long ne laisse pas le toucher ouvrir aussi le detail
		assertTrue(enregistrees.getOnItemLongClickListener().onItemLongClick(enregistrees, null, 0, 0));
		// Confirms the deletion, after which both the header and the count drop to none.
		ok();
		assertEquals(chaine(R.string.header_weldefen_offres_none), texte(ecran(racine), R.id.header_weldefen));
		assertEquals(0, memoire.getOffresCount());
	}

	@Test
	public void plusDeCinquanteOffresEnregistreesVerifieesEnDeuxRequetes() throws Exception {
		TabActivity racine = onglets();
		Offre offre = (Offre) ((ListView) resultats(racine, 4).findViewById(R.id.listview1)).getAdapter().getItem(0);
		MemoryDatabaseAssistant memoire = new MemoryDatabaseAssistant(racine);
		// 55 offres que le serveur a toujours : 50 dans la premiere requete, 5 dans la seconde
		for (String ligne : Files.readAllLines(Paths.get("stubs/data/offres.tsv")).subList(1, 56)) {
			offre.put("offre_10", ligne.split("\t")[0]);
			// The same `Offre` is reused and only its `offre_10` changes; the count of 55 below
			// shows each add kept its own value.
			memoire.addOffre(offre);
		}

		shadowOf(ecran(racine)).clickMenuItem(R.id.item_mes_offres);
		Dialog chargement = ShadowDialog.getLatestDialog();
		// The check is finished once the loading dialog closes.
		attendre(() -> !chargement.isShowing());
		// No alert means every one of the 55 offers was found by the server, none was removed.
		assertNull(alerte());
		assertEquals("55 " + chaine(R.string.header_weldefen_offres_severals), texte(ecran(racine), R.id.header_weldefen));
		assertEquals(55, memoire.getOffresCount());
		// de retour sur l'onglet, les offres ne sont pas verifiees une seconde fois
		shadowOf(ecran(racine)).clickMenuItem(R.id.item_recherche);
		shadowOf(ecran(racine)).clickMenuItem(R.id.item_mes_offres);
		// Coming back to the tab opens no new loading dialog, so the latest dialog is still the
		// first one.
		assertSame(chargement, ShadowDialog.getLatestDialog());
	}

	/**
	 * The text shown when loading fails because the connection was lost.
	 */
	static final String INTERROMPUE = "Votre connexion internet semble avoir été interrompue. Vous ne pouvez récupérer les 25 offres suivantes";

	/** La boite de chargement ouverte par l'ecran se ferme sur le message d'erreur, que ferme son bouton. */
	static void chargementInterrompu() throws InterruptedException {
		// Captured before the alert appears, so it is the loading dialog and not the alert.
		Dialog chargement = ShadowDialog.getLatestDialog();
		attendre(() -> alerte() != null);
		assertEquals(INTERROMPUE, message());
		ok();
		// Dismissing the error has also closed the loading dialog.
		assertFalse(chargement.isShowing());
	}

	@Test
	public void serveurDeRechercheInjoignable() throws Exception {
		TabActivity racine = onglets();
		ListView liste = resultats(racine, 4).findViewById(R.id.listview1);
		MemoryDatabaseAssistant memoire = new MemoryDatabaseAssistant(racine);
		// One saved offer is set up so the saved-offers check can be shown to keep it when
		// requests fail.
		memoire.addOffre((Offre) liste.getAdapter().getItem(0));
		toucher(liste, 24);
		Activity detail = ecran(racine);
		attendre(() -> texte(detail, R.id.header_weldefen).equals("25 sur 63"));
		// The current proxy port is kept so it can be put back after the test.
		String port = System.getProperty("http.proxyPort");
		// Port 9 makes the requests inside `try` fail, as the interrupted-load checks below
		// expect.
		System.setProperty("http.proxyPort", "9");
		try {
			// le detail reste sur la derniere offre chargee
			detail.findViewById(R.id.next_button).performClick();
			chargementInterrompu();
			// A failed load leaves the detail on the 25th offer.
			assertEquals("25 sur 63", texte(detail, R.id.header_weldefen));
			// la liste garde sa ligne des 25 suivantes
			detail.onBackPressed();
			ListView apres = ecran(racine).findViewById(R.id.listview1);
			toucher(apres, 25);
			chargementInterrompu();
			// A failed load leaves the list at 26 rows, with the load row still present and still
			// labelled.
			assertEquals(26, apres.getAdapter().getCount());
			assertEquals("Afficher les 25 suivantes", texte(apres.getChildAt(25 - apres.getFirstVisiblePosition()), R.id.resultat_item_next_textview));
			// aucune offre enregistree n'est retiree
			shadowOf(ecran(racine)).clickMenuItem(R.id.item_mes_offres);
			chargementInterrompu();
			// When the check cannot reach the server, the saved offer is kept.
			assertEquals(1, memoire.getOffresCount());
		} finally {
			// Put back in `finally`, so later tests reach the stub server again.
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void recherchesEnregistreesLanceesModifieesSupprimees() throws Exception {
		// Starts from the home screen, so the search is saved before the tabs open.
		Activity accueil = Appli.lancer();
		Recherche enregistree = new Recherche();
		enregistree.setNom("Cuisine $");
		enregistree.setCritereMotsCles("cuisine");
		MemoryDatabaseAssistant memoire = new MemoryDatabaseAssistant(accueil);
		memoire.addRecherche(enregistree);
		accueil.findViewById(R.id.accueil_bouton_recherche).performClick();
		TabActivity racine = (TabActivity) Appli.suivante(accueil);
		// avec une recherche enregistree, l'onglet des recherches
		assertEquals(0, racine.getTabHost().getCurrentTab());
		assertEquals(chaine(R.string.header_weldefen_recherches_one), texte(ecran(racine), R.id.header_weldefen));

		// Row 0 runs the saved search, which finds 3 offers for "cuisine".
		ligne(racine, R.id.listview, 0);
		Activity resultats = ecran(racine);
		attendre(() -> !texte(resultats, R.id.header_weldefen).isEmpty());
		assertEquals("3 offres", texte(resultats, R.id.header_weldefen));
		resultats.onBackPressed();

		// modifier : les mots-cles, puis enregistrer les changements au retour
		ListView recherches = ecran(racine).findViewById(R.id.listview);
		assertTrue(recherches.getOnItemLongClickListener().onItemLongClick(recherches, null, 0, 0));
		// Item 0 of the long-click menu opens the form for editing.
		alerte().getListView().performItemClick(null, 0, 0);
		Activity formulaire = ecran(racine);
		// While editing, the form hides the launch button.
		assertEquals(View.GONE, formulaire.findViewById(R.id.lancer_recherche).getVisibility());
		formulaire.findViewById(R.id.layout_motscles).performClick();
		((EditText) ecran(racine).findViewById(R.id.motscles_edittext)).setText("serveur");
		// The first back press leaves the keywords screen; the second leaves the form and asks
		// whether to save.
		ecran(racine).onBackPressed();
		ecran(racine).onBackPressed();
		assertEquals("Voulez-vous enregistrer les changements de la recherche « Cuisine $ » ?", message());
		ok();
		// Confirming stores the new keywords in the saved search.
		assertEquals("serveur", memoire.getRecherches().get(0).getCritereMotsCles());

		// supprimer
		recherches = ecran(racine).findViewById(R.id.listview);
		recherches.getOnItemLongClickListener().onItemLongClick(recherches, null, 0, 0);
		// Item 1 of the same menu deletes, after a confirmation that quotes the name unchanged.
		alerte().getListView().performItemClick(null, 1, 1);
		assertEquals("Voulez-vous supprimer la recherche « Cuisine $ » ?", message());
		ok();
		assertEquals(0, memoire.getRecherchesCount());
		assertEquals(chaine(R.string.header_weldefen_recherches_none), texte(ecran(racine), R.id.header_weldefen));
	}
}
