/*
 * Covers the clock widget, which on placement schedules two repeating alarms, one each minute for
 * the clock service and one each 30 minutes for the weather service. Tests fire these alarms by
 * interval, run the services they start, and check the clock text, the weather of the chosen
 * station, the sky icon each widget borrows from its station's neighbour, and that disabling the
 * last widget cancels both alarms.
 */
package com.obrora.meteogalicia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class ReloxoTest extends WidgetTestBase {

	private final ShadowAlarmManager alarmas = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	private static String agora() {
		// Hours and minutes in the default zone as HHmm, to compare with the two clock text views
		// joined.
		return new SimpleDateFormat("HHmm").format(new Date());
	}

	// Fires the alarm of that period and runs the service it names; asserts the clock it shows
	private void disparar(int widget, long periodo, Class<? extends android.app.Service> servizo) throws Exception {
		String antes = agora();
		// Sends the pending intent of every alarm with that repeat interval; the service it starts
		// is then taken by executar.
		for (ScheduledAlarm alarma : alarmas.getScheduledAlarms()) {
			if (alarma.getIntervalMs() == periodo) {
				alarma.operation.send();
			}
		}
		executar(servizo);
		String hora = texto(widget, R.id.horas) + texto(widget, R.id.minutos);
		// Accepts the time read before or after the update, so a minute boundary passing during
		// the run doesn't fail the test.
		assertTrue(hora, hora.equals(antes) || hora.equals(agora()));
	}

	@Test
	public void reloxoETempoDasAlarmas() throws Exception {
		datos(LUGO);
		ubicacion(43.02, -7.56);
		int id = colocar(MyWidgetProvider_reloxo.class, R.layout.layout_reloxo);
		assertEquals(2, alarmas.getScheduledAlarms().size());

		disparar(id, 60 * 1000, MyWidgetProvider_reloxo.UpdateService_reloxo.class);
		disparar(id, 30 * 60 * 1000, MyWidgetProvider_reloxo.UpdateService_reloxo_meteo.class);
		assertEquals("Lugo-Campus - Lugo (12:05)", texto(id, R.id.estacion));
		observacionDeLugo(id);
		assertEquals(R.drawable.ne1, icono(id, R.id.imageView2));

		// An empty data file makes every request get 404, so the next weather update marks the
		// station as down.
		datos();
		disparar(id, 30 * 60 * 1000, MyWidgetProvider_reloxo.UpdateService_reloxo_meteo.class);
		assertEquals("Lugo-Campus - Lugo -- ESTACIÓN CAÍDA", texto(id, R.id.estacion));
	}

	@Test
	public void cadaWidgetCoCeoDaVecinhaDaSuaEstacion() throws Exception {
		// Lugo-Campus and Vigo-Campus give no sky icon; their nearest stations, Mondoñedo and Pontevedra-Campolongo, do
		datos("E|10800|10/12/2026 11:05:00|999|302|11,8|12,3|85|0,2|3,5", "E|10155|10/12/2026 11:05:00|999|302|11,8|12,3|85|0,2|3,5",
				"E|10061|10/12/2026 11:00:00|103|301|9|10,1|90|1,4|2", "E|14003|10/12/2026 11:00:00|107|305|8|9|95|3|1");
		int lugo = colocar(MyWidgetProvider_reloxo.class, R.layout.layout_reloxo);
		int vigo = colocar(MyWidgetProvider_reloxo.class, R.layout.layout_reloxo);
		prefs.edit().putString("latitud" + lugo, "43.016147").putString("longitud" + lugo, "-7.565464")
				.putString("latitud" + vigo, "42.167636").putString("longitud" + vigo, "-8.687861").commit();
		// One start of the weather service, as its alarm sends it, updates both
		Robolectric.buildService(MyWidgetProvider_reloxo.UpdateService_reloxo_meteo.class, new Intent()).create().startCommand(0, 1);
		// Runs the queued background tasks so both widgets are drawn before the assertions.
		tarefas.runAll();
		assertEquals(R.drawable.ico3, icono(lugo, R.id.imageView1));
		assertEquals(R.drawable.ico7, icono(vigo, R.id.imageView1));
	}

	@Test
	public void quitarOUltimoCancelaAsAlarmas() {
		colocar(MyWidgetProvider_reloxo.class, R.layout.layout_reloxo);
		// The system hands the broadcast to a new provider object
		new MyWidgetProvider_reloxo().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertEquals(0, alarmas.getScheduledAlarms().size());
	}
}
