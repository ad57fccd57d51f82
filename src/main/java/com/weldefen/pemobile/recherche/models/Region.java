/*
 * Lists regions, each with a display label and a two-character number; static helpers turn a list
 * of regions into a concatenated number code and back, list every region, join labels for display
 * and find a region by its exact label.
 */
package com.weldefen.pemobile.recherche.models;

import java.util.ArrayList;

public enum Region
{
	Alsace("Alsace","42"),
	Aquitaine("Aquitaine","72"),
	Auvergne("Auvergne","83"),
	Bourgogne("Bourgogne","26"),
	Bretagne("Bretagne","53"),
	Centre("Centre","24"),
	ChampagneArdenne("Champagne-Ardenne","21"),
	Corse("Corse","94"),
	DomTom("DOM COM", "00"),
	FrancheComte("Franche-Comté","43"),
	IledeFrance("Île-de-France","11"),
	LanguedocRoussillon("Languedoc-Roussillon","91"),
	Limousin("Limousin","74"),
	Lorraine("Lorraine","41"),
	MidiPyrenees("Midi-Pyrénées","73"),
	NordPasdeCalais("Nord-Pas-de-Calais","31"),
	BasseNormandie("Basse-Normandie","25"),
	HauteNormandie("Haute-Normandie","23"),
	PaysdelaLoire("Pays de la Loire","52"),
	Picardie("Picardie","22"),
	PoitouCharentes("Poitou-Charentes","54"),
	ProvenceAlpesCotedAzur("Provence-Alpes-Côte d'Azur","93"),
	RhoneAlpes("Rhône-Alpes","82");

	private String libelle;
	private String numero;

	Region(String libelle, String numero)
	{
		this.libelle 	= libelle;
		this.numero 	= numero;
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
     * Concatenates the numbers in list order, so [Alsace, Corse] gives "4294" and an empty list
     * gives an empty string.
     */
    public static String codeFromRegions(ArrayList<Region> regions)
    {
    	String code = "";
    	for(Region region : regions)
    		code += region.numero;
    	return code;
    }
    
    public static ArrayList<Region> regionsFromCode(String code)
    {
    	ArrayList<Region> regions = new ArrayList<Region>();

    	
    	// Reads two characters at a time, and compteur only moves forward through values(), so the
    	// chunks must appear in declaration order; "4294" gives Alsace then Corse, and an empty
    	// code returns an empty list.
    	int compteur = 0;
    	for(int i=0 ; i<code.length() ; i+=2)
    	{
    		String numero = code.substring(i,i+2);
    		while(!Region.values()[compteur].getNumero().equals(numero))
    			compteur++;
    		regions.add(Region.values()[compteur]);
    		compteur++;
    	}
    	return regions;
    }
    
    public static ArrayList<Region> array()
    {
    	
    	ArrayList<Region> regions = new ArrayList<Region>();
    	
    	for(Region region : Region.values())
    		regions.add(region);
    	return regions;
    }
    
    public static String fromArrayToString(ArrayList<Region> regions)
    {
    	String s;

    	//Si aucune région sélectionnée
    	if(regions.size() == 0)
    	{
    		s = "";
    	}
    	//Si une seule région choisie
    	else if(regions.size() == 1)
    	{
    		s = regions.get(0).getLibelle();
    	}
    	//Si plusieurs régions sélectionnées
    	else
    	{
    		String retour = "";
     		// Every label but the last gets a trailing ", ", so Alsace and Corse yield "Alsace,
     		// Corse".
     		for(int i=0 ; i<regions.size()-1; i++)
    			retour += regions.get(i).getLibelle()+", "; 
    		
     		s = retour+regions.get(regions.size()-1).getLibelle();
    	}
    	
    	return s;
    }
    
    public static Region regionForLibelle(String libelle)
    {
    	// Stays null when no label matches; the comparison is exact and case-sensitive.
    	Region laRegion = null;
    	
    	for(Region region : Region.values())
    		if(region.getLibelle().equals(libelle))
    			laRegion = region;
    	
    	return laRegion;
    }
}
