/*
 * Runs the forecast widget against "P" rows, checking the city shown, today's and tomorrow's
 * maximum - minimum temperatures and six sky icons, then the three error texts in the order
 * location, server, connection.
 */
package com.obrora.meteogalicia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import org.junit.Test;

public class PredicionTest extends WidgetTestBase {

	private int predicion() {
		return colocar(MyWidgetProvider_Pre.class, R.layout.widget_layout_pre);
	}

	/**
	 * Unlike icono in the base class, reads the resource id from the drawable itself, with no cast
	 * to BitmapDrawable.
	 */
	private int icona(int widget, int id) {
		ImageView iv = widgets.getViewFor(widget).findViewById(id);
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void hoxeEManhaDaCidadeMaisProxima() throws Exception {
		// zona|lugar|data|máxima|mínima|mañá|tarde|noite
		datos("P|27028|Lugo|10/12/2026|14|5|101|103|201", "P|27028|Lugo|11/12/2026|12|3|107|120|209");
		// Among the cities in Concellos this location is nearest Lugo, whose zone code 27028
		// matches both rows; the first row fills the hoxe views and the second the manha views.
		ubicacion(43.02, -7.56);
		int id = predicion();
		prefs.edit().putString("tema" + id, "Claro").commit();
		// The forecast is fetched by a background task, not on the main thread
		assertEquals(1, executar(MyWidgetProvider_Pre.UpdateService_Pre.class));

		assertEquals(R.id.widget_layout_pre_branco, widgets.getViewFor(id).getId());
		assertEquals("Lugo", texto(id, R.id.localidade));
		assertEquals("14 - 5", texto(id, R.id.temp_hoxe));
		assertEquals("12 - 3", texto(id, R.id.temp_manha));
		assertEquals(R.drawable.ico1, icona(id, R.id.hoxe_manhan));
		assertEquals(R.drawable.ico3, icona(id, R.id.hoxe_tarde));
		assertEquals(R.drawable.noite1, icona(id, R.id.hoxe_noite));
		assertEquals(R.drawable.ico7, icona(id, R.id.manha_manhan));
		assertEquals(R.drawable.ico20, icona(id, R.id.manha_tarde));
		// 209 is noite11, which the app has not: that icon is left alone
		assertNull(((ImageView) widgets.getViewFor(id).findViewById(R.id.manha_noite)).getDrawable());
	}

	@Test
	public void erros() throws Exception {
		datos("P|15078|Santiago de Compostela|10/12/2026|13|6|101|103|201",
				"P|15078|Santiago de Compostela|11/12/2026|12|3|107|120|212");
		int sen_ubicacion = predicion();
		executar(MyWidgetProvider_Pre.UpdateService_Pre.class);
		assertEquals("UBICACIÓN DESACTIVADA", texto(sen_ubicacion, R.id.localidade));

		ubicacion(43.02, -7.56);
		// With a location now set, the request for zone 27028 reaches the server, which holds only
		// Santiago de Compostela rows and answers 404.
		int servidor = predicion();
		executar(MyWidgetProvider_Pre.UpdateService_Pre.class);
		assertEquals("SERVIDOR CAÍDO", texto(servidor, R.id.localidade));

		// With no active network the widget is expected to report a connection error instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		int conexion = predicion();
		executar(MyWidgetProvider_Pre.UpdateService_Pre.class);
		assertEquals("ERRO DE CONEXIÓN", texto(conexion, R.id.localidade));
	}
}
