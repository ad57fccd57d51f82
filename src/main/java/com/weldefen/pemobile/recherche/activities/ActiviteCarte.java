package com.weldefen.pemobile.recherche.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.weldefen.pemobile.Parametres;
import com.weldefen.pemobile.R;
import com.weldefen.pemobile.recherche.models.Offre;
import com.weldefen.pemobile.utils.Reachability;
import com.weldefen.pemobile.utils.TagXiti;

import java.util.ArrayList;

/**
 * Activité affichant la carte associée à la liste des offres issue de la recherche.
 */
public class ActiviteCarte extends MapActivity {
	
	/** Map affichée. */
	private MapView map;
	
	/** Liste des offres. */
	private ArrayList<Offre> offres;	
	
	/** Une offre. */
	private Offre offre;
	
	/** Superposition de l'icône de la position courante sur la carte. */
	private UserPinOverlay userPinOverlay;
	
	/** Superposition des pins des offres sur la carte. */
	private PinsOverlay pinsOverlay;
	
	/** Vue permettant d'afficher les informations de l'offre liée au marker cliqué. */
	private BubbleLayout bubbleLayout;
	
	/** Dialogue de chargement des marker. */
	private ProgressDialog dialogueChargement;
	
	/** Handler servant au thread permettant d'afficher les offres sur la carte. */
	private Handler handler;
	
	/** Represente le nombre total de résultat renvoyé par le service. */
	private int total;	
	
	/** Si 'vrai', l'utilisateur a quitté l'application. */
	private boolean background;		
	
	/** Flag pour savoir si la carte doit se charger une ou plusieurs offres. */
	private boolean detail_mode;	
	
	/** Représente l'état de la connexion à internet. */
	private boolean active_connection;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activite_carte);
		
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			// sortType chooses which key holds the list. onBackPressed and lancerDetail write the
			// list back under the same key, so all three must agree.
			if (bundle.getBoolean("sortType", false)) {
				offres = (ArrayList<Offre>)bundle.getSerializable("offresDate");				
			}
			else {
				offres = (ArrayList<Offre>)bundle.getSerializable("offres");
			}
			this.total = bundle.getInt("total", 0);
			this.detail_mode = false;
		}
		else {			
			this.offre = (Offre)getIntent().getSerializableExtra("offre");
			// -1 marks detail mode, where there is no result list.
			this.total = -1;
			this.detail_mode = true;
		}
		
		this.background = false;
		
		RelativeLayout navigationBar = (RelativeLayout) findViewById(R.id.include_navigation_bar);		
		if (detail_mode) {
			((TextView) navigationBar.findViewById(R.id.back_button)).setText(R.string.back_button_offre);
			((TextView) navigationBar.findViewById(R.id.title_activite)).setText(getString(R.string.title_activite_carte_detail));
		}
		else {
			((TextView) navigationBar.findViewById(R.id.back_button)).setText(getString(R.string.back_button_resultats));
			((TextView) navigationBar.findViewById(R.id.title_activite)).setText(getString(R.string.title_activite_carte));
		}
		
		// Initialisation de la carte
		
		map = (MapView) findViewById(R.id.mapview);
		map.setBuiltInZoomControls(true);

		Drawable drawable = getResources().getDrawable(R.drawable.pin);
		
		// Initialisation des overlays (marker et position)
		pinsOverlay = new PinsOverlay(drawable);
		userPinOverlay = new UserPinOverlay(this, map);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bubbleLayout = (BubbleLayout) inflater.inflate(R.layout.bubble, null);

		// The bottom padding is the pin height plus 25, which keeps the content above the arrow
		// and the pin. dispatchDraw removes the same pin height from the drawn area.
		bubbleLayout.findViewById(R.id.bubble_clickable).setPadding(25, 5, 25, drawable.getIntrinsicHeight() + 25);

		// Dialogs are attached to the parent activity, the same one that lancerDetail casts to
		// TabActivite.
		dialogueChargement = ProgressDialog.show(getParent(), getString(R.string.titre_chargement_resultats),
				getString(R.string.message_chargement_carte), true);
		
		// Handler servant à signaler l'échec de la géolocalisation des offres		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {				
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getParent());
				alertDialog.setTitle("Erreur");
				// what 0 comes from list mode and 1 from detail mode.
				if (msg.what == 0) {
					alertDialog.setMessage("Les offres associées à cette recherche n'ont pas pu être géolocalisées.");
				}
				else {
					alertDialog.setMessage("L'offre n'a pas pu être géolocalisée.");
				}
				// The dialog cannot be cancelled, so OK (which closes the activity) is the only
				// way out.
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton(R.string.dialog_bouton_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
				// The loading dialog opened in onCreate is closed here on the failure path, before
				// the error is shown.
				dialogueChargement.dismiss();
				alertDialog.show();
			}
		};
		
		Thread t;
		if (!detail_mode) {
			t = new Thread() {
				public void run() {								
					for (Offre offre: offres) {
						offre.locate();
						
						// Les offres non géolocalisées (coordonnées nulles) ne sont pas affichées
						if ((offre.getLatitude() != 0) || (offre.getLongitude() != 0)) {
						    // GeoPoint takes integer microdegrees, so 48.8566 becomes 48856600;
						    // the int cast truncates toward zero. Offers left at 0,0 after
						    // locate() are treated as not located and get no pin.
						    GeoPoint point = new GeoPoint((int)(offre.getLatitude() * 1E6), (int)(offre.getLongitude() * 1E6));
						    // The pin keeps the offer's position in offres so that onTap and
						    // lancerDetail can find the offer again from the pin.
						    Pin pin = new Pin(point, offres.indexOf(offre));						
						    pinsOverlay.addOverlay(pin);
						}
					}
							
					// The map is set up on the UI thread, which also draws it.
					runOnUiThread(new Runnable() {
						public void run() {
							// No offer could be located. Message 0 shows the list-mode error, and the
							// handler dismisses the loading dialog.
							if (pinsOverlay.size() == 0) {						
								handler.sendEmptyMessage(0);						
							}
							else {
								if (pinsOverlay.size() == 1) {
									// Ajustement du centre et de la portée de la zone affichée
									map.getController().setCenter(pinsOverlay.getPin(0).getPoint());
									// With a single pin both spans are zero, so zoomToSpan cannot frame
									// it; a fixed zoom level is used instead.
									map.getController().setZoom(10);				
								}
								else {
									// Ajustement du centre et de la portée de la zone affichée
									map.getController().setCenter(pinsOverlay.getCenter());
									// Enlarging both spans by 1.2 leaves a 10% margin on each side: a span
									// of 1000000 microdegrees is requested as 1200000.
									map.getController().zoomToSpan((int)(pinsOverlay.getLatitudeSpan() * 1.2), (int)(pinsOverlay.getLongitudeSpan() * 1.2));	
								}
								
								// Ajout des markers sur la carte
								map.getOverlays().add(pinsOverlay);
										
								// Disparition du dialogue de chargement
								dialogueChargement.dismiss();
								
								// Activation de la carte
								map.setEnabled(true);
							}
						}
					});
				}	
		    };
		}
		else {			
			t = new Thread() {
				public void run() {
					offre.locate();
					
					// The map is set up on the UI thread, which also draws it.
					runOnUiThread(new Runnable() {
						public void run() {
							// L'offre n'est pas affichée si elle n'a pas pu être géolocalisée (coordonnées nulles)
							if ((offre.getLatitude() != 0) || (offre.getLongitude() != 0)) {
							    GeoPoint point = new GeoPoint((int)(offre.getLatitude() * 1E6), (int)(offre.getLongitude() * 1E6));
							    // In detail mode the index is never read: onTap uses this.offre, and the
							    // bubble arrow does nothing.
							    Pin pin = new Pin(point, -1);
								map.getController().setCenter(point);
							    pinsOverlay.addOverlay(pin);
							} 
					
							// Any count other than one means the single offer could not be located.
							if (pinsOverlay.size() != 1) {
								handler.sendEmptyMessage(1);						
							}
							else {
								// Ajustement de la portée de la zone affichée
								map.getController().setZoom(10);
						
								// Ajout des markers sur la carte
								map.getOverlays().add(pinsOverlay);
								// The user position overlay is only added in detail mode.
								map.getOverlays().add(userPinOverlay);
							
								// Disparition du dialogue de chargement
								dialogueChargement.dismiss();
							
								// Activation de la carte
								map.setEnabled(true);
							}
						}
					});
				}
			};
		}
		
		t.start();		
	}
	
	/**
	 * Pin représentant un marker sur la carte.
	 */
	private class Pin extends OverlayItem {
		
		/** Indice indiquant le rang du pin dans la liste d'offres (et <b>uniquement dans le cas d'un pin
		 * relatif à une offre</b>). */
		private int index;

		/**
		 * Constructeur.
		 * 
		 * @param point   Point géographique associé au pin.
		 * @param index   Indice d'indexation dans la liste des offres.
		 */
		public Pin(GeoPoint point, int index){
			super(point, "", "");
			this.index = index;
		}
		
		/**
		 * Getter sur l'indice du pin dans la liste des offres.
		 * 
		 * @return L'indice du pin.
		 */
		public int getIndex() {
			return this.index;
		}	
		
	}
	
	/**
	 * Liste de pins contenant les offres à afficher sur la carte.
	 */
	private class PinsOverlay extends ItemizedOverlay<OverlayItem> {
		
		/** La liste des offres à afficher sous forme de pins. */
		private ArrayList<Pin> pins = new ArrayList<Pin>();
		
		/**
		 * Constructeur.
		 * 
		 * @param defaultMarker   Marker par défaut des pins.
		 */
		public PinsOverlay(Drawable defaultMarker) {
			// boundCenterBottom anchors each marker by its bottom centre, so the pin tip sits on
			// the point.
			super(boundCenterBottom(defaultMarker));
		}
		
		/**
		 * Ajout d'offre à la liste des pins à afficher sur la carte.
		 * 
		 * @param pin   Le pin relatif à une offre à ajouter.
		 */
		public void addOverlay(Pin pin) {
		    pins.add(pin);
		    // populate() must follow every add so that ItemizedOverlay reads size() and
		    // createItem() again.
		    populate();
		}
		
		/**
		 * Getter pour avoir la valeur maximum parmi les latitudes des différentes offres.
		 * 
		 * @return Le maximum parmi les latitudes des différentes offres.
		 */
		private double getLatitudeMax() {
			// -90E6 is the lowest latitude in microdegrees, so the first pin always replaces it.
			// This is only called with at least two pins; an empty list would give a negative
			// span.
			double latitudeMax = -90E6; 
			for (Pin pin: pins) {
				double latitude = pin.getPoint().getLatitudeE6();
				if (latitude > latitudeMax) {
					latitudeMax = latitude;
				}
			}
			return latitudeMax;
		}
		
		/**
		 * Getter pour avoir la valeur minimum parmi les latitudes des différentes offres.
		 * 
		 * @return Le minimum parmi les latitudes des différentes offres.
		 */
		private double getLatitudeMin() {
			double latitudeMin = 90E6; 
			for (Pin pin: pins) {
				double latitude = pin.getPoint().getLatitudeE6();
				if (latitude < latitudeMin) {
					latitudeMin = latitude;
				}
			}
			return latitudeMin;
		}
		
		/**
		 * Getter sur la portée (au sens de la latitude) de la zone couverte par les offres.
		 * 
		 * @return La portée de la zone couverte par les offres.
		 */
		public double getLatitudeSpan() {
			return (getLatitudeMax() - getLatitudeMin());
		}
		
		/**
		 * Getter pour avoir la valeur maximum parmi les longitudes des différentes offres.
		 * 
		 * @return Le maximum parmi les longitudes des différentes offres.
		 */
		private double getLongitudeMax() {
			double longitudeMax = -180E6; 
			for (Pin pin: pins) {
				double longitude = pin.getPoint().getLongitudeE6();
				if (longitude > longitudeMax) {
					longitudeMax = longitude;
				}
			}
			return longitudeMax;
		}
		
		/**
		 * Getter pour avoir la valeur minimum parmi les longitudes des différentes offres.
		 * 
		 * @return Le minimum parmi les longitudes des différentes offres.
		 */
		private double getLongitudeMin() {
			double longitudeMin = 180E6; 
			for (Pin pin: pins) {
				double longitude = pin.getPoint().getLongitudeE6();
				if (longitude < longitudeMin) {
					longitudeMin = longitude;
				}
			}
			return longitudeMin;
		}
		
		/**
		 * Getter sur la portée (au sens de la longitude) de la zone couverte par les offres.
		 * 
		 * @return La portée de la zone couverte par les offres.
		 */
		public double getLongitudeSpan() {
			return (getLongitudeMax() - getLongitudeMin());	
		}
		
		/**
		 * Getter pour avoir le centre du rectangle contenant l'ensemble des offres, au sens du point
		 * géographique.
		 * 
		 * @return Le point géographique correspondant au centre de ce rectangle.
		 */
		public GeoPoint getCenter() {
			// Example: with latitudes from 45000000 to 47000000, the centre latitude is 46000000.
			double latitude = getLatitudeMin() + getLatitudeSpan()/2;
			double longitude = getLongitudeMin() + getLongitudeSpan()/2;
			return new GeoPoint((int)latitude, (int)longitude);
		}
		
		@Override
		protected OverlayItem createItem(int i) {
			return pins.get(i);
		}
		
		@Override
		public int size() {
			return pins.size();
		}
		
		/**
		 * Getter sur le pin se situant à une position donnée dans la liste.
		 * 
		 * @param index   La position du pin dans la liste.
		 * 
		 * @return Le pin se situant à la position spécifiée par le paramètre.
		 */
		public Pin getPin(int index) {
			return pins.get(index);
		}	
		
		/**
		 * Callback à lancer lors d'un clic sur un pin.
		 * 
		 * @param index   La position du pin cliqué dans la liste des pins.
		 */
		@Override
		protected boolean onTap(int index) {
			// index is the position in pins; pin.getIndex() gives the position in offres.
			final Pin pin = pins.get(index);
			final int indice = pin.getIndex();
			Offre offre;
			
			if (!detail_mode) {
				offre = offres.get(indice);
			}
			else {
				offre = ActiviteCarte.this.offre;
			}

			GeoPoint point = pin.getPoint();
			
			// Remplissage de la bulle
			
			map.removeView(bubbleLayout);
			// The bubble is removed and then re-added with the new point, and it is made visible
			// again because onTouchEvent hides it.
			bubbleLayout.setVisibility(View.VISIBLE);
			
			bubbleLayout.findViewById(R.id.arrow_map).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!detail_mode) {
						lancerDetail(indice);
					}
				}
			});			
			
			((TextView)bubbleLayout.findViewById(R.id.bubble_titre)).setText(offre.get("offre_35"));
			((TextView)bubbleLayout.findViewById(R.id.bubble_snippet)).setText(offre.get("offre_38"));
			
			// Positionnement de la vue
			
			map.getController().animateTo(point);
			// BOTTOM_CENTER puts the bubble's bottom edge on the point. Its bottom padding lifts
			// the content above the pin.
			map.addView(bubbleLayout, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, 
					MapView.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER));
			
			return true;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event, MapView mapView) {
			// Any touch on the map hides the bubble. Returning false leaves the event to the map,
			// so panning and onTap still work.
			bubbleLayout.setVisibility(View.GONE);
			return false;
		}
		
	}
	
	/**
	 * Layout servant à simuler la bulle permettant d'afficher quelques informations concernant l'offre
	 * cliqué.
	 */
    public static class BubbleLayout extends LinearLayout {
        
        public BubbleLayout(Context context) {
            super(context);
        }
        
    	public BubbleLayout(Context context, AttributeSet attrs) {
    		super(context, attrs);
    	}
        
        @Override
        protected void dispatchDraw(Canvas canvas) {
            
            Paint paintFill = new Paint();   
            
            int separateur = 20;
            int rayon = 20;
            
            // 20 px is reserved on each side, so a measured width of 300 gives a 260 px rectangle.
            int rectLarg = getMeasuredWidth()-separateur-separateur; // Moins les participations de la flèche
            // The pin height at the bottom stays clear. The last rayon pixels of rectHaut hold the
            // arrow.
            int rectHaut = getMeasuredHeight()-getResources().getDrawable(R.drawable.pin).getIntrinsicHeight()-1;
            int minusDrawable = getResources().getDrawable(R.drawable.pin).getIntrinsicWidth()/4;

            // Le rectangle du fond            
            
            RectF rect = new RectF();
            rect.set(separateur, 0, separateur+rectLarg, rectHaut-(rayon));
            
            canvas.save();

            paintFill.setARGB(160, 0, 0, 0);
            // The upper half is filled at alpha 160 and the lower half at 180, which gives two
            // shades. Example: rectHaut 120 puts the rectangle bottom at 100 and the split at 50.
            canvas.clipRect(new Rect(separateur, 0, separateur+rectLarg, (rectHaut-(rayon))/2));
            canvas.drawRoundRect(rect, rayon/2, rayon/2, paintFill);

            canvas.restore();
            
            paintFill.setARGB(180, 0, 0, 0);
            canvas.save();
            canvas.clipRect(new Rect(separateur, (rectHaut-(rayon))/2, separateur+rectLarg, rectHaut-(rayon)));
            canvas.drawRoundRect(rect, rayon/2, rayon/2, paintFill);            
            canvas.restore();
            
            // La flèche

            Path path = new Path();
            // The triangle is 40 px wide at its base on the rectangle bottom, with its tip at
            // rectHaut. It is shifted left by a quarter of the pin width.
            path.moveTo(rectLarg/2+separateur - 20 - minusDrawable, rectHaut-(rayon));
            path.lineTo(rectLarg/2+separateur - minusDrawable, rectHaut);
            path.lineTo(rectLarg/2+separateur + 20 - minusDrawable, rectHaut-(rayon));
            canvas.drawPath(path, paintFill);
            
			// The same arrow path is drawn again as an opaque 1 px outline.
			paintFill.setStyle(Paint.Style.STROKE);
			paintFill.setStrokeWidth(1);
            paintFill.setARGB(255, 0, 0, 0);
			canvas.drawPath(path, paintFill);

			// Mise en place du masque pour les vues internes           

            Path contentView = new Path();
            contentView.moveTo(separateur, 0);
            contentView.lineTo(separateur, rectHaut);
            contentView.lineTo(rectLarg/2+separateur-20-minusDrawable, rectHaut);
            contentView.lineTo(rectLarg/2+separateur-20-minusDrawable, rectHaut-(rayon+2));
            contentView.lineTo(rectLarg/2+separateur+19-minusDrawable, rectHaut-(rayon+2));
            contentView.lineTo(rectLarg/2+separateur+19-minusDrawable, rectHaut);
            contentView.lineTo(separateur+rectLarg+1, rectHaut);
            contentView.lineTo(separateur+rectLarg+1, 0);
            contentView.lineTo(separateur, 0);
            
            // Drawing after this point is limited to the rectangle minus a notch over the arrow
            // base. The outline therefore does not cross the arrow, and the child views stay
            // inside.
            canvas.clipPath(contentView);
            
			canvas.drawRoundRect(rect, rayon/2, rayon/2, paintFill);
			
			// Children are drawn last, so they appear on top of the background and under the clip.
			super.dispatchDraw(canvas);
        }
        
    }
    
    @Override
    public boolean isRouteDisplayed() {
    	// Required by MapActivity; this map shows no route.
    	return false;
    }
    
    /**
     * Superposition sur la carte de l'icône représentant la position courante de l'utilisateur.
     */
    private class UserPinOverlay extends MyLocationOverlay {
    	
    	/**
    	 * Constructeur.
    	 * 
    	 * @param context   Contexte d'exécution.
    	 * @param mapView   Vue contenant la carte.
    	 */
    	public UserPinOverlay(Context context, MapView mapView) {
    		super(context, mapView);
    	}

    	@Override
    	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
    		Point currentPoint = new Point();
    		      		      		
    		// The pin's size is used to place user_pin with its bottom centre on the user
    		// position.
    		int width = getResources().getDrawable(R.drawable.pin).getIntrinsicWidth();
			int height = getResources().getDrawable(R.drawable.pin).getIntrinsicHeight();			
			
    		Projection projection = mapView.getProjection();
    		currentPoint = projection.toPixels(myLocation, currentPoint);
    		canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_pin), 
    				currentPoint.x - width / 2, currentPoint.y - height, null);
    	}
    	
    }
    
	@Override
	public void onResume() {
		super.onResume();
		
		// Location updates run only while the activity is in the foreground; onPause turns them
		// off.
		userPinOverlay.enableMyLocation();
		
		this.active_connection = Reachability.checkInternetConnexion(getParent());
		
		// background is set in onStop, so parameters are refreshed only after a return from the
		// background with a connection.
		if (this.active_connection && background) Parametres.updateParametres(getParent());
		
		TagXiti.tagPage(getParent(), "GoogleMap", TagXiti.SiteOffres);
		
		this.background = false;
	}	
	
	@Override
	public void onPause() {
		super.onPause();
		
		userPinOverlay.disableMyLocation();
	}	
	
	@Override
	public void onStop() {
		super.onStop();
		
		this.background = true;
	}	
	
	@Override
	public void onBackPressed() {
		// In list mode the bundle is always present, because detail_mode is false only when it was
		// found in onCreate.
		if (!detail_mode) {
			Intent intent = new Intent(getParent(), ActiviteResultats.class);
			
			TabActivite a = (TabActivite) getParent();
			Bundle b = getIntent().getBundleExtra("bundle");
			
			if (b.getBoolean("sortType", false)) {
				b.putSerializable("offresDate", offres);
			}
			else {
				b.putSerializable("offres", offres);
			}		
			
			intent.putExtra("bundle", b);
			// The parent tab then shows the results screen with the list this screen holds.
			a.updateIntent("ActiviteResultats", intent);	
		}
		finish();
	}
	
	/**
	 * This overload takes a View, as click handlers do, and delegates to onBackPressed().
	 */
	public void onBackPressed(View v) {
		onBackPressed();
	}
	
	/**
	 * Lance l'activité permettant d'afficher les détails de l'offre cliquée sur la carte.
	 * 
	 * @param indice   Indice de l'offre cliquée dans la liste d'offres
	 */
	public void lancerDetail(int indice) {		
		TabActivite a = (TabActivite) getParent();			
		Intent intent = new Intent(a, ActiviteDetailOffre.class);
					
		Bundle b = getIntent().getBundleExtra("bundle");					
					
		if (b.getBoolean("sortType", false)) {
			b.putSerializable("offresDate", offres);
		}
		else {
			b.putSerializable("offres", offres);
		}	
		
		// indice is the offer's position in the list stored under the same key.
		b.putInt("index", indice);
		b.putInt("origine", ActiviteDetailOffre.ORIGINE_CARTE);
		
		intent.putExtra("bundle", b);
		a.startChildActivity("ActiviteDetailOffre", intent);
	}

}
