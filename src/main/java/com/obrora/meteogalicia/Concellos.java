package com.obrora.meteogalicia;

// Cidades para a predición: {nome, latitude, lonxitude, idZona (código INE do concello)}
public class Concellos {

	/**
	 * The forecast widget uses the row nearest the device: 43.02, -7.56 gives Lugo, zone 27028.
	 */
	static String[][] cidades = {
		{"A Coruña", "43.3623", "-8.4115", "15030"},
		{"Ferrol", "43.4832", "-8.2369", "15036"},
		{"Santiago de Compostela", "42.8782", "-8.5448", "15078"},
		{"Lugo", "43.0097", "-7.5568", "27028"},
		{"Ourense", "42.3358", "-7.8639", "32054"},
		{"Pontevedra", "42.4310", "-8.6444", "36038"},
		{"Vigo", "42.2406", "-8.7207", "36057"}
	};
}
