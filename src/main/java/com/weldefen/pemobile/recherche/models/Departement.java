/*
 * Lists the departments with their name, number and region. The static helpers filter them by
 * region or number, join their names, and turn the concatenated code made by Localisation.getCode
 * back into a list. The order of the constants is the order in which they appear in lists.
 */
package com.weldefen.pemobile.recherche.models;

import java.util.ArrayList;

/**
 * Les departements francais, dans l'ordre des listes (metropole par numero, la Corse a la place du
 * 20, puis l'outre-mer), chacun avec son libelle, son numero et sa region. Les libelles sont ceux
 * qu'un geocodeur donne comme sous-division administrative.
 */
public enum Departement
{
	/**
	 * values() returns the constants in this order, so array(), departementsInRegion and the other
	 * lists follow it.
	 */
	Ain("Ain", "01", Region.RhoneAlpes),
	Aisne("Aisne", "02", Region.Picardie),
	Allier("Allier", "03", Region.Auvergne),
	AlpesdeHauteProvence("Alpes-de-Haute-Provence", "04", Region.ProvenceAlpesCotedAzur),
	HautesAlpes("Hautes-Alpes", "05", Region.ProvenceAlpesCotedAzur),
	AlpesMaritimes("Alpes-Maritimes", "06", Region.ProvenceAlpesCotedAzur),
	Ardeche("Ardèche", "07", Region.RhoneAlpes),
	Ardennes("Ardennes", "08", Region.ChampagneArdenne),
	Ariege("Ariège", "09", Region.MidiPyrenees),
	Aube("Aube", "10", Region.ChampagneArdenne),
	Aude("Aude", "11", Region.LanguedocRoussillon),
	Aveyron("Aveyron", "12", Region.MidiPyrenees),
	BouchesduRhone("Bouches-du-Rhône", "13", Region.ProvenceAlpesCotedAzur),
	Calvados("Calvados", "14", Region.BasseNormandie),
	Cantal("Cantal", "15", Region.Auvergne),
	Charente("Charente", "16", Region.PoitouCharentes),
	CharenteMaritime("Charente-Maritime", "17", Region.PoitouCharentes),
	Cher("Cher", "18", Region.Centre),
	Correze("Corrèze", "19", Region.Limousin),
	/**
	 * The two Corsican numbers are not numeric and sit where 20 would be. departementsFromCode
	 * still reads them as two characters.
	 */
	CorseduSud("Corse-du-Sud", "2A", Region.Corse),
	HauteCorse("Haute-Corse", "2B", Region.Corse),
	CotedOr("Côte-d'Or", "21", Region.Bourgogne),
	CotesdArmor("Côtes-d'Armor", "22", Region.Bretagne),
	Creuse("Creuse", "23", Region.Limousin),
	Dordogne("Dordogne", "24", Region.Aquitaine),
	Doubs("Doubs", "25", Region.FrancheComte),
	Drome("Drôme", "26", Region.RhoneAlpes),
	Eure("Eure", "27", Region.HauteNormandie),
	EureetLoir("Eure-et-Loir", "28", Region.Centre),
	Finistere("Finistère", "29", Region.Bretagne),
	Gard("Gard", "30", Region.LanguedocRoussillon),
	HauteGaronne("Haute-Garonne", "31", Region.MidiPyrenees),
	Gers("Gers", "32", Region.MidiPyrenees),
	Gironde("Gironde", "33", Region.Aquitaine),
	Herault("Hérault", "34", Region.LanguedocRoussillon),
	IlleetVilaine("Ille-et-Vilaine", "35", Region.Bretagne),
	Indre("Indre", "36", Region.Centre),
	IndreetLoire("Indre-et-Loire", "37", Region.Centre),
	Isere("Isère", "38", Region.RhoneAlpes),
	Jura("Jura", "39", Region.FrancheComte),
	Landes("Landes", "40", Region.Aquitaine),
	LoiretCher("Loir-et-Cher", "41", Region.Centre),
	Loire("Loire", "42", Region.RhoneAlpes),
	HauteLoire("Haute-Loire", "43", Region.Auvergne),
	LoireAtlantique("Loire-Atlantique", "44", Region.PaysdelaLoire),
	Loiret("Loiret", "45", Region.Centre),
	Lot("Lot", "46", Region.MidiPyrenees),
	LotetGaronne("Lot-et-Garonne", "47", Region.Aquitaine),
	Lozere("Lozère", "48", Region.LanguedocRoussillon),
	MaineetLoire("Maine-et-Loire", "49", Region.PaysdelaLoire),
	Manche("Manche", "50", Region.BasseNormandie),
	Marne("Marne", "51", Region.ChampagneArdenne),
	HauteMarne("Haute-Marne", "52", Region.ChampagneArdenne),
	Mayenne("Mayenne", "53", Region.PaysdelaLoire),
	MeurtheetMoselle("Meurthe-et-Moselle", "54", Region.Lorraine),
	Meuse("Meuse", "55", Region.Lorraine),
	Morbihan("Morbihan", "56", Region.Bretagne),
	Moselle("Moselle", "57", Region.Lorraine),
	Nievre("Nièvre", "58", Region.Bourgogne),
	Nord("Nord", "59", Region.NordPasdeCalais),
	Oise("Oise", "60", Region.Picardie),
	Orne("Orne", "61", Region.BasseNormandie),
	PasdeCalais("Pas-de-Calais", "62", Region.NordPasdeCalais),
	PuydeDome("Puy-de-Dôme", "63", Region.Auvergne),
	PyreneesAtlantiques("Pyrénées-Atlantiques", "64", Region.Aquitaine),
	HautesPyrenees("Hautes-Pyrénées", "65", Region.MidiPyrenees),
	PyreneesOrientales("Pyrénées-Orientales", "66", Region.LanguedocRoussillon),
	BasRhin("Bas-Rhin", "67", Region.Alsace),
	HautRhin("Haut-Rhin", "68", Region.Alsace),
	Rhone("Rhône", "69", Region.RhoneAlpes),
	HauteSaone("Haute-Saône", "70", Region.FrancheComte),
	SaoneetLoire("Saône-et-Loire", "71", Region.Bourgogne),
	Sarthe("Sarthe", "72", Region.PaysdelaLoire),
	Savoie("Savoie", "73", Region.RhoneAlpes),
	HauteSavoie("Haute-Savoie", "74", Region.RhoneAlpes),
	Paris("Paris", "75", Region.IledeFrance),
	SeineMaritime("Seine-Maritime", "76", Region.HauteNormandie),
	SeineetMarne("Seine-et-Marne", "77", Region.IledeFrance),
	Yvelines("Yvelines", "78", Region.IledeFrance),
	DeuxSevres("Deux-Sèvres", "79", Region.PoitouCharentes),
	Somme("Somme", "80", Region.Picardie),
	Tarn("Tarn", "81", Region.MidiPyrenees),
	TarnetGaronne("Tarn-et-Garonne", "82", Region.MidiPyrenees),
	Var("Var", "83", Region.ProvenceAlpesCotedAzur),
	Vaucluse("Vaucluse", "84", Region.ProvenceAlpesCotedAzur),
	Vendee("Vendée", "85", Region.PaysdelaLoire),
	Vienne("Vienne", "86", Region.PoitouCharentes),
	HauteVienne("Haute-Vienne", "87", Region.Limousin),
	Vosges("Vosges", "88", Region.Lorraine),
	Yonne("Yonne", "89", Region.Bourgogne),
	TerritoiredeBelfort("Territoire de Belfort", "90", Region.FrancheComte),
	Essonne("Essonne", "91", Region.IledeFrance),
	HautsdeSeine("Hauts-de-Seine", "92", Region.IledeFrance),
	SeineSaintDenis("Seine-Saint-Denis", "93", Region.IledeFrance),
	ValdeMarne("Val-de-Marne", "94", Region.IledeFrance),
	ValdOise("Val-d'Oise", "95", Region.IledeFrance),
	/**
	 * Overseas numbers have three characters and all start with 97 or 98, which no metropolitan
	 * number does. departementsFromCode relies on that.
	 */
	Guadeloupe("Guadeloupe", "971", Region.DomTom),
	Martinique("Martinique", "972", Region.DomTom),
	Guyane("Guyane", "973", Region.DomTom),
	LaReunion("La Réunion", "974", Region.DomTom),
	SaintPierreetMiquelon("Saint-Pierre-et-Miquelon", "975", Region.DomTom),
	Mayotte("Mayotte", "976", Region.DomTom),
	WallisetFutuna("Wallis-et-Futuna", "986", Region.DomTom),
	PolynesieFrancaise("Polynésie française", "987", Region.DomTom),
	NouvelleCaledonie("Nouvelle-Calédonie", "988", Region.DomTom);

	/**
	 * Fixed for each constant; there are no setters.
	 */
	private String libelle;
	private String numero;
	private Region region;

	Departement(String libelle, String numero, Region region)
	{
		this.libelle = libelle;
		this.numero = numero;
		this.region = region;
	}

	public String getLibelle()
	{
		return libelle;
	}

	public String getNumero()
	{
		return numero;
	}

	/**
	 * Returns a new list on each call, so callers may change it.
	 */
	public static ArrayList<Departement> array()
	{
		ArrayList<Departement> departements = new ArrayList<Departement>();
		for (Departement departement : Departement.values())
			departements.add(departement);
		return departements;
	}

	/**
	 * Enum constants are unique, so == is enough. The list keeps the declaration order, and a
	 * region with no department gives an empty list.
	 */
	public static ArrayList<Departement> departementsInRegion(Region region)
	{
		ArrayList<Departement> departements = new ArrayList<Departement>();
		for (Departement departement : Departement.values())
			if (departement.region == region)
				departements.add(departement);
		return departements;
	}

	/**
	 * Le departement d'un numero, tel que le debut d'un code postal le donne : 2 chiffres, 3 pour
	 * l'outre-mer ("974"). null pour un numero inconnu.
	 */
	public static Departement departementForNumero(String numero)
	{
		// A linear search with an exact match: "1" does not find "01", and null or an unknown
		// number falls through to null.
		for (Departement departement : Departement.values())
			if (departement.numero.equals(numero))
				return departement;
		return null;
	}

	/**
	 * Libelles separes par ", " ; une liste vide donne "".
	 */
	public static String fromArrayToString(ArrayList<Departement> departements)
	{
		// Ain and Aisne give "Ain, Aisne".
		String s = "";
		for (int i = 0; i < departements.size(); i++)
			s += (i == 0 ? "" : ", ") + departements.get(i).getLibelle();
		return s;
	}

	/**
	 * Relit les numeros mis bout a bout par Localisation.getCode : "7592974" donne Paris,
	 * Hauts-de-Seine et La Reunion. Un numero commencant par 97 ou 98 a trois caracteres.
	 */
	public static ArrayList<Departement> departementsFromCode(String code)
	{
		ArrayList<Departement> departements = new ArrayList<Departement>();
		int i = 0;
		// Splits the code left to right, taking 3 characters when the next piece starts with 97 or
		// 98 and 2 otherwise. An empty code gives an empty list.
		while (i < code.length())
		{
			// Trace for "7592974": at 0, "75" is Paris; at 2, "92" is Hauts-de-Seine; at 4, "974"
			// starts with 97, so three characters, La Réunion.
			int longueur = (code.startsWith("97", i) || code.startsWith("98", i)) ? 3 : 2;
			// An unknown piece adds null to the list. A code that ends on a short piece makes
			// substring throw StringIndexOutOfBoundsException.
			departements.add(departementForNumero(code.substring(i, i + longueur)));
			i += longueur;
		}
		return departements;
	}
}
