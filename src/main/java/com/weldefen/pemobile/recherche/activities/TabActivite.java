/*
 * Hosts a stack of child activities inside one tab and shows the top child's window as its own
 * content. startChildActivity starts a child through the LocalActivityManager and pushes its id
 * and intent. finishFromChild pops the top child and restarts the one below it. Back presses are
 * forwarded to the top child. Subclasses push their first child in onCreate after calling
 * super.onCreate, and the options menu switches tabs through the parent TabRootActivite.
 */
package com.weldefen.pemobile.recherche.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TabHost;

import com.weldefen.pemobile.R;

import java.util.ArrayList;

/**
 * Activite d'un onglet (correspond a un onglet).
 * Permet de gerer l'historique de navigation dans un onglet via une pile.
 */
public class TabActivite extends ActivityGroup {

    /**
     * ids and intents are parallel stacks: entry i of intents relaunches the child whose id is
     * entry i of ids, and every push or pop touches both lists so their sizes stay equal.
     */
    protected ArrayList<String> ids; // Pile d'activites (liste de fenetres)
    protected ArrayList<Intent> intents; // Pile d'intents a envoyer

    public TabActivite() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lists must exist before a subclass's onCreate calls startChildActivity, which is
        // why subclasses call super.onCreate first.
        if (this.ids == null)
            this.ids = new ArrayList<String>();
        if (this.intents == null)
            this.intents = new ArrayList<Intent>();
    }

    /**
     * Relancer l'activite depuis le debut.
     */
    public void restart() {
        // Only empties both stacks. Each caller then pushes a fresh root with startChildActivity,
        // so a later back from that root finds a single entry and finishes the group.
        this.ids = new ArrayList<String>();
        this.intents = new ArrayList<Intent>();
    }

    /**
     * Depile l'activite fille et affiche la precedente.
     */
    public void finishFromChild(Activity child) {
        LocalActivityManager manager = getLocalActivityManager();
        int index = this.ids.size() - 1;
        // With one entry or none (index 0 or -1) there is nothing to return to, so the whole group
        // finishes. For example, ids [A, B] gives index 1: B is destroyed, both stacks are popped,
        // and A is relaunched from its stored intent.
        if (index < 1) {
            finish();
        } else {
            manager.destroyActivity(this.ids.get(index), true);
            this.ids.remove(index);
            this.intents.remove(index);
            index = index - 1;
            String lastId = this.ids.get(index);
            Intent lastIntent = this.intents.get(index);
            // The previous child is started again with its saved intent, and its window becomes
            // this group's content view.
            Window newWindow = manager.startActivity(lastId, lastIntent);
            setContentView(newWindow.getDecorView());
        }
    }

    /**
     * Start la nouvelle activite et l'empile.
     */
    public void startChildActivity(String id, Intent intent) {
        Window window = getLocalActivityManager().startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // The entry is pushed only when a window was produced, so the stacks mirror what is shown.
        if (window != null) {
            this.ids.add(id);
            this.intents.add(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            setContentView(window.getDecorView());
        }
    }

    /**
     * Remplace l'intent empile correspondant a l'id donne par l'intent donne.
     */
    public void updateIntent(String id, Intent newIntent) {
        // The id must already be on the stack, because indexOf returns -1 otherwise and remove(-1)
        // throws IndexOutOfBoundsException. Replacing the entry in place keeps its position, so a
        // later return to this child relaunches it with the new intent.
        int index = this.ids.indexOf(id);
        this.intents.remove(index);
        this.intents.add(index, newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Back and search are consumed on key down, so only onKeyUp acts on them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gestion de la touche recherche (telephone), et du bouton retour
        return ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_SEARCH));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Search stays consumed with true but does nothing; any other key returns false and keeps
        // its default handling.
        boolean returnValue = true;
        // Quand bouton retour envoye (telephone)
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        } else if (!(keyCode == KeyEvent.KEYCODE_SEARCH)) {
            returnValue = false;
        }
        return returnValue;
    }

    @Override
    public void onBackPressed() {
        // Transmet le retour a l'activite enfant courante
        int length = this.ids.size();
        // With an empty stack the back press is ignored. Otherwise the top child decides what to
        // do, and a child that finishes ends up in finishFromChild.
        if (length > 0) {
            Activity current = getLocalActivityManager().getActivity(
                    this.ids.get(length - 1));
            current.onBackPressed();
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false launches no search UI.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.layout.menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Navigation : redirection vers les differents onglets
        TabHost tab = ((TabRootActivite) getParent()).getTabHost();
        // The host must be a TabRootActivite, or the cast above throws ClassCastException. Tab
        // indices 0, 1 and 2 follow the order in which the tabs are added there, and the accueil
        // item finishes this group.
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
                tab.setCurrentTab(2);
                break;

            default:
                returnValue = false;
                break;
        }

        return returnValue;
    }

}
