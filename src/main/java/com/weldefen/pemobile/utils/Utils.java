/*
 * Reads the installed package's version data and formats French month names for display;
 * requireMAJ compares a published version against getApplicationVersion, while the two text
 * helpers stand alone.
 */
package com.weldefen.pemobile.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.Normalizer;

/**
 * Petits utilitaires partages par les ecrans : version de l'application et mise en forme des mois.
 */
public class Utils {

	/**
	 * Any failure to find the running app's own package is rethrown unchecked, so callers never
	 * handle NameNotFoundException.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Le versionName du manifeste, par exemple "2.1".
	 */
	public static String getApplicationVersion(Context context) {
		return getPackageInfo(context).versionName;
	}

	/**
	 * Le versionCode du manifeste, sous forme de chaine.
	 */
	public static String getVersionCode(Context context) {
		return Integer.toString(getPackageInfo(context).versionCode);
	}

	/**
	 * Premiere lettre en majuscule : "avril" donne "Avril".
	 */
	public static String capitalizeString(String texte) {
		if (texte == null || texte.length() == 0)
			return texte;
		return texte.substring(0, 1).toUpperCase() + texte.substring(1);
	}

	/**
	 * Vrai si le texte commence par une voyelle, accentuee ou non ("Août", "Élection"), ce qui
	 * choisit la forme "d'" plutot que "de ".
	 */
	public static boolean firstCharIsVowel(String texte) {
		if (texte == null || texte.length() == 0)
			return false;
		// NFD splits an accented letter into its base letter and a combining mark, so charAt(0) is
		// the bare letter: "Été" gives 'E' and "Août" gives 'A'. Y counts as a vowel.
		String premiere = Normalizer.normalize(texte.substring(0, 1), Normalizer.Form.NFD);
		return "AEIOUYaeiouy".indexOf(premiere.charAt(0)) >= 0;
	}

	/**
	 * Vrai quand la version nommee par les parametres est plus recente que celle de l'application.
	 * Les nombres separes par des points sont compares un a un : "2.10" est plus recent que "2.9".
	 */
	public static boolean requireMAJ(Context context, String version) {
		if (version == null)
			return false;
		// Both sides are split on dots and compared piece by piece, and nombre pads the shorter
		// side with 0. Against an installed "2.1", "2.1.1" wins at the third piece (1 > 0), while
		// "2.0.9" loses at the second (0 < 1).
		String[] proposee = version.trim().split("\\.");
		String[] installee = getApplicationVersion(context).split("\\.");
		for (int i = 0; i < Math.max(proposee.length, installee.length); i++) {
			int p = nombre(proposee, i);
			int a = nombre(installee, i);
			if (p != a)
				return p > a;
		}
		return false;
	}

	// Un morceau absent ou non numerique compte pour 0
	private static int nombre(String[] morceaux, int index) {
		if (index >= morceaux.length)
			return 0;
		try {
			return Integer.parseInt(morceaux[index].trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
