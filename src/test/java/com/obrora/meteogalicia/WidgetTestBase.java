/*
 * Base for the widget tests: before each test it starts the local HTTP server from
 * stubs.MeteoGalicia on a free port and routes the app's HTTP through it as a proxy, queues
 * AsyncTask work on a paused executor and sets the default time zone to Europe/Madrid; after each
 * test it stops the server and restores the proxy and zone. Subclasses write the server's data
 * file with datos, set a device location, place widgets and run the update service each placement
 * started, then read back the widgets' text, visibility and images.
 */
package com.obrora.meteogalicia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.MeteoGalicia;

// The widgets as the launcher runs them, against the MeteoGalicia stand-in (the app's HTTP proxy)
@RunWith(RobolectricTestRunner.class)
public abstract class WidgetTestBase {

	// Lugo-Campus: instanteUTC|ceo|vento|sensación|temperatura|humidade|chuvia|vento (m/s)
	protected static final String LUGO = "E|10800|10/12/2026 11:05:00|101|302|11,8|12,3|85|0,2|3,5";

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	protected final Application app = RuntimeEnvironment.getApplication();
	protected final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	protected final SharedPreferences prefs = app.getSharedPreferences("meteogal", Context.MODE_PRIVATE);
	/**
	 * AsyncTasks posted by services wait here until runAll, so each test decides when background
	 * work happens.
	 */
	protected final PausedExecutorService tarefas = new PausedExecutorService();
	protected Path datos;
	private MeteoGalicia meteogalicia;
	private TimeZone zona;

	@Before
	public void arrancar() throws Exception {
		// A new file per test from the temporary folder; the server reads it on every request, so
		// rewriting it mid-test changes later answers.
		datos = carpeta.newFile("datos.txt").toPath();
		// Port 0 lets the operating system choose a free port, read back through porto().
		meteogalicia = new MeteoGalicia(0, datos);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(meteogalicia.porto()));
		ShadowPausedAsyncTask.overrideExecutor(tarefas);
		zona = TimeZone.getDefault();
		// Station instants in the data are UTC, so the shown times depend on this zone: 11:05:00
		// becomes 12:05.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
	}

	@After
	public void parar() {
		meteogalicia.parar();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		TimeZone.setDefault(zona);
	}

	protected void datos(String... linhas) throws Exception {
		// Lines are joined with newlines; with no arguments the file is empty, so every station or
		// zone gets 404.
		Files.write(datos, String.join("\n", linhas).getBytes(StandardCharsets.UTF_8));
	}

	// The device's network location, with the provider on
	protected void ubicacion(double latitude, double lonxitude) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(lonxitude);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both the enabled provider and the fix are set; tests that skip this call expect
		// UBICACIÓN DESACTIVADA.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
	}

	// Places the widget; its provider's onUpdate starts the update service
	protected int colocar(Class<? extends AppWidgetProvider> provider, int layout) {
		return widgets.createWidget(provider, layout);
	}

	// Runs the service that was started, with its intent, and waits for its background work; returns how many tasks it left
	protected int executar(Class<? extends Service> servizo) {
		// Takes the next started service from the queue, so services must be consumed in the order
		// they were started; the class check fails if a different one comes first.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(servizo.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(servizo, intent).create().startCommand(0, 1);
		// Returns how many queued background tasks runAll executed; PredicionTest expects exactly
		// one.
		return tarefas.runAll();
	}

	// What an observation widget shows of LUGO
	protected void observacionDeLugo(int id) {
		assertEquals("12,3 º", texto(id, R.id.temperatura));
		assertEquals("11,8 º", texto(id, R.id.sensacion));
		assertEquals("85 %", texto(id, R.id.humedad));
		assertEquals("0,2 L/m2", texto(id, R.id.chuvia));
		// LUGO's wind of 3,5 m/s times 3.6 gives the 12,6 km/h shown, with the comma kept as
		// decimal sign.
		assertEquals("12,6 km/h", texto(id, R.id.vento));
		assertEquals(R.drawable.ico1, icono(id, R.id.imageView1));
	}

	protected String texto(int widget, int id) {
		return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
	}

	protected boolean visible(int widget, int id) {
		return widgets.getViewFor(widget).findViewById(id).getVisibility() == View.VISIBLE;
	}

	// The drawable that the code decoded into the ImageView
	protected int icono(int widget, int id) {
		ImageView iv = widgets.getViewFor(widget).findViewById(id);
		// Throws ClassCastException if the image was not set as a bitmap.
		return shadowOf(((BitmapDrawable) iv.getDrawable()).getBitmap()).getCreatedFromResId();
	}
}
