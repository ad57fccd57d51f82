/*
 * Builds and shows a connection-error alert whose single OK button closes it; the title, message
 * and button text come from string resources.
 */
package com.weldefen.pemobile.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.weldefen.pemobile.R;

/**
 * Utilitaire pour la création de boîtes de dialogue modales
 *
 */
public class DialogManager {

    /**
     * The context must be able to host a dialog, since show() is called at once and no handle to
     * the dialog is returned.
     */
    public static void pasDeConnexion(Context context){
        AlertDialog.Builder maBoiteDeDialogue = new AlertDialog.Builder(context);
        maBoiteDeDialogue
                .setTitle(R.string.dialog_connection_error_title);

        maBoiteDeDialogue
                .setMessage(R.string.dialog_connection_error_message);

        maBoiteDeDialogue.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancelling also dismisses the dialog; nothing else happens on OK.
                dialog.cancel();
            }
        });
        // Affichage de la boite
        maBoiteDeDialogue.show();
    }

}
