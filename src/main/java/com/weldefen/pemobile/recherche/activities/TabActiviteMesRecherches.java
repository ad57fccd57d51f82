/*
 * Root of the first tab (index 0): on creation it pushes ActiviteMesRecherches as the first child
 * on TabActivite's stack. Menu handling matches the parent's, except that its own item clears the
 * stack and pushes a fresh ActiviteMesRecherches rather than calling setCurrentTab(0).
 */
package com.weldefen.pemobile.recherche.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TabHost;

import com.weldefen.pemobile.R;

public class TabActiviteMesRecherches extends TabActivite {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lancer la premiere activite de onglet
        startChildActivity("ActiviteMesRecherches", new Intent(this, ActiviteMesRecherches.class));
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
                // Clearing before pushing leaves exactly one entry, so a back from the new root
                // finishes the group.
                restart();
                startChildActivity("ActiviteMesRecherches", new Intent(this, ActiviteMesRecherches.class));
                break;

            case R.id.item_recherche:
                tab.setCurrentTab(1);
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
