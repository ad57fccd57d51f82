/*
 * Shows job offers one per page in a swipeable SlideGallery, lets the user move between them, and
 * pulls the next 25 offers from the server when the user passes the last one. The offer list, its
 * index, the total and the request URL arrive in the intent bundle and are written back into it on
 * return, so the calling screen can restore its state. A fetch runs in startParsing on a worker
 * thread. The GSAParser calls back into addOffre and totalNumber while it parses and into
 * finishParsing at the end, and ParserHandler then updates the gallery on the UI thread.
 * DetailOffreAdapter adds one blank trailing slot while more offers remain, and selecting that
 * slot starts the fetch.
 */
package com.weldefen.pemobile.recherche.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.weldefen.pemobile.utils.SlideGallery;
import com.weldefen.pemobile.utils.SlideGalleryAdapter;
import com.weldefen.pemobile.utils.TagXiti;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Runs inside a TabActivite, so dialogs, toasts and connectivity checks use getParent() as their
 * context, and navigation goes through the parent's updateIntent and startChildActivity.
 */
public class ActiviteDetailOffre extends Activity implements GSAParserListener {
	/**
	 * Values of origine, read from the bundle: they pick the back button label, whether the save
	 * option is shown and which screen onBackPressed rebuilds.
	 */
	public static final int ORIGINE_RESULTATS = 0;
	public static final int ORIGINE_CARTE = 1;
	public static final int ORIGINE_MESOFFRES = 2;

	/**
	 * Records which offers were viewed, keyed by their "offre_10" value, each time a real offer is
	 * selected.
	 */
	private MemoryDatabaseAssistant databaseAssistant;

	/**
	 * True while more offers can be fetched: fewer loaded than total and fewer than 1000. While
	 * true, the adapter shows one extra placeholder slot.
	 */
	private boolean hasNext;
	private boolean active_connection;
	/**
	 * Passed to urlGSA.getUrlString, and chooses which bundle key ("offresDate" or "offres") holds
	 * the list.
	 */
	private boolean sort_by_date = false;

	private ArrayList<Offre> offres;
	private int origine;
	/**
	 * Position of the last real offer selected. lancerCarte uses it, and the initial selection
	 * restores it.
	 */
	private int index;
	/**
	 * Server-side result count, -1 if the bundle lacks it. totalNumber overwrites it during a
	 * fetch.
	 */
	private int total;
	private UrlGSA urlGSA;

	private DetailOffreAdapter adapter;
	private GSAParser parser;
	/**
	 * Created on the UI thread, so messages sent to it from the parsing thread are handled on the
	 * UI thread.
	 */
	private ParserHandler handler;
	private ProgressDialog dialogueChargement;

	private SlideGallery gallery;
	/**
	 * Set in onStop and cleared in onResume, so parameters are refreshed only when the screen
	 * comes back from the background.
	 */
	private boolean background = false;

	/**
	 * Builds the header and navigation bar, reads the bundle, wires the gallery and buttons, then
	 * starts locating every loaded offer on a background thread; with an empty list that loop runs
	 * zero times.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activite_detailoffre);
		background = false;

		final RelativeLayout navigationBar = (RelativeLayout) findViewById(R.id.include_navigation_bar);

		final TextView titleActivite = (TextView) navigationBar
				.findViewById(R.id.title_activite);
		titleActivite.setText(getString(R.string.title_activite_detailoffre));
		TextView texteSave = ((TextView) navigationBar
				.findViewById(R.id.option_button));
		texteSave.setText(getString(R.string.option_button_enregistrer));

		final RelativeLayout headerPE = (RelativeLayout) findViewById(R.id.include_header_weldefen);
		headerPE.findViewById(R.id.next_button).setVisibility(View.VISIBLE);

		// The bundle is expected to be present, because offres is used unconditionally below.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			if (bundle.getBoolean("sortType", false)) {
				offres = (ArrayList<Offre>) bundle.getSerializable("offresDate");
			} else {
				offres = (ArrayList<Offre>) bundle.getSerializable("offres");
			}
			// The bundle's sortType flag decides which list key was read above.
			total = bundle.getInt("total", -1);
			index = bundle.getInt("index", 0);
			origine = bundle.getInt("origine");
			urlGSA = (UrlGSA) bundle.getSerializable("url");
			// Example: 25 offers loaded and total 120 gives true; 1000 loaded and total 1500 gives
			// false, so paging stops at 1000.
			hasNext = (offres.size() < total) && (offres.size() < 1000);
			sort_by_date = bundle.getBoolean("sortType");
		}

		// Offers opened from the saved-offers screen cannot be saved again, so the save option
		// stays hidden for them.
		if (origine != ORIGINE_MESOFFRES)
			navigationBar.findViewById(R.id.option_button)
					.setVisibility(View.VISIBLE);

		parser = new GSAParser();
		parser.addListener(this);
		handler = new ParserHandler();
		databaseAssistant = new MemoryDatabaseAssistant(this);

		gallery = (SlideGallery) findViewById(R.id.slide_gallery);
		adapter = new DetailOffreAdapter(this, offres);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The counter is capped at 1000 to match the paging limit; for example, position 4
				// with total 120 shows "5 sur 120".
				if (total > 1000)
					((TextView) headerPE.findViewById(R.id.header_weldefen))
							.setText((position + 1) + " sur 1000");
				else
					((TextView) headerPE.findViewById(R.id.header_weldefen))
							.setText((position + 1) + " sur " + total);
				if (position == 0) {
					headerPE.findViewById(R.id.previous_button).setVisibility(
							View.GONE);
				} else {
					headerPE.findViewById(R.id.previous_button).setVisibility(
							View.VISIBLE);
				}
				// The next button hides only on the last real offer when nothing more can be
				// fetched; otherwise it stays visible, including on the placeholder.
				if (!hasNext && (position == offres.size() - 1)) {
					headerPE.findViewById(R.id.next_button).setVisibility(
							View.GONE);
				} else {
					headerPE.findViewById(R.id.next_button).setVisibility(
							View.VISIBLE);
				}
				// Position equal to offres.size() is the adapter's placeholder slot, which exists
				// only while hasNext is true.
				if (hasNext && (position == offres.size())) {
					active_connection = Reachability
							.checkInternetConnexion(getParent());
					// Offline: the user is warned and the gallery stays on the placeholder.
					if (!active_connection) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getParent());
						builder.setTitle("Erreur");
						builder.setMessage("Votre connexion internet semble avoir été interrompue. Vous ne pouvez récupérer les 25 offres suivantes");
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.dialog_bouton_oui,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								});
						builder.show();
					} else {
						dialogueChargement = ProgressDialog.show(getParent(),
								getString(R.string.titre_chargement_resultats),
								getString(R.string.message_chargement_resultats));
						// Steps back onto the last real offer while loading. ParserHandler later
						// moves one step forward, onto the first newly added offer.
						gallery.setSelection(gallery.getSelectedItemPosition() - 1);
						// The network fetch and parsing run on a worker thread. Parsed offers come
						// back through addOffre, which hands them to the UI thread, and the end is
						// signalled through the handler.
						Thread parsingThread = new Thread() {
							public void run() {
								startParsing();
							}
						};
						parsingThread.start();
					}
				} else {
					// Real offer: remember it for lancerCarte and mark it as viewed.
					index = position;
					// on ajoute l'offre à la liste d'offres vues
					String numeroOffre = offres.get(position).get("offre_10");
					databaseAssistant.addOffreVue(numeroOffre);
				}
			}

		});
		// Restores the offer chosen on the previous screen, or the first one by default.
		gallery.setSelection(index);

		headerPE.findViewById(R.id.previous_button).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						gallery.setSelection(gallery.getSelectedItemPosition() - 1);
					}
				});
		// From the last real offer this starts a fetch directly, without the connectivity check
		// the placeholder path does. The button is hidden there when hasNext is false, so a fetch
		// is only offered when more offers exist.
		headerPE.findViewById(R.id.next_button).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Si l'item suivant est l'item NEXT_ITEM, alors on
						// simule le clic sur ce bouton pour lancer la
						// récupération de résultats
						if (gallery.getSelectedItemPosition() == offres.size() - 1) {
							dialogueChargement = ProgressDialog.show(
									getParent(),
									getString(R.string.titre_chargement_resultats),
									getString(R.string.message_chargement_resultats));
							Thread parsingThread = new Thread() {
								public void run() {
									startParsing();
								}
							};
							parsingThread.start();
						} else {
							gallery.setSelection(gallery.getSelectedItemPosition() + 1);
						}
					}
				});

		// selon l'activité d'origine, on change le texte du bouton retour
		switch (origine) {
		case ORIGINE_RESULTATS:
			((TextView) navigationBar.findViewById(R.id.back_button))
					.setText(getString(R.string.back_button_resultats));
			break;
		case ORIGINE_CARTE:
			((TextView) navigationBar.findViewById(R.id.back_button))
					.setText(getString(R.string.back_button_carte));
			break;
		case ORIGINE_MESOFFRES:
			break;
		}

		// on lance la géolocalisation des offres
		startLocating(0, offres.size() - 1);
	}

	/**
	 * Refreshes the app parameters only when returning from the background with a connection, then
	 * tags the page and clears the background flag.
	 */
	@Override
	public void onResume() {
		super.onResume();
		active_connection = Reachability.checkInternetConnexion(getParent());
		if (active_connection && background)
			Parametres.updateParametres(getParent());
		TagXiti.tagPage(getParent(), "DetailOffre", TagXiti.SiteOffres);
		background = false;
	}

	/* Quand on passe en arrière-plan ! */
	public void onStop() {
		// Marks that the activity left the screen, so the next onResume knows to refresh the
		// parameters.
		super.onStop();
		background = true;
	}

	/**
	 * Hands control back to the screen that opened the detail view, then finishes this activity.
	 */
	public void onBackPressed() {
		if (origine != ORIGINE_MESOFFRES) {
			TabActivite parent = (TabActivite) getParent();
			// The same bundle that came in is updated and passed on, so the calling screen gets
			// the list with any fetched offers and the current position.
			Bundle bundle = getIntent().getBundleExtra("bundle");
			if (bundle.getBoolean("sortType", false)) {
				bundle.putSerializable("offresDate", offres);
			} else {
				bundle.putSerializable("offres", offres);
			}
			// The gallery position, not index, is stored, so the calling screen reopens on the
			// offer last shown.
			bundle.putInt("index", gallery.getSelectedItemPosition());
			switch (origine) {
			case ORIGINE_RESULTATS:
				Intent intent = new Intent(getParent(),
						ActiviteResultats.class);
				intent.putExtra("bundle", bundle);
				parent.updateIntent("ActiviteResultats", intent);
				break;
			case ORIGINE_CARTE:
				intent = new Intent(getParent(), ActiviteCarte.class);
				intent.putExtra("bundle", bundle);
				parent.updateIntent("ActiviteCarte", intent);
				break;
			}
		} else {
			// Saved offers are reloaded by their own screen, with "first" set to false.
			TabActivite parent = (TabActivite) getParent();
			Intent intent = new Intent(parent, ActiviteMesOffres.class);
			intent.putExtra("first", false);
			parent.updateIntent("ActiviteMesOffres", intent);
		}
		finish();
	}

	/**
	 * Entry point with a View parameter for the back button, delegating to the no-argument
	 * version.
	 */
	public void onBackPressed(View source) {
		onBackPressed();
	}

	/**
	 * Lance une alerte de confirmation de sauvegarde de l'offre consultée.
	 * Lorsque l'utilisateur valide la demande, on sauvegarde l'offre en mémoire.
	 * 
	 * @param source
	 */
	public void onOptionPressed(View source) {
		// A local assistant bound to the parent context, separate from the field, is used for
		// saving.
		final MemoryDatabaseAssistant databaseAssistant = new MemoryDatabaseAssistant(
				getParent());
		final Offre offre = offres.get(gallery.getSelectedItemPosition());

		// An offer already stored under the same "offre_10" value is not saved twice; instead a
		// warning is shown and an error page is tagged.
		if (!databaseAssistant.matchOffre(offre.get("offre_10"))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle(R.string.dialog_info_title);
			builder.setMessage(R.string.dialog_save_offer);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.dialog_bouton_oui,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							databaseAssistant.addOffre(offre);
							// The saved-offer message holds the placeholder "xxxx", which is
							// replaced by the offer's "offre_10" value.
							String messText = getString(
									R.string.saved_offre_text).replaceAll(
									"xxxx", offre.get("offre_10"));
							Toast toast = Toast.makeText(getParent(),
									messText, Toast.LENGTH_SHORT);
							toast.show();
						}
					});
			builder.setNegativeButton(R.string.dialog_bouton_non,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
			builder.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle(R.string.dialog_warning_title);
			builder.setMessage(R.string.dialog_offer_saved_already);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.dialog_ok_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
			builder.show();
			TagXiti.tagPage(getParent(), "Recherche-OffreDejaEnr", TagXiti.SiteErreur);
		}
	}

	/*
	 * Démarre le parsing du flux xml
	 */
	public void startParsing() {
		// Runs on a worker thread; it must not touch views directly. Results come back through the
		// listener callbacks and the handler.
		URL url = null;
		try {
			// Builds the request from urlGSA's current start offset and the sort flag, so each
			// call fetches the page that ParserHandler advanced to.
			url = new URL(urlGSA.getUrlString(sort_by_date));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			// If the URL could not be built, url is null here; the NullPointerException branch
			// below then reports it like any read failure.
			parser.parse(new InputSource(url.openStream()));
		} catch (SAXException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		} catch (NullPointerException e) {
			// Every failure path sends message 1, which dismisses the progress dialog and shows
			// the connection error.
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Ajoute une offre à la liste d'offres affichées.
	 * 
	 * @param offre
	 */
	public void addOffre(final Offre offre) {
		// On the UI thread, which reads the list.
		runOnUiThread(new Runnable() {
			public void run() {
				adapter.addOffre(offre);
			}
		});
	}

	/**
	 * Signaler la fin du parsing via le Handler, pour manipuler le contenu
	 * de la galerie depuis le Thread principal
	 */
	public void finishParsing() {
		// Message 0 means success; ParserHandler refreshes the gallery on the main thread.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Met à jour le nombre total de résultats.
	 * 
	 * @param n_results
	 */
	public void totalNumber(int n_results) {
		// Called by the parser with the server's result count; ParserHandler compares it with the
		// list size to set hasNext.
		total = n_results;
	}

	/*
	 * Lancer la géolocalisation pour toutes les adresses d'un bloc
	 */
	public void startLocating(final int startIndex, final int endIndex) {
		// Locating runs off the UI thread. Bounds are inclusive, so (0, 24) locates 25 offers, and
		// an end below the start does nothing.
		Thread thread = new Thread() {
			public void run() {
				for (int i = startIndex; i <= endIndex; i++) {
					offres.get(i).locate();
				}
			}
		};
		thread.start();
	}

	/**
	 * Affiche l'offre courante sur la carte.
	 * 
	 * @param source
	 */
	public void lancerCarte(View source) {
		// Opens the map for the offer at index. It first stores index in the bundle and registers
		// it as this screen's intent in the parent, so coming back from the map reopens the detail
		// at the same offer.
		TagXiti.tagActionClick(this, "Carte", TagXiti.SiteOffres);
		TabActivite parent = (TabActivite) getParent();
		Intent intent = new Intent(parent, ActiviteCarte.class);
		intent.putExtra("offre", offres.get(index));
		// on mémorise la position courante pour le retour sur le détail
		Intent updateIntent = new Intent(parent, ActiviteDetailOffre.class);
		Bundle updateBundle = getIntent().getBundleExtra("bundle");
		updateBundle.putInt("index", index);
		updateIntent.putExtra("bundle", updateBundle);
		parent.updateIntent("ActiviteDetailOffre", updateIntent);
		parent.startChildActivity("ActiviteCarte", intent);
	}

	/**
	 * Partage l'offre courante par email.
	 * 
	 * @param source
	 */
	public void lancerPartage(View source) {
		TagXiti.tagActionClick(this, "PartagerOffre", TagXiti.SiteOffres);
		// Builds the email from the offer currently shown in the gallery.
		Offre offre = offres.get(gallery.getSelectedItemPosition());
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Declares the content as an email, so the chooser lists email-capable apps.
		intent.setType("message/rfc822");
		String mailSubject = getString(R.string.mail_header);
		intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject
				+ offre.get("offre_35") + " " + offre.get("offre_10"));

		// Sections follow the layout used in initialize: company or contact, the other
		// characteristics, the dated location, the description, then the "offre_151" link and the
		// footer.
		StringBuffer detailOffre = new StringBuffer();
		/* Information entreprise ou contact */
		if (offre.get("offre_67").equals("A")) {
			// When "offre_67" equals "A", the value of "offre_89" is shown under the company
			// label; otherwise the contact is the uppercased app title.
			String entreprise = getString(R.string.detailoffre_entreprise);
			detailOffre.append(entreprise + " : " + offre.get("offre_89")
					+ "\n\n");
		} else {
			String weldefen = getString(R.string.title_activite);
			String contact = getString(R.string.detailoffre_contact);
			detailOffre.append(contact + " : " + weldefen.toUpperCase()
					+ "\n\n");
		}
		detailOffre.append(getString(R.string.detailoffre_nature) + " : "
				+ offre.get("offre_28") + "\n");
		detailOffre.append(getString(R.string.detailoffre_duree) + " : "
				+ offre.get("offre_44") + "\n");
		detailOffre.append(getString(R.string.detailoffre_formation) + " : "
				+ offre.get("offre_45") + " " + offre.get("offre_46") + "\n");
		// "<BR>" markers in "offre_42" are turned into spaces for plain-text mail.
		detailOffre.append(getString(R.string.detailoffre_salaire) + " : "
				+ offre.get("offre_42").replaceAll("<BR>", " ") + "\n");
		detailOffre.append(getString(R.string.detailoffre_contrat) + " : "
				+ offre.get("offre_41") + "\n");
		detailOffre.append(getString(R.string.detailoffre_experience) + " : "
				+ offre.get("offre_43") + "\n");
		// "offre_19" is reformatted to dd/MM/yyyy through DateUtil, as on screen.
		detailOffre.append(getString(R.string.detailoffre_date) + " : "
				+ DateUtil.reformatDate(offre.get("offre_19"), "dd/MM/yyyy")
				+ "\n");
		detailOffre.append(getString(R.string.detailoffre_localisation)
				+ " : " + offre.get("offre_38") + "\n\n");
		detailOffre.append(getString(R.string.detailoffre_description)
				+ " : \n" + offre.get("offre_36") + "\n\n");
		detailOffre.append("Cette annonce peut être trouvée à l'adresse suivante : "
				+ offre.get("offre_151") + "\n\n\n");
		detailOffre.append(getString(R.string.mail_footer_message));
		intent.putExtra(Intent.EXTRA_TEXT, detailOffre.toString());

		((TabActivite) getParent()).startChildActivity("EnvoiEmail",
				Intent.createChooser(intent, "Envoi email :"));
	}

	/**
	 * Propose l'accès au site mobile dédié à l'alternance.
	 * 
	 * @param source
	 */
	public void lancerAlternance(View source) {
		// Asks for confirmation before leaving the app for the work-study mobile site.
		TagXiti.tagActionClick(this, "LienAlternance", TagXiti.SiteOffres);
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle(R.string.dialog_info_title);
		builder.setMessage(R.string.dialog_acces_alternance);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dialog_bouton_oui,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// On confirmation the site opens through ACTION_VIEW, handled by whatever
						// browser the system picks.
						Uri uri = Uri.parse("http://m.pole-emploi-jeune.fr");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
		builder.setNegativeButton(R.string.dialog_bouton_non,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	/**
	 * Runs on the UI thread and ends a fetch: message 1 for failure, any other value for success.
	 */
	private class ParserHandler extends Handler {
		/**
		 * The progress dialog shown before the fetch is dismissed on both paths.
		 */
		public void handleMessage(Message msg) {
			// The page could not be read (message 1): the gallery stays on the last offer and the
			// user is told.
			if (msg.what == 1) {
				dialogueChargement.dismiss();
				new AlertDialog.Builder(getParent()).setTitle("Erreur")
				.setMessage("Votre connexion internet semble avoir été interrompue. Vous ne pouvez récupérer les 25 offres suivantes")
				.setPositiveButton(R.string.dialog_bouton_oui, null).show();
				return;
			}
			// on actualise l'adapteur avec les quelques nouveaux résultats qui
			// se sont mis dans la liste du parser
			if (total > offres.size() && offres.size() < 1000) {
				// More offers remain, so the start offset moves forward one page of 25 for the
				// next fetch, for example from 25 to 50.
				hasNext = true;
				urlGSA.setStart(urlGSA.getStart() + 25);
			} else {
				hasNext = false;
			}
			// Redraws the gallery with the new offers, then locates only the last block of 25. For
			// example, with 50 offers, (49 / 25) * 25 = 25, so offers 25 to 49 are located; with
			// 37 offers, the range is 25 to 36.
			adapter.notifyDataSetChanged();
			// on démarre la localisation géographique des offres
			startLocating(((offres.size() - 1) / 25) * 25, offres.size() - 1);
			// Moves off the last real offer, selected before loading, onto the first new one, or
			// onto the placeholder if nothing was added.
			gallery.setSelection(gallery.getSelectedItemPosition() + 1);
			dialogueChargement.dismiss();
		}
	}

	/**
	 * Gallery adapter over the offers that adds one blank trailing item while hasNext is true;
	 * selecting it is what starts a fetch.
	 */
	private class DetailOffreAdapter extends SlideGalleryAdapter<Offre> {

		/**
		 * View types: a filled offer page, or the blank placeholder at the end.
		 */
		private final static int NORMAL_ITEM = 0;
		private final static int NEXT_ITEM = 1;

		/**
		 * Passes the list to SlideGalleryAdapter, whose elements list getCount, addOffre and
		 * getItemViewType work on.
		 */
		public DetailOffreAdapter(Context context, ArrayList<Offre> offres) {
			super(context, offres);
		}

		/**
		 * One extra slot while more offers can be fetched: 25 elements with hasNext true gives 26.
		 */
		@Override
		public int getCount() {
			return hasNext ? elements.size() + 1 : elements.size();
		}

		/**
		 * Ajoute une offre à la liste d'offres.
		 * 
		 * @param offre
		 *            Offre
		 */
		public void addOffre(Offre offre) {
			elements.add(offre);
		}

		/**
		 * Two view types, so the gallery never recycles a blank placeholder view as an offer page
		 * or the other way round.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Quand on arrive à la fin de la liste, la position à laquelle on est
		 * doit déclencher le repli de résultats supplémentaires
		 */
		@Override
		public int getItemViewType(int position) {
			// The slot just past the last element is the placeholder, and only while hasNext is
			// true.
			return hasNext && (position == elements.size()) ? NEXT_ITEM
					: NORMAL_ITEM;
		}

		/**
		 * Offer pages are built by the superclass, which calls initialize; the placeholder gets a
		 * fresh empty View.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == NORMAL_ITEM) {
				return super.getView(position, convertView, parent);
			} else {
				return new View(ActiviteDetailOffre.this.getParent());
			}
		}

		/**
		 * Fills one offer page. The header fields come first, then the call and work-study boxes,
		 * the web link, the company or contact line and the other characteristics.
		 */
		@Override
		protected void initialize(View view, int position) {
			// Reads from the activity's offres list by position; getView reaches this only for
			// real offers.
			final Offre offre = offres.get(position);

			/* Texte pour l'en-tête */
			((TextView) view.findViewById(R.id.detailoffre_intitule))
					.setText(offre.get("offre_35"));
			((TextView) view.findViewById(R.id.detailoffre_contrat))
					.setText(offre.get("offre_41"));
			((TextView) view.findViewById(R.id.detailoffre_experience))
					.setText(offre.get("offre_43"));
			((TextView) view.findViewById(R.id.detailoffre_date))
					.setText(DateUtil.reformatDate(offre.get("offre_19"),
							"dd/MM/yyyy"));
			((TextView) view.findViewById(R.id.detailoffre_localisation))
					.setText(offre.get("offre_38"));
			((TextView) view.findViewById(R.id.detailoffre_description))
					.setText(offre.get("offre_36"));
			((TextView) view.findViewById(R.id.detailoffre_numero))
					.setText(offre.get("offre_10"));

			/* On met en place le bouton "Appeler" si c'est possible */
			if (!offre.hasPhoneNumber()) {
				// Without a phone number, the call box is collapsed to zero size instead of being
				// hidden.
				RelativeLayout encartBtnAppeler = (RelativeLayout) view
						.findViewById(R.id.encart_bouton_appeler);
				// LinearLayout parameters with width and height 0 take the box out of the visible
				// layout.
				ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(0,
						0);
				encartBtnAppeler.setLayoutParams(params);
			} else {
				// Kept in a final local so the nested click listeners can use it.
				final String offre_90 = offre.get("offre_90");
				ImageView btn_appeler = (ImageView) view
						.findViewById(R.id.contacter);
				btn_appeler.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TagXiti.tagActionClick(ActiviteDetailOffre.this,
								"Appeler", TagXiti.SiteOffres);
						String contactMess = getString(R.string.dialog_contact_employeur);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getParent());
						builder.setTitle(R.string.dialog_info_title);
						builder.setMessage(contactMess + offre_90);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.dialog_bouton_oui,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// ACTION_DIAL opens the dialer with the number filled in;
										// the user still places the call.
										Uri uri = Uri.parse("tel:" + offre_90);
										Intent intent = new Intent(
												Intent.ACTION_DIAL, uri);
										startActivity(intent);
									}
								});
						builder.setNegativeButton(R.string.dialog_bouton_non,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								});
						builder.show();
					}
				});
			}

			// The work-study box is shown only when the global setting and the offer both allow
			// it.
			if (Parametres.service_alternance && offre.isAlternance()) {
				view.findViewById(R.id.encart_bouton_alternance).setVisibility(
						View.VISIBLE);
			}

			/* On met en place le lien vers Pôle emploi */
			final String offre_151 = offre.get("offre_151");
			// The link text is underlined with a span over its whole length, so it reads as a
			// link.
			SpannableString content = new SpannableString("pole-emploi.fr");
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			((TextView) view.findViewById(R.id.bloc_en_savoir_plus_link))
					.setText(content);
			view.findViewById(R.id.link_encart).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							TagXiti.tagActionClick(ActiviteDetailOffre.this,
									"LienWeldeFen", TagXiti.SiteOffres);
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getParent());
							builder.setTitle(R.string.dialog_info_title);
							builder.setMessage(R.string.dialog_accesPE);
							builder.setCancelable(false);
							builder.setPositiveButton(
									R.string.dialog_bouton_oui,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// "offre_151" is opened as a web address after
											// confirmation.
											Uri uri = Uri.parse(offre_151);
											Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											startActivity(intent);
										}
									});
							builder.setNegativeButton(
									R.string.dialog_bouton_non,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.cancel();
										}
									});
							builder.show();
						}
					});

			/* Information entreprise ou contact */
			if (offre.get("offre_67").equals("A")) {
				// Same rule as the shared email: "A" shows the "offre_89" value, and otherwise the
				// contact is the uppercased app title.
				String entreprise = getString(R.string.detailoffre_entreprise);
				((TextView) view.findViewById(R.id.detailoffre_entrepriseLeft))
						.setText(entreprise);
				((TextView) view.findViewById(R.id.detailoffre_entrepriseRight))
						.setText(offre.get("offre_89"));
			} else {
				// Uppercased app title shown as the contact name.
				String weldefen = getString(R.string.title_activite);
				String contact = getString(R.string.detailoffre_contact);
				((TextView) view.findViewById(R.id.detailoffre_entrepriseLeft))
						.setText(contact);
				((TextView) view.findViewById(R.id.detailoffre_entrepriseRight))
						.setText(weldefen.toUpperCase());
			}

			/* Autres caractéristiques */
			((TextView) view.findViewById(R.id.detailoffre_nature))
					.setText(offre.get("offre_28"));
			((TextView) view.findViewById(R.id.detailoffre_duree)).setText(offre
					.get("offre_44"));
			((TextView) view.findViewById(R.id.detailoffre_formation))
					.setText(offre.get("offre_45") + " "
							+ offre.get("offre_46"));
			((TextView) view.findViewById(R.id.detailoffre_salaire))
					.setText(offre.get("offre_42").replaceAll("<BR>",
							" "));
		}
	}
}
