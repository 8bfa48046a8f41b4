/*
 * Runs the observation widgets against station rows written to the data file, checking which
 * station is shown, how its values render, and the error texts. The station comes from the device
 * location or from coordinates saved for the widget, and when its own sky icon is unusable the
 * widget is expected to show that of another station. Each test writes data, places a widget, then
 * runs the service that placement started.
 */
package com.obrora.meteogalicia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class EstacionTest extends WidgetTestBase {

	// Mondoñedo and Santiago-EOAS, as LUGO
	private static final String MONDONHEDO = "E|10061|10/12/2026 11:00:00|103|301|9|10,1|90|1,4|2";
	private static final String SANTIAGO = "E|10124|10/12/2026 11:00:00|107|305|8|9|95|3|1";

	@Test
	public void estacionMaisProximaAUbicacion() throws Exception {
		datos(LUGO, MONDONHEDO);
		// For a device at 43.02, -7.56 the test expects Lugo-Campus (10800); its 11:05:00 UTC
		// instant shows as 12:05 under the Europe/Madrid default.
		ubicacion(43.02, -7.56);
		// As a launcher, each update replaces the widget's views: the tap must come with the data
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		int id = colocar(MyWidgetProvider.class, R.layout.widget_layout);
		executar(MyWidgetProvider.UpdateService.class);

		assertEquals("Lugo-Campus (12:05)", texto(id, R.id.estacion));
		observacionDeLugo(id);
		widgets.getViewFor(id).performClick();
		assertEquals(WidgetDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lugarEscollidoGanhaEOTemaDaOLayout() throws Exception {
		datos(LUGO, MONDONHEDO);
		ubicacion(43.02, -7.56);
		int id = colocar(MyWidgetProvider.class, R.layout.widget_layout);
		// Prefs are written after colocar but before executar, because the started service only
		// runs, and reads them, inside executar; the saved coordinates are expected to win over
		// the device location.
		prefs.edit().putString("latitud" + id, "43.428617").putString("longitud" + id, "-7.363447")
				.putString("tema" + id, "Claro").commit();
		executar(MyWidgetProvider.UpdateService.class);

		assertEquals("Mondoñedo (12:00)", texto(id, R.id.estacion));
		assertEquals(R.id.widget_layout_branco, widgets.getViewFor(id).getId());
	}

	@Test
	public void ceoDaProximaSenSensacionNinVento() throws Exception {
		// Lugo-Campus's row has sky icon 999, sensación -9999 and an empty wind field: the test
		// expects Mondoñedo's sky icon, "? º" for the sensation and the wind view hidden.
		datos("E|10800|10/12/2026 11:05:00|999|302|-9999|12,3|85|0,2|", MONDONHEDO);
		ubicacion(43.02, -7.56);
		int id = colocar(MyWidgetProvider.class, R.layout.widget_layout);
		executar(MyWidgetProvider.UpdateService.class);

		assertEquals(R.drawable.ico3, icono(id, R.id.imageView1));
		assertEquals("? º", texto(id, R.id.sensacion));
		assertFalse(visible(id, R.id.vento));

		// No other station answers: the loop ends at the last one, with no icon
		datos("E|10800|10/12/2026 11:05:00|999|302|-9999|12,3|85|0,2|");
		int sen_ceo = colocar(MyWidgetProvider.class, R.layout.widget_layout);
		executar(MyWidgetProvider.UpdateService.class);
		assertEquals("Lugo-Campus (12:05)", texto(sen_ceo, R.id.estacion));
		assertEquals(R.drawable.sendato, icono(sen_ceo, R.id.imageView1));
	}

	@Test
	public void erros() throws Exception {
		datos(SANTIAGO);
		// The saved coordinates give Lugo-Campus, which the file lacks, so the server answers 404
		// and the widget reports the station as down.
		int caida = colocar(MyWidgetProvider.class, R.layout.widget_layout);
		prefs.edit().putString("latitud" + caida, "43.016147").putString("longitud" + caida, "-7.565464").commit();
		executar(MyWidgetProvider.UpdateService.class);
		assertEquals("Lugo-Campus -- ESTACIÓN CAÍDA", texto(caida, R.id.estacion));

		// This widget has no saved coordinates and no location was simulated in this test, so the
		// location error is expected.
		int sen_ubicacion = colocar(MyWidgetProvider.class, R.layout.widget_layout);
		executar(MyWidgetProvider.UpdateService.class);
		assertEquals("UBICACIÓN DESACTIVADA", texto(sen_ubicacion, R.id.estacion));
	}

	@Test
	public void moderno() throws Exception {
		datos(LUGO, MONDONHEDO);
		ubicacion(43.02, -7.56);
		int id = colocar(MyWidgetProvider_grande.class, R.layout.layout_moderno);
		executar(MyWidgetProvider_grande.UpdateService_moderno.class);
		assertEquals("Lugo-Campus - Lugo (12:05)", texto(id, R.id.estacion));
		observacionDeLugo(id);
		assertEquals(R.drawable.ne1, icono(id, R.id.imageView2));

		datos(MONDONHEDO);
		// With only Mondoñedo in the file, Lugo-Campus, still chosen from the location set above,
		// gets a 404.
		int caida = colocar(MyWidgetProvider_grande.class, R.layout.layout_moderno);
		executar(MyWidgetProvider_grande.UpdateService_moderno.class);
		assertEquals("Lugo-Campus - Lugo -- ESTACIÓN CAÍDA", texto(caida, R.id.estacion));
	}
}
