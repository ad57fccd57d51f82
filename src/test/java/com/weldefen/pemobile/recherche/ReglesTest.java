/*
 * Checks the rules behind search criteria without going through any screen. It covers the query
 * that `UrlGSA` builds from a `Recherche` or from a list of offers, and how locations of each
 * granularity survive being saved to and read back from the memory database. It also covers
 * `Departement` lookups by number, by region and by packed code.
 */
package com.weldefen.pemobile.recherche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.weldefen.pemobile.Appli;
import com.weldefen.pemobile.recherche.models.CodeRome;
import com.weldefen.pemobile.recherche.models.Commune;
import com.weldefen.pemobile.recherche.models.Contrat;
import com.weldefen.pemobile.recherche.models.Departement;
import com.weldefen.pemobile.recherche.models.Experience;
import com.weldefen.pemobile.recherche.models.Localisation;
import com.weldefen.pemobile.recherche.models.Offre;
import com.weldefen.pemobile.recherche.models.Recherche;
import com.weldefen.pemobile.recherche.models.Region;
import com.weldefen.pemobile.recherche.models.UrlGSA;
import com.weldefen.pemobile.recherche.utils.CommuneDatabaseAssistant;
import com.weldefen.pemobile.recherche.utils.MemoryDatabaseAssistant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Les regles des criteres : l'adresse envoyee au serveur de recherche, le code d'un lieu enregistre,
 * les departements.
 */
@RunWith(RobolectricTestRunner.class)
public class ReglesTest {

	/**
	 * Builds a location holding only its granularity; the tests use 1 for a commune, 2 for
	 * departments, 3 for regions, 4 for no place and 5 for the code 99.
	 */
	static Localisation lieu(int granularite) {
		Localisation localisation = new Localisation();
		localisation.setGranularite(granularite);
		return localisation;
	}

	static String champsRequis(Recherche recherche) {
		// Returns only `requiredfields` from the built address, or null when the parameter is
		// absent.
		return Uri.parse(new UrlGSA(recherche).getUrlString(false)).getQueryParameter("requiredfields");
	}

	@Test
	public void criteresDeLAdresseDeRecherche() {
		Recherche recherche = new Recherche();
		recherche.setCritereEmploi(new CodeRome(7, "G1602", "Personnel de cuisine", "Cuisinier / Cuisinière"));
		Localisation commune = lieu(1);
		commune.setCommune(new Commune(1, "69123", "LYON", "69003"));
		recherche.setCritereLocalisation(commune);
		recherche.setCritereContrat(new ArrayList<Contrat>(Arrays.asList(Contrat.MissionDInterim)));
		recherche.setCritereExperience(Experience.Debutant);
		recherche.setCritereMotsCles("chef cuisine");
		UrlGSA url = new UrlGSA(recherche);
		// `setStart` fixes the offset sent as `start`, while `num` stays at the page size of 25.
		url.setStart(25);
		Uri adresse = Uri.parse(url.getUrlString(true));
		// Groups are joined by "." and alternatives inside a group by "|"; a single contract type
		// expands into two values, and the commune is sent as department number and name.
		assertEquals("(offre_13:G1602).((offre_38:69 - LYON)).(contrat:MIS_E1|contrat:MIS_I1).(experience:D)", adresse.getQueryParameter("requiredfields"));
		assertEquals("chef cuisine", adresse.getQueryParameter("q"));
		assertEquals("25", adresse.getQueryParameter("start"));
		assertEquals("25", adresse.getQueryParameter("num"));
		assertTrue(adresse.getQueryParameter("sort").startsWith("date"));
		assertTrue(adresse.getQueryParameter("getfields").startsWith("offre_10.offre_13."));

		Localisation regions = lieu(3);
		regions.setRegions(new ArrayList<Region>(Arrays.asList(Region.Corse)));
		recherche = new Recherche();
		recherche.setCritereLocalisation(regions);
		// A region becomes the list of its departments; Corse gives 2A or 2B.
		assertEquals("(departement:2A|departement:2B)", champsRequis(recherche));
		recherche.setCritereLocalisation(lieu(5));
		assertEquals("(departement:99)", champsRequis(recherche));
		recherche.setCritereLocalisation(lieu(4));
		// With granularity 4 no location constraint is sent, so the value is empty.
		assertEquals("", champsRequis(recherche));

		Offre une = new Offre(), autre = new Offre();
		une.put("offre_10", "100000X");
		autre.put("offre_10", "101037X");
		// Built from offers instead of a search, the address asks for exactly those ids, ORed
		// together.
		Uri verification = Uri.parse(new UrlGSA(new ArrayList<Offre>(Arrays.asList(une, autre))).getUrlString(false));
		assertEquals("(offre_10:100000X|offre_10:101037X)", verification.getQueryParameter("requiredfields"));
		// `num` equals the number of offers checked, here 2.
		assertEquals("2", verification.getQueryParameter("num"));
	}

	@Test
	public void lieuxEnregistresPuisRelus() throws Exception {
		Activity accueil = Appli.lancer();
		CommuneDatabaseAssistant communes = new CommuneDatabaseAssistant(accueil);
		Localisation commune = lieu(1);
		// Takes the first commune listed for the postal code.
		commune.setCommune(communes.getCommunesForCP("97400").get(0));
		Localisation codePostal = lieu(1);
		// A postal-code location holds a commune that carries only the code and the list of its
		// communes.
		Commune cp = new Commune();
		cp.setCodePostal("31700");
		cp.setCommunes(communes.getCommunesForCP("31700"));
		codePostal.setCommune(cp);
		Localisation departements = lieu(2);
		departements.setDepartements(new ArrayList<Departement>(Arrays.asList(Departement.CorseduSud, Departement.Paris, Departement.LaReunion)));
		Localisation regions = lieu(3);
		regions.setRegions(new ArrayList<Region>(Arrays.asList(Region.Bretagne, Region.DomTom)));
		MemoryDatabaseAssistant memoire = new MemoryDatabaseAssistant(accueil);
		for (Localisation lieu : new Localisation[] { commune, codePostal, departements, regions, lieu(4) }) {
			Recherche recherche = new Recherche();
			recherche.setCritereLocalisation(lieu);
			memoire.addRecherche(recherche);
		}
		// The tests index the results in insertion order, so the five searches are expected back
		// in that order.
		ArrayList<Recherche> relues = memoire.getRecherches();
		// A commune read back prints its name and department number.
		assertEquals("SAINT-DENIS (974)", relues.get(0).getCritereLocalisation().getCommune().toString());
		// The postal-code location must give the same criterion after being read back as before
		// saving.
		assertEquals(codePostal.getCommune().toCritere(), relues.get(1).getCritereLocalisation().getCommune().toCritere());
		assertEquals("31700", relues.get(1).getCritereLocalisation().getCommune().toString());
		// Department and region lists must come back with the same elements in the same order.
		assertEquals(departements.getDepartements(), relues.get(2).getCritereLocalisation().getDepartements());
		assertEquals(regions.getRegions(), relues.get(3).getCritereLocalisation().getRegions());
		assertEquals(4, relues.get(4).getCritereLocalisation().getGranularite());
	}

	@Test
	public void departementsParNumeroEtParRegion() {
		assertEquals(Departement.LaReunion, Departement.departementForNumero("974"));
		assertEquals(Departement.HauteCorse, Departement.departementForNumero("2B"));
		// "20" matches no department; Corse exists only as 2A and 2B.
		assertNull(Departement.departementForNumero("20"));
		assertEquals(Arrays.asList(Departement.CorseduSud, Departement.HauteCorse), Departement.departementsInRegion(Region.Corse));
		int total = 0;
		for (Region region : Region.values())
			total += Departement.departementsInRegion(region).size();
		// Adding up the departments of every region must give the total number of departments, so
		// none is left outside a region.
		assertEquals(Departement.values().length, total);
		// The code is read two characters at a time, "01" then "64", and the names are joined with
		// ", ".
		assertEquals("Ain, Pyrénées-Atlantiques", Departement.fromArrayToString(Departement.departementsFromCode("0164")));
	}
}
