/*
 * Keeps home-screen widgets showing a two-day forecast for a locality. The provider hands each
 * update to the nested service. For each widget, the service picks a layout from the saved theme
 * and finds a zone code, either from the saved locality or from the nearest row of
 * Concellos.cidades. It then downloads the forecast feed with Jsoup on a background task and
 * pushes the filled RemoteViews to the widget. The location manager and last position are fields
 * shared by onStartCommand, the listener and buildUpdate, so onStartCommand must run before
 * buildUpdate reads locMan.
 */
package com.obrora.meteogalicia;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MyWidgetProvider_Pre extends AppWidgetProvider
{

	/**
	 * Passes the ids being updated to the service; the service falls back to every id of this
	 * provider when the extra is absent.
	 */
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{

		super.onUpdate(context, appWidgetManager, appWidgetIds);
				    Intent intent2 = new Intent(context.getApplicationContext(), UpdateService_Pre.class);
				    intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
				    context.startService(intent2);

	}

	public void onDeleted(Context context, int[] appWidgetIds)
	{
		super.onDeleted(context, appWidgetIds);

	}

	public void onDisabled(Context context)
	{
		super.onDisabled(context);
	}

	public static class UpdateService_Pre extends Service
	{
		LocationManager locMan;
		/**
		 * Last position seen, filled by the listener or from the last known network fix;
		 * buildUpdate replaces it with fixed coordinates if it is still null.
		 */
		Location curLocation;
		String nombre;
		String cod_estacion;
		String concello;
		int appWidgetId;
		/**
		 * Boxed flag that stays null until the listener first runs.
		 */
		Boolean locationChanged;

		LocationListener gpsListener = new android.location.LocationListener()
		{
			public void onLocationChanged(Location location)
			{
				// The first fix always counts as a change; later fixes count only if latitude or
				// longitude differ exactly. Once a changed fix arrives the listener unregisters
				// itself.
				if (curLocation == null)
				{
					curLocation = location;
					locationChanged = true;
				}
				
			    else if (curLocation.getLatitude() == location.getLatitude() && curLocation.getLongitude() == location.getLongitude())
			    {locationChanged =false;}
			    else
			    {locationChanged =true;}
			    
				curLocation = location;
				if (locationChanged){
				locMan.removeUpdates(gpsListener);
				}
			}

			public void onStatusChanged(String provider, int status, Bundle extras)
			{
			}

			public void onProviderEnabled(String provider)
			{
			}

			public void onProviderDisabled(String provider)
			{
			}

		};

		@Override
		public int onStartCommand(Intent intent, int flags, int startId)
		{
			// Ids come from the intent extra when present; otherwise every id bound to this
			// provider is updated.
			int[] appWidgetIds = null;

			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			}
			if (appWidgetIds == null)
			{
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.getApplicationContext());
				ComponentName cn = new ComponentName(this.getBaseContext(), MyWidgetProvider_Pre.class);
				appWidgetIds = appWidgetManager.getAppWidgetIds(cn);
			}

			for (int widgetId : appWidgetIds)
			{
				
				SharedPreferences preferencias = getSharedPreferences("meteogal", android.content.Context.MODE_PRIVATE);
		        // Theme is stored per widget under "tema" plus the id. Escuro, and any unknown
		        // name, keeps the dark pair; each of the other three names swaps root view id and
		        // layout together.
		        String tema_escollido = preferencias.getString("tema"+Integer.toString(widgetId), "Escuro");
		        
				int id_w = R.id.widget_layout_pre;
				int id_layout = R.layout.widget_layout_pre;
		        if (tema_escollido.equals("Claro")){id_w = R.id.widget_layout_pre_branco; id_layout = R.layout.widget_layout_pre_branco;}
		        if (tema_escollido.equals("Transparente Letras Negras")){id_w = R.id.widget_layout_pre_transparente;id_layout = R.layout.widget_layout_pre_transparente;}
		        if (tema_escollido.equals("Transparente Letras Brancas")){id_w = R.id.widget_layout_pre_transparente_brancas;id_layout = R.layout.widget_layout_pre_transparente_brancas;}

				// Requests network fixes with no minimum time and a 1 m minimum distance, with the
				// same listener on each pass of the loop. curLocation takes the last known fix
				// only when nothing has been seen yet.
				locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
					locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1.0f, gpsListener);
				}
				if (curLocation ==null){
				curLocation = locMan.getLastKnownLocation(locMan.NETWORK_PROVIDER);
				}
				// The forecast is fetched off the main thread
				final int id_vista = id_w, id_lay = id_layout;
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... p) {
						// buildUpdate blocks on a download with a 5 s timeout, which is why it
						// runs inside doInBackground.
						RemoteViews updateViews = buildUpdate(UpdateService_Pre.this,widgetId,id_lay);



						Intent inty = new Intent(getBaseContext(), WidgetDialog_pre.class);
						inty.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetId);
						// Using the widget id as the request code keeps one PendingIntent per
						// widget, so FLAG_UPDATE_CURRENT refreshes only that widget's extra.
						PendingIntent myPI = PendingIntent.getActivity(getBaseContext(), widgetId, inty, PendingIntent.FLAG_UPDATE_CURRENT);
						updateViews.setOnClickPendingIntent(id_vista, myPI);

						AppWidgetManager manager = AppWidgetManager.getInstance(UpdateService_Pre.this);
						manager.updateAppWidget(widgetId, updateViews);
						return null;
					}
				}.execute();

			}

			// If the process is killed, the system restarts the service with the last intent, so
			// the same ids are updated again.
			return START_REDELIVER_INTENT;
		}

		public RemoteViews buildUpdate(Context context, int widgetId ,int id_lay)
		{
		
			RemoteViews remoteViews = new RemoteViews(getPackageName(), id_lay);
			// Zone "3" remains when the saved locality name matches no row.
			String idZona ="3";
			String ubicacion_activada;

			// Fixed fallback coordinates, so later reads of the field do not meet null.
			if (curLocation==null){
				Location loc = new Location("NETWORK");
				loc.setLatitude(42.88);
				loc.setLongitude(-8.56);
				curLocation=loc;
				}
		

	        
			SharedPreferences preferencias = getSharedPreferences("meteogal", android.content.Context.MODE_PRIVATE);

			// Key is "localidade" plus the widget id, and "NO" means no locality chosen. Rows of
			// Concellos.cidades are read as name, latitude, longitude and zone, and the last row
			// with a matching name wins.
			ubicacion_activada=preferencias.getString("localidade"+Integer.toString(widgetId), "NO");
			if (!preferencias.getString("localidade"+Integer.toString(widgetId), "NO").equals("NO"))
			{
				for (String[] ub : Concellos.cidades)
				{
					if (ub[0].equals(ubicacion_activada))
					{
						idZona =ub[3];
					}
				}
			}

			// No locality chosen: use the one nearest to the last known position
			if (ubicacion_activada.equals("NO"))
			{
				// These locals shadow the fields inside this block, so the nearest search uses its
				// own last known fix.
				LocationManager locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				Location curLocation = locMan.getLastKnownLocation(locMan.NETWORK_PROVIDER);
				
				if (curLocation ==null){
					Location loc = new Location("NETWORK");
					loc.setLatitude(42.88);
					loc.setLongitude(-8.56);
					curLocation=loc;
					}

				float[] results = new float[1];
				// Distances are map keys, so two rows at exactly the same distance keep only the
				// later name. Sorting puts the smallest first: distances 1200, 350 and 800 m
				// select the 350 m row.
				HashMap<Float, String> estaciones = new HashMap<Float, String>();
				ArrayList<Float> distancias = new ArrayList<Float>();
				for (int i =0; i< Concellos.cidades.length; i++)
				{
					Location.distanceBetween(Double.parseDouble(Concellos.cidades[i][1]), Double.parseDouble(Concellos.cidades[i][2]), curLocation.getLatitude(),
							curLocation.getLongitude(), results);
					distancias.add(results[0]);
					estaciones.put(results[0],Concellos.cidades[i][0]);
				}
				Collections.sort(distancias);
				Float menor_distancia = distancias.get(0);
				
				ubicacion_activada = estaciones.get(menor_distancia);
				for (int i =0; i< Concellos.cidades.length; i++)
				{
					if (Concellos.cidades[i][0].equals(ubicacion_activada)) {idZona =Concellos.cidades[i][3];}
				}
			}
			Document doc;
			try
			{
				// Gives up after 5 s without a response, which lands in the catch below.
				doc = Jsoup.connect("http://servizos.meteogalicia.es/rss/predicion/rssLocalidades.action?idZona="+ idZona+"&dia=-1").timeout(5000)
						.userAgent("play.google.com/store/apps/details?id=com.obrora.meteogalicia").get();

			}
			catch (IOException er)
			{
				// Tells failures apart: with an active, connected network the text reads SERVIDOR
				// CAÍDO, otherwise ERRO DE CONEXIÓN. Icons keep their layout images.
				ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				  if (conMgr.getActiveNetworkInfo()!=null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected())
				  {  remoteViews.setTextViewText(R.id.localidade, "SERVIDOR CAÍDO");}
				  else
				  {remoteViews.setTextViewText(R.id.localidade, "ERRO DE CONEXIÓN");}
				 
				 return remoteViews;
			}
			Elements fecha = doc.select("title");
			// Drops the first title match. Each remaining title is one forecast day, and their
			// count sets the size of all six arrays.
			fecha.remove(0);
			String[] fechas = new String[fecha.size()];
			String[] temp_max = new String[fecha.size()];
			String[] temp_min = new String[fecha.size()];
			String[] icono_mañan = new String[fecha.size()];
			String[] icono_tarde = new String[fecha.size()];
			String[] icono_noite = new String[fecha.size()];

			int i = 0;
			for (Element el : fecha)
			{
				// The greedy match strips everything through the last " para ", so "Predición para
				// A para B" becomes "B".
				fechas[i] = el.text().replaceAll("Predición para .* para ", "");
				i++;
			}

			// Each query collects values by the descricion attribute in document order, so index i
			// is read as the same day in every array.
			Elements temp_max_ = doc.select("[descricion=Temperatura máxima]");
			i = 0;
			for (Element el : temp_max_)
			{
				temp_max[i] = el.text();
				i++;
			}
			Elements temp_min_ = doc.select("[descricion=Temperatura mínima]");
			i = 0;
			for (Element el : temp_min_)
			{
				temp_min[i] = el.text();
				i++;
			}

			Elements icono_mañan_ = doc.select("[descricion=Icona do estado do ceo pola mañá]");
			i = 0;
			for (Element el : icono_mañan_)
			{
				icono_mañan[i] = el.text();
				// ico_ceo turns the feed value into a drawable name for the lookups below.
				icono_mañan[i] = TaboaIconos.ico_ceo(icono_mañan[i]);
				i++;
			}

			Elements icono_tarde_ = doc.select("[descricion=Icona do estado do ceo pola tarde]");
			i = 0;
			for (Element el : icono_tarde_)
			{
				icono_tarde[i] = el.text();
				icono_tarde[i] = TaboaIconos.ico_ceo(icono_tarde[i]);
				i++;
			}

			Elements icono_noite_ = doc.select("[descricion=Icona do estado do ceo pola noite]");
			i = 0;
			for (Element el : icono_noite_)
			{
				icono_noite[i] = el.text();
				icono_noite[i] = TaboaIconos.ico_ceo(icono_noite[i]);
				i++;
			}

			// getIdentifier returns 0 when no drawable has that name, and the view then keeps its
			// layout image. Index 0 fills today's row and index 1 tomorrow's, so the feed must
			// give at least two days.
			int imageResource = getResources().getIdentifier(icono_mañan[0], "drawable", "com.obrora.meteogalicia");
			if (imageResource != 0)
			{
				remoteViews.setImageViewResource(R.id.hoxe_manhan, imageResource);
			}
			
			imageResource = getResources().getIdentifier(icono_tarde[0], "drawable", "com.obrora.meteogalicia");
			if (imageResource != 0)
			{
				remoteViews.setImageViewResource(R.id.hoxe_tarde, imageResource);
			}
			
			imageResource = getResources().getIdentifier(icono_noite[0], "drawable", "com.obrora.meteogalicia");
			if (imageResource != 0)
			{
				remoteViews.setImageViewResource(R.id.hoxe_noite, imageResource);
			}

			imageResource = getResources().getIdentifier(icono_mañan[1], "drawable", "com.obrora.meteogalicia");
			if (imageResource != 0)
			{
				remoteViews.setImageViewResource(R.id.manha_manhan, imageResource);
			}

			imageResource = getResources().getIdentifier(icono_tarde[1], "drawable", "com.obrora.meteogalicia");
			if (imageResource != 0)
			{
				remoteViews.setImageViewResource(R.id.manha_tarde, imageResource);
			}
			imageResource = getResources().getIdentifier(icono_noite[1], "drawable", "com.obrora.meteogalicia");
			if (imageResource != 0)
			{
				remoteViews.setImageViewResource(R.id.manha_noite, imageResource);
			}


			remoteViews.setTextViewText(R.id.localidade, ubicacion_activada);
			// Maximum then minimum, e.g. "18 - 9".
			remoteViews.setTextViewText(R.id.temp_hoxe, temp_max[0] + " - " + temp_min[0]);
			remoteViews.setTextViewText(R.id.temp_manha, temp_max[1] + " - " + temp_min[1]);
			// locMan here is the field set in onStartCommand. With the network provider off and no
			// saved locality, the nearest name is replaced by UBICACIÓN DESACTIVADA.
			if (!locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && preferencias.getString("localidade"+Integer.toString(widgetId), "NO").equals("NO") )
			{
				remoteViews.setTextViewText(R.id.localidade, "UBICACIÓN DESACTIVADA");
			}

			return remoteViews;
		}

		@Override
		public IBinder onBind(Intent intent)
		{
			// Used only as a started service; binding is not offered.
			return null;
		}

	}

}
