/*
 * Sends audience-measurement hits through the com.at library for page views and user clicks. Both
 * static methods rebuild the shared attag instance with the fixed domain and site id, then fill an
 * ATParams object and send it. The many string constants are page, error and action labels that
 * callers pass in as nomPage or nomAction, and the Site constants are passed as nomSite. Every hit
 * carries custom criterion 1 set to "Android" and criterion 3 set to the app version code.
 */
package com.weldefen.pemobile.utils;

import android.content.Context;

import com.at.ATParams;
import com.at.ATTag;

/**
 * All members are static, so the class is used without an instance and attag is shared by every
 * caller.
 */
public class TagXiti {
	// Création d'un objet ATTag
	public static ATTag attag = null;

	/**
	 * Together with domain, this is passed unchanged to every ATTag.init call.
	 */
	private static final String siteId   = "YOUR_XITI_SITE_ID";
	private static final String domain   = "logp6";
	
	/**
	 * Site numbers that callers pass as nomSite; tagPage sends the same value as level 2.
	 */
	public final static String SiteOffres  = "1";
	public final static String SiteActu    = "2";
	public final static String SiteHomePage= "3";
	public final static String SiteErreur = "4";
	
	// Page authentification
	public final static String PageIdentification  =   "Authentification";
	/**
	 * Error labels are prefixed by the screen area they belong to, Actu- for updating and
	 * Recherche- for search, so reports can group them.
	 */
	public final static String ErreurServeurIndispo  = "Actu-ServeurIndisponible";	
	public final static String ErreurConnexionSOAP  =  "Actu-ConnexionSOAP";
	public final static String ErreurIntermittent  =   "Actu-Intermittent";
	public final static String ErreurGSA  =   		   "Recherche-GSA";
	public final static String ErreurIdentifiant  =    "Actu-IdentifiantIncorrect";
	public final static String Erreur403  =    		   "Actu-403.9";
	public final static String ErreurIdentificationRefusee  = "Actu-IdentificationRefusee";
	public final static String ErreurInconnue               = "Actu-ErreurInconnue";
	public static final String ErreurWS = "Actu-ErreurWebService";
	
	// Page accueil
	public static final String PageMenu         = "MenuPrincipal";
	/**
	 * Page labels for the home and search screens, passed as nomPage to tagPage.
	 */
	public static final String PageAccueilCalendar  =   "AccueilCalendrier";	
	public static final String PageRecherche    = "Rechercher";
	public static final String PageMesOffres    = "MesOffres";
	public static final String PageMesRecherches= "MesRecherches";
	public static final String PageCarte        = "GoogleMap";
	public static final String PageCalendar     = "Calendrier";
	public static final String PageDeclaration  = "Declaration";
	public static final String PageResultats    = "ResultatsOffres";
	public static final String PageNoResults    = "Recherche-AucuneOffre";
	public static final String PageDetailOffre  = "DetailOffre";
	public static final String PageConfirmation = "Confirmation";
	public static final String ActualisationAction="Actualisation";	
	public static final String RechercheEmploiAction="RechercheEmploi";
	
	/**
	 * Geolocation errors in search, one for a general failure and one for a position outside the
	 * country.
	 */
	public static final String	ErreurGeoposition = "Recherche-ErreurGeoposition";
	public static final String	ErreurGeopositionEtranger = "Recherche-ErreurGeopositionEtranger";
	
	public static final String ErreurLancerRecherche = "Recherche-Lancement";
	public static final String ErreurOffreNonEnr  = "Recherche-OffreNonEnr";
	public static final String ErreurPasDeCompteMail = "Recherche-PasDeCompteMail";
	public static final String ErreurOffreDejaEnr  = "Recherche-OffreDejaEnr";
	public static final String ErreurSauvegardeRecherche  = "Recherche-SauvegardeRecherche";
	public static final String ErreurNomRecherche  = "Recherche-NomRechercheDejaUtilise";
	public static final String ErreurMaxRecherches  = "Recherche-MaxRecherchesEnrAtteint"; 
	public static final String ErreurMaxOffres  = "Recherche-MaxOffresEnrAtteint";
	
	/**
	 * Click labels that tagActionClick sends as the clicked element name.
	 */
	public static final String ActionLienPE = "LienWeldeFen";
	public static final String ActionLienAlternance = "LienAlternance";
	public static final String ActionRechercher = "LancerRecherche";
	public static final String ActionCarte = "Carte";
	public static final String ActionAppeler = "Appeler";
	public static final String ActionPartager = "PartagerOffre";
	
	// Page calendrier
	public static final String ErreurSurchargeUtilisateur  = "Actu-SurchargeUtilisateur";
	public static final String ErreurCodePostal  =      "Actu-CodePostalIncorrect";
	public static final String ErreurDepartementInconnu="Actu-DepartementInconnu";
	public static final String ErreurIncidentAC08=      "Actu-IncidentAC08";
	public static final String ErreurCodePersonnel  =   "Actu-CodePersonnelIncorrect";
	public static final String ErreurCodeAssedic  =     "Actu-CodeAssedicIncorrect";
	public static final String ErreurChampManquant  =   "Actu-ChampManquant";
	public static final String ErreurChampMalSaisi  =   "Actu-ChampMalSaisi";	
	public static final String ErreurDeclaration  =     "Actu-DeclarationToutCocher";
	public static final String ErreurExempt  =          "Actu-RadieExempte";
	public static final String ErreurIncident  =        "Actu-Incident";
	public static final String ErreurActuFermee  =      "Actu-Fermee";
	public static final String ErreurExpiration  =      "Actu-ExpirationSession";
	public static final String PageActuDone =        "ActualisationFaite";
	public static final String PageActuDoneInDay=    "ActualisationFaiteDansLaJournee";
	
	public static final String PageCGU = "DetailCgu";

	//Page formulaire recherche
	public static final String PageCritereLieu = "CritereLieu";
	public static final String PageCritereMotCles = "CritereMotsCles";
	public static final String PageCritereContrats = "CritereContrats";
	public static final String PageCritereExperience = "CritereExperience";
	public static final String PageCritereDateDiffusion = "CritereDateDiffusion";
	public static final String PageCritereRegions = "CritereRegions";
	public static final String PageCritereDepartements = "CritereDepartements";
	public static final String PageCritereCommune = "CritereCommune";
	
	/**
	 * Records one page view named nomPage under the site number nomSite.
	 */
	public static void tagPage (Context pContext, String nomPage,String nomSite){
		// The tag is re-initialised on every call, so the last nomSite used replaces the one held
		// in attag.
		attag = ATTag.init(pContext, domain, siteId, nomSite);
		// Création d'un objet ATParams
		ATParams atp = new ATParams();
		atp.setPage(nomPage);
		atp.setLevel2(nomSite);
		atp.setCustomCritera("1", "Android");
		// The version code is read from the context each time rather than cached.
		atp.setCustomCritera("3",Utils.getVersionCode(pContext));
		// Sending comes last so that the page name, level and both criteria are part of the hit.
		atp.xt_sendTag();		
	}

	/**
	 * Records a click named nomAction under site nomSite, with the type set to action rather than
	 * navigation or download.
	 */
	public static void tagActionClick (Context pContext, String nomAction,String nomSite){
		attag = ATTag.init(pContext, domain, siteId, nomSite);
		// Création d'un objet ATParams
		ATParams atp = new ATParams();
		atp.setCustomCritera("1", "Android");
		// The site number is given here as the click chapter, whereas tagPage puts it in level 2.
		atp.xt_click(nomSite, nomAction, ATParams.clicType.action);
		atp.setCustomCritera("3",Utils.getVersionCode(pContext));
		atp.xt_sendTag();			
	}

}
