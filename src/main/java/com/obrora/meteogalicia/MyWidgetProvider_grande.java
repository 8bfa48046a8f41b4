/*
 * Shows current weather observations from the station nearest to a location in a home-screen
 * widget. On each update the provider passes the widget ids to a nested service. For each widget,
 * the service picks a location from one of four sources: stored per-widget coordinates, a network
 * fix, the last known fix, or fixed fallback coordinates. It then scans a bundled station XML
 * resource for the closest station and starts a background task. That task fetches two XML
 * documents for the station over HTTP with Jsoup, turns them into time, sky icon, temperature,
 * feels-like, humidity, rain and wind views, and pushes them through AppWidgetManager. The
 * service's fields, such as the location manager and the current station, are shared between the
 * per-widget loop, the location listener and the tasks it starts.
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
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The provider does its own work only in onUpdate; the enable, disable and delete callbacks just
 * defer to the base class.
 */
public class MyWidgetProvider_grande extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// The ids go into the service as an extra so that only these widgets are refreshed; when
		// the extra is absent, the service falls back to every instance of this provider.
		Intent intent = new Intent(context.getApplicationContext(),UpdateService_moderno.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		context.startService(intent);	    
	}
	
	@Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }
	
    /**
     * Returns true only when at least one character survives trim, e.g. null, "" and "  " give
     * false while " 3,2 " gives true.
     */
    public static boolean isNotNullNotEmptyNotWhiteSpaceOnlyByJava(String str)
    {
        return str != null && str.length() > 0 && str.trim().length() > 0;
    }
    
	/**
	 * A started service: onStartCommand runs on the main thread, does the location and station
	 * lookup itself, and hands the network work to cargar_meteo tasks.
	 */
	public static class UpdateService_moderno extends Service {
		int appWidgetId;
		/**
		 * Maps a distance in metres to {id, nombre, concello}. Two stations at exactly the same
		 * float distance share one key, so the later one wins. The map is not cleared between
		 * widgets or calls.
		 */
		HashMap<Float, String[]> estaciones = new HashMap<Float, String[]>();
		String concello;
		String cod_estacion;
		String nombre;
		Location curLocation;
		Float menor_distancia;
		RemoteViews updateViews;
		LocationManager locMan;
		/**
		 * Stays null until the listener gets its first callback.
		 */
		Boolean locationChanged;

		// Stops listening once the reported location actually changes
		LocationListener gpsListener = new LocationListener() {

			// The new fix is compared with whatever curLocation holds, which may be a last-known
			// or stored fix set by onStartCommand. Exact double equality is used, so any
			// coordinate difference counts as a change. A later fix does not affect a task that
			// has already been started.
			@Override
			public void onLocationChanged(Location location) {
				if (null == curLocation) {
					curLocation = location;
					locationChanged = true;
				}
				else if (curLocation.getLatitude() == location.getLatitude()
						&& curLocation.getLongitude() == location.getLongitude()) {
					locationChanged = false;

				} else {

					locationChanged = true;

				}
				curLocation = location;
				if (locationChanged == true) {
					locMan.removeUpdates(gpsListener);
				}
			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}

		};

		/**
		 * Returning START_REDELIVER_INTENT makes the system restart the service with the same
		 * intent if its process is killed before the work is finished.
		 */
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			int[] appWidgetIds = null;
			Bundle extras = intent.getExtras();
			if (extras != null) {
				appWidgetIds =  extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			}
			if (appWidgetIds == null ) {
				AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());                    
				ComponentName cn = new ComponentName(getBaseContext(), MyWidgetProvider_grande.class);
				appWidgetIds = manager.getAppWidgetIds(cn);
			}
			// For each widget the steps run in order: location, nearest station, empty views, task
			// start, tap intent, widget update.
			for (int widgetId : appWidgetIds) {
				// Reset so that a previous widget's location is not reused for this one.
				curLocation = null;
				String id_estacion = "";
				String nombre = null;
				Double latitud = 0.0;
				Double longitud = 0.0;

				XmlResourceParser estaciones_xml = getResources()
						.getXml(R.xml.estaciones);
				ArrayList<Float> distancias = new ArrayList<Float>();
				float[] results = new float[1];
				locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				final SharedPreferences prefs_meteogal = getSharedPreferences("meteogal", MODE_PRIVATE);
				// "NO" marks a widget with no stored coordinates. The same value is passed to the
				// task as arg0[4] to decide the disabled-location label.
				ubicacion_activada = prefs_meteogal.getString("latitud"+Integer.toString(widgetId), "NO");
				if (prefs_meteogal.getString("latitud"+Integer.toString(widgetId), "NO").equals("NO")) {
					// The listener asks for updates with no minimum time and a 1 m minimum
					// distance. Callbacks are delivered later on the main looper, so in this pass
					// curLocation usually stays null and the last known network fix is used
					// instead.
					if (locMan
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						locMan.requestLocationUpdates(
								LocationManager.NETWORK_PROVIDER, 0, 1,
								gpsListener);
							} else {
							curLocation = new Location("NETWORK");
							curLocation.setLatitude(42.88);
							curLocation.setLongitude(-8.56);
						}

					if (null == curLocation) {
						curLocation = locMan
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
				} else {
	    			// This branch is taken only when latitud is stored. A missing longitud entry
	    			// yields "" and parseDouble throws NumberFormatException.
	    			Double latitud_bis = Double.parseDouble(prefs_meteogal.getString("latitud"+Integer.toString(widgetId), ""));
	    			Double longitud_bis = Double.parseDouble(prefs_meteogal.getString("longitud"+Integer.toString(widgetId), ""));
	    			curLocation= new Location("NETWORK");
	    			curLocation.setLatitude(latitud_bis);
	    			curLocation.setLongitude(longitud_bis);
				}
				// getLastKnownLocation returns null when no fix is cached, so the fixed
				// coordinates are used as the last resort.
				if (null == curLocation) {
					curLocation = new Location("NETWORK");
					curLocation.setLatitude(42.88);
					curLocation.setLongitude(-8.56);
				}
				// Tag values accumulate in locals as the parser moves through the resource. Each
				// station's distance is computed from whatever id, coordinates and names were read
				// before its altitud tag.
				try {
					while (estaciones_xml.next() != XmlPullParser.END_DOCUMENT) {

						if (estaciones_xml.getEventType() == XmlPullParser.START_TAG) {

							String NodeValue = estaciones_xml.getName();
							if (NodeValue.equalsIgnoreCase("id")) {
								id_estacion = estaciones_xml.nextText();

							}

							if (NodeValue.equalsIgnoreCase("latitud")) {
								latitud = Double.parseDouble(estaciones_xml
										.nextText());

							}

							if (NodeValue.equalsIgnoreCase("longitud")) {
								longitud = Double.parseDouble(estaciones_xml
										.nextText());

							}

							if (NodeValue.equalsIgnoreCase("nombre")) {
								nombre = estaciones_xml.nextText();

							}

							if (NodeValue.equalsIgnoreCase("concello")) {
								concello = estaciones_xml.nextText();

							}

							// altitud is the last tag of each station: store its distance
							if (NodeValue.equalsIgnoreCase("altitud")) {

								// distanceBetween writes the distance in metres into results[0].
								// Boxing it as the map key and the list entry copies the value, so
								// reusing the array is harmless, e.g. a station 1234.5 m away is
								// stored under key 1234.5f.
								Location.distanceBetween(latitud, longitud,
										curLocation.getLatitude(),
										curLocation.getLongitude(), results);

								String[] datos_estacion = { id_estacion,
										nombre, concello };
								estaciones.put(results[0], datos_estacion);
								distancias.add(results[0]);

							}
						}

					}

				} catch (XmlPullParserException | IOException e) {
				}
				// A parse error is swallowed, and the stations read before it are still used.
				estaciones_xml.close();

				// The ascending sort puts the nearest station first, e.g. [5300, 870, 12000]
				// becomes [870, 5300, 12000] and 870 is chosen. If no station was read, get(0)
				// throws IndexOutOfBoundsException.
				Collections.sort(distancias);
				menor_distancia = distancias.get(0);
				cod_estacion = estaciones.get(menor_distancia)[0];
				// The field must be set before the task is created, because cargar_meteo's field
				// initializer copies it at construction.
				estacion = new Estacion( UpdateService_moderno.this,cod_estacion);
				updateViews = new RemoteViews(getApplicationContext()
						.getPackageName(), R.layout.layout_moderno);

				// Argument order used by the task: [0] widget id, [1] layout id, [2] station name,
				// [3] station code, [4] stored-location flag, [5] concello.
				new cargar_meteo(UpdateService_moderno.this).execute(new String[] {
						Integer.toString(widgetId),
						Integer.toString(R.layout.layout_moderno),
						estaciones.get(menor_distancia)[1],
						cod_estacion,
						ubicacion_activada,
						estaciones.get(menor_distancia)[2]});
				Intent inty = new Intent(getBaseContext(),
						WidgetDialog_moderno.class);
				// The dialog gets all ids of this call, not only widgetId.
				inty.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

				// PAra que funcione PendingIntent de la mano de setOn, con cada
				// widget!!!
				PendingIntent myPI = PendingIntent.getActivity(
						getBaseContext(), widgetId, inty,
						PendingIntent.FLAG_UPDATE_CURRENT);
				updateViews.setOnClickPendingIntent(R.id.layout_moderno, myPI);			
				AppWidgetManager manager = AppWidgetManager
						.getInstance(UpdateService_moderno.this);
				// At this point the views carry only the tap handler; the task replaces them with
				// the weather data once its fetches finish.
				manager.updateAppWidget(widgetId, updateViews);
			}
			return START_REDELIVER_INTENT;
		}
		
		/**
		 * Start-only service: binding is not supported.
		 */
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		////////// ESTACION
		Estacion estacion;
		/**
		 * Holds the last value read from preferences and is overwritten for each widget.
		 */
		String ubicacion_activada;

		/**
		 * All work, including the widget update, happens in doInBackground. onPostExecute is not
		 * overridden, so the returned array is unused.
		 */
		private class cargar_meteo extends AsyncTask<String, Void, Object[]> {
			private Context context;
			// The station of this widget: the loop moves the service's field on to the next one
			private Estacion estacion = UpdateService_moderno.this.estacion;
			public cargar_meteo(Context context){
				this.context = context;
			}
			@Override
			protected Object[] doInBackground(String... arg0) {
				Document doc = null;
				Document doc2 = null;

				// The task builds its own RemoteViews from the layout id in arg0[1] instead of
				// using the service field, which the loop reuses for the next widget.
				RemoteViews updateViews = new RemoteViews(context.getApplicationContext().getPackageName(),Integer.parseInt(arg0[1]));
				// Each update replaces the widget's views: the tap to the dialog goes with them
				updateViews.setOnClickPendingIntent(R.id.layout_moderno, PendingIntent.getActivity(
						context, Integer.parseInt(arg0[0]), new Intent(context, WidgetDialog_moderno.class), 0));

				// Each fetch has a 5 s timeout. An IOException from either fetch shows the
				// station-down label (keeping the tap intent) and ends the task; cancel(true)
				// makes AsyncTask call onCancelled instead of onPostExecute.
				try {
					doc = Jsoup
							.connect(
									"http://www2.meteogalicia.es/servizos/MComunicacion/xml/observacion/estacions/estado_actual_p.asp?idEst="
											+ arg0[3]).timeout(5000).userAgent("play.google.com/store/apps/details?id=com.obrora.meteogalicia")
							.get();
					doc2 = Jsoup
					.connect(
							"http://www2.meteogalicia.es/servizos/Mcomunicacion/xml/observacion/estacions/estacions2xml_v2_p.asp?idEst="
									+ arg0[3]).timeout(5000).userAgent("play.google.com/store/apps/details?id=com.obrora.meteogalicia")
					.get();										
					
				} catch (IOException e) {


					updateViews.setTextViewText(R.id.estacion, arg0[2] + " - "
							+ arg0[5] + " -- ESTACIÓN CAÍDA");					
					AppWidgetManager manager = AppWidgetManager
							.getInstance(context);
					manager.updateAppWidget(Integer.parseInt(arg0[0]),
							updateViews);
					this.cancel(true);
					return arg0;
				}
				////// HORA
				Date date_estacion;
				// The instanteUTC attribute is parsed as UTC. An empty or malformed value falls
				// back to the current time. The result is shown in the device zone as H:mm, e.g.
				// 14:07:00 UTC in a UTC+1 zone becomes "15:07", and hours below 10 have no leading
				// zero.
				String hora = doc.select("estacion").attr("instanteUTC");

				DateFormat formatter = new SimpleDateFormat(
						"dd/MM/yyyy HH:mm:ss");
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					date_estacion = formatter.parse(hora);

				} catch (ParseException e) {
					date_estacion = new Date(
							Calendar.getInstance().getTimeInMillis());
					e.printStackTrace();
				}
				Calendar calendar = GregorianCalendar.getInstance(); 
				calendar.setTime(date_estacion);

				TimeZone tz = Calendar.getInstance().getTimeZone();
				Calendar currentTimezoneCal = new GregorianCalendar(tz);
				currentTimezoneCal.setTimeInMillis(calendar.getTimeInMillis());
				hora = Integer.toString(currentTimezoneCal.get(Calendar.HOUR_OF_DAY))+ ":"+ String.format("%02d", currentTimezoneCal.get(Calendar.MINUTE));
				//// ICONO
				String icoceo_URL = doc.select("icono_ceo").attr("valor");
				String icoceo = null;
				if (icoceo_URL.compareTo("101") == 0) {
					icoceo = "ico1";
				} else if (icoceo_URL.compareTo("103") == 0) {
					icoceo = "ico3";
				} else if (icoceo_URL.compareTo("105") == 0) {
					icoceo = "ico5";
				} else if (icoceo_URL.compareTo("107") == 0) {
					icoceo = "ico7";
				} else if (icoceo_URL.compareTo("111") == 0) {
					icoceo = "ico10";
				} else if (icoceo_URL.compareTo("201") == 0) {
					icoceo = "noite1";
				} else if (icoceo_URL.compareTo("211") == 0) {
					icoceo = "noite7";
				} else {
					icoceo = "sendato";
				}
				// Asks Estacion.cargar_ceo_proximo with index 1, 2, 3 and so on until it returns
				// something other than "sendato". An IOException just moves on to the next index.
				int lonx = 1;
				while (icoceo == null || icoceo.compareTo("sendato") == 0) {

					try {
						icoceo = Estacion.cargar_ceo_proximo(context, estacion, lonx);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IndexOutOfBoundsException e) {
						// no station left to ask
						icoceo = "sendato";
						break;
					}
					lonx++;
				}
				//// TEMPERATURA MEDIA	    		
	    		String temperaturaStr_bis = doc2.getElementsByAttributeValue("nombre", "Temperatura media").attr("valor").replace(",", ".");
                
                // A missing or unparseable temperature leaves 0.0, which is shown as "0".
                double amount = 0.0;
                try {
                    amount = Double.parseDouble(temperaturaStr_bis);
                } catch (NumberFormatException e) {

                }
                // "##.#" keeps at most one decimal, e.g. "12,46" gives 12.46, formatted as "12.5"
                // under a dot-decimal locale and then shown as "12,5".
                DecimalFormat formatter2 = new DecimalFormat("##.#");
                String temperatura = formatter2.format(amount).replace(".", ",");
            	
	    		////SENSACION
	    		String sensacion = doc.select("sensacion_termica").attr("valor");
	    		// -9999 is treated as no value and shown as "?".
	    		if (sensacion.compareTo("-9999") == 0) {
					sensacion = "?";				}
	    		
	    		/////HUMEDAD MEDIA
	    		String humidade =doc2.getElementsByAttributeValue("nombre", "Humidade relativa media").attr("valor") + " %";
	    	    
	    		/////		CHUVIA
               
                String chuvia = doc2.getElementsByAttributeValue("nombre", "Chuvia").attr("valor") + " L/m2";
	   
	        	/////			VENTO
                String vento = doc2.getElementsByAttributeValue("nombre", "Velocidade do Vento").attr("valor");                
	            // The wind icon and speed appear only when the speed attribute is non-blank.
	            if (isNotNullNotEmptyNotWhiteSpaceOnlyByJava(vento) ){
	            	// Codes 300 to 324 map to direction drawables. An unknown code hides both wind
	            	// images but keeps the speed text.
	            	String icovento_URL = doc.select("icono_vento").attr("valor");
	    			String icovento = null;
	    			if (icovento_URL.compareTo("301") == 0) {
	    				icovento = "n1";
	    			} else if (icovento_URL.compareTo("302") == 0) {
	    				icovento = "ne1";
	    			} else if (icovento_URL.compareTo("303") == 0) {
	    				icovento = "e1";
	    			} else if (icovento_URL.compareTo("304") == 0) {
	    				icovento = "se1";
	    			} else if (icovento_URL.compareTo("305") == 0) {
	    				icovento = "s1";
	    			} else if (icovento_URL.compareTo("306") == 0) {
	    				icovento = "sw1";
	    			} else if (icovento_URL.compareTo("307") == 0) {
	    				icovento = "w1";
	    			} else if (icovento_URL.compareTo("308") == 0) {
	    				icovento = "nw1";
	    			} else if (icovento_URL.compareTo("309") == 0) {
	    				icovento = "n2";
	    			} else if (icovento_URL.compareTo("310") == 0) {
	    				icovento = "ne2";
	    			} else if (icovento_URL.compareTo("311") == 0) {
	    				icovento = "e2";
	    			} else if (icovento_URL.compareTo("312") == 0) {
	    				icovento = "se2";
	    			} else if (icovento_URL.compareTo("313") == 0) {
	    				icovento = "s2";
	    			} else if (icovento_URL.compareTo("314") == 0) {
	    				icovento = "sw2";
	    			} else if (icovento_URL.compareTo("315") == 0) {
	    				icovento = "w2";
	    			} else if (icovento_URL.compareTo("316") == 0) {
	    				icovento = "nw2";

	    			} else if (icovento_URL.compareTo("317") == 0) {
	    				icovento = "n3";
	    			} else if (icovento_URL.compareTo("318") == 0) {
	    				icovento = "ne3";
	    			} else if (icovento_URL.compareTo("319") == 0) {
	    				icovento = "e3";
	    			} else if (icovento_URL.compareTo("320") == 0) {
	    				icovento = "se3";
	    			} else if (icovento_URL.compareTo("321") == 0) {
	    				icovento = "s3";
	    			} else if (icovento_URL.compareTo("322") == 0) {
	    				icovento = "sw3";
	    			} else if (icovento_URL.compareTo("323") == 0) {
	    				icovento = "w3";
	    			} else if (icovento_URL.compareTo("324") == 0) {
	    				icovento = "nw3";
	    			} else if (icovento_URL.compareTo("300") == 0) {
	    				icovento = "var";
	    			} else {
	    				icovento = "sendato";
	    				updateViews.setViewVisibility(R.id.imageView2, View.INVISIBLE);
	    				updateViews.setViewVisibility(R.id.imageView3, View.INVISIBLE);
	    			}
	    			// getIdentifier resolves the drawable by name, so each mapped name must match
	    			// a drawable resource in this package.
	    			Resources res = getResources();
	    			int resID = res.getIdentifier(icovento, "drawable","com.obrora.meteogalicia");
	    			Bitmap icon_vento = BitmapFactory.decodeResource(context.getResources(), resID);
	    			updateViews.setBitmap(R.id.imageView2, "setImageBitmap",icon_vento);
	                // m/s to km/h
	                double amountd = Double.parseDouble(vento.replaceAll(",", "."))* 3.6;
	                // The speed is converted from m/s to km/h and shown with up to two decimals,
	                // e.g. "3,5" gives 12.6, displayed as "12,6 km/h".
	                DecimalFormat formatter3 = new DecimalFormat("##.##");
	                vento = formatter3.format(amountd).replace(".", ",");
	                updateViews.setTextViewText(R.id.vento, vento + " km/h");
	            	
	            }else{
	            	// Without a speed, both wind images and the speed text are hidden.
	            	updateViews.setViewVisibility(R.id.imageView2, View.INVISIBLE);
    				updateViews.setViewVisibility(R.id.imageView3, View.INVISIBLE);
    				updateViews.setViewVisibility(R.id.vento, View.INVISIBLE);
	            }
	            
	            // The sky icon is resolved the same way as the wind icon, by drawable name.
	            Resources res = getResources();
    			int resID = res.getIdentifier(icoceo, "drawable",
    					"com.obrora.meteogalicia");
    			Bitmap icon_ceo = BitmapFactory.decodeResource(
    					context.getResources(), resID);
    			
    			updateViews.setBitmap(R.id.imageView1, "setImageBitmap", icon_ceo);

	            // The label reads "name - concello (H:mm)".
	            updateViews.setTextViewText(R.id.estacion, arg0[2] + " - "
						+ arg0[5] + " (" + hora + ")");
	            updateViews.setTextViewText(R.id.temperatura, temperatura + " º");
	            // A missing feels-like attribute gives an empty string and hides the view, whereas
	            // "?" stays visible.
	            if (isNotNullNotEmptyNotWhiteSpaceOnlyByJava(sensacion) ){
	            	updateViews.setTextViewText(R.id.sensacion, sensacion + " º");
	            }else{
	            	updateViews.setViewVisibility(R.id.sensacion, View.INVISIBLE);
	            }
	            updateViews.setTextViewText(R.id.humedad, humidade);
	            updateViews.setTextViewText(R.id.chuvia,chuvia);	            
	            
	            // When the network provider is off and the widget has no stored coordinates, this
	            // label replaces the station text. It uses the service's shared locMan.
	            if (!locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
    				if(arg0[4].equals("NO")){
		    			updateViews.setTextViewText(R.id.estacion,"UBICACIÓN DESACTIVADA");
    				}
    			}

				// The full views replace the widget's content from the background thread through
				// AppWidgetManager.
				AppWidgetManager manager = AppWidgetManager.getInstance(context);
				manager.updateAppWidget(Integer.parseInt(arg0[0]), updateViews);
			return arg0;}
		}


	}
}
