/*
 * Opens the search tabs from the home screen and walks the criteria screens: contract, date,
 * experience, keywords, job, and the three ways of choosing a place (by name, by list or by phone
 * position). The tab host holds one ActivityGroup per tab, each with its own stack of screens, so
 * every step reads the current screen again through ecran after a click. Completion fields are
 * filled by typing and picking the first suggestion. Position is faked through Robolectric's
 * location manager and the Hote geocoder, whose static address list each call to position
 * replaces.
 */
package com.weldefen.pemobile.recherche;

import static com.weldefen.pemobile.Appli.alerte;
import static com.weldefen.pemobile.Appli.attendre;
import static com.weldefen.pemobile.Appli.message;
import static com.weldefen.pemobile.Appli.texte;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.weldefen.pemobile.Appli;
import com.weldefen.pemobile.Hote;
import com.weldefen.pemobile.R;
import com.weldefen.pemobile.recherche.activities.ActiviteCommune;
import com.weldefen.pemobile.recherche.activities.ActiviteContrat;
import com.weldefen.pemobile.recherche.activities.ActiviteDepartement;
import com.weldefen.pemobile.recherche.activities.ActiviteRecherche;
import com.weldefen.pemobile.recherche.activities.ActiviteRegion;
import com.weldefen.pemobile.recherche.models.CodeRome;
import com.weldefen.pemobile.recherche.models.Departement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

/**
 * Les onglets de la recherche et le formulaire avec ses ecrans de criteres, depuis l'accueil.
 */
@RunWith(RobolectricTestRunner.class)
public class CriteresTest {

	@Before
	public void serveur() throws Exception {
		Appli.serveur();
	}

	/** Les onglets, ouverts depuis l'accueil. */
	static TabActivity onglets() throws Exception {
		// Each call is a new launch followed by a click on the home screen's search button.
		Activity accueil = Appli.lancer();
		accueil.findViewById(R.id.accueil_bouton_recherche).performClick();
		return (TabActivity) Appli.suivante(accueil);
	}

	/** L'ecran en haut de la pile de l'onglet affiche. */
	static Activity ecran(TabActivity racine) {
		// Two levels down: the tab activity's current child is the tab's ActivityGroup, whose own
		// current child is the visible screen.
		ActivityGroup onglet = (ActivityGroup) racine.getLocalActivityManager().getCurrentActivity();
		return onglet.getLocalActivityManager().getCurrentActivity();
	}

	/** Ouvre l'ecran d'une ligne du formulaire ou d'une liste. */
	static Activity ligne(TabActivity racine, int idListe, int position) {
		ListView liste = ecran(racine).findViewById(idListe);
		// The click can replace the top of the tab's stack, so the screen is looked up again
		// rather than kept.
		liste.performItemClick(null, position, position);
		return ecran(racine);
	}

	/** Tape dans un champ a completion et choisit la premiere proposition. */
	static void choisir(AutoCompleteTextView champ, String saisie) throws InterruptedException {
		// Filtering runs in the background, hence the wait for a non-empty adapter;
		// performCompletion then writes the selected row 0 into the field.
		champ.requestFocus();
		champ.setText(saisie);
		attendre(() -> champ.getAdapter().getCount() > 0);
		// la liste deroulante ne s'ouvre d'elle-meme que dans la fenetre qui a le focus
		champ.showDropDown();
		attendre(() -> champ.isPopupShowing());
		champ.setListSelection(0);
		champ.performCompletion();
	}

	@Test
	public void ongletsMenuEtPileDeChaqueOnglet() throws Exception {
		TabActivity racine = onglets();
		// sans recherche enregistree, l'onglet du formulaire
		assertEquals(1, racine.getTabHost().getCurrentTab());
		Activity formulaire = ecran(racine);
		// PopupMenu only supplies an empty Menu to pass to onCreateOptionsMenu, which fills in
		// four items.
		Menu menu = new PopupMenu(formulaire, formulaire.findViewById(R.id.lancer_recherche)).getMenu();
		formulaire.onCreateOptionsMenu(menu);
		assertEquals(4, menu.size());

		formulaire.findViewById(R.id.layout_contrat).performClick();
		assertTrue(ecran(racine) instanceof ActiviteContrat);
		// The offers item switches to tab 2 and opens an alert, which the negative button
		// dismisses before going back to the search tab.
		shadowOf(ecran(racine)).clickMenuItem(R.id.item_mes_offres);
		assertEquals(2, racine.getTabHost().getCurrentTab());
		Appli.bouton(DialogInterface.BUTTON_NEGATIVE);
		shadowOf(ecran(racine)).clickMenuItem(R.id.item_recherche);
		// l'onglet garde sa pile : le contrat, puis le formulaire au retour
		assertTrue(ecran(racine) instanceof ActiviteContrat);
		ecran(racine).onBackPressed();
		assertTrue(ecran(racine) instanceof ActiviteRecherche);
		// The home item finishes the whole tab activity.
		shadowOf(ecran(racine)).clickMenuItem(R.id.item_accueil);
		assertTrue(racine.isFinishing());
	}

	@Test
	public void metierTrouveAvecOuSansAccents() throws Exception {
		TabActivity racine = onglets();
		Activity formulaire = ecran(racine);
		AutoCompleteTextView metier = formulaire.findViewById(R.id.critere_emploi_autocomplete_textview);
		// At least one suggestion whose code, label and appellation lack a plain "ele" must have
		// matched through accented letters.
		choisir(metier, "ele");
		boolean accentTrouve = false;
		for (int i = 0; i < metier.getAdapter().getCount(); i++) {
			CodeRome rome = (CodeRome) metier.getAdapter().getItem(i);
			String tout = (rome.getCode() + rome.getLibelle() + rome.getAppellation()).toLowerCase(Locale.FRENCH);
			accentTrouve |= !tout.contains("ele");
		}
		assertTrue(accentTrouve);

		choisir(metier, "cuis");
		// The first suggestion for "cuis" fills the field with its full label.
		assertEquals("Cuisinier / Cuisinière", metier.getText().toString());
		formulaire.findViewById(R.id.lancer_recherche).performClick();
		Activity resultats = ecran(racine);
		// The results header stays empty until the stub search answers; the stub returns four
		// offers for this job.
		attendre(() -> !texte(resultats, R.id.header_weldefen).isEmpty());
		assertEquals("4 offres", texte(resultats, R.id.header_weldefen));
	}

	@Test
	public void lancementRefuseSansCritereOuSansConnexion() throws Exception {
		TabActivity racine = onglets();
		Activity formulaire = ecran(racine);
		formulaire.findViewById(R.id.lancer_recherche).performClick();
		assertEquals("Veuillez spécifier un des trois critères suivants : métier, localisation ou mots-clés", message());
		// Closing the refusal first lets the later alerts be read on their own.
		Appli.ok();

		// Keywords are typed in their own screen and carried back to the form on back.
		formulaire.findViewById(R.id.layout_motscles).performClick();
		((EditText) ecran(racine).findViewById(R.id.motscles_edittext)).setText("cuisine");
		ecran(racine).onBackPressed();
		formulaire = ecran(racine);
		assertEquals("cuisine", texte(formulaire, R.id.critere_motscles_textview));
		ConnectivityManager reseau = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection, so even a valid criterion is
		// refused.
		shadowOf(reseau).setActiveNetworkInfo(null);
		formulaire.findViewById(R.id.lancer_recherche).performClick();
		assertEquals("Vous n'êtes pas connecté à internet et ne pouvez donc pas lancer cette recherche", message());
	}

	/** Positionne le telephone (GPS) et ce que son geocodeur en dit. */
	static void position(Activity ecran, Address adresse) {
		// Enables GPS with a last known fix; the geocoder stub never reads the coordinates and
		// answers with the given address whatever the position.
		LocationManager gps = (LocationManager) ecran.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location ici = new Location(LocationManager.GPS_PROVIDER);
		ici.setLatitude(43.6);
		ici.setLongitude(1.4);
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, ici);
		Hote.GeocodeurDuTelephone.adresses = Arrays.asList(adresse);
	}

	/** L'ecran quitte ne demande plus la position au telephone. */
	static void positionLachee(Activity ecran) {
		// An empty listener list means the screen stopped its location updates when it was left.
		assertTrue(shadowOf((LocationManager) ecran.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}

	static Address adresse(String codePostal, String departement, String region, String pays) {
		Address adresse = new Address(Locale.FRANCE);
		adresse.setPostalCode(codePostal);
		adresse.setSubAdminArea(departement);
		adresse.setAdminArea(region);
		adresse.setCountryCode(pays);
		return adresse;
	}

	@Test
	public void communeParNomParCodePostalOuParPosition() throws Exception {
		TabActivity racine = onglets();
		ecran(racine).findViewById(R.id.layout_localisation).performClick();
		// Row 1 of the localisation list opens the commune screen, row 2 the departments and row 3
		// the regions.
		Activity commune = ligne(racine, R.id.listview, 1);
		assertTrue(commune instanceof ActiviteCommune);
		AutoCompleteTextView champ = commune.findViewById(R.id.critere_commune_autocomplete_textview);
		choisir(champ, "saint-d");
		// Names shared across departments are told apart by the department number in brackets,
		// with 93 first and 974 second.
		assertEquals("SAINT-DENIS (93)", champ.getText().toString());
		assertEquals("SAINT-DENIS (974)", champ.getAdapter().getItem(1).toString());
		commune.onBackPressed();
		ecran(racine).onBackPressed();
		assertEquals("SAINT-DENIS (93)", texte(ecran(racine), R.id.critere_localisation_textview));

		// un code postal partage : toutes ses communes
		ecran(racine).findViewById(R.id.layout_localisation).performClick();
		commune = ligne(racine, R.id.listview, 1);
		((EditText) commune.findViewById(R.id.critere_commune_autocomplete_textview)).setText("31700");
		// A bare postal code typed without choosing a suggestion is kept as the criterion.
		commune.onBackPressed();
		ecran(racine).onBackPressed();
		assertEquals("31700", texte(ecran(racine), R.id.critere_localisation_textview));

		ecran(racine).findViewById(R.id.layout_localisation).performClick();
		commune = ligne(racine, R.id.listview, 1);
		// From postal code 31700 the position offers three communes in an alert list, and row 1 is
		// chosen.
		position(commune, adresse("31700", null, null, "FR"));
		((ActiviteCommune) commune).lancerGeolocalisation(null);
		Appli.attendre(() -> alerte() != null);
		assertEquals(3, alerte().getListView().getCount());
		alerte().getListView().performItemClick(null, 1, 1);
		assertEquals("BEAUZELLE (31)", texte(commune, R.id.critere_commune_autocomplete_textview));
		commune.onBackPressed();
		positionLachee(commune);
	}

	@Test
	public void departementsParListeParRegionOuParPosition() throws Exception {
		TabActivity racine = onglets();
		ecran(racine).findViewById(R.id.layout_localisation).performClick();
		Activity departements = ligne(racine, R.id.listview, 2);
		ListView parNumero = departements.findViewById(R.id.listview1);
		// In the by-number list, position 75 is Paris.
		parNumero.performItemClick(null, 75, 75);
		assertEquals("Paris (75)", ((Departement) parNumero.getItemAtPosition(75)).getLibelle() + " (75)");
		departements.findViewById(R.id.radiobutton_region).performClick();
		ListView parRegion = departements.findViewById(R.id.listview2);
		// Switching to the region view keeps Paris checked there too.
		assertEquals(1, parRegion.getCheckedItemCount());
		// la Gironde, par region : sa region precede celle de la Corse, son numero la suit
		for (int i = 0; i < parRegion.getCount(); i++)
			if (parRegion.getItemAtPosition(i) == Departement.Gironde)
				parRegion.performItemClick(null, i, i);
		// la Corse par la position : le nom du departement departage les deux
		position(departements, adresse("20000", "Corse-du-Sud", "Corse", "FR"));
		((ActiviteDepartement) departements).lancerGeolocalisation(null);
		// Paris, Gironde and Corse-du-Sud: the position adds a third choice without clearing the
		// other two.
		assertEquals(3, parRegion.getCheckedItemCount());
		departements.onBackPressed();
		positionLachee(departements);
		ecran(racine).onBackPressed();
		// The summary order after reopening differs from this one, as the last assertion checks.
		assertEquals("Gironde, Corse-du-Sud, Paris", texte(ecran(racine), R.id.critere_localisation_textview));
		// rouvert, le choix fait par region est toujours coche
		ecran(racine).findViewById(R.id.layout_localisation).performClick();
		ligne(racine, R.id.listview, 2).onBackPressed();
		ecran(racine).onBackPressed();
		assertEquals("Corse-du-Sud, Gironde, Paris", texte(ecran(racine), R.id.critere_localisation_textview));
	}

	@Test
	public void regionsParListeOuParPosition() throws Exception {
		TabActivity racine = onglets();
		ecran(racine).findViewById(R.id.layout_localisation).performClick();
		Activity regions = ligne(racine, R.id.listview, 3);
		((ListView) regions.findViewById(R.id.listview)).performItemClick(null, 4, 4);
		// Row 4 is Bretagne; the Réunion position then adds DOM COM alongside it.
		position(regions, adresse("97400", null, "La Réunion", "RE"));
		((ActiviteRegion) regions).lancerGeolocalisation(null);
		regions.onBackPressed();
		positionLachee(regions);
		ecran(racine).onBackPressed();
		assertEquals("Bretagne, DOM COM", texte(ecran(racine), R.id.critere_localisation_textview));
	}

	@Test
	public void contratDateEtExperience() throws Exception {
		TabActivity racine = onglets();
		ecran(racine).findViewById(R.id.layout_contrat).performClick();
		Activity contrat = ecran(racine);
		ListView indifferent = contrat.findViewById(R.id.listview_indifferent);
		// Indifferent starts checked and is cleared once a contract is picked; rows 0 and 5 give
		// the two labels checked below.
		assertTrue(indifferent.isItemChecked(0));
		ListView contrats = contrat.findViewById(R.id.listview);
		contrats.performItemClick(null, 0, 0);
		contrats.performItemClick(null, 5, 5);
		assertEquals(false, indifferent.isItemChecked(0));
		contrat.onBackPressed();
		assertEquals("CDI tout public, CDD alternance", texte(ecran(racine), R.id.critere_contrat_textview));

		ecran(racine).findViewById(R.id.layout_date).performClick();
		// ligne clicks the row and back returns at once, keeping it: row 3 gives one week, and row
		// 1 on the experience screen gives beginners accepted.
		ligne(racine, R.id.listview, 3).onBackPressed();
		assertEquals("1 semaine", texte(ecran(racine), R.id.critere_date_textview));
		ecran(racine).findViewById(R.id.layout_experience).performClick();
		ligne(racine, R.id.listview, 1).onBackPressed();
		assertEquals("Débutant accepté", texte(ecran(racine), R.id.critere_experience_textview));

		// effacer vos criteres
		((ActiviteRecherche) ecran(racine)).onOptionPressed(null);
		// The clear-criteria option empties the criterion texts.
		assertEquals("", texte(ecran(racine), R.id.critere_contrat_textview));
		assertEquals("", texte(ecran(racine), R.id.critere_experience_textview));
	}
}
