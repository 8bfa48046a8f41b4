/*
 * Checks the two buttons of each widget's dialog activity: button1 closes the dialog and starts
 * the update service of its own widget type, while button2 closes it and opens the MeteoGalicia
 * app when the package manager can resolve its main activity, or else a store search for that
 * package.
 */
package com.obrora.meteogalicia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DialogosTest {

	/**
	 * Starts the dialog fully, presses the button and requires the activity to finish.
	 */
	private static Activity premer(Class<? extends Activity> dialogo, int boton) {
		Activity activity = Robolectric.setupActivity(dialogo);
		activity.findViewById(boton).performClick();
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void actualizarLanzaOServizoDeCadaWidget() {
		// Each row pairs a dialog with the service its button1 must start; the first service that
		// dialog starts must be that one.
		Object[][] casos = {
				{ WidgetDialog.class, MyWidgetProvider.UpdateService.class },
				{ WidgetDialog_moderno.class, MyWidgetProvider_grande.UpdateService_moderno.class },
				{ WidgetDialog_pre.class, MyWidgetProvider_Pre.UpdateService_Pre.class },
				{ WidgetDialog_reloxo.class, MyWidgetProvider_reloxo.UpdateService_reloxo_meteo.class } };
		for (Object[] caso : casos) {
			@SuppressWarnings("unchecked")
			Activity activity = premer((Class<? extends Activity>) caso[0], R.id.button1);
			assertEquals(((Class<?>) caso[1]).getName(),
					shadowOf(activity).getNextStartedService().getComponent().getClassName());
		}
	}

	@Test
	public void abrirMeteoGaliciaOuBuscalaNaTenda() {
		Activity activity = premer(WidgetDialog.class, R.id.button2);
		Intent tenda = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tenda.getAction());
		assertEquals("market://search?q=pname:com.widget.meteogalicia", tenda.getDataString());

		ComponentName portada = new ComponentName("com.widget.meteogalicia", "com.widget.meteogalicia.PortadaActivity");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Registering the activity with a MAIN, DEFAULT filter makes it resolvable, so the second
		// press is expected to launch it directly instead of the store search.
		pm.addActivityIfNotPresent(portada);
		IntentFilter principal = new IntentFilter(Intent.ACTION_MAIN);
		principal.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(portada, principal);
		activity = premer(WidgetDialog.class, R.id.button2);
		assertEquals(portada, shadowOf(activity).getNextStartedActivity().getComponent());
	}
}
