/*
 * Shows the home screen. In onCreate it sizes the search and refresh blocks from the intrinsic
 * sizes of their images. Each onResume then reads the shared static values held in Parametres and
 * shows them: the offer count, the refresh button image, the current period message and a blocking
 * update prompt. The background flag is set in onStop and cleared at the end of onResume. Because
 * of it, Parametres is fetched again from the network only when the screen returns after being
 * stopped and a connection exists, never on its first display. The click handlers at the bottom
 * open the search, refresh and CGU screens.
 */
package com.weldefen.pemobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldefen.pemobile.actualisation.activities.ActiviteChoixActualisation;
import com.weldefen.pemobile.recherche.activities.TabRootActivite;
import com.weldefen.pemobile.utils.Reachability;
import com.weldefen.pemobile.utils.TagXiti;
import com.weldefen.pemobile.utils.Utils;

import java.util.ArrayList;

/**
 * La classe ActiviteAccueil represente la page Accueil de l'application
 * <p>
 * Elle permet d'afficher la version de l'application, le nombre d'offres disponibles, si une mise a jour
 * est requise pour l'application et si le service d'actualisation est disponible
 */
public class ActiviteAccueil extends Activity {

    /**
     * True only between onStop and the next onResume, so a resume that follows onCreate does not
     * trigger a network refresh.
     */
    private boolean background = false;

    /**
     * Result of the reachability check made on each resume; it is only read inside onResume.
     */
    private boolean connexion_active = false;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activite_accueil);

        // Reset on every creation, so a recreated activity behaves like a first display and skips
        // the refresh.
        this.background = false;

        // On fixe la taille du bouton de la recherche en focntion des dimensions de l'image
        ViewGroup.LayoutParams params = this.findViewById(R.id.accueil_bouton_recherche).getLayoutParams();
        // Width and height come from the drawable, so the button matches the image's pixel size at
        // the device density.
        params.height=this.getResources().getDrawable(R.drawable.recherche_accueil).getIntrinsicHeight();
        params.width=this.getResources().getDrawable(R.drawable.recherche_accueil).getIntrinsicWidth();
        this.findViewById(R.id.accueil_bouton_recherche).setLayoutParams(params);

        // On fixe la marge de l'encart du bouton de l'actualisation en focntion de la hauteur de l'image de l'encart
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this.findViewById(R.id.accueil_bouton_actu_encart).getLayoutParams();
        // A negative top margin equal to the encart image height moves the refresh block upward by
        // that many pixels.
        params2.setMargins(0, -this.getResources().getDrawable(R.drawable.nb_offres_encart).getIntrinsicHeight(), 0, 0);

        // Left padding is a third of the search image width and bottom padding is 20 pixels; for
        // example, a 300-pixel-wide image gives 100 pixels of left padding.
        this.findViewById(R.id.accueil_bouton_actu_encart).setPadding(this.getResources().getDrawable(R.drawable.recherche_accueil).getIntrinsicWidth()/3, 0, 0, 20);

        // On fixe la largeur du bouton de l'actualisation en focntion de la largeur de l'image
        params2.width=this.getResources().getDrawable(R.drawable.actualisation_accueil).getIntrinsicWidth();
        // params2 holds both the negative margin and this width, so one setLayoutParams applies
        // both.
        this.findViewById(R.id.accueil_bouton_actu_encart).setLayoutParams(params2);

        // On affiche la version de l'application
        ((TextView) this.findViewById(R.id.accueil_version)).setText("Version " + Utils.getApplicationVersion(this) + " Revision " + Utils.getVersionCode(this));
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        this.connexion_active = Reachability.checkInternetConnexion(this);

        // updateParametres reads the service and rewrites the stored file before the fields below
        // are read, so the values shown are the merged ones.
        if (this.connexion_active && this.background) {
            Parametres.updateParametres(this);
        }

        int nbOffres = Parametres.nb_offres_dispo;
        // Zero means no count was received, because the static int defaults to 0, or the JSON gave
        // 0; the fixed string resource is shown instead.
        if (nbOffres == 0) {
            ((TextView)this.findViewById(R.id.accueil_nb_offres)).setText(R.string.plus_de_200000);
        } else {
            ((TextView)this.findViewById(R.id.accueil_nb_offres)).setText(Integer.toString(nbOffres));
        }

        // The same service_actu flag gates lancerActualisation, so the blurred image always goes
        // with the error dialog.
        if (!Parametres.service_actu) {
            this.findViewById(R.id.accueil_bouton_actu).setBackgroundResource(R.drawable.actualisation_accueil_flou);
        } else {
            this.findViewById(R.id.accueil_bouton_actu).setBackgroundResource(R.drawable.actualisation_accueil);
        }

        // Left empty when no period matches, which clears any message shown on a previous resume.
        String infoHomePageText = "";

        ArrayList<String> infosHomePage = Parametres.getInfosForHomePage();

        // getInfosForHomePage returns null when no calendar period applies; otherwise it holds the
        // month name, the begin date and the end date, in that order.
        if (infosHomePage != null && infosHomePage.size() == 3) {

            // Two templates are chosen by whether the month name starts with a vowel; in both,
            // xxxx, yyyy and zzzz are replaced by the month, begin date and end date.
            if (Utils.firstCharIsVowel(infosHomePage.get(0))) {
                infoHomePageText = this.getString(R.string.message_actu_accueil_1).replaceAll("xxxx", infosHomePage.get(0))
                                                                                  .replaceAll("yyyy", infosHomePage.get(1))
                                                                                  .replaceAll("zzzz", infosHomePage.get(2));
            } else {
                infoHomePageText = this.getString(R.string.message_actu_accueil).replaceAll("xxxx", infosHomePage.get(0))
                                                                                .replaceAll("yyyy", infosHomePage.get(1))
                                                                                .replaceAll("zzzz", infosHomePage.get(2));
            }
        }

        ((TextView) this.findViewById(R.id.accueil_actu_mess)).setText(infoHomePageText);

        // On tag la page auprès d'Xiti
        TagXiti.tagPage(this, "MenuPrincipal", TagXiti.SiteHomePage);

        // On teste si une version superieure est disponible
        if (Utils.requireMAJ(this, Parametres.maj_version)) {
            // Si oui, on affiche un message de mise a jour avec Ok comme seule action possible
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled and has one button, so the only way past it is to
            // open the update link and close this screen.
            builder.setTitle("Mise à jour");
            builder.setMessage(R.string.maj_message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.dialog_bouton_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    // url_maj is the part after the semicolon in the maj_android value parsed by
                    // Parametres, or its default if that value never arrived.
                    Uri uri = Uri.parse(Parametres.url_maj);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);

                    // On quitte l'application
                    ActiviteAccueil.this.finish();
                }
            });
            builder.show();
        }

        // Cleared last, so only a later onStop can re-enable the refresh.
        this.background = false;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
        // Marks the screen as hidden, so the next onResume refreshes the parameters when a
        // connection is available.
        this.background = true;
    }

    /**
     * Methode appelee lors de la selection de l'option de recherche d'offres
     *
     * @param view
     */
    public void lancerRecherche(View view) {
        // Opens the search screen; this screen stays on the back stack beneath it.
        Intent intent = new Intent(this, TabRootActivite.class);
        this.startActivity(intent);
    }

    /**
     * Methode appelee lors de la selection de l'option d'actualisation
     *
     * @param view
     */
    public void lancerActualisation(View view) {

        // When the service flag is off, a dialog is shown instead of opening the refresh screen.
        if (Parametres.service_actu) {
            Intent intent = new Intent(this, ActiviteChoixActualisation.class);
            this.startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.dialog_error_title);
            // The text comes from the service messages map under actu_indisponible, which is
            // KEY_MESS_ACTU_INDISPO.
            builder.setMessage(Parametres.messages.get("actu_indisponible"));
            builder.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Méthode appelée pour accéder aux CGU
     *
     * @param view
     */
    public void lancerCGU(View view) {
        // Opens the terms screen, which returns here through its back button.
        Intent intent = new Intent(this, ActiviteCGU.class);
        this.startActivity(intent);
    }

}
