/*
 * Drives the widget configuration screens the way a launcher does: a widget is created, its
 * configure activity is opened with that widget id, spinners or the checkbox are set, and OK is
 * pressed. Each test then checks the result code, that the matching update service was started,
 * the coordinates and theme saved in the "meteogal" preferences under keys ending in the widget
 * id, and which layout the widget now shows.
 */
package com.obrora.meteogalicia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracionTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	/**
	 * The preferences file the assertions read settings from; each key is a name followed by the
	 * widget id, such as "latitud" + id.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("meteogal", Context.MODE_PRIVATE);

	// The launcher places the widget and opens its configuration screen
	private Activity abrir(Class<? extends Activity> pantalla, Class<? extends AppWidgetProvider> provider, int layout) {
		int id = widgets.createWidget(provider, layout);
		// Drains the services that creating the widget started, so aceptar later sees only those
		// started by pressing OK.
		while (shadowOf(app).getNextStartedService() != null) { }
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// setup() runs the activity through create, start and resume, and the idle lets posted
		// work finish before the test touches the views.
		Activity activity = Robolectric.buildActivity(pantalla, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void escoller(Activity activity, int spinner, int posicion) {
		((Spinner) activity.findViewById(spinner)).setSelection(posicion);
		// Idling the main looper delivers the selection to the spinner's listener; without it
		// spinner2 would not yet hold the stations of the group chosen in spinner1.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// OK, as the user presses it; returns the widget id that came back
	private int aceptar(Activity activity, Class<?> servizo) {
		activity.findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Robolectric hands the explicit broadcast to every provider: the configured one must be among them
		List<String> servizos = new ArrayList<String>();
		// Empties the started-service queue, collecting each class name; the assertion message
		// then lists them all if the expected one is missing.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			servizos.add(i.getComponent().getClassName());
		}
		assertTrue(servizos.toString(), servizos.contains(servizo.getName()));
		// Falls back to -1 when the result carries no widget id, which would make the preference
		// lookups that follow return null.
		return shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
	}

	@Test
	public void estacionTemaGardanseEActualizanOWidget() {
		Activity activity = abrir(widgetConfigurationActivity.class, MyWidgetProvider.class, R.layout.widget_layout);
		// Position 1 of spinner1 is expected to fill spinner2 with exactly Lugo-Campus and
		// Mondoñedo, in that order.
		escoller(activity, R.id.spinner1, 1);
		Spinner estacions = activity.findViewById(R.id.spinner2);
		assertEquals(2, estacions.getCount());
		assertEquals("Lugo-Campus", estacions.getItemAtPosition(0));
		assertEquals("Mondoñedo", estacions.getItemAtPosition(1));
		escoller(activity, R.id.spinner2, 1);
		escoller(activity, R.id.spinner3, 1);

		int id = aceptar(activity, MyWidgetProvider.UpdateService.class);
		// The saved coordinates are Mondoñedo's, the station at position 1, and position 1 of
		// spinner3 saves "Claro", which switches the widget to the widget_layout_branco view.
		assertEquals("43.428617", prefs.getString("latitud" + id, null));
		assertEquals("-7.363447", prefs.getString("longitud" + id, null));
		assertEquals("Claro", prefs.getString("tema" + id, null));
		assertEquals(R.id.widget_layout_branco, widgets.getViewFor(id).getId());
	}

	@Test
	public void casinhaProximaBaleiraOsSpinners() {
		Activity activity = abrir(widgetConfigurationActivity.class, MyWidgetProvider.class, R.layout.widget_layout);
		((CheckBox) activity.findViewById(R.id.checkBox1)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((Spinner) activity.findViewById(R.id.spinner1)).getCount());
		assertEquals(0, ((Spinner) activity.findViewById(R.id.spinner2)).getCount());

		int id = aceptar(activity, MyWidgetProvider.UpdateService.class);
		assertEquals("NO", prefs.getString("latitud" + id, null));
		assertEquals("Escuro", prefs.getString("tema" + id, null));
	}

	@Test
	public void moderno() {
		Activity activity = abrir(widgetConfigurationActivity_moderno.class, MyWidgetProvider_grande.class, R.layout.layout_moderno);
		// On the moderno screen, spinner1 position 3 and spinner2 position 0 give the saved
		// coordinates, and the large provider keeps its layout_moderno view.
		escoller(activity, R.id.spinner1, 3);
		escoller(activity, R.id.spinner2, 0);

		int id = aceptar(activity, MyWidgetProvider_grande.UpdateService_moderno.class);
		assertEquals("42.167636", prefs.getString("latitud" + id, null));
		assertEquals("-8.687861", prefs.getString("longitud" + id, null));
		assertEquals(R.id.layout_moderno, widgets.getViewFor(id).getId());
	}
}
