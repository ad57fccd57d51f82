/*
 * Sends one SOAP message by POST over HttpURLConnection and hands back the result as an Apache
 * HttpResponse. The body is read fully into memory before the connection is released, so callers
 * can read the entity afterwards.
 */
package com.weldefen.pemobile.actualisation.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * Envoi des messages SOAP du service d'actualisation.
 */
public class AndroidHttpClient {

	/**
	 * POST du message SOAP (text/xml UTF-8, en-tete SOAPAction). La reponse rendue porte le statut et
	 * le corps, y compris pour un statut d'erreur comme 403. Leve une exception quand le serveur ne
	 * peut pas etre joint.
	 */
	public static HttpResponse executeHttpPost(String url, String soapMessage, String soapAction) throws IOException {
		HttpURLConnection connexion = (HttpURLConnection) new URL(url).openConnection();
		try {
			connexion.setRequestMethod("POST");
			connexion.setDoOutput(true);
			connexion.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connexion.setRequestProperty("SOAPAction", soapAction);
			OutputStream out = connexion.getOutputStream();
			// The body is encoded as UTF-8 to match the charset declared in Content-Type.
			out.write(soapMessage.getBytes("UTF-8"));
			out.close();

			int statut = connexion.getResponseCode();
			// For a status of 400 or more, getInputStream throws, so the body is read from the
			// error stream instead. That stream may be null when there is no body, which leaves
			// the entity empty.
			InputStream in = statut >= 400 ? connexion.getErrorStream() : connexion.getInputStream();
			ByteArrayOutputStream corps = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) != -1) {
					corps.write(buffer, 0, read);
				}
				in.close();
			}

			// Wrapping the status, the reason and the copied bytes lets callers read the reply the
			// same way for a success or an error.
			BasicHttpResponse reponse = new BasicHttpResponse(HttpVersion.HTTP_1_1, statut, connexion.getResponseMessage());
			reponse.setEntity(new ByteArrayEntity(corps.toByteArray()));
			return reponse;
		} finally {
			// Runs even when writing or reading throws, so the connection is always released.
			connexion.disconnect();
		}
	}
}
