/*
 * Top-level tab container with three tabs whose content intents launch TabActiviteMesRecherches,
 * TabActiviteRecherche and TabActiviteMesOffres, in that order. That order gives them the indices
 * 0, 1 and 2 that the menu handlers pass to setCurrentTab. Each tab then manages its own child
 * stack, and the starting tab is chosen from a count read through a MemoryDatabaseAssistant.
 */
package com.weldefen.pemobile.recherche.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.weldefen.pemobile.R;
import com.weldefen.pemobile.recherche.utils.MemoryDatabaseAssistant;

public class TabRootActivite extends TabActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabrootactivite);

        TabHost tabHost = getTabHost();

        TabSpec tabSpecMesRecherches = tabHost
                .newTabSpec("Mes recherches")
                .setIndicator("MESREC")
                .setContent(
                        new Intent(this, TabActiviteMesRecherches.class));
        tabHost.addTab(tabSpecMesRecherches);

        TabSpec tabSpecRecherche = tabHost
                .newTabSpec("Recherche")
                .setIndicator("REC")
                .setContent(
                        new Intent(this, TabActiviteRecherche.class));
        tabHost.addTab(tabSpecRecherche);

        TabSpec tabSpecMesOffres = tabHost
                .newTabSpec("Mes offres")
                .setIndicator("MESOFF")
                .setContent(
                        new Intent(this, TabActiviteMesOffres.class));
        tabHost.addTab(tabSpecMesOffres);

        MemoryDatabaseAssistant db = new MemoryDatabaseAssistant(this);
        // A positive count from getRecherchesCount opens tab 0; zero or less opens tab 1.
        int count = db.getRecherchesCount();
        if (count > 0)
            tabHost.setCurrentTab(0);
        else
            tabHost.setCurrentTab(1);
    }

}
