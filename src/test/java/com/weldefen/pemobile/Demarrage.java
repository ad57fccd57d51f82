/*
 * Runs the whole startup once, splash delay included, and prints what a person would see: the
 * current activity, each visible non-empty text, a PNG of the window and the tracking tags logged.
 * Native graphics mode and the fixed screen qualifiers make the capture real pixels at a set size.
 */
package com.weldefen.pemobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

/**
 * Le demarrage de l'application (commande du README) : les serveurs de stubs/, puis l'application
 * depuis son lanceur, ecran de demarrage compris ; affiche les textes de l'accueil, en ecrit une
 * capture dans target/accueil.png et affiche les marquages de pages envoyes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Demarrage {

	@Test
	public void demarrer() throws Exception {
		Appli.serveur();
		Activity accueil = Appli.lancerTelQuel();
		View ecran = accueil.getWindow().getDecorView();
		System.out.println("Ecran : " + accueil.getClass().getSimpleName());
		afficherTextes(ecran);
		// The bitmap takes the decor view's laid-out size, which the @Config qualifiers fix.
		Bitmap capture = Bitmap.createBitmap(ecran.getWidth(), ecran.getHeight(), Bitmap.Config.ARGB_8888);
		ecran.draw(new Canvas(capture));
		// The target directory must already exist, or opening the file throws.
		FileOutputStream fichier = new FileOutputStream("target/accueil.png");
		capture.compress(Bitmap.CompressFormat.PNG, 100, fichier);
		fichier.close();
		System.out.println("Capture : target/accueil.png");
		for (ShadowLog.LogItem marquage : ShadowLog.getLogsForTag("ATTag"))
			System.out.println("Marquage : " + marquage.msg);
	}

	private static void afficherTextes(View vue) {
		// Walks the view tree depth first, so texts print in layout order.
		if (vue instanceof TextView && vue.isShown() && ((TextView) vue).getText().length() > 0)
			System.out.println("  " + ((TextView) vue).getText());
		if (vue instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++)
				afficherTextes(((ViewGroup) vue).getChildAt(i));
	}
}
