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
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.weldefen.pemobile.Parametres;
import com.weldefen.pemobile.R;
import com.weldefen.pemobile.actualisation.utils.DateUtil;
import com.weldefen.pemobile.recherche.models.Offre;
import com.weldefen.pemobile.recherche.models.Recherche;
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

/**
 * Search results screen inside a tab. It holds two lists, by relevance and by date, filled 25
 * offers at a time by GSAParser on background threads, up to 1000 offers. The lists are passed on
 * to the detail and map screens through a bundle.
 */
public class ActiviteResultats extends Activity implements GSAParserListener
{
	private ArrayList<Offre> offres;				//contient la liste des offres
	private ArrayList<Offre> offresDate;			//contient la liste des offres par date
	
	private Recherche recherche;					//recherche effectuee par l'utilisateur

	private UrlGSA urlGSA;							//permet de creer l'url avec les parametres GSA

	private boolean active_connection;				//flag permettant de savoir si la connexion internet est active
	private boolean background = false;				//flag permettant de savoir si l'activite a etait en arriere plan
	
	private Handler handler;						//handler permettant de generer la liste des offres
	private GSAParser parser;						//parser de la reponse retournee par le GSA
	
	private OffreAdapter adapter;					//adapter permettant de generer la liste des offres
	private OffreAdapter adapterDate;				//adapter permettant de generer la liste des offres tri par date

	private ProgressDialog dialogueChargement;		//dialogue apparaissant lors du parsing des offres
	
	private MemoryDatabaseAssistant databaseAssistant;		//permet de generer la base de donnees en memoire du portable
	
	/**
	 * The value 1 shows the save option and the back label for the search tab.
	 */
	private int tab;								//index du tab ou est initie l'activite (option enregistrer si onglet recherche)
	private int total;								//nombre d'offres retournees par le GSA
	private int index;								//index de l'item selectionne pour lancement activite detail offre


	private static final int DETAIL_TAG = 1;		//constantes de tag pour les differentes activites suivantes lancees depuis celle ci
	private static final int CARTE_TAG = 0;
	
	private ListView lv1;							//les deux listes d'offres generees : une trie par pertinence et l'autre par date
	private ListView lv2;

	/**
	 * Shared by both adapters and recomputed at every sort switch and every finished page.
	 */
	private boolean hasNext;						//flag indiquant la presence (true) ou non (false) d'un item "afficher les 25 suivantes" en fin de liste
	private boolean sort_by_date = false;			//flag indiquant le tri effectue quand item, false = pertinence / true = date.
	private boolean sort_parsing = false;			//tri de la page en cours de parsing
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activite_resultats);

//=====================================================================================================================================================
//=====================================================================================================================================================
//****************************Widgets et paramètres

        this.background = false;

        //récupération index onglet
        this.tab = (((TabRootActivite) ((TabActivite) getParent()).getParent()).getTabHost().getCurrentTab());
        // =====================================================================================================================================================
        //widgets

        //texte du header
        RelativeLayout navigationBar = (RelativeLayout) this.findViewById(R.id.include_navigation_bar);

        //initialisation des textes de bouton du header de maniere contextuelle (onglet d'origine)
		if (this.tab == 1) 
		{
			((TextView) navigationBar.findViewById(R.id.back_button)).setText(this.getString(R.string.back_button_recherche));
			((TextView) navigationBar.findViewById(R.id.option_button)).setText(this.getString(R.string.option_button_enregistrer));
			navigationBar.findViewById(R.id.option_button).setVisibility(View.VISIBLE);
		} 
		else 
		{
			((TextView) navigationBar.findViewById(R.id.back_button)).setText(this.getString(R.string.back_button_mes_recherches));
		}
		((TextView) navigationBar.findViewById(R.id.title_activite)).setText(this.getString(R.string.title_activite_resultats));

        //le radiogroup et le viewswitcher
        RadioGroup radiogroup = (RadioGroup) this.findViewById(R.id.radiogroup);
        ViewSwitcher viewswitcher = (ViewSwitcher) this.findViewById(R.id.viewswitcher);

        //recuperation infos precedentes activites
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		if (bundle != null) 
		{
			recherche = (Recherche) bundle.getSerializable("recherche");
			urlGSA = (UrlGSA) bundle.getSerializable("url");
			offres = (ArrayList<Offre>) bundle.getSerializable("offres");
			offresDate = (ArrayList<Offre>) bundle.getSerializable("offresDate");
			total = bundle.getInt("total", 0); 
			index = bundle.getInt("index", -1);
			sort_by_date = bundle.getBoolean("sortType", false);
		} 

		// =====================================================================================================================================================
		// radiogroup et header weldefen
		if (this.sort_by_date == true) 
		{
			// The radio button and the switcher are set before the change listener is attached.
			// Attaching the listener first would fire it here and call showNext a second time.
			radiogroup.check(R.id.radiobutton_date);
			viewswitcher.showNext();
		} 
		else 
		{
			radiogroup.check(R.id.radiobutton_pertinence);
		}
		radiogroup.setEnabled(false);

		//le radio group permet, selon la selection, le basculement entre les deux type de tri.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) 
					{
						// The switcher has two children and showNext alternates between them. Each
						// checked change must therefore toggle exactly once to stay in step with
						// the radio buttons.
						viewswitcher.showNext();

						//basculement d'un tri a l'autre
				        ActiviteResultats.this.sort_by_date = (checkedId == R.id.radiobutton_date);

				        //test de presence d'un 'next item' lors du basculement (25 offres suivantes)
				        if (sort_by_date) 
				        {
				        	// Both sorts share one urlGSA, so on each switch the start offset is
				        	// reset to the size of the list now shown. hasNext is recomputed for
				        	// that list because both adapters read the same flag.
				        	ActiviteResultats.this.hasNext = offresDate.size() < total && offresDate.size() < 1000;				        	
				        	urlGSA.setStart(offresDate.size());
						} 
				        else 
				        {
				        	ActiviteResultats.this.hasNext = offres.size() < total && offres.size() < 1000;
				        	urlGSA.setStart(offres.size());
						}

				        //si aucune offre dans le tri par date alors on supprime l'item de fin de liste 
				        //et on lance le parsing des offres par date
				        if (sort_by_date && offresDate.size() == 0) 
				        {
							hasNext = false;

							//verification de la connexion internet avant de forcer le parsing du GSA
							active_connection = Reachability.checkInternetConnexion(getParent());
							if (!active_connection) 
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
								builder.setTitle("Erreur");
								builder.setMessage("Votre connexion internet semble avoir été interrompue. Vous ne pouvez récupérer les 25 offres suivantes");
								builder.setCancelable(false);
								builder.setPositiveButton(R.string.dialog_bouton_oui,
										new DialogInterface.OnClickListener() 
										{
											public void onClick(DialogInterface dialog, int whichButton) 
											{
												dialog.cancel();
											}
										});
								builder.show();
							} 
							else 
							{
								// The progress dialog is opened on the UI thread before the parse
								// thread starts. ParserHandler dismisses it.
								dialogueChargement = ProgressDialog.show(getParent(), getString(R.string.titre_chargement_resultats), getString(R.string.message_chargement_resultats));
								dialogueChargement.setCancelable(true);

								//lancement du parsing dans un nouveau thread
								Thread parsingThread = new Thread() 
								{
									@Override
									public void run() 
									{
										startParsing();
									}
								};
								parsingThread.start();
							}
						}
					}
				});
		
		//le onItemClickListener commun aux deux adapters
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				//selon le tri, gestion differente
				if (sort_by_date) 
				{
					//si TRI DATE ET suite liste ET item = fin de liste alors item fin de liste uniquement post charger les 25 suivantes
					if (hasNext && position == offresDate.size()) 
					{
						//verification de la connexion internet avant de forcer le parsing du GSA
						active_connection = Reachability.checkInternetConnexion(getParent());
						if (!active_connection) 
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
							builder.setTitle("Erreur");
							builder.setMessage("Votre connexion internet semble avoir été interrompue. Vous ne pouvez récupérer les 25 offres suivantes");
							builder.setCancelable(false);
							builder.setPositiveButton(R.string.dialog_bouton_oui,
									new DialogInterface.OnClickListener() 
									{
										public void onClick(DialogInterface dialog, int whichButton) 
										{
											dialog.cancel();
										}
									});
							builder.show();
						} 
						else 
						{
							// The tapped view is the next row itself. It shows the loading state
							// until the handler refreshes the list.
							view.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
							((TextView)view.findViewById(R.id.resultat_item_next_textview)).setText("Chargement...");
							dialogueChargement = ProgressDialog.show(getParent(), getString(R.string.titre_chargement_resultats), getString(R.string.message_chargement_resultats));
							dialogueChargement.setCancelable(true);
							Thread parsingThread = new Thread() 
							{
								@Override
								public void run() 
								{
									startParsing();
								}
							};
							parsingThread.start();
						}
					//si offre normale alors lancement detail offre
					} 
					else 
					{
						// Kept so it is sent to the next activity and, when it comes back in the
						// bundle, used to scroll both lists to this position.
						index = position;
						lancerActivite(DETAIL_TAG);
					}
				//meme principe pour le tri par pertinence	
				} 
				else 
				{
					//si TRI PERTINENCE ET suite liste ET item = fin de liste alors item fin de liste uniquement post charger les 25 suivantes
					if (hasNext && position == offres.size()) 
					{
						//verification de la connexion internet avant de forcer le parsing du GSA
						active_connection = Reachability.checkInternetConnexion(getParent());
						if (!active_connection) 
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
							builder.setTitle("Erreur");
							builder.setMessage("Votre connexion internet semble avoir été interrompue. Vous ne pouvez récupérer les 25 offres suivantes");
							builder.setCancelable(false);
							builder.setPositiveButton(R.string.dialog_bouton_oui,new DialogInterface.OnClickListener() 
									{
										public void onClick(DialogInterface dialog, int whichButton) 
										{
											dialog.cancel();
										}
									});
							builder.show();
						} 
						else 
						{
							view.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
							((TextView)view.findViewById(R.id.resultat_item_next_textview)).setText("Chargement...");
							dialogueChargement = ProgressDialog.show(getParent(), getString(R.string.titre_chargement_resultats), getString(R.string.message_chargement_resultats));
							dialogueChargement.setCancelable(true);
							
							Thread parsingThread = new Thread() 
							{
								@Override
								public void run() 
								{
									startParsing();
								}
							};
							parsingThread.start();
						}
					// si offre normale alors lancement detail offre	
					} 
					else 
					{
						index = position;
						lancerActivite(DETAIL_TAG);
					}
				}
			}
		};
		
		// ================================================================================================================================================
		//ne parsing que si nouvelle recherche du GSA alors que recherche deja effectuee par le passe (retour de detail / carte) on conserve les resultats
		this.parser = new GSAParser();
		this.parser.addListener(this);
		this.handler = new ParserHandler();
		this.databaseAssistant = new MemoryDatabaseAssistant(this);
		// No next row until a page has been parsed or the restored sizes have been checked.
		this.hasNext = false;

		//si aucune offre trie par date alors creer arraylist
		if (offresDate == null) 
		{
			// Always non-null from here on, even when the date sort has never been loaded.
			offresDate = new ArrayList<Offre>();
		}
		//si aucune offre trie par pertinence, alors lancement d'un parsing
		if (offres == null) 
		{
			offres = new ArrayList<Offre>();
			// First visit: the relevance list starts empty and the first page is parsed on a new
			// thread. The dialog is shown here on the UI thread and closed by ParserHandler.
			dialogueChargement = ProgressDialog.show(getParent(), getString(R.string.titre_chargement_resultats), getString(R.string.message_chargement_resultats));
			dialogueChargement.setCancelable(true);
			Thread parsingThread = new Thread() 
			{
				@Override
				public void run() 
				{
					startParsing();
				}
			};
			parsingThread.start();
		//si tri trouve par date alors start locating de toutes les offres triees par date, et quoi qu'il arrive start locating de toutes les offres
		//triees par pertinence
		} 
		else 
		{
			// The lists came back through the bundle, so locate() is run again on every restored
			// offer of each non-empty list. An empty relevance list gives the range 0 to -1 and
			// does nothing.
			if (offresDate.size() > 0) 
			{
				startLocating(0, offresDate.size() - 1, true);
			}
			startLocating(0, offres.size() - 1, false);

			//call header weldefen
			RelativeLayout headerPE = (RelativeLayout) this.findViewById(R.id.include_header_weldefen);
			
			//adaptation text header selon le nombre d'offres
			switch (total) 
			{
				// -1 and 0 both show the no-result text.
				case -1:
					((TextView) headerPE.findViewById(R.id.header_weldefen)).setText(this.getString(R.string.header_weldefen_resultats_none));
					break;
				case 0:
					((TextView) headerPE.findViewById(R.id.header_weldefen)).setText(this.getString(R.string.header_weldefen_resultats_none));
					break;
				case 1:
					((TextView) headerPE.findViewById(R.id.header_weldefen)).setText(this.getString(R.string.header_weldefen_resultats_one));
					break;
				default:
					// Above 1000 a fixed text is shown, matching the 1000-offer paging limit.
					if (total > 1000) 
					{
						((TextView) headerPE.findViewById(R.id.header_weldefen)).setText("Plus de 1000 offres");
					} else 
					{
						((TextView) headerPE.findViewById(R.id.header_weldefen)).setText(new Integer(total).toString() + " " + this.getString(R.string.header_weldefen_resultats_severals));
					}
					break;
			}
			
			//test si un 'afficher les 25 suivantes' item apparait en fin de liste si le tri s'est fait par date ou par pertinence
			if (sort_by_date) 
			{
				hasNext = (offresDate.size() < total && offresDate.size() < 1000);
			} 
			else 
			{
				hasNext = (offres.size() < total && offres.size() < 1000);
			}
		}

		// ================================================================================================================================================
		// adapters et listviews
		this.adapter = new OffreAdapter(this, R.layout.resultat_item, offres);
		this.adapterDate = new OffreAdapter(this, R.layout.resultat_item, offresDate);

		//gestion du switch basculement de liste
		this.lv1 = (ListView) this.findViewById(R.id.listview1);
		this.lv1.setAdapter(adapter);
		this.lv1.setOnItemClickListener(listener);
		this.lv2 = (ListView) this.findViewById(R.id.listview2);
		this.lv2.setAdapter(adapterDate);
		this.lv2.setOnItemClickListener(listener); 
		
		//set selection sur l'index recupere de la liste (retour apres detail d'offre ou carte)
		if (index != -1) 
		{
			// The same index is applied to both lists, whichever sort it came from.
			this.lv1.setSelection(index);
			this.lv2.setSelection(index);
		}
	}

	// =====================================================================================================================================================
	// BACKGROUND - FERMETURE ACTIVITE

	public void onResume() 
	{
		super.onResume();

		//verification connexion internet active
		this.active_connection = Reachability.checkInternetConnexion(this.getParent());
		
		//si connexion active est revenu au premier plan
		if (this.active_connection && this.background) 
		{	
			//maj parametres appli
			Parametres.updateParametres(this.getParent());
		}

		//modification du statut contextuel des offres
		for (int i = 0; i < offres.size(); i++) 
		{
			// Statuses are re-read from the database on every resume, so the tags match the
			// database after returning from another screen.
			offres.get(i).setStatut(databaseAssistant.getOffreStatut(offres.get(i).get("offre_10")));
		}
		this.adapter.notifyDataSetChanged();
		for (int i = 0; i < offresDate.size(); i++) 
		{
			offresDate.get(i).setStatut(databaseAssistant.getOffreStatut(offresDate.get(i).get("offre_10")));
		}

		this.adapterDate.notifyDataSetChanged();

		//tag Xiti
		TagXiti.tagPage(this.getParent(), "ResultatsOffres", TagXiti.SiteOffres);
		// Cleared so a plain resume without a stop does not update the parameters again.
		background = false;
	}

	public void onStop() 
	{
		super.onStop();
		// Set on every stop, so onResume updates the parameters only after the activity has really
		// left the screen and a connection is available.
		this.background = true;
	}

	// =====================================================================================================================================================
	// FERMETURE ACTIVITE
	public void onBackPressed() 
	{
        this.finish();
	}

	public void onBackPressed(View view) 
	{
		// Entry point for the header back button, which passes its view; it does the same as the
		// system back key.
		this.onBackPressed();
	}

	// =====================================================================================================================================================
	// OPTION MENU - ACTION : Enregistrer la recherche

	public void onOptionPressed(View view) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
		builder.setTitle(R.string.dialog_info_title);
		builder.setMessage(R.string.dialog_save_recherche);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dialog_bouton_oui,
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,int whichButton) 
					{
						// lancement entrée du nom
						entrerNom();
					}
				});
		builder.setNegativeButton(R.string.dialog_bouton_non,
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						dialog.cancel();
					}
				});
		builder.show();
	}

	// =====================================================================================================================================================
	// NOMMER RECHERCHE

	public void entrerNom() 
	{
		//creation vue alert dialog entre nom
		LayoutInflater factory = LayoutInflater.from(this.getParent());
		// Inflated with no parent; the dialog takes the view through setView.
		final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
		AlertDialog.Builder centralBuilder = new AlertDialog.Builder(this.getParent());
		centralBuilder.setTitle("Mémorisation");
		centralBuilder.setView(textEntryView);
		
		//gestion coherence saisie de nom
		((EditText) textEntryView.findViewById(R.id.alert_dialog_text_entry_nom)).setLines(1);
		((EditText) textEntryView.findViewById(R.id.alert_dialog_text_entry_nom)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		((EditText) textEntryView.findViewById(R.id.alert_dialog_text_entry_nom)).setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		//lancement enregistrement d'un nom
		centralBuilder.setPositiveButton(R.string.dialog_save_button,new DialogInterface.OnClickListener() 
		{
					public void onClick(DialogInterface dialog,int which) 
					{
						//lecture du nom saisi
						String nom = ((EditText) textEntryView.findViewById(R.id.alert_dialog_text_entry_nom)).getText().toString();
						//String texte du toast post enregistrement de nom
						String toastMess = getString(R.string.saved_recherche_text).replace("xxxx", nom);
						
						//gestion non saisie de nom & TagXiti
						if (nom != null && !nom.equals("")) 
						{
							//creation bdd memoire et comparaison
							MemoryDatabaseAssistant databaseAssistant = new MemoryDatabaseAssistant(getParent());
							// A separate assistant on the parent context is used to check and
							// store the saved search.
							boolean used = databaseAssistant.isNameAlreadyUsed(nom);

							//si nom deja utilise afficher une alertdialog avisant l'utilisateur et TagXiti
							if (used) 
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
								builder.setTitle(R.string.dialog_error_title);
								builder.setMessage(R.string.dialog_nom_recherche_utilise);
								builder.setPositiveButton(R.string.dialog_ok_button,
										new DialogInterface.OnClickListener() 
										{
											public void onClick(DialogInterface dialog, int whichButton) 
											{
												dialog.cancel();
												// A name already in use reopens the name dialog so
												// another one can be typed.
												entrerNom();
											}
										});
								builder.show();
								
								TagXiti.tagPage(getParent(), "Recherche-NomRechercheDejaUtilise",TagXiti.SiteErreur);

							//si possible enregistrer la recherche et envoyer un toast
							} 
							else 
							{
								// The name is set on the shared recherche object before it is
								// stored.
								recherche.setNom(nom);
								databaseAssistant.addRecherche(recherche);
								Toast toast = Toast.makeText(getParent(), toastMess,Toast.LENGTH_SHORT);
								toast.show();
							}

						} 
						else 
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
							builder.setTitle(R.string.dialog_info_title);
							builder.setMessage(R.string.dialog_recherche_sans_nom);
							builder.setPositiveButton(R.string.dialog_ok_button,
									new DialogInterface.OnClickListener() 
									{
										public void onClick(DialogInterface dialog, int whichButton) 
										{
											// An empty name also reopens the name dialog.
											entrerNom();
										}
									});
							builder.show();
						}
					}
				});

		centralBuilder.setNegativeButton("Annuler",
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.cancel();
					}
				});
		centralBuilder.show();
	}

	// =====================================================================================================================================================
	// ACTIVITE CARTE

	public void lancerCarte(View view) 
	{
		this.lancerActivite(CARTE_TAG);
	}

	// =====================================================================================================================================================
	// PARSING XML

	public void startParsing() 
	{
		URL url = null;
		
		//creation url
		try 
		{
			// The sort flag picks which URL variant urlGSA builds, and addOffre the list the page
			// goes into.
			sort_parsing = sort_by_date;
			url = new URL(urlGSA.getUrlString(sort_parsing));
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		}
		
		//gestion exceptions & parsing
		try 
		{
			// A malformed URL leaves url null. The resulting NullPointerException is caught by the
			// last catch, like the parse and network errors, which ParserHandler reports.
			parser.parse(new InputSource(url.openStream()));
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		} 
		catch (NullPointerException e) 
		{
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}
	}

	// =====================================================================================================================================================
	// GSA PARSER LISTENER

	public void addOffre(final Offre offre) 
	{
		//verification statut d'une offre et insertion dans l'adapter
		offre.setStatut(databaseAssistant.getOffreStatut(offre.get("offre_10")));
		// Each offer goes into the list of the sort its page was asked in, on the UI thread that
		// draws the lists, which is told of it at once.
		final OffreAdapter liste = sort_parsing ? adapterDate : adapter;
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				liste.addOffre(offre);
				liste.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void finishParsing() 
	{
		// The parse runs off the UI thread. Views are only updated on the UI thread, here through
		// this handler, which was created in onCreate on the UI thread.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void totalNumber(int number) 
	{
		// Read by ParserHandler to set the header text and to decide whether another page exists.
		total = number;
	}

	// =====================================================================================================================================================
	// PARSER STUFF 

	public void startLocating(final int startIndex, final int endIndex,final boolean sort) 
	{
		// Each call starts its own thread and locates the inclusive range startIndex to endIndex.
		// An end below the start does nothing.
		Thread thread = new Thread() 
		{
			public void run() 
			{
				// en fonction du nombre d'offres
				for (int i = startIndex; i <= endIndex; i++) 
				{
					// verification du bon type de tri
					if (sort) 
						(offresDate.get(i)).locate();
					else 
						(offres.get(i)).locate();
				}
			}
		};
		thread.start();
	}

	private class ParserHandler extends Handler 
	{
		@Override
		public void handleMessage(Message message) 
		{
			// The page could not be read (message 1): nothing was added, the next row is drawn
			// again and the user is told.
			if (message.what == 1) 
			{
				adapter.notifyDataSetChanged();
				adapterDate.notifyDataSetChanged();
				dialogueChargement.dismiss();
				new AlertDialog.Builder(getParent()).setTitle("Erreur")
				.setMessage("Votre connexion internet semble avoir été interrompue. Vous ne pouvez récupérer les 25 offres suivantes")
				.setPositiveButton(R.string.dialog_bouton_oui, null).show();
				return;
			}
			RelativeLayout headerPE = (RelativeLayout) findViewById(R.id.include_header_weldefen);
			
			//mise a jour headerpoleemploi contextuelle
			switch (total) 
			{
				case -1:
					((TextView) headerPE.findViewById(R.id.header_weldefen)).setText(getString(R.string.header_weldefen_resultats_none));
					break;
				case 0:
					((TextView) headerPE.findViewById(R.id.header_weldefen)).setText(getString(R.string.header_weldefen_resultats_none));
					break;
				case 1:
					((TextView) headerPE.findViewById(R.id.header_weldefen)).setText(getString(R.string.header_weldefen_resultats_one));
					break;
				default:
					if (total > 1000) 
					{
						((TextView) headerPE.findViewById(R.id.header_weldefen)).setText("Plus de 1000 offres");
					} 
					else 
					{
						((TextView) headerPE.findViewById(R.id.header_weldefen)).setText(new Integer(total).toString() + " " + getString(R.string.header_weldefen_resultats_severals));
					}
			}

			//remplissage listview adapters, et redeclenchement des start locatings
			if (sort_by_date) 
			{
				
				// A further page is offered only while fewer offers are loaded than the server
				// total, and never beyond 1000. Example: total 60 with 50 loaded keeps the next
				// row; total 3000 with 1000 loaded removes it.
				if (total > offresDate.size() && offresDate.size() < 1000) 
				{
					hasNext = true;
					// Move the shared start offset forward one page of 25 so the next "afficher
					// les 25 suivantes" asks for the following page. Example: 0 becomes 25 after
					// the first page.
					urlGSA.setStart(urlGSA.getStart() + 25);
				} 
				else 
				{
					hasNext = false;
				}
				adapterDate.notifyDataSetChanged();
				// Re-locate only the page just added, not the whole list. Example: with 60 offers
				// the range is (59 / 25) * 25 = 50 to 59. With an empty list the range is 0 to -1,
				// so nothing runs.
				startLocating(((offresDate.size() - 1) / 25) * 25,	offresDate.size() - 1, true);
			} 
			else 
			{
				if (total > offres.size() && offres.size() < 1000) 
				{
					hasNext = true;
					urlGSA.setStart(urlGSA.getStart() + 25);
				} 
				else 
				{
					hasNext = false;
				}
				adapter.notifyDataSetChanged();
				startLocating(((offres.size() - 1) / 25) * 25, offres.size() - 1, false);
			}
			
			//dismiss du dialogue chargement parsing
			dialogueChargement.dismiss();
		}
	}

	// =====================================================================================================================================================
	// ADAPTER OFFRE

	public class OffreAdapter extends BaseAdapter 
	{
		private ArrayList<Offre> offres;	//liste des offres
		private Context context;			//contexte de l'activité

		private int layoutId;				//identifiant xml des items

		private static final int NORMAL_ITEM = 0;	//const type item normal
		private static final int NEXT_ITEM = 1;		//const type item 'afficher les 25 suivantes'

		OffreAdapter(Context context, int layoutId, ArrayList<Offre> offres) 
		{
			super();
			this.context = context;
			this.layoutId = layoutId;
			this.offres = offres;
		}

		/**
		 * Add one row for "afficher les 25 suivantes" when another page exists.
		 */
		@Override
		public int getCount() 
		{
			//si hasNext alors total nombre offres + 1
			if (hasNext) 
				return this.offres.size() + 1;
			//sinon total nombre offres 
			else 
				return this.offres.size();
		}

		@Override
		public Offre getItem(int position) 
		{
			return this.offres.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Two view types let ListView recycle the offer row and the next row separately. getView
		 * can then reuse convertView without checking which layout it holds.
		 */
		@Override
		public int getViewTypeCount() 
		{
			//2 types items
			return 2;
		}

		/**
		 * The next row is the extra position just past the last offer, and it exists only while
		 * hasNext is true.
		 */
		@Override
		public int getItemViewType(int position) 
		{
			//verification si offre normale ou next item
			if (hasNext && position == this.offres.size())
				return NEXT_ITEM;
			else
				return NORMAL_ITEM;
		}

		//ajout d'une offre dans la liste des offres
		public void addOffre(Offre offre) 
		{
			this.offres.add(offre);
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			//creation vue pour les deux types d'items
			if (convertView == null && this.getItemViewType(position) == NORMAL_ITEM) 
			{
				convertView = LayoutInflater.from(this.context).inflate(this.layoutId, parent, false);
			}

			if (convertView == null && this.getItemViewType(position) == NEXT_ITEM) 
			{
				convertView = LayoutInflater.from(this.context).inflate(R.layout.resultat_item_next, parent, false);
			}

			//gestion offre normale
			if (this.getItemViewType(position) == NORMAL_ITEM) 
			{
				//recupere l'offre
				Offre offre = this.offres.get(position);
		
				//initie les textviews donnees
				((TextView) convertView.findViewById(R.id.resultat_item_intitule)).setText(offre.get("offre_35"));
				// Only the value "A" in offre_67 shows the company from offre_89. Any other value
				// shows the fixed contact text.
				if (!offre.get("offre_67").equals("A")) 
				{
					((TextView) convertView.findViewById(R.id.resultat_item_entreprise)).setText("Contact : POLE EMPLOI");
				} 
				else 
				{
					((TextView) convertView.findViewById(R.id.resultat_item_entreprise)).setText("Entreprise : " + offre.get("offre_89"));
				}
				((TextView) convertView.findViewById(R.id.resultat_item_date)).setText("Date de diffusion : " + DateUtil.reformatDate(offre.get("offre_19"),"dd/MM/yyyy"));
				((TextView) convertView.findViewById(R.id.resultat_item_lieu)).setText(offre.get("offre_38"));
				
				//mise a jour du tag contextuelle de l'item (selon en base offre non lue/ fav/ normale)
				switch (offre.getStatut()) 
				{
					// 0 shows the non-lue tag, 2 the favourite tag. 1 and any other value hide the
					// tag.
					case 0:
						convertView.findViewById(R.id.tag_item).setVisibility(View.VISIBLE);
						((ImageView) convertView.findViewById(R.id.tag_item)).setImageResource(R.drawable.offre_non_lue);
						break;
					case 1:
						convertView.findViewById(R.id.tag_item).setVisibility(View.GONE);
						break;
					case 2:
						convertView.findViewById(R.id.tag_item).setVisibility(View.VISIBLE);
						((ImageView) convertView.findViewById(R.id.tag_item)).setImageResource(R.drawable.offre_favorite);
						break;
					default:
						convertView.findViewById(R.id.tag_item).setVisibility(View.GONE);
						break;
				}
			}

			//gestion next item
			if (this.getItemViewType(position) == NEXT_ITEM) 
			{
				// A recycled next row may still be showing the loading state set when it was
				// tapped, so it is reset every time it is drawn.
				convertView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
				((TextView)convertView.findViewById(R.id.resultat_item_next_textview)).setText("Afficher les 25 suivantes");
			}
			return convertView;
		}
	}

	// =====================================================================================================================================================
	// ACTIVITE LANCEMENT

	private void lancerActivite(int tag) 
	{
		//recuperation parent activite main
		TabActivite parent = (TabActivite) this.getParent();
		
		//on lance une autre activité selon le tag passe en parametre puis on renvoye le bundle des infos persistantes de l'activite
		switch (tag) {
			// The keys match those read in onCreate, so the lists, offset, index, total and sort
			// can be restored on return without parsing again.
			case CARTE_TAG:
				Intent intent = new Intent(getParent(), ActiviteCarte.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("recherche", recherche);
				bundle.putSerializable("url", urlGSA);
				bundle.putSerializable("offres", offres);
				bundle.putSerializable("offresDate", offresDate);
				bundle.putInt("index", index);
				bundle.putInt("total", total);
				bundle.putBoolean("sortType", sort_by_date);
				intent.putExtra("bundle", bundle);
				parent.startChildActivity("ActiviteCarte", intent);
				break;
			case DETAIL_TAG:
				Intent intent2 = new Intent(getParent(), ActiviteDetailOffre.class);
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("recherche", recherche);
				bundle2.putSerializable("url", urlGSA);
				bundle2.putSerializable("offres", offres);
				bundle2.putSerializable("offresDate", offresDate);
				bundle2.putInt("index", index);
				bundle2.putInt("total", total);
				// Only the detail screen receives an origine value.
				bundle2.putInt("origine", ActiviteDetailOffre.ORIGINE_RESULTATS);
				bundle2.putBoolean("sortType", sort_by_date);
				intent2.putExtra("bundle", bundle2);
				parent.startChildActivity("ActiviteDetailOffre", intent2);
				break;
		}
	}

}
