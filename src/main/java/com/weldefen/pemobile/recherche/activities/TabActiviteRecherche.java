/*
 * Root of the second tab (index 1): on creation it pushes ActiviteRecherche as the first child on
 * TabActivite's stack. Menu handling matches the parent's, except that its own item clears the
 * stack and pushes a fresh ActiviteRecherche rather than calling setCurrentTab(1).
 */
package com.weldefen.pemobile.recherche.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TabHost;

import com.weldefen.pemobile.R;

public class TabActiviteRecherche extends TabActivite {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lancer la premiere activite de onglet
        startChildActivity("ActiviteRecherche", new Intent(this, ActiviteRecherche.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Navigation : redirection vers les differents onglets
        TabHost tab = ((TabRootActivite) getParent()).getTabHost();
        boolean returnValue = true;

        switch (item.getItemId()) {
            case R.id.item_accueil:
                finish();
                break;

            case R.id.item_mes_recherches:
                tab.setCurrentTab(0);
                break;

            case R.id.item_recherche:
                // Uses the same id and class as onCreate, so the tab goes back to its initial
                // state with a one-entry stack.
                restart();
                startChildActivity("ActiviteRecherche", new Intent(this, ActiviteRecherche.class));
                break;

            case R.id.item_mes_offres:
                tab.setCurrentTab(2);
                break;

            default:
                returnValue = false;
                break;
        }

        return returnValue;
    }
}
