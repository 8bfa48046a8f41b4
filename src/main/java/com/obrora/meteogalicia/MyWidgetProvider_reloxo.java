/*
 * Runs a home-screen clock widget that also shows current weather from the observation station
 * nearest to a chosen or detected location. onUpdate sets two repeating alarms that start two
 * services: UpdateService_reloxo redraws the hours and minutes every minute, and
 * UpdateService_reloxo_meteo runs every half hour, picks a station from the bundled estaciones XML
 * and starts one cargar_meteo task per widget. Each task fetches two XML documents for its
 * station, turns their values into texts and icon bitmaps, and pushes a full RemoteViews that also
 * redraws the clock. onDisabled cancels both alarms by rebuilding matching PendingIntents.
 */
package com.obrora.meteogalicia;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class MyWidgetProvider_reloxo extends AppWidgetProvider {	

	/**
	 * Cached PendingIntents for the two alarms; they are built once per provider instance and
	 * reused by later onUpdate calls on that same instance.
	 */
	private PendingIntent service = null;
	private PendingIntent service_meteo = null;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		// Both alarms use RTC, so they do not wake a sleeping device; they fire at the next
		// wake-up instead.
		AlarmManager m = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// The start time is the top of the current hour, which is already past, so AlarmManager
		// fires both alarms at once and then keeps the period from that base.
		Calendar TIME = Calendar.getInstance();
		TIME.set(Calendar.MINUTE, 0);
		TIME.set(Calendar.SECOND, 0);
		TIME.set(Calendar.MILLISECOND, 0);
		
		//Asociar servicio con PendingIntent.
		Intent i = new Intent(context, UpdateService_reloxo.class);
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for the same service and request
		// code 0 before making a new one.
		if(service == null) {
			service = PendingIntent.getService(context, 0, i,
					PendingIntent.FLAG_CANCEL_CURRENT);
		}
		
		// The clock service repeats every 60 000 ms, so the displayed minute lags the real one by
		// at most about a minute.
		m.setRepeating(AlarmManager.RTC, TIME.getTime().getTime(),
				60 * 1000, service);
		
		
		Intent i_meteo = new Intent(context, UpdateService_reloxo_meteo.class);
		if(service_meteo == null) {
			service_meteo = PendingIntent.getService(context, 0, i_meteo,
					PendingIntent.FLAG_CANCEL_CURRENT);
		}
		// The weather service repeats every 1 800 000 ms (30 minutes) from the same hour base as
		// the clock alarm.
		m.setRepeating(AlarmManager.RTC, TIME.getTime().getTime(),
				30 * 60 * 1000, service_meteo);

	}
	
	@Override
	public void onDisabled(Context context) {
		AlarmManager m = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// getService with the same component and request code 0 matches the PendingIntent that
		// onUpdate scheduled, and cancel removes that alarm. Both must be cancelled, or the
		// services keep starting after the last widget is removed.
		m.cancel(PendingIntent.getService(context, 0, new Intent(context, UpdateService_reloxo.class), 0));
		m.cancel(PendingIntent.getService(context, 0, new Intent(context, UpdateService_reloxo_meteo.class), 0));
	}
	
	/**
	 * Treats newHeight as density-independent pixels and keeps the aspect ratio: with density 2,
	 * newHeight 50 and a 200x100 photo, h = 100 and w = 100 * 200 / 100 = 200.
	 */
	public static Bitmap scaleDownBitmap(Bitmap photo, int newHeight, Context context) {

		final float densityMultiplier = context.getResources().getDisplayMetrics().density;        

		int h= (int) (newHeight*densityMultiplier);
		int w= (int) (h * photo.getWidth()/((double) photo.getHeight()));

		photo=Bitmap.createScaledBitmap(photo, w, h, true);

		return photo;
	}

	/**
	 * Returns false for null, "" and strings made only of whitespace such as "  ", and true for
	 * anything else.
	 */
	public static boolean isNotNullNotEmptyNotWhiteSpaceOnlyByJava(String string) {
		return string != null
				&& string.length() > 0
				&& string.trim().length() > 0;
	}

	/**
	 * Started every minute by the alarm; it rewrites only the clock digits and the tap action of
	 * each widget.
	 */
	public static class UpdateService_reloxo extends Service {
		
		int appWidgetId;
		String nombre;
		String concello;
		String cod_estacion;
		
		Location curLocation;
		LocationManager locMan;
		Boolean locationChanged;

		@Override
		public IBinder onBind(Intent intent) {

			return null;
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			/*
			 * Build the widget update for today
			 */
			RemoteViews updateViews = null;
			// Widget ids come from the start intent when present, otherwise from every live
			// instance of this provider, so the alarm intent, which carries no extras, updates all
			// widgets.
			int[] appWidgetIds = null;
			//Obtengo una instancia de AppWidgetManager.
			Bundle extras = intent.getExtras();
			if(extras!=null)
				appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			if(appWidgetIds==null) {
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext()); 
				//Obtengo todas las instancias del componente.
				ComponentName cn = new ComponentName(getBaseContext(), MyWidgetProvider_reloxo.class );
				appWidgetIds = appWidgetManager.getAppWidgetIds(cn); 
			}

			for(int widgetId: appWidgetIds) {
					// Update the clock
					updateViews = buildUpdate(this,widgetId,R.layout.layout_reloxo);
					Intent inty = new Intent(getBaseContext(), WidgetDialog_reloxo.class);
					inty.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
					// Using the widget id as request code keeps one distinct PendingIntent per
					// widget, and FLAG_UPDATE_CURRENT refreshes the id array extra on an existing
					// one.
					PendingIntent myPI = PendingIntent.getActivity(getBaseContext(), widgetId, inty, PendingIntent.FLAG_UPDATE_CURRENT); // listener on the intent..
					updateViews.setOnClickPendingIntent(R.id.layout_reloxo, myPI);
					// Be sure you update all Instances
					 AppWidgetManager manager =
					 AppWidgetManager.getInstance(this);

					 manager.updateAppWidget(widgetId, updateViews);
			}

			// START_REDELIVER_INTENT asks the system to restart the service with the same intent
			// if it is killed before finishing.
			return START_REDELIVER_INTENT;
		}

		public RemoteViews buildUpdate(Context context, int appWidgetId, int id_lay) {
			RemoteViews updateViews = new RemoteViews(getPackageName(),id_lay);

			Calendar c = Calendar.getInstance();

			Date now = c.getTime();
	        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	        String formattedTime = sdf.format(now);
	        
			// "HH:mm" always yields five characters, so fixed offsets work: for 09:47, ico_hora_10
			// is "0", ico_hora "9", ico_minuto_10 "4" and ico_minuto "7", giving "09" and "47".
			String ico_minuto=formattedTime.substring(4);
			String ico_minuto_10=formattedTime.substring(3,4);
			String ico_hora=formattedTime.substring(1,2);
			String ico_hora_10=formattedTime.substring(0,1);

			updateViews.setTextViewText(R.id.horas,ico_hora_10+ico_hora);
			updateViews.setTextViewText(R.id.minutos,ico_minuto_10+ico_minuto);


			return updateViews;

		}
	}
	
	/**
	 * Started every half hour by the alarm; for each widget it resolves a location, picks the
	 * nearest station and hands the network work to a cargar_meteo task.
	 */
	public static class UpdateService_reloxo_meteo extends Service {

		int appWidgetId;

		Location curLocation;
		LocationManager locMan;		
		Boolean locationChanged;

		RemoteViews updateViews;	

		/**
		 * Stops listening after the first fix or after a fix whose coordinates differ from the
		 * previous one; identical repeated fixes keep the listener registered.
		 */
		LocationListener gpsListener = new LocationListener() {

			@Override
			public void onLocationChanged(final Location loc) {
				if (curLocation==null) {				
					curLocation = loc;			
					locationChanged = true;
				}
				else if (curLocation.getLatitude() == loc.getLatitude()
						&& curLocation.getLongitude() == loc.getLongitude())
					locationChanged = false;
				else
					locationChanged = true;
				curLocation = loc;
				if (locationChanged)
					locMan.removeUpdates(gpsListener);
			}

			@Override
			public void onProviderDisabled(String provider) {}
			
			@Override
	    	public void onProviderEnabled(String provider) {}

			@Override
	    	public void onStatusChanged(String provider, int status, Bundle extras) {}
		};


		/**
		 * Maps a distance in metres to {id, nombre, concello}. It lives across widgets and runs,
		 * but lookups use keys that the current pass has just written, so stale entries are never
		 * read.
		 */
		HashMap<Float, String[]> estaciones = new HashMap<Float, String[]>();

		String cod_estacion;
		Estacion estacion;
		Float menor_distancia;
		String nombre;
		String ubicacion_activada;
		String concello;

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}


		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			/*
			 * Build the widget update for today
			 */

			int[] appWidgetIds = null;
			//Obtengo una instancia de AppWidgetManager.
			Bundle extras = intent.getExtras();
			if(extras!=null)
				appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			if(appWidgetIds==null) {
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext()); 
				//Obtengo todas las instancias del componente.
				ComponentName cn = new ComponentName(getBaseContext(), MyWidgetProvider_reloxo.class);
				appWidgetIds = appWidgetManager.getAppWidgetIds(cn); 
			}

			// The station is resolved separately for each widget, because each widget may have its
			// own stored coordinates.
			for(int widgetId: appWidgetIds) {

				// Reset so that a location from the previous widget is never reused.
				curLocation = null;
				String id_estacion="";
				String nombre=null;
				Double latitud = 0.0;
				Double longitud = 0.0;

				ArrayList<Float> distancias = new ArrayList<Float>();

				//Cojo el xml de ESTACIONES
				XmlResourceParser estaciones_xml=getResources().getXml(R.xml.estaciones);

				//Inicializo variable para calcular distancia entre ubicación.
				float[] results = new float[1];

				locMan = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

				//Obtengo valor de ubicación activada o no en cada widget
				SharedPreferences prefs= getSharedPreferences("meteogal", MODE_PRIVATE);

				// Holds either the stored latitude text or "NO"; it is passed to the task as
				// params[4] to decide whether to show the location-off message.
				ubicacion_activada = prefs.getString("latitud"+Integer.toString(widgetId),"NO");

				//Inicializo last location.
				if (prefs.getString("latitud" + Integer.toString(widgetId),"NO").equals("NO")) {
					if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						// Fixes arrive later on this thread's looper through gpsListener, which
						// cannot run while this loop is running, so this pass relies on the last
						// known fix below.
						locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 1.0F, gpsListener);
					} else {
						// With the network provider off, fixed default coordinates are used
						// instead of a device fix.
						curLocation = new Location("NETWORK");
						curLocation.setLatitude(42.88);
						curLocation.setLongitude(-8.56);
					}

					// Iniciamos la ubicación como la ultima localizacion en ese momento
					if (curLocation == null) {
						curLocation = locMan
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
				} else {		
					// Both stored values must parse as numbers; a latitude saved without a
					// matching longitude makes parseDouble fail on the "" default.
					Double lat = Double.parseDouble(prefs.getString("latitud"+Integer.toString(widgetId),""));
					Double longi = Double.parseDouble(prefs.getString("longitud"+Integer.toString(widgetId),""));
					//Si se selecciona ciudad se coge directamente la ubicación y no se actualiza.
					curLocation = new Location("NETWORK");
					curLocation.setLatitude(lat);
					curLocation.setLongitude(longi);
				}

				// Covers a device that has no last known network fix.
				if (curLocation == null) {
					curLocation = new Location("NETWORK");
					curLocation.setLatitude(42.88);
					curLocation.setLongitude(-8.56);
				}

				try {
					// Fields are collected tag by tag, and the altitud tag closes a station: it
					// must come after that station's id, latitud, longitud, nombre and concello,
					// or the entry mixes in values from the previous station.
					while(estaciones_xml.next() != XmlPullParser.END_DOCUMENT) {
						if(estaciones_xml.getEventType() != XmlPullParser.START_DOCUMENT) {
							if(estaciones_xml.getEventType() == XmlPullParser.START_TAG) {

								String NodeValue=estaciones_xml.getName(); 			
								if (NodeValue.equalsIgnoreCase("id"))
									id_estacion = estaciones_xml.nextText();
								if (NodeValue.equalsIgnoreCase("latitud"))
									latitud = Double.parseDouble(estaciones_xml.nextText());
								if (NodeValue.equalsIgnoreCase("longitud"))
									longitud = Double.parseDouble(estaciones_xml.nextText());
								if (NodeValue.equalsIgnoreCase("nombre"))
									nombre=estaciones_xml.nextText();
								if (NodeValue.equalsIgnoreCase("concello"))
									concello=estaciones_xml.nextText();
								if (NodeValue.equalsIgnoreCase("altitud")) {
									// results[0] receives the distance in metres between the
									// station and curLocation.
									Location.distanceBetween(latitud, longitud, curLocation .getLatitude(), curLocation.getLongitude(), results);
									String[] datos_estacion = {
											id_estacion,
											nombre,
											concello
									};
									// Two stations at exactly the same distance share one key: the
									// later one replaces the earlier in the map, while both
									// distances stay in the list.
									estaciones.put(results[0],datos_estacion);
									distancias.add(results[0]);
								}
							}
						}
					}
				} catch (XmlPullParserException e) {}
				  catch (IOException e) {}
				estaciones_xml.close();
				Collections.sort(distancias);
				// The sorted list starts with the smallest distance, so index 0 picks the nearest
				// station; at least one station must have been read, or get(0) throws.
				menor_distancia = distancias.get(0);
				cod_estacion = estaciones.get(menor_distancia)[0];

				estacion = new Estacion(this, cod_estacion);

				// These views carry only the tap action; the task later pushes the full weather
				// and clock views for the same widget.
				updateViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.layout_reloxo);
				// Task parameters by position: 0 widget id, 1 layout id, 2 station name, 3 station
				// code, 4 location setting, 5 concello.
				new cargar_meteo(this).execute(
						Integer.toString(widgetId),
						Integer.toString(R.layout.layout_reloxo),
						estaciones.get(menor_distancia)[1],
						cod_estacion,
						ubicacion_activada,
						estaciones.get(menor_distancia)[2]
						);

				//WidgetDialog
				Intent inty = new Intent(getBaseContext(), WidgetDialog_reloxo.class);
				inty.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
				PendingIntent myPI = PendingIntent.getActivity(getBaseContext(), widgetId, inty, PendingIntent.FLAG_UPDATE_CURRENT); // listener on the intent..
				inty.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
				updateViews.setOnClickPendingIntent(R.id.layout_reloxo, myPI);
				AppWidgetManager manager =
						AppWidgetManager.getInstance(this);
				
				manager.updateAppWidget(widgetId, updateViews);
			}

			return START_REDELIVER_INTENT;
		}	

		/**
		 * Runs the two HTTP fetches and all view building off the main thread and pushes the
		 * result straight to AppWidgetManager from there; the returned params are not used by any
		 * shown code.
		 */
		private class cargar_meteo extends AsyncTask<String, Void, Object[]>
		{
			private Context context;
			// The station of this widget: the loop moves the service's field on to the next one
			private Estacion estacion = UpdateService_reloxo_meteo.this.estacion;

			public cargar_meteo(Context context)
			{
				this.context = context;
			}

			@Override
			protected Object[] doInBackground(String... params) {

				Document estado_actual = null;
				Document estacions2xml = null;
				RemoteViews updateViews = new RemoteViews(context.getApplicationContext().getPackageName(), Integer.parseInt(params[1]));
				// Each update replaces the widget's views: the tap to the dialog goes with them
				updateViews.setOnClickPendingIntent(R.id.layout_reloxo, PendingIntent.getActivity(
						context, Integer.parseInt(params[0]), new Intent(context, WidgetDialog_reloxo.class), 0));
				// Both documents must load; if either fetch fails or times out after 5 s, the
				// catch shows the station as down and skips all parsing.
				try {
					estado_actual = Jsoup.connect("http://www2.meteogalicia.es/servizos/MComunicacion/xml/observacion/estacions/estado_actual_p.asp?idEst=" + params[3])
							.timeout(5000)
							.userAgent("play.google.com/store/apps/details?id=com.obrora.meteogalicia")
							.get();
					estacions2xml = Jsoup.connect("http://www2.meteogalicia.es/servizos/Mcomunicacion/xml/observacion/estacions/estacions2xml_v2_p.asp?idEst=" + params[3])
							.timeout(5000)
							.userAgent("play.google.com/store/apps/details?id=com.obrora.meteogalicia")
							.get();	
				} catch (IOException e) {

					// Mostrar mensaje de estación caída.

					updateViews.setTextViewText(R.id.estacion,params[2] + " - " + params[5] + " -- ESTACIÓN CAÍDA");					

					AppWidgetManager manager =
							AppWidgetManager.getInstance(context);

					manager.updateAppWidget(Integer.parseInt(params[0]), updateViews);

					// Cancelling keeps onPostExecute from running for a failed fetch.
					cancel(true);
					return params;
				}

				String hora = estado_actual.select("estacion").attr("instanteUTC");

				// instanteUTC is parsed as UTC and then shown in the device's time zone, so a time
				// of 10:30:00 reads "11:30" on a device one hour ahead of UTC. The hour is not
				// zero-padded, while minutes are: 09:05 becomes "9:05".
				DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"); 
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date date;
				try {
					date = format.parse(hora);
				} catch (ParseException e) {
					// An unreadable timestamp falls back to the current time rather than failing
					// the update.
					date = new Date(Calendar.getInstance().getTimeInMillis());
					e.printStackTrace();
				}

				Calendar gc = GregorianCalendar.getInstance();
				gc.setTime(date); 

				Calendar now = Calendar.getInstance();  

				TimeZone tz = now.getTimeZone();
				Calendar currentTimezoneCal = new GregorianCalendar(tz);
				currentTimezoneCal.setTimeInMillis(gc.getTimeInMillis());
				hora =  Integer.toString(currentTimezoneCal.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", currentTimezoneCal.get(Calendar.MINUTE));

				updateViews.setViewVisibility(R.id.imageView1,View.VISIBLE);

				String icoceo_URL = estado_actual.select("icono_ceo").attr("valor");

				String icoceo;
				// Only the listed sky codes have a direct drawable name; any other value,
				// including a missing attribute that reads as "", becomes "sendato".
				if (icoceo_URL.compareTo("101")==0)
					icoceo="ico1";
				else
					if (icoceo_URL.compareTo("103")==0)
						icoceo="ico3";
					else
						if (icoceo_URL.compareTo("105")==0)
							icoceo="ico5";
						else
							if (icoceo_URL.compareTo("107")==0)
								icoceo="ico7";
							else
								if (icoceo_URL.compareTo("111")==0)
									icoceo="ico10";
								else
									if (icoceo_URL.compareTo("201")==0)
										icoceo="noite1";
									else
										if (icoceo_URL.compareTo("211")==0)
											icoceo="noite7";
										else
											icoceo="sendato";

				int lonx=0;

				// Tries up to 134 indexes with Estacion.cargar_ceo_proximo until one gives a name
				// other than null or "sendato"; an exception counts as "sendato" so the search
				// goes on.
				while((icoceo==null || icoceo.compareTo("sendato")==0) && lonx<134) {
					try {
						icoceo = Estacion.cargar_ceo_proximo(context,estacion,lonx);
					} catch (Exception e) {
						e.printStackTrace();
						icoceo="sendato";
					}
					lonx++;
				}

				// The feed uses comma decimals, so the comma is swapped for parseDouble and back
				// for display: "12,34" becomes 12.34, "##.#" gives "12.3", shown as "12,3". A
				// value that fails to parse leaves amount at 0 and shows "0".
				String s = estacions2xml.getElementsByAttributeValue("nombre", "Temperatura media").attr("valor").replace(",", ".");
				double amount = 0;
				try {
					amount = Double.parseDouble(s);
				} catch (NumberFormatException e) {}
				DecimalFormat formatter = new DecimalFormat("##.#");
				String temperatura = formatter.format(amount).replace(".",",");

				//Sensación térmica:
				String sensacion = estado_actual.select("sensacion_termica").attr("valor");
				// -9999 is shown as "?", which still passes the non-blank check further down, so
				// the field stays visible.
				if (sensacion.compareTo("-9999")==0) sensacion = "?";

				//Humedad relativa media
				String humidade = estacions2xml.getElementsByAttributeValue("nombre", "Humidade relativa media").attr("valor") + " %";

				//chuvia:
				String chuvia = estacions2xml.getElementsByAttributeValue("nombre", "Chuvia").attr("valor") + " L/m2";

				//Vento:
				String vento = estacions2xml.getElementsByAttributeValue("nombre", "Velocidade do Vento").attr("valor");

				updateViews.setViewVisibility(R.id.imageView2,View.VISIBLE);
				updateViews.setViewVisibility(R.id.imageView3,View.VISIBLE);

				updateViews.setViewVisibility(R.id.vento,View.VISIBLE);


				// With no wind value, the wind icon, the second image and the wind text are all
				// hidden.
				if (isNotNullNotEmptyNotWhiteSpaceOnlyByJava(vento)) {

					String icovento_URL = estado_actual.select("icono_vento").attr("valor");
					String icovento;

					if (icovento_URL.compareTo("301")==0)
						icovento="n1";
					else
						if (icovento_URL.compareTo("302")==0)
							icovento="ne1";
						else
							if (icovento_URL.compareTo("303")==0)
								icovento="e1";
							else
								if (icovento_URL.compareTo("304")==0)
									icovento="se1";
								else
									if (icovento_URL.compareTo("305")==0)
										icovento="s1";
									else
										if (icovento_URL.compareTo("306")==0)
											icovento="sw1";
										else
											if (icovento_URL.compareTo("307")==0)
												icovento="w1";
											else
												if (icovento_URL.compareTo("308")==0)
													icovento="nw1";
												else
													if (icovento_URL.compareTo("309")==0)
														icovento="n2";
													else
														if (icovento_URL.compareTo("310")==0)
															icovento="ne2";
														else
															if (icovento_URL.compareTo("311")==0)
																icovento="e2";
															else
																if (icovento_URL.compareTo("312")==0)
																	icovento="se2";
																else
																	if (icovento_URL.compareTo("313")==0)
																		icovento="s2";
																	else
																		if (icovento_URL.compareTo("314")==0)
																			icovento="sw2";
																		else
																			if (icovento_URL.compareTo("315")==0)
																				icovento="w2";
																			else
																				if (icovento_URL.compareTo("316")==0)
																					icovento="nw2";
																				else
																					if (icovento_URL.compareTo("317")==0)
																						icovento="n3";
																					else
																						if (icovento_URL.compareTo("318")==0)
																							icovento="ne3";
																						else
																							if (icovento_URL.compareTo("319")==0)
																								icovento="e3";
																							else
																								if (icovento_URL.compareTo("320")==0)
																									icovento="se3";
																								else
																									if (icovento_URL.compareTo("321")==0)
																										icovento="s3";
																									else
																										if (icovento_URL.compareTo("322")==0)
																											icovento="sw3";
																										else
																											if (icovento_URL.compareTo("323")==0)
																												icovento="w3";
																											else
																												if (icovento_URL.compareTo("324")==0)
																													icovento="nw3";
																												else
																													if (icovento_URL.compareTo("300")==0)
																														icovento="var";
																													else {
																														// An unknown direction code hides both wind images,
																														// yet the wind speed text is still filled in below.
																														icovento="sendato";
																														updateViews.setViewVisibility(R.id.imageView2,View.INVISIBLE);
																														updateViews.setViewVisibility(R.id.imageView3,View.INVISIBLE);
																													}

					// Drawables are looked up by name at runtime; a name with no drawable gives id
					// 0, and decodeResource then returns null for the bitmap.
					int imageResource = getResources().getIdentifier(icovento, "drawable", "com.obrora.meteogalicia");

					Bitmap icon_vento = BitmapFactory.decodeResource(context.getResources(), imageResource);				

					updateViews.setBitmap(R.id.imageView2, "setImageBitmap",icon_vento);

					// Multiplying by 3.6 turns metres per second into the km/h shown: "2,5"
					// becomes 9.0, which "##.##" prints as "9", giving "9 km/h".
					amount = Double.parseDouble(vento.replaceAll(",", "."))*3.6;

					DecimalFormat formatter1 = new DecimalFormat("##.##");
					vento = formatter1.format(amount).replace(".", ",");

					updateViews.setTextViewText(R.id.vento, vento + " km/h");

				} else {
					updateViews.setViewVisibility(R.id.imageView2,View.INVISIBLE);
					updateViews.setViewVisibility(R.id.imageView3,View.INVISIBLE);
					updateViews.setViewVisibility(R.id.vento,View.INVISIBLE);

				}



				//ICONO CEO
				int imageResource = getResources().getIdentifier(icoceo, "drawable", "com.obrora.meteogalicia");

				Bitmap icon_ceo = BitmapFactory.decodeResource(context.getResources(), imageResource);

				updateViews.setBitmap(R.id.imageView1, "setImageBitmap", icon_ceo);

				updateViews.setTextViewText(R.id.estacion, params[2] + " - " + params[5] + " " + "(" + hora + ")");

				updateViews.setTextViewText(R.id.temperatura,temperatura + " º");

				if (isNotNullNotEmptyNotWhiteSpaceOnlyByJava(sensacion)) {
					updateViews.setTextViewText(R.id.sensacion,sensacion + " º");
					updateViews.setViewVisibility(R.id.sensacion, View.VISIBLE);
				} else {
					updateViews.setViewVisibility(R.id.sensacion, View.INVISIBLE);				
				}

				updateViews.setTextViewText(R.id.humedad,humidade);
				updateViews.setTextViewText(R.id.chuvia,chuvia);
				
				Calendar c = Calendar.getInstance();

				Date now2 = c.getTime();
		        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		        String formattedTime = sdf.format(now2);
		        
				// Same fixed offsets as the clock service, so this half-hourly push does not leave
				// the clock showing a stale time.
				String ico_minuto=formattedTime.substring(4);
				String ico_minuto_10=formattedTime.substring(3,4);
				String ico_hora=formattedTime.substring(1,2);
				String ico_hora_10=formattedTime.substring(0,1);

				updateViews.setTextViewText(R.id.horas,ico_hora_10+ico_hora);
				updateViews.setTextViewText(R.id.minutos,ico_minuto_10+ico_minuto);

				// Runs last so it overrides the station label whenever the widget follows the
				// device location and the network provider is off.
				if (!locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && params[4].equals("NO")) updateViews.setTextViewText(R.id.estacion,"UBICACIÓN DESACTIVADA");

				AppWidgetManager manager =
						AppWidgetManager.getInstance(context);

				// This full set of views replaces the tap-only set that the service pushed for
				// this widget.
				manager.updateAppWidget(Integer.parseInt(params[0]), updateViews);

				return params;
			}
		}

		
	}
}
