/*
 * Stands in for the device: it starts one stub server and routes HTTP through it with proxy
 * properties, launches the app from its launcher intent, opens each activity the previous one
 * started, and reads or clicks the alert currently shown. suivante and lancerTelQuel consume each
 * shadow's started-activity queue, so each intent is opened once. attendre drives the main looper
 * while background requests finish.
 */
package com.weldefen.pemobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import bouchon.ServeurBouchon;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Ce que les tests font a la place de l'hote : demarrer les serveurs de stubs/ (proxy http pointe
 * dessus), lancer l'application par son lanceur et ouvrir chaque activite qu'elle demarre.
 */
public class Appli {

	/**
	 * Shared by all tests in the JVM; once it is set, the proxy properties point at it until a
	 * test changes them.
	 */
	private static ServeurBouchon serveur;

	/** Le serveur de stubs/, demarre une fois sur un port libre ; le proxy http pointe dessus. */
	public static synchronized ServeurBouchon serveur() throws Exception {
		if (serveur == null) {
			serveur = new ServeurBouchon(new File("stubs/data"));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", Integer.toString(serveur.demarrer(0)));
		}
		return serveur;
	}

	/** Fait tourner le fil principal jusqu'a ce que la condition soit vraie (10 s au plus). */
	public static void attendre(BooleanSupplier condition) throws InterruptedException {
		// The deadline is fixed once. Each pass runs what is queued on the main thread, then
		// sleeps 20 ms so worker threads can answer before the next check.
		long fin = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > fin)
				throw new AssertionError("attente trop longue");
			Thread.sleep(20);
		}
	}

	/** Lance l'application par l'activite de lancement du manifeste, sans attente de l'ecran d'accueil. */
	public static Activity lancer() throws Exception {
		// Zeroing the splash delay by reflection lets lancer skip the wait; only lancerTelQuel
		// keeps the real delay.
		ReflectionHelpers.setStaticField(SplashScreen.class, "_splashTime", 0L);
		return lancerTelQuel();
	}

	public static Activity lancerTelQuel() throws Exception {
		Intent lanceur = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = ouvrir(lanceur);
		// A one-slot array lets the lambda keep the intent it took, because getNextStartedActivity
		// removes it from the queue.
		final Intent[] suivante = new Intent[1];
		attendre(() -> (suivante[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return ouvrir(suivante[0]);
	}

	/** Ouvre l'activite qu'une autre vient de demarrer. */
	public static Activity suivante(Activity depuis) throws Exception {
		Intent intent = shadowOf(depuis).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError("aucune activite demarree par " + depuis);
		return ouvrir(intent);
	}

	@SuppressWarnings("unchecked")
	public static Activity ouvrir(Intent intent) throws Exception {
		// setup() runs the activity through create, start and resume, so its views exist on
		// return.
		Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(classe, intent).setup().get();
	}

	/** La derniere boite d'alerte encore affichee (pas une boite de chargement), ou null. */
	public static AlertDialog alerte() {
		List<Dialog> boites = ShadowDialog.getShownDialogs();
		// Scanning from the end returns the newest dialog; ProgressDialog extends AlertDialog, so
		// it has to be excluded by type.
		for (int i = boites.size() - 1; i >= 0; i--) {
			Dialog d = boites.get(i);
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing())
				return (AlertDialog) d;
		}
		return null;
	}

	public static String message() {
		return ((TextView) alerte().findViewById(android.R.id.message)).getText().toString();
	}

	/** Appuie sur un bouton de la boite affichee. */
	public static void bouton(int quel) {
		alerte().getButton(quel).performClick();
		// Idling after the click runs whatever the button's listener posted before the caller
		// checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void ok() {
		bouton(DialogInterface.BUTTON_POSITIVE);
	}

	public static String texte(Activity a, int id) {
		return texte(a.getWindow().getDecorView(), id);
	}

	public static String texte(View vue, int id) {
		return ((TextView) vue.findViewById(id)).getText().toString();
	}

	public static String chaine(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
