/*
 * Root of the third tab: on creation it pushes ActiviteMesOffres as the first child, with the
 * extra "first" set to true, onto the stack kept by TabActivite. Its menu handling matches the
 * parent's, except that choosing its own tab's item clears the stack and pushes that same first
 * child again instead of switching tabs.
 */
package com.weldefen.pemobile.recherche.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TabHost;

import com.weldefen.pemobile.R;

public class TabActiviteMesOffres extends TabActivite {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lancer la premiere activite de onglet
        Intent intent = new Intent(this, ActiviteMesOffres.class);
        intent.putExtra("first", true);
        startChildActivity("ActiviteMesOffres", intent);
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
                tab.setCurrentTab(1);
                break;

            case R.id.item_mes_offres:
                // restart must come first, so the new root sits alone at index 0 and a back from
                // it finishes the group.
                restart();
                Intent intent = new Intent(this, ActiviteMesOffres.class);
                intent.putExtra("first", true);
                startChildActivity("ActiviteMesOffres", intent);
                break;

            default:
                returnValue = false;
                break;
        }

        return returnValue;
    }

}
