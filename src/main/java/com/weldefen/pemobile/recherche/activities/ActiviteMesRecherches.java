/*
 * Shows the saved searches kept by a MemoryDatabaseAssistant and lets the user run, edit or delete
 * them from inside a tab container parent. The recherches field is shared by the adapter, both
 * click listeners and recupererRecherches, which replaces it on every onResume and after each
 * delete. Since the adapter reads that field each time it is called, notifyDataSetChanged is
 * enough to redraw the new list. A tap opens ActiviteResultats and the edit action opens
 * ActiviteRecherche, both through the parent's startChildActivity. The header text follows the
 * count, and an empty list offers to switch to tab 1.
 */
package com.weldefen.pemobile.recherche.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.weldefen.pemobile.Parametres;
import com.weldefen.pemobile.R;
import com.weldefen.pemobile.recherche.models.Departement;
import com.weldefen.pemobile.recherche.models.Recherche;
import com.weldefen.pemobile.recherche.models.Region;
import com.weldefen.pemobile.recherche.models.UrlGSA;
import com.weldefen.pemobile.recherche.utils.MemoryDatabaseAssistant;
import com.weldefen.pemobile.utils.Reachability;
import com.weldefen.pemobile.utils.TagXiti;

import java.util.ArrayList;

public class ActiviteMesRecherches extends Activity
{
	/**
	 * The order must match the switch in the long-press dialog: index 0 edits, index 1 deletes.
	 */
	private static final String[] ACTIONS = { "Modifier", "Supprimer" };
	
	private boolean active_connection;
	/**
	 * Set in onStop and cleared in onResume, so onResume can tell a return from the background
	 * apart from the first display after onCreate.
	 */
	private boolean background = false;
	
	private ListView lv;
	
	private RechercheAdapter adapter;
	
	private MemoryDatabaseAssistant databaseAssistant;
	
	/**
	 * Replaced, not mutated, by recupererRecherches; list positions are used directly as indexes
	 * by the click handlers and the adapter.
	 */
	private ArrayList<Recherche> recherches;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activite_mesrecherches);
		background = false;		

		// title activity and back button on navigation bar
		RelativeLayout navigationBar = (RelativeLayout) findViewById(R.id.include_navigation_bar);
		((TextView) navigationBar.findViewById(R.id.back_button)).setText(getString(R.string.back_button_accueil));
		((TextView) navigationBar.findViewById(R.id.title_activite)).setText(getString(R.string.title_activite_mes_recherches));

		// get database access
		databaseAssistant = new MemoryDatabaseAssistant(getParent());
		
		// filled by recupererRecherches() in onResume
		recherches = new ArrayList<Recherche>();
		
		// Starts with the empty list above, so getCount returns 0 until onResume loads the stored
		// searches.
		adapter = new RechercheAdapter(this, R.layout.recherche_item);
		
		lv = (ListView) findViewById(R.id.listview);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		    @Override
		    public void onItemClick(AdapterView< ? > parent, View view, int position, long id)
		    {
		    	lancerRecherche(position);
		    }
		});
		
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
		    @Override
		    public boolean onItemLongClick(AdapterView< ? > parent, View view, int position, long id)
		    {
		    	// The position indexes recherches directly, because the adapter shows that same
		    	// list in the same order.
		    	final Recherche recherche = recherches.get(position);
		    	// The "xxxx" placeholder in the string resource is replaced by the search name, taken
		    	// as plain text.
		    	String title = getString(R.string.dialog_saved_recherche_title).replace("xxxx", recherche.getNom());
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				builder.setTitle(title);
				builder.setItems(ACTIONS, new DialogInterface.OnClickListener()
				{
				    public void onClick(DialogInterface dialog, int item)
				    {
				        switch(item)
				        {
				        	case 0:
				        	{
				        		// Edit opens ActiviteRecherche in the parent's activity stack,
				        		// with the saved search passed under "recherche" inside a bundle
				        		// named "bundle".
				        		TabActivite parent = (TabActivite)getParent();
				        		Intent intent = new Intent(parent, ActiviteRecherche.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("recherche", recherche);
								intent.putExtra("bundle", bundle);
								
								parent.startChildActivity("ActiviteRecherche", intent);
				        		break;
				        	}
				    		case 1:
				            {
				            	// Closes the action list before the confirmation dialog opens.
				            	dialog.cancel();

				            	String mess = getString(R.string.dialog_delete_recherche).
				            			replace("xxxx", recherche.getNom());
				            	// Declared final because the Yes listener below captures it.
				            	final String toastMess = getString(R.string.deleted_recherche_text).
				            			replace("xxxx", recherche.getNom());

				            	AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				            	builder.setTitle(R.string.dialog_info_title);
				            	builder.setMessage(mess);
				            	builder.setCancelable(false);
				            	builder.setPositiveButton(R.string.dialog_bouton_oui, new DialogInterface.OnClickListener()
				            	{
				            		public void onClick(DialogInterface dialog, int whichButton)
				            		{
				            			// Deletes by id, then reloads. The reload refreshes the
				            			// list and the header, and if this was the last search it
				            			// also shows the empty-list dialog.
				            			databaseAssistant.removeRecherche(recherche.getId());

				            			Toast toast = Toast.makeText(getParent(), toastMess,Toast.LENGTH_SHORT);
				            			toast.show();
				            			
				            			recupererRecherches();
				            		}
				            	});
				            	builder.setNegativeButton(R.string.dialog_bouton_non, new DialogInterface.OnClickListener() {
				            		public void onClick(DialogInterface dialog, int whichButton) {
				            			dialog.cancel();
				            		}
				            	});

				            	builder.show();

				            	break;
				            }
				            default:
				            {
				            	dialog.cancel();
				            	break;
				            }

				        }
				    }
				});
				builder.show();
				
		    	// Consumed, so the press does not also run the search.
		    	return true;
		    }
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		active_connection = Reachability.checkInternetConnexion(getParent());
		
		// Parameters are refreshed only when the device is online and the activity is coming back
		// from onStop; the first onResume after onCreate skips this because background is false.
		if(this.active_connection && background)
		{
			Parametres.updateParametres(getParent());
		}
		
		TagXiti.tagPage(getParent(),"MesRecherches",TagXiti.SiteOffres);

		// Cleared so that a later resume without an intervening stop does not refresh again.
		background = false;
		
		// Runs on every resume, so searches saved or deleted elsewhere appear when the user
		// returns here.
		recupererRecherches();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		background = true;
	}
	
	public void onBackPressed()
	{
		this.finish();
	}
	
	/**
	 * Overload taking a View, so it can serve as a click handler; it only delegates to
	 * onBackPressed().
	 */
	public void onBackPressed(View view)
	{
		onBackPressed();
	}

	public void recupererRecherches()
	{
		// get stored recherches
		recherches = databaseAssistant.getRecherches();
		
		// notify adapter to refresh ListView
		adapter.notifyDataSetChanged();
		
		// update Logo text
		RelativeLayout headerPE = (RelativeLayout) findViewById(R.id.include_header_weldefen);
		// With 0 or 1 search a fixed string is shown. With more, the count is prefixed: for
		// example, 3 searches give "3 " followed by the plural string.
		switch(recherches.size())
		{
			case 0:
			{
				((TextView) headerPE.findViewById(R.id.header_weldefen)).
					setText(getString(R.string.header_weldefen_recherches_none));
				break;
			}
			case 1:
			{
				((TextView) headerPE.findViewById(R.id.header_weldefen)).
					setText(getString(R.string.header_weldefen_recherches_one));
				break;
			}
			default:
			{
				((TextView) headerPE.findViewById(R.id.header_weldefen)).
					setText(new Integer(recherches.size()).toString() + 
							" " + getString(R.string.header_weldefen_recherches_severals));
				break;
			}
		}
		
		// display dialog if necessary
		if(recherches.size() == 0)
		{
			// Shown each time the reload finds no searches, which includes every resume while the
			// list stays empty.
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
			builder.setTitle(R.string.dialog_info_title);
			builder.setMessage(R.string.dialog_no_saved_recherche);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.dialog_bouton_oui, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Assumes a two-level hierarchy: the parent is a TabActivite whose own parent
					// is a TabRootActivite. Answering Yes switches its TabHost to tab index 1.
					TabRootActivite grandParent = (TabRootActivite)((TabActivite)getParent()).getParent();
					TabHost tabHost = grandParent.getTabHost();
					
					tabHost.setCurrentTab(1);
				}
			});
			builder.setNegativeButton(R.string.dialog_bouton_non, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.cancel();
				}
			});
			builder.show();
		}
	}
	
	public void lancerRecherche(int position)
	{
		Recherche recherche = recherches.get(position);
		
		TabActivite parent = (TabActivite)getParent();
		Intent intent = new Intent(parent, ActiviteResultats.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("recherche", recherche);
		// The results screen receives both the search and a UrlGSA built from it, under the keys
		// "recherche" and "url".
		bundle.putSerializable("url", new UrlGSA(recherche));
		intent.putExtra("bundle", bundle);
		
		parent.startChildActivity("ActiviteResultats", intent);
	}
	
	private class RechercheAdapter extends BaseAdapter
	{
		private Context context;
		private int layoutId;
		
		RechercheAdapter(Context context, int textViewResourceId)
		{
			this.context = context;
			this.layoutId = textViewResourceId;
		}
		
		@Override
		public int getCount()
		{
			return recherches.size();
		}

		@Override
		public Recherche getItem(int position)
		{
			return recherches.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The position serves as the id, matching the listeners, which also work by position.
			return position;
		}
		
		@Override
		public int getViewTypeCount()
		{
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row is reused as is; the name, job and date texts are overwritten below
			// on each call.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			}
			
			Recherche recherche = recherches.get(position);
			
			((TextView) convertView.findViewById(R.id.recherche_item_nom)).setText(recherche.getNom());
			((TextView) convertView.findViewById(R.id.recherche_item_emploi)).setText(
					recherche.getCritereEmploi().getAppellation());
			((TextView) convertView.findViewById(R.id.recherche_item_date)).setText(recherche.getCritereDate().getLibelle());
			
			// Maps the granularity code to the location text: 0 any location, 1 the commune, 2 the
			// list of departements, 3 the list of regions, 4 the whole of France, 5 abroad.
			switch(recherche.getCritereLocalisation().getGranularite())
			{
				case 0:
				{
					((TextView) convertView.findViewById(R.id.recherche_item_localisation)).
					setText(R.string.critere_indifferent);
					break;
				}
				case 1:
				{
					((TextView) convertView.findViewById(R.id.recherche_item_localisation)).
					setText(recherche.getCritereLocalisation().getCommune().toString());
					break;
				}
				case 2:
				{
					((TextView) convertView.findViewById(R.id.recherche_item_localisation)).
					setText(Departement.fromArrayToString(recherche.getCritereLocalisation().getDepartements()));
					break;
				}
				case 3:
				{
					((TextView) convertView.findViewById(R.id.recherche_item_localisation)).
					setText(Region.fromArrayToString(recherche.getCritereLocalisation().getRegions()));
					break;
				}
				case 4:
				{
					((TextView) convertView.findViewById(R.id.recherche_item_localisation)).
					setText(R.string.critere_localisation_franceentiere);
					break;
				}
				case 5:
				{
					((TextView) convertView.findViewById(R.id.recherche_item_localisation)).
					setText(R.string.critere_localisation_etranger);
					break;
				}
			}
			
			return convertView;
		}	
	}
}
