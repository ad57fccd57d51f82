/*
 * Serializable holder for one user's login fields, name and service type, plus the extra fields
 * the Ac08 and Is08 services send; ActiviteConfirmation reads it back from an intent extra.
 * Setting the postal code also recomputes sNumAsse from its first three characters. A new session
 * starts as serviceAutre until setService changes it.
 */
package com.weldefen.pemobile.actualisation.utils;

import com.weldefen.pemobile.Parametres;

import java.io.Serializable;

public class Session implements Serializable {
	
	/**
	 * Fixed so that a session written into an intent extra reads back into this class.
	 */
	private static final long serialVersionUID = -3005351679770475440L;
	/**
	 * Service kinds; ActiviteConfirmation picks its own layout only for serviceIS.
	 */
	public static final int serviceAutre=3 ;
	public static final int serviceAC=1 ;
	public static final int serviceIS=2 ;
	
	private String sCp ;
	private String sId; 
	private String sPwd ;
	private String sNumAsse;
	private String nom;
	private int service;
	private String sFinDe;
	private String sCodeDe;
	private String sAntenne;
	private String sCleDossier;
	private String dateActu;
	
	// Constructeur de la classe Session
	public Session(String sCp, String sId, String sPwd){
		this.setSCp(sCp);
		this.setSId(sId);
		this.setSPwd(sPwd);
		this.setService(Session.serviceAutre);
	}
	
	/* Setters et getters pour la classe Session.
	 */
	public void setSCp(String sCp){
		this.sCp= sCp;
		// sCp must have at least three characters, or substring throws
		// StringIndexOutOfBoundsException. Each later call to setSCp replaces the derived value.
		this.setSNumAsse(this.sCp.substring(0, 3));
	}
	public String getSCp(){
		return this.sCp;
	}
	
	public void setSId(String sId){
		this.sId= sId;
	}
	public String getSId(){
		return this.sId;
	}
	
	public void setSPwd(String sPwd){
		this.sPwd= sPwd;
	}
	public String getSPwd(){
		return this.sPwd;
	}
	
	public void setSNumAsse(String prefixeScp){
		// Only prefixes starting with 97 are looked up in Parametres.assedic. A 97 prefix with no
		// entry, and any other prefix, both give an empty string rather than null.
		if(prefixeScp.substring(0, 2).equals("97")){
			String numAsse = Parametres.assedic.get(prefixeScp);
			if(numAsse != null)
				this.sNumAsse = numAsse;
			else
				this.sNumAsse = "";
		}else {
			this.sNumAsse= "";
		}
	}
	public String getSNumAsse(){
		return this.sNumAsse;
	}
	
	public void setNom(String nom){
		this.nom = nom;
	}
	public String getNom(){
		return this.nom;
	}
	
	public void setService(int service){
		this.service = service;
	}
	public int getService(){
		return this.service;
	}
	
	/*
	 * Setters et getters pour les services Ac08 / Is08.
	 */
	
	public void setSFinDe(String sFinDe){
		this.sFinDe= sFinDe;
	}
	public String getSFinDe(){
		return this.sFinDe;
	}
	
	public void setSCodeDe(String sCodeDe){
		this.sCodeDe= sCodeDe;
	}
	public String getSCodeDe(){
		return this.sCodeDe;
	}
	
	public void setSAntenne(String sAntenne){
		this.sAntenne= sAntenne;
	}
	public String getSAntenne(){
		return this.sAntenne;
	}
	
	public void setSCleDossier(String sCleDossier){
		this.sCleDossier= sCleDossier;
	}
	public String getSCleDossier(){
		return this.sCleDossier;
	}
	public void setDateActu(String dateActu){
		this.dateActu= dateActu;
	}
	public String getDateActu(){
		return this.dateActu;
	}
}
