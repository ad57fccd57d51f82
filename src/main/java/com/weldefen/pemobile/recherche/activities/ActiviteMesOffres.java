/*
 * Shows the offers saved in the MemoryDatabaseAssistant and lets the user open one in detail or
 * delete it with a long press. When the intent carries first=true and the list is not empty, it
 * checks online whether each saved offer still exists. A worker thread builds one or two UrlGSA
 * queries and parses each reply with GSAParser, whose callbacks collect the returned offers in
 * offresValides and count the finished queries. When the last query ends, ValidationHandler on the
 * main thread drops every saved offer missing from the replies, from both the list and the
 * database, then refreshes the list and header through recupererOffres.
 */
package com.weldefen.pemobile.recherche.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldefen.pemobile.Parametres;
import com.weldefen.pemobile.R;
import com.weldefen.pemobile.actualisation.utils.DateUtil;
import com.weldefen.pemobile.recherche.models.Offre;
import com.weldefen.pemobile.recherche.models.UrlGSA;
import com.weldefen.pemobile.recherche.utils.GSAParser;
import com.weldefen.pemobile.recherche.utils.GSAParserListener;
import com.weldefen.pemobile.recherche.utils.MemoryDatabaseAssistant;
import com.weldefen.pemobile.utils.Reachability;
import com.weldefen.pemobile.utils.TagXiti;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ActiviteMesOffres extends Activity implements GSAParserListener {
	private ListView lv;
	private MemoryDatabaseAssistant databaseAssistant;
	private OffreAdapter adapter;
	private ArrayList<Offre> offres;
	private boolean verification = true;
	private boolean background = false;
	GSAParser parser;
	/**
	 * Created in onCreate on the main thread, so its messages are handled there even when sent
	 * from the validation thread; message 0 means every query ended and message 1 means one
	 * failed.
	 */
	ValidationHandler handler;
	/**
	 * Filled by addOffre on the worker thread and read by the handler only after the last query
	 * has finished.
	 */
	private ArrayList<Offre> offresValides;
	/**
	 * Number of queries still running; finishParsing decrements it and posts message 0 when it
	 * reaches zero.
	 */
	private int requetesEnCours;
	private ProgressDialog dialogueChargement;
	/**
	 * Read in onResume to choose between the offline alert and starting validation.
	 */
	private boolean active_connection;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activite_mesoffres);

		final RelativeLayout navigationBar = (RelativeLayout) findViewById(R.id.include_navigation_bar);
		((TextView) navigationBar.findViewById(R.id.back_button))
		.setText(getString(R.string.back_button_accueil));
		((TextView) navigationBar.findViewById(R.id.title_activite))
		.setText(getString(R.string.title_activite_mes_offres));

		lv = (ListView) findViewById(R.id.listview);

		background = false;
		databaseAssistant = new MemoryDatabaseAssistant(this);

		parser = new GSAParser();
		// Registers this activity to receive addOffre, totalNumber and finishParsing from the
		// parser.
		parser.addListener(this);
		handler = new ValidationHandler();

		offres = new ArrayList<Offre>();
		adapter = new OffreAdapter(this, R.layout.offre_item);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				lancerDetail(position);
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// The offre_10 value identifies the offer: it replaces xxxx in the dialog texts
				// and is the key passed to removeOffre.
				final String offre10 = offres.get(position).get("offre_10");
				final String title = getString(R.string.delete_offre_text1).replaceAll("xxxx", offre10);
				final String mess = getString(R.string.delete_offre_text2).replaceAll("xxxx", offre10);

				final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				builder.setTitle(title);
				builder.setMessage(R.string.dialog_delete_offer);
				builder.setCancelable(false);

				builder.setPositiveButton(R.string.dialog_bouton_oui, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
						// Removes the row from the in-memory list and the database, then
						// recupererOffres redraws the list and header, so deleting the last offer
						// also brings up the no-saved-offer dialog.
						offres.remove(position);
						databaseAssistant.removeOffre(offre10);
						final Toast toast = Toast.makeText(getParent(), mess, Toast.LENGTH_LONG);
						toast.show();
						recupererOffres();
					}
				});
				builder.setNegativeButton(R.string.dialog_bouton_non, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
						dialog.cancel();
					}
				});
				builder.show();
				// Consumed, so the press does not also open the offer's detail.
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Kept for the validation step below as well as for the parameter refresh.
		active_connection = Reachability.checkInternetConnexion(getParent());
		if (active_connection) {
			if (background) Parametres.updateParametres(getParent());
		}

		TagXiti.tagPage(getParent(), "MesOffres", TagXiti.SiteOffres); // envoi du xiti

		// lancer la recherche des offres et la vérification (si la connexion internet est active)
		background = false;
		// Reloaded from the database on every resume; the adapter reads the offres field in
		// getCount and getItem, so it sees the new list once recupererOffres notifies it.
		offres = databaseAssistant.getOffres();
		recupererOffres();

		// verification starts true, so validation runs only when the intent carries first=true. The
		// extra is read once and verification set back to true afterwards, so it runs at most once
		// per instance.
		if (getIntent().getBooleanExtra("first", false)) {
			verification = false;
			getIntent().removeExtra("first");
		}
		 
		// There is nothing to check when no offer is saved.
		if (!verification && offres.size() > 0) {
			if (!active_connection) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				builder.setTitle("Erreur");
				builder.setMessage("Votre connexion internet semble avoir été interrompue. Vous ne pouvez récupérer les 25 offres suivantes");
				builder.setCancelable(false);

				builder.setPositiveButton(R.string.dialog_bouton_oui, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
						dialog.cancel();
					}
				});
				builder.show();
			} else {
				// Cancelable progress dialog; ValidationHandler dismisses it when validation ends
				// or fails.
				dialogueChargement = ProgressDialog.show(getParent(),
						"Chargement", "Vérification de la disponibilité des offres mémorisées", true);
				dialogueChargement.setCancelable(true);
				// The network queries and parsing run off the main thread, and their results come
				// back only through the handler.
				final Thread thread = new Thread() {
					@Override
					public void run() {
						startValidating();
					}
				};
				thread.start();
			}
		}
		verification = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		background = true;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public void onBackPressed(final View view) {
		onBackPressed();
	}

	/**
	 * Fetches nothing: it redraws the list and sets the header by count, so 3 offers gives "3 "
	 * followed by the severals string. With zero offers, a dialog offers to switch the root
	 * TabHost to tab 1.
	 */
	private void recupererOffres() {
		adapter.notifyDataSetChanged();
		final RelativeLayout headerPE = (RelativeLayout) findViewById(R.id.include_header_weldefen);
		switch (offres.size()) {
		case 0 : 
			((TextView) headerPE.findViewById(R.id.header_weldefen))
			.setText(getString(R.string.header_weldefen_offres_none));
			break;
		case 1 : 
			((TextView) headerPE.findViewById(R.id.header_weldefen))
			.setText(getString(R.string.header_weldefen_offres_one));
			break;
		default : 
			((TextView) headerPE.findViewById(R.id.header_weldefen))
			.setText(new Integer(offres.size()).toString() + " " + getString(R.string.header_weldefen_offres_severals));
			break;
		}

		if (offres.size() == 0) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle(R.string.dialog_info_title);
			builder.setMessage(R.string.dialog_no_saved_offer);

			builder.setCancelable(false);
			builder.setPositiveButton(R.string.dialog_bouton_oui, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int whichButton) {
					((TabRootActivite) ((TabActivite) getParent()).getParent())
					.getTabHost().setCurrentTab(1);
				}
			});
			builder.setNegativeButton(R.string.dialog_bouton_non, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int whichButton) {
					dialog.cancel();
				}
			});
			builder.show();
		}
	}

	private void startValidating() {
		offresValides = new ArrayList<Offre>();

		// More than 50 offers are split into two queries, the first 50 and all the rest, so 70
		// offers gives 50 and 20, and 120 gives 50 and 70. The counter is set before either query
		// starts, so finishParsing cannot reach zero early.
		requetesEnCours = offres.size() > 50 ? 2 : 1;
		if (offres.size() > 50) {
			UrlGSA urlGSA = new UrlGSA(new ArrayList<Offre>(offres.subList(0, 50)));
			// startParsing blocks until its reply is parsed, so the two queries run one after the
			// other on this thread.
			startParsing(urlGSA);
			urlGSA = new UrlGSA(new ArrayList<Offre>(offres.subList(50, offres.size())));
			startParsing(urlGSA);
		} else {
			final UrlGSA urlGSA = new UrlGSA(offres);
			startParsing(urlGSA);
		}
	}

	/**
	 * Opens the URL from getUrlString(false) and parses the reply synchronously on the calling
	 * thread. Any parse, I/O or null-pointer error, including the one thrown when the URL could
	 * not be built and url stays null, posts message 1 to the handler.
	 */
	public void startParsing(final UrlGSA urlGSA) {
		URL url = null;
		try {
			url = new URL(urlGSA.getUrlString(false));
		} catch (final MalformedURLException e1) {
			e1.printStackTrace();
		}
		try {
			parser.parse(new InputSource(url.openStream()));
		} catch (final SAXException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		} catch (final IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		} catch (final NullPointerException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}
	}

	// Lancer lactivité qui donne le détail de loffre.
	private void lancerDetail(final int position) {
		final TabActivite parent = (TabActivite) getParent();
		final Intent intent = new Intent(parent, ActiviteDetailOffre.class);
		final Bundle bundle = new Bundle();
		bundle.putSerializable("offres", offres);
		bundle.putInt("index", position);
		bundle.putInt("total", offres.size());
		bundle.putInt("origine", ActiviteDetailOffre.ORIGINE_MESOFFRES);
		intent.putExtra("bundle", bundle);
		parent.startChildActivity("ActiviteDetailOffre", intent);
	}

	@Override
	public void addOffre(final Offre offre) {
		// Called by the parser for each offer in a reply, on the worker thread.
		offresValides.add(offre);
	}

	@Override
	public void totalNumber(final int number) {
	}

	@Override
	public void finishParsing() {
		// Posts to the handler created on the main thread, so the list and dialogs are touched
		// only there, once every query has ended. A failed query never gets here: it posts message
		// 1 instead, and then nothing is removed.
		if (--requetesEnCours == 0) handler.sendEmptyMessage(0);
	}

	// Un adapter propre au ListView. On redéfinit sa méthode getView().
	private class OffreAdapter extends BaseAdapter {
		private int layoutId;
		private Context context;
		OffreAdapter(final Context context, final int layoutId) {
			this.context = context;
			this.layoutId = layoutId;
		}
		@Override
		public int getCount() {
			// Reads the field each time, so a list replaced in onResume is picked up.
			return offres.size();
		}

		@Override
		public Offre getItem(final int position) {
			return offres.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		// 1 seul type de View pour nous.
		@Override
		public int getViewTypeCount() {
			return 1;
		}

		// Remplit la vue de l'offre à partir du layout fourni au constructeur.
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			if (convertView == null) {
				final LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(layoutId, parent, false);
			}
			final Offre offre = offres.get(position);
			((TextView) convertView.findViewById(R.id.resultat_item_intitule)).setText(offre.get("offre_35"));
			// Offers whose offre_67 is "A" show the company from offre_89; every other offer shows
			// a fixed contact text.
			if (!offre.get("offre_67").equals("A")) 
				((TextView) convertView.findViewById(R.id.resultat_item_entreprise))
				.setText("Contact : POLE EMPLOI");
			else 
				((TextView) convertView.findViewById(R.id.resultat_item_entreprise))
				.setText("Entreprise : " + offre.get("offre_89"));

			((TextView) convertView.findViewById(R.id.resultat_item_date))
			.setText("Date de diffusion : " + DateUtil.reformatDate(offre.get("offre_19"), "dd/MM/yyyy"));
			((TextView) convertView.findViewById(R.id.resultat_item_lieu)).setText(offre.get("offre_38"));
			return convertView;
		}
	}

	private class ValidationHandler extends Handler {
		@Override
		public void handleMessage(final Message message) {
			// A query failed: the offers are kept and the user told, once even if both queries
			// failed.
			if (message.what == 1) {
				// A failed query also ends silently if the user has already cancelled the progress
				// dialog.
				if (dialogueChargement.isShowing()) {
					dialogueChargement.dismiss();
					new AlertDialog.Builder(getParent()).setTitle("Erreur")
					.setMessage("Votre connexion internet semble avoir été interrompue. Vous ne pouvez récupérer les 25 offres suivantes")
					.setPositiveButton(R.string.dialog_bouton_oui, null).show();
				}
				return;
			}
			final ArrayList<String> offre10Valides = new ArrayList<String>();
			for (final Offre o : offresValides) {
				offre10Valides.add(o.get("offre_10"));
			}
			// Computed before the removal loop: 5 saved offers with 4 returned gives true.
			final boolean deleted = offres.size() != offresValides.size();
			// Walks backwards so that removing index i does not shift the entries still to be
			// visited.
			for (int i = offres.size() - 1; i >= 0; i--) {
				final String offre10 = offres.get(i).get("offre_10");
				if (!offre10Valides.contains(offre10)) {
					offres.remove(i);
					databaseAssistant.removeOffre(offre10);
				}
			}

			// When offers were dropped, the list is redrawn only after the user presses OK.
			if (deleted) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				builder.setTitle(R.string.dialog_info_title);
				builder.setMessage(R.string.dialog_mise_a_jour_offres);
				builder.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
						dialog.cancel();
						recupererOffres();
					}
				});
				builder.show();
			} else {
				recupererOffres();
			}
			dialogueChargement.dismiss();
		}
	}
}
