/*
 * Shows a confirmation dialog with its own layout instead of the standard alert frame. The Builder
 * collects string resource ids and click listeners, and create() then inflates abandon_dialog and
 * fills the title, the message and the two buttons. Each button calls its listener with the dialog
 * and BUTTON_POSITIVE or BUTTON_NEGATIVE, as a standard alert would. The click itself never
 * dismisses the dialog, so the listener has to do it.
 */
package com.weldefen.pemobile.actualisation.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.weldefen.pemobile.R;

/**
 * Boite de confirmation de l'abandon de l'actualisation, avec sa propre mise en page : un titre,
 * un message et deux boutons. Elle se construit par son Builder.
 */
public class AbandonCustomDialog extends Dialog {

	public AbandonCustomDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private Context context;
		/**
		 * String resource ids that create() passes straight to setText, so title, message and both
		 * button texts must be set before create().
		 */
		private int titre;
		private int message;
		private int textePositif;
		private int texteNegatif;
		private DialogInterface.OnClickListener ecouteurPositif;
		private DialogInterface.OnClickListener ecouteurNegatif;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int titre) {
			this.titre = titre;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int texte, DialogInterface.OnClickListener ecouteur) {
			this.textePositif = texte;
			this.ecouteurPositif = ecouteur;
			return this;
		}

		public Builder setNegativeButton(int texte, DialogInterface.OnClickListener ecouteur) {
			this.texteNegatif = texte;
			this.ecouteurNegatif = ecouteur;
			return this;
		}

		public AbandonCustomDialog create() {
			final AbandonCustomDialog dialog = new AbandonCustomDialog(context);
			// Android requires the window feature to be requested before setContentView.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// findViewById below only finds the layout's views once the content view is set.
			dialog.setContentView(R.layout.abandon_dialog);
			((TextView) dialog.findViewById(R.id.abandon_titre)).setText(titre);
			((TextView) dialog.findViewById(R.id.abandon_message)).setText(message);
			bouton(dialog, R.id.abandon_positif, textePositif, ecouteurPositif, DialogInterface.BUTTON_POSITIVE);
			bouton(dialog, R.id.abandon_negatif, texteNegatif, ecouteurNegatif, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		// Le bouton transmet la boite et son identifiant a son ecouteur
		private void bouton(final AbandonCustomDialog dialog, int id, int texte, final DialogInterface.OnClickListener ecouteur, final int quel) {
			Button bouton = (Button) dialog.findViewById(id);
			bouton.setText(texte);
			bouton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// With no listener the button does nothing, and it does not close the dialog
					// either.
					if (ecouteur != null)
						ecouteur.onClick(dialog, quel);
				}
			});
		}
	}
}
