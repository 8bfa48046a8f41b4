/*
 * Refreshes home-screen weather widgets. onUpdate hands the widget ids to UpdateService. For each
 * widget, the service picks a layout from the saved theme and takes a position from saved
 * coordinates, the network provider or a fixed fallback. It then scans the stations resource for
 * the nearest station. It shows the layout with its tap action at once and starts a cargar_meteo
 * task. That task fetches the station's current-state and data documents, fills new views with sky
 * icon, time, temperature, feels-like value, humidity, rain and wind, and pushes them to the
 * widget. Service fields are overwritten for each widget in turn.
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
import org.xmlpull.v1.XmlPullParserException;

public class MyWidgetProvider extends AppWidgetProvider {

	/**
	 * All refresh work happens in UpdateService; this only forwards the ids the system asked to
	 * update.
	 */
	public void onUpdate(Context a_context, AppWidgetManager a_appWidgetManager,
			int[] a_appWidgetIds) {
		super.onUpdate(a_context, a_appWidgetManager, a_appWidgetIds);

		Intent intent2 = new Intent(a_context.getApplicationContext(),
				UpdateService.class);
		intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, a_appWidgetIds);
		a_context.startService(intent2);

	}

	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	public void onDisabled(Context context) {
		super.onDisabled(context);

	}

	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	/**
	 * True only for a non-null string with at least one character left after trim, so "", null and
	 * "  " all give false.
	 */
	public static boolean isNotNullNotEmptyNotWhiteSpaceOnlyByJava(
			String string) {
		return (string != null) && (string.length() > 0)
				&& (string.trim().length() > 0);
	}

	public static class UpdateService extends Service {

		/**
		 * These four fields are also read and written by GpsLocationListener through its service
		 * reference.
		 */
		LocationManager locMan;
		LocationListener gpsListener;
		Location curLocation;
		Boolean locationChanged;
		/**
		 * These hold the widget currently being processed and are overwritten on each pass of the
		 * loop in onStartCommand.
		 */
		String cod_estacion, nombre, concello;
		Float menor_distancia;
		int appWidgetId;
		String ubicacion_activada;
		Estacion estacion;
		RemoteViews updateViews;

		/**
		 * Maps a distance in metres to {id, nombre, concello}. It is a field, so it outlives each
		 * pass, but every pass puts all stations again before reading.
		 */
		HashMap<Float, String[]> estaciones = new HashMap<Float, String[]>();

		public UpdateService() {
			// The listener keeps a reference to this service and unregisters gpsListener after the
			// first position change.
			gpsListener = new GpsLocationListener(this);
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			int[] allWidgetIds;

			Bundle extras = intent.getExtras();

			if (extras != null) {
				allWidgetIds = extras
						.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			} else {
				allWidgetIds = null;
			}
			// With no ids in the intent, every widget placed by this provider is refreshed.
			if (allWidgetIds == null) {
				// Update all
				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(getApplicationContext());
				ComponentName cn = new ComponentName(getBaseContext(),
						MyWidgetProvider.class);
				allWidgetIds = appWidgetManager.getAppWidgetIds(cn);
			}

			for (int widgetId : allWidgetIds) {
				SharedPreferences preferenciasMeteogal = getSharedPreferences(
						"meteogal", MODE_PRIVATE);

				int layout_id = R.id.widget_layout;
				int id_layout = R.layout.widget_layout;

				// Preference keys carry the widget id, so each widget has its own theme and
				// coordinates. Unknown theme names keep the default dark layout.
				String tema = preferenciasMeteogal.getString("tema"
						+ Integer.toString(widgetId), "Escuro");
				if (tema.equals("Claro")) {
					layout_id = R.id.widget_layout_branco;
					id_layout = R.layout.widget_layout_branco;
				}
				if (tema.equals("Transparente Letras Negras")) {
					layout_id = R.id.widget_layout_transparente;
					id_layout = R.layout.widget_layout_transparente;
				}
				if (tema.equals("Transparente Letras Brancas")) {
					layout_id = R.id.widget_layout_transparente_brancas;
					id_layout = R.layout.widget_layout_transparente_brancas;
				}
				// Cleared so that one widget never inherits the previous widget's position.
				curLocation = null;

				String id_estacion = "";
				Double latitud = 0.0;
				Double longitud = 0.0;
				String nombre = null;
				ArrayList<Float> distancias = new ArrayList<Float>();
				XmlResourceParser estaciones_xml;
				int eventType;
				estaciones_xml = getResources().getXml(R.xml.estaciones);
				float[] results = new float[1];

				locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

				// Holds the saved latitude text, or "NO" when none is saved; it reaches the task
				// as params[4].
				ubicacion_activada = preferenciasMeteogal.getString(
						"latitud" + Integer.toString(widgetId), "NO");

				if (preferenciasMeteogal.getString(
						"latitud" + Integer.toString(widgetId), "NO").equals(
						"NO")) {

					if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						// Fixes requested here arrive later through the listener, so for this pass
						// the position comes from the last known network fix or the fallback
						// below.
						locMan.requestLocationUpdates(
								LocationManager.NETWORK_PROVIDER, 0, 1.0f,
								gpsListener);
					} else {
						curLocation = new Location("NETWORK");
						curLocation.setLatitude(42.88);
						curLocation.setLongitude(-8.56);
					}
					if (curLocation == null) {
						curLocation = locMan
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
				} else {
					// Saved coordinates must be numeric text; the matching longitud key is
					// expected to be stored alongside latitud.
					Double lat = Double.parseDouble(preferenciasMeteogal
							.getString("latitud" + Integer.toString(widgetId),
									""));
					Double longi = Double
							.parseDouble(preferenciasMeteogal.getString(
									"longitud" + Integer.toString(widgetId), ""));
					curLocation = new Location("NETWORK");
					curLocation.setLatitude(lat);
					curLocation.setLongitude(longi);
				}

				// Covers both a missing last-known fix and the disabled-provider case with the
				// same fixed point.
				if (curLocation == null) {
					curLocation = new Location("NETWORK");
					curLocation.setLatitude(42.88);
					curLocation.setLongitude(-8.56);
				}

				try {
					while ((eventType = estaciones_xml.next()) != XmlResourceParser.END_DOCUMENT) {
						if (eventType == XmlResourceParser.START_TAG) {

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
							if (NodeValue.equalsIgnoreCase("altitud")) {

								// Each record is complete at its altitud tag, so the distance is
								// taken with the values read since its id tag.
								Location.distanceBetween(latitud, longitud,
										curLocation.getLatitude(),
										curLocation.getLongitude(), results);
								String[] datos_estacion = new String[] { id_estacion,
										nombre, concello };
								estaciones.put(results[0], datos_estacion);
								distancias.add(results[0]);
							}

						}

					}

				} catch (XmlPullParserException e) {
				} catch (java.io.IOException e) {
				}
				estaciones_xml.close();
				Collections.sort(distancias);
				// Needs at least one station record; an empty list makes get(0) throw.
				menor_distancia = distancias.get(0);
				cod_estacion = estaciones.get(menor_distancia)[0];
				// Rebuilt from the resource by code; this object is the origin from which the task
				// searches for neighbouring stations.
				estacion = new Estacion(UpdateService.this, cod_estacion);

				updateViews = new RemoteViews(getApplicationContext()
						.getPackageName(), id_layout);

				// Task parameters in order: widget id, layout resource id, station name, station
				// code, saved latitude or "NO", and root view id.
				new cargar_meteo(UpdateService.this)
						.execute(Integer.toString(widgetId),
								Integer.toString(id_layout), estaciones
										.get(menor_distancia)[1], cod_estacion,
								ubicacion_activada, Integer.toString(layout_id));

				Intent inty = new Intent(getBaseContext(), WidgetDialog.class);

				// putting app widget ids to go to update the widget later
				inty.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
				// Assigning current id to the intent to get the right widget
				final PendingIntent myPI = PendingIntent.getActivity(
						getBaseContext(), widgetId, inty,
						PendingIntent.FLAG_UPDATE_CURRENT);
				inty.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);

				updateViews.setOnClickPendingIntent(layout_id, myPI);

				AppWidgetManager manager = AppWidgetManager
						.getInstance(UpdateService.this);
				// Shows the layout with its tap action right away; the background task later
				// replaces these views with the filled ones.
				manager.updateAppWidget(widgetId, updateViews);

			}

			// If the process is killed, the system restarts the service and redelivers the last
			// intent.
			return START_REDELIVER_INTENT;
		}

		@Override
		public IBinder onBind(Intent arg0) {
			return null;
		}

		private class cargar_meteo extends AsyncTask<String, Void, Object[]> {
			private Context context;
			// The station of this widget: the loop moves the service's field on to the next one
			private Estacion estacion = UpdateService.this.estacion;

			public cargar_meteo(Context context) {
				this.context = context;
			}

			@Override
			protected Object[] doInBackground(String... params) {
				Document doc = null;
				Document doc2 = null;
				RemoteViews updateViews = new RemoteViews(context
						.getApplicationContext().getPackageName(),
						Integer.parseInt(params[1]));
				// Each update replaces the widget's views: the tap to the dialog goes with them
				updateViews.setOnClickPendingIntent(Integer.parseInt(params[5]), PendingIntent.getActivity(
						context, Integer.parseInt(params[0]), new Intent(context, WidgetDialog.class), 0));

				try {
					// A connect or read failure within the 5000 ms timeout lands in the catch,
					// which marks the station as down.
					doc = Jsoup
							.connect(
									"http://www2.meteogalicia.es/servizos/MComunicacion/xml/observacion/estacions/estado_actual_p.asp?idEst="
											+ params[3])
							.timeout(5000)
							.userAgent(
									"play.google.com/store/apps/details?id=com.obrora.meteogalicia")
							.get();

				} catch (IOException e) {
					updateViews.setTextViewText(R.id.estacion, params[2]
							+ " -- ESTACI\u00d3N CA\u00cdDA");
					AppWidgetManager manager = AppWidgetManager
							.getInstance(context);
					manager.updateAppWidget(Integer.parseInt(params[0]),
							updateViews);

					// Marks the task cancelled and returns early, so nothing after the failed
					// fetch runs.
					cancel(true);
					return params;
				}

				String ico_ceo;

				String icoceo_URL = doc.select("icono_ceo").attr("valor");

				if (icoceo_URL.compareTo("101") == 0) {
					ico_ceo = "ico1";
				} else if (icoceo_URL.compareTo("103") == 0) {
					ico_ceo = "ico3";
				} else if (icoceo_URL.compareTo("105") == 0) {
					ico_ceo = "ico5";
				} else if (icoceo_URL.compareTo("107") == 0) {
					ico_ceo = "ico7";
				} else if (icoceo_URL.compareTo("111") == 0) {
					ico_ceo = "ico10";
				} else if (icoceo_URL.compareTo("201") == 0) {
					ico_ceo = "noite1";
				} else if (icoceo_URL.compareTo("211") == 0) {
					ico_ceo = "noite7";
				} else {
					ico_ceo = "sendato";
				}

				// ICONO CEO CASO DE QUE EL ACTUAL ESTE SIN DATOS
				int lonx;
				// Asks stations ranked 1, 2, 3 and onward outward from this widget's station until
				// one yields an icon other than sendato. For example, if rank 1 returns null and
				// rank 2 returns ico3, the loop stops with ico3. A network error skips to the next
				// rank; running out of stations ends with sendato.
				for (lonx = 1; ((ico_ceo == null) || (ico_ceo.compareTo("sendato") == 0)); lonx = lonx + 1) {
					try {

						ico_ceo = Estacion.cargar_ceo_proximo(context,
								estacion, lonx);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IndexOutOfBoundsException e) {
						// no station left to ask
						ico_ceo = "sendato";
						break;
					}
				}

				// datos
				try {
					doc2 = Jsoup
							.connect(
									"http://www2.meteogalicia.es/servizos/Mcomunicacion/xml/observacion/estacions/estacions2xml_v2_p.asp?idEst="
											+ params[3])
							.timeout(5000)
							.userAgent(
									"play.google.com/store/apps/details?id=com.obrora.meteogalicia")
							.get();

				} catch (IOException e) {
					updateViews.setTextViewText(R.id.estacion, params[2]
							+ " -- ESTACI\u00d3N CA\u00cdDA");
					AppWidgetManager manager = AppWidgetManager
							.getInstance(context);
					manager.updateAppWidget(Integer.parseInt(params[0]),
							updateViews);

					cancel(true);
					return params;
				}

				Date date_estacion;

				// The time comes from the first document, in UTC with the pattern below. If it
				// cannot be parsed, the current time is used instead.
				String hora = doc.select("estacion").attr("instanteUTC");

				DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				df.setTimeZone(TimeZone.getTimeZone("UTC"));

				try {
					date_estacion = df.parse(hora);
				} catch (ParseException e) {
					date_estacion = new Date(Calendar.getInstance()
							.getTimeInMillis());
					e.printStackTrace();
				}

				Calendar cal = GregorianCalendar.getInstance();
				cal.setTime(date_estacion);

				// get default timezone
				TimeZone tz = Calendar.getInstance().getTimeZone();
				// set the calendar on current machine timezone!
				Calendar currentTimezoneCal = new GregorianCalendar(tz);
				currentTimezoneCal.setTimeInMillis(cal.getTimeInMillis());

				// Shows local time with an unpadded hour: 14:07 UTC on a device one hour ahead
				// reads "15:07", and 09:05 local reads "9:05".
				hora = Integer.toString(currentTimezoneCal.get(Calendar.HOUR_OF_DAY))
						+ ":"
						+ String.format("%02d", currentTimezoneCal.get(Calendar.MINUTE));

				// The service writes decimal commas, so they become dots before parsing. If
				// parsing fails, the temperature stays 0.
				String s = doc2.getElementsByAttributeValue("nombre",
						"Temperatura media").attr("valor").replace(",", ".");

				double temperatura_f = 0;
				try {
					temperatura_f = Double.parseDouble(s);
				} catch (NumberFormatException e) {
				}

				// At most one decimal, and any dot turns back into a comma: "12,34" is parsed as
				// 12.34 and shown as "12,3".
				DecimalFormat dfm = new DecimalFormat("##.#");
				String temperatura = dfm.format(temperatura_f).replace(".",
						",");

				String sensacion = doc.select("sensacion_termica")
						.attr("valor");
				// -9999 is shown as "?"; an empty value hides the feels-like view further down.
				if (sensacion.compareTo("-9999") == 0) {
					sensacion = "?";
				}
				// Units are appended unconditionally, so a missing attribute shows only " %" or "
				// L/m2".
				String humidade = doc2
						.getElementsByAttributeValue("nombre",
								"Humidade relativa media").attr("valor")
						+ " %";
				String chuvia = doc2.getElementsByAttributeValue("nombre",
						"Chuvia").attr("valor");
				chuvia = chuvia + " L/m2";
				/**********************************************/
				/** VENTO **/
				/**********************************************/
				String vento_vuelta = doc2.getElementsByAttributeValue("nombre",
						"Velocidade do Vento").attr("valor");
				if (isNotNullNotEmptyNotWhiteSpaceOnlyByJava(vento_vuelta)) {

					// The value is multiplied by 3.6 to give km/h: "5,5" becomes 19.8, shown as
					// "19,8 km/h". With no wind value, the view is hidden.
					double vento_s = Double.parseDouble(vento_vuelta.replaceAll(",",
							".")) * 3.6;

					DecimalFormat dfm2 = new DecimalFormat("##.##");
					String vento = dfm2.format(vento_s).replace(".", ",");

					updateViews.setTextViewText(R.id.vento, vento + " km/h");
				} else {
					updateViews.setViewVisibility(R.id.vento, View.INVISIBLE);
				}

				// The icon name is looked up as a drawable in this package and set on the image
				// view as a bitmap.
				int imageResource = getResources().getIdentifier(ico_ceo,
						"drawable", "com.obrora.meteogalicia");
				Bitmap icon_ceo = BitmapFactory.decodeResource(
						context.getResources(), imageResource);
				updateViews.setBitmap(R.id.imageView1, "setImageBitmap",
						icon_ceo);

				updateViews.setTextViewText(R.id.estacion, params[2] + " ("
						+ hora + ")");
				updateViews.setTextViewText(R.id.temperatura, temperatura
						+ " \u00ba");
				if (isNotNullNotEmptyNotWhiteSpaceOnlyByJava(sensacion)) {
					updateViews.setViewVisibility(R.id.sensacion, View.VISIBLE);
					updateViews.setTextViewText(R.id.sensacion, sensacion
							+ " \u00ba");
				} else {
					updateViews.setViewVisibility(R.id.sensacion,
							View.INVISIBLE);
				}

				updateViews.setTextViewText(R.id.humedad, humidade);
				updateViews.setTextViewText(R.id.chuvia, chuvia);

				// When the network provider is off and no coordinates are saved, this message
				// replaces the station name and time.
				if (!locMan
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					if (params[4].equals("NO")) {
						updateViews.setTextViewText(R.id.estacion,
								"UBICACI\u00d3N DESACTIVADA");

					}
				}

				AppWidgetManager manager = AppWidgetManager
						.getInstance(context);
				manager.updateAppWidget(Integer.parseInt(params[0]),
						updateViews);

				return params;
			}

		}
	}
}
