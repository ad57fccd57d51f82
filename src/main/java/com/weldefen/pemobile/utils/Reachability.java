/*
 * Tells whether the phone has a connected network at the moment of the call, using
 * ConnectivityManager.
 */
package com.weldefen.pemobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Etat de la connexion reseau du telephone.
 */
public class Reachability {

	/**
	 * Vrai quand un reseau est connecte au moment de l'appel.
	 */
	public static boolean checkInternetConnexion(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active.
		NetworkInfo reseau = manager.getActiveNetworkInfo();
		return reseau != null && reseau.isConnected();
	}
}
