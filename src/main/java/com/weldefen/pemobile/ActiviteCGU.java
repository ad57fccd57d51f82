/*
 * Shows the terms of use. onCreate fills the back label and a two-line title in the included
 * navigation bar, then loads the HTML text of a string resource into the WebView. On resume it
 * applies the same rule as the home screen: it refreshes Parametres only after a stop and when a
 * connection is present, clears the background flag, then tags the page through TagXiti.
 */
package com.weldefen.pemobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldefen.pemobile.utils.Reachability;
import com.weldefen.pemobile.utils.TagXiti;

/**
 * La classe ActiviteCGU represente la page des CGU de l'application
 *
 */
public class ActiviteCGU extends Activity {

    /**
     * Set in onStop and cleared in onResume, so the first resume after creation never refetches
     * the parameters.
     */
    private boolean background = false;

    private boolean connexion_active = false;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activite_cgu);

        this.background = false;

        // The navigation bar is an included layout, so its back button and title are looked up
        // inside it rather than in the whole window.
        RelativeLayout navigationBar = (RelativeLayout) this.findViewById(R.id.include_navigation_bar);
        ((TextView) navigationBar.findViewById(R.id.back_button)).setText(this.getString(R.string.back_button_accueil));
        ((TextView) navigationBar.findViewById(R.id.title_activite)).setText(this.getString(R.string.title_activite_cgu));
        ((TextView) navigationBar.findViewById(R.id.title_activite)).setMaxLines(2);

        ((WebView)this.findViewById(R.id.webview)).loadData(this.getString(R.string.cgu), "text/html; charset=UTF-8", "utf-8");
        ((WebView)this.findViewById(R.id.webview)).setVerticalScrollBarEnabled(false);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        this.connexion_active = Reachability.checkInternetConnexion(this);

        // A refresh only happens after the screen has been stopped and a connection is present.
        if (this.connexion_active && this.background) {
            Parametres.updateParametres(this);
        }

        // Cleared after the check, so a later resume with no stop in between does not refresh.
        this.background = false;

        // On tag a page avec Xiti
        TagXiti.tagPage(this, "DetailCgu", TagXiti.SiteHomePage);
    }

    /**
     * Methode appelee lors du clic sur le bouton retour
     *
     * @param view
     */
    public void onBackPressed(View view) {
        // Click handler for the bar's back button; it delegates to the system back action, which
        // finishes this screen.
        this.onBackPressed();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
        // Arms the refresh for the next onResume.
        this.background = true;
    }
}
