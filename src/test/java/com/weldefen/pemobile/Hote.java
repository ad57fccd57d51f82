/*
 * Robolectric shadows, listed in robolectric.properties for every test, that mostly step aside.
 * The tab classes and the countdown timer run their real code, activities inside an ActivityGroup
 * report and finish through their parent, the geocoder returns a list set by the test, and the SDK
 * sandbox check always answers no.
 */
package com.weldefen.pemobile;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.CountDownTimer;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Ce que l'hote (Robolectric) doit laisser faire au vrai code pour que les onglets de la recherche
 * tournent comme sur un telephone ; declare pour tous les tests dans robolectric.properties.
 */
@SuppressWarnings("deprecation")
public class Hote {

	/** Les vrais TabHost, TabSpec, TabActivity et ActivityGroup, dont les onglets demarrent leur contenu. */
	@Implements(TabHost.class)
	public static class VraiTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class VraiTabSpec {
	}

	/**
	 * Extending ActiviteFille keeps shadowOf usable as a ShadowActivity and gives these activities
	 * the same parent-aware getParent and finish.
	 */
	@Implements(TabActivity.class)
	public static class VraiTabActivity extends ActiviteFille {
	}

	@Implements(ActivityGroup.class)
	public static class VraiActivityGroup extends ActiviteFille {
	}

	/** Le vrai compte a rebours, qui finit quand l'horloge du fil principal a avance. */
	@Implements(CountDownTimer.class)
	public static class VraiCompteARebours {
	}

	/** Une activite fille d'un ActivityGroup connait son parent et se termine par lui. */
	@Implements(Activity.class)
	public static class ActiviteFille extends ShadowActivity {

		@RealObject
		private Activity activite;

		@Implementation
		public Activity getParent() {
			// Reads the private mParent field directly by reflection.
			return ReflectionHelpers.getField(activite, "mParent");
		}

		@Implementation
		@Override
		public void finish() {
			// A child hands its finish to the parent's finishFromChild; an activity without a
			// parent finishes the normal way.
			if (getParent() != null)
				getParent().finishFromChild(activite);
			else
				super.finish();
		}
	}

	/** Le geocodeur du telephone : les adresses de la position courante que le test lui donne. */
	@Implements(Geocoder.class)
	public static class GeocodeurDuTelephone {

		/**
		 * Static and shared across tests; the coordinates and maxResults are ignored, so every
		 * lookup returns exactly this list.
		 */
		public static List<Address> adresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return adresses;
		}
	}

	/**
	 * The class is not in the public SDK, hence isInAndroidSdk = false; the check answers false
	 * for every intent, whatever its content.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class HorsBacASable {

		@Implementation
		public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
