/*
 * Builds the parts of a SOAP 1.1 call for a named service: the action header value, the XML
 * envelope carrying the session's fields, and the endpoint URL. Session values are escaped before
 * they go into the body. The service name is placed unchanged as the operation element's name.
 */
package com.weldefen.pemobile.actualisation.utils;

public class SoapManager {

	/**
	 * getSoapUrl reads this on each call, so a changed value applies to later requests.
	 */
	public static String HOST = "https://ws.jobagency.example";

	/**
	 * Fixed prefix plus the service name, e.g. "...WeldeFenClass.Ac08".
	 */
	public static String getSoapAction(String service) {
		String soapAction = "http://tempuri.org/WeldeFenWS/action/WeldeFenClass."+ service;
		return soapAction;
	}
	
	public static String getSoapMessage(String service, Session session) {
		// The envelope is built by appending in order, and the operation element is opened and
		// later closed under the same service name.
		String soapMessage="";

		// message de l'enveloppe
		soapMessage += "<?xml version=\"1.0\" encoding=\"UTF-8\" ?> \n";
		soapMessage += "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:mes=\"http://tempuri.org/WeldeFenWS/message/\">\n";
		soapMessage += "<soapenv:Header/> \n";

		// message du service
		soapMessage += "<soapenv:Body> \n";
		soapMessage += "<mes:"	+ service + " soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"> \n";
		soapMessage += "<sCp xsi:type=\"xsd:string\">" + escapeXml(session.getSCp()) + "</sCp> \n";
		soapMessage += "<sId xsi:type=\"xsd:string\">" + escapeXml(session.getSId()) + "</sId> \n";
		soapMessage += "<sPwd xsi:type=\"xsd:string\">" + escapeXml(session.getSPwd()) + "</sPwd> \n";
		// sNumAsse is an empty string for most postal codes, so this element is often sent empty.
		soapMessage += "<sNumAsse xsi:type=\"xsd:string\">" + escapeXml(session.getSNumAsse()) + "</sNumAsse>\n";

		// Only Ac08 and Is08 send the four extra fields. The match is exact and case-sensitive, so
		// any other name sends just the four base fields.
		if(service.equals("Ac08") || service.equals("Is08")){
			soapMessage += "<sFinDe xsi:type=\"xsd:string\">"+ escapeXml(session.getSFinDe()) + "</sFinDe> \n";
			soapMessage += "<sCodeDe xsi:type=\"xsd:string\">"+ escapeXml(session.getSCodeDe()) + "</sCodeDe> \n";
			soapMessage += "<sAntenne xsi:type=\"xsd:string\">"+ escapeXml(session.getSAntenne()) + "</sAntenne> \n";
			soapMessage += "<sCleDossier xsi:type=\"xsd:string\">"+ escapeXml(session.getSCleDossier()) + "</sCleDossier> \n";
		}
		soapMessage += "</mes:"+ service + "> \n";
		soapMessage += "</soapenv:Body> \n";

		soapMessage +=  "</soapenv:Envelope>";
		
		return soapMessage;
	}

	// Escapes user values so they cannot alter the XML structure
	private static String escapeXml(String value) {
		// A null value is returned unchanged.
		if (value == null)
			return null;
		// The ampersand must be replaced first. If it were replaced later, it would turn the &lt;
		// produced for "<" into &amp;lt;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static String getSoapUrl(String service) {
		// Every service uses the same path under HOST.
		return HOST + "/WeldeFenWS.asp";
	}
}
