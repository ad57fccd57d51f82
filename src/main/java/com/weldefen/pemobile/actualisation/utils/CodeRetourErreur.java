/*
 * Table of known server replies, each keyed by a return code and an error code and carrying a
 * string resource to display plus a tag name. getCodeRetour scans the constants in declaration
 * order to find the entry that matches both codes. getTrame rebuilds the code pair as a single
 * string. Several pairs share the same message and tag, and four entries have an empty tag.
 */
package com.weldefen.pemobile.actualisation.utils;

import com.weldefen.pemobile.R;

// Chaque code retour est déclaré dans l'enumeration avec ses attributs (Code retour, Code erreur, Message, Tag)
// Messages d'erreur associés à un tag xiti
public enum CodeRetourErreur {

	// Initialisation des codes retours et de leurs attributs
	un ("01" , "CODE_POSTAL_MAL_FORMATE" , R.string.zip_code_msg, "Actu-CodePostalIncorrect"),
	deux ("01" , "IDENTIFIANT_MAL_FORMATE" , R.string.ident_incorrect_msg, "Actu-IdentifiantIncorrect"),
	trois ("01" , "PASSWORD_MAL_FORMATE" , R.string.ident_incorrect_msg, "Actu-CodePersonnelIncorrect"),
	quatre ("01" , "DEPARTEMENT_INCONNU" , R.string.ident_incorrect_dpt, "Actu-DepartementInconnu"),
	cinq ("01" , "MAUVAIS_NUMERO_ASSEDIC" , R.string.ident_incorrect_assedic, "Actu-CodeAssedicIncorrect"),
	/**
	 * The same error code, such as ERREUR_INCIDENT, appears under several return codes, so both
	 * codes are needed to pick one entry.
	 */
	six ("01" , "ERREUR_INCIDENT" , R.string.incident_msg, "Actu-Incident"),
	sept ("01" , "FINDE_MAL_FORMATE" , R.string.ident_incident_msg, "Actu-IncidentAC08"),
	huit ("01" , "CODEDE_MAL_FORMATE" , R.string.ident_incident_msg, "Actu-IncidentAC08"),
	neuf ("01" , "ANTENNE_MAL_FORMATE" , R.string.ident_incident_msg, "Actu-IncidentAC08"),
	dix ("01" , "CLEDOSSIER_MAL_FORMATE" , R.string.ident_incident_msg, "Actu-IncidentAC08"),
	onze ("02" , "ERREUR_INCIDENT" , R.string.incident_msg, "Actu-Incident"),
	douze ("02" , "SURCHARGE_UTILISATEURS" , R.string.surcharge_msg, "Actu-SurchargeUtilisateur"),
	treize ("03" , "IDENT_REFUSEE" , R.string.ident_refusee_msg, "Actu-IdentificationRefusee"),
	quatorze ("03" , "ERREUR_INCIDENT" , R.string.incident_msg, "Actu-Incident"),
	/**
	 * An entry with an empty tag is still found by getCodeRetour; only its tag string is blank.
	 */
	quinze ("07" , "REFUS_FONCTIONNEL" , R.string.refus_fonctionnel_msg, ""),
	seize ("07" , "FAIT" , R.string.actu_fait_msg, ""),
	dixsept ("07" , "TRAI" , R.string.actu_trai_msg, ""),
	dixhuit ("12" , "SURCHARGE_UTILISATEURS" , R.string.surcharge_msg, "Actu-SurchargeUtilisateur"),
	dixneuf ("12" , "ERREUR_INCIDENT" , R.string.incident_msg, "Actu-Incident"),
	vingt ("13" , "SURCHARGE_UTILISATEURS" , R.string.surcharge_msg, "Actu-SurchargeUtilisateur"),
	vingtetun ("13" , "ERREUR_INCIDENT" , R.string.incident_msg, "Actu-Incident"),
	vingtdeux ("14" , "INDISPO_PLANIFIEE" , R.string.indisponible_planifiee_msg, "Actu-ServeurIndisponible"),
	vingttrois ("14" , "INDISPO_INCIDENT" , R.string.indisponible_incident_msg, "Actu-ServeurIndisponible"),
	vingtquatre ("15" , "SERVICE_FERME" , R.string.indisponible_ferme_msg, "");
	
	// Déclaration des attributs
	private String code_erreur;
	/**
	 * The return code, such as "01", is shared by many entries and so never identifies one on its
	 * own.
	 */
	private String code_retour;
	/**
	 * Holds an R.string resource id, not the message text itself.
	 */
	private int message;
	private String tag;

	//Initialisation des attributs de la classe CodeRetourErreur
	CodeRetourErreur(final String code_retour, final String code_erreur, final int message, final String tag){
		// The fields are written once here through private setters, so each constant's values stay
		// fixed after the class loads.
		this.setCode_retour(code_retour);
		this.setCode_erreur(code_erreur);
		this.setMessage(message);
		this.setTag(tag);
	}

	// SETTER
	private void setCode_retour(String code_retour){
		this.code_retour = code_retour;
	}
	private void setCode_erreur(String code_erreur){
		this.code_erreur = code_erreur;
	}
	private void setMessage(int message){
		this.message = message;
	}
	
	private void setTag(String tag){
		this.tag = tag;
	}
	
	// GETTER
	public String getCode_retour(){
		return this.code_retour;
	}
	public String getCode_erreur(){
		return this.code_erreur;
	}
	public int getMessage(){
		return this.message;
	}
	
	public String getTag(){
		return this.tag;
	}
	
	/**
	 * Returns the return code, a slash and then the error code; for seize this gives "07/FAIT".
	 * The char is appended as text because the left operand is already a String.
	 */
	public String getTrame(){
		return this.getCode_retour() + '/' + this.getCode_erreur();
	}
	
	// Méthode statique pour déterminer l'enumeration par son code_retour et code_d'erreur
	public static CodeRetourErreur getCodeRetour(String code_retour, String code_erreur){
		// Stays null when no entry matches both codes.
		CodeRetourErreur retour = null;
		for(CodeRetourErreur value : values()){
			// equals is called on the constant's own codes, so a null argument matches nothing
			// instead of throwing. Every code pair in the table is distinct, so the first match is
			// the only one.
			if (value.getCode_retour().equals(code_retour) && value.getCode_erreur().equals(code_erreur)){
				retour = value;
				break;
			}
		}
		return retour;
	}
}
