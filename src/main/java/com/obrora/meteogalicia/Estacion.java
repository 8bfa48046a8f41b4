/*
 * Holds one weather station record (id, name, municipality, latitude, longitude and altitude) and
 * reads such records from the bundled stations XML resource. The context constructor copies in the
 * record whose id matches. estacion_mais_cercana ranks every record by distance from a station and
 * returns the one at a given rank. cargar_ceo_proximo fetches the current sky icon code for that
 * ranked station over HTTP and maps it to a drawable name. Both parsers treat the altitud tag as
 * the end of a record, so each record must list id first and altitud last.
 */
package com.obrora.meteogalicia;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.location.Location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.xmlpull.v1.XmlPullParserException;

public class Estacion {
	private String id_estacion;
	private String nome;
	private String concello;
	private double latitude;
	private double lonxitude;
	private int altitude;
	
	
	/**
	 * Default station values; estacion_mais_cercana starts from this object and then overwrites
	 * every field with a parsed record.
	 */
	public Estacion(){
		this.id_estacion="10124";
		this.nome="Santiago-EOAS";
		this.concello="S. de Compostela";
		this.latitude=42.876006;
		this.lonxitude=-8.559512;
		this.altitude=255;
		
	}
	
	public Estacion(String id,String nome,String concello,double latitude,double lonxitude,int altitude){
		this.id_estacion=id;
		this.nome=nome;
		this.concello=concello;
		this.latitude=latitude;
		this.lonxitude=lonxitude;
		this.altitude=altitude;
		
	}
	
	/**
	 * Scans the stations resource for the record whose id text equals a_id exactly (case-sensitive
	 * compareTo) and copies it in. If no record matches, or parsing stops before that record's
	 * altitud tag, every field keeps its Java default: null strings and zero numbers.
	 */
	public Estacion(Context context,String a_id){
		XmlResourceParser estaciones_xml;
		// guardar is reset at every id tag and stays true for the rest of a matching record, so
		// only that record's values are read and all others are skipped.
		boolean guardar=false;
		String altitud="0",nome_estacion=null,nome_concello=null;
		double latitud=0,longitud=0;
		
		int eventType;
		
		estaciones_xml= context.getResources().getXml(R.xml.estaciones);
		try{
            while((eventType=estaciones_xml.next())!= XmlResourceParser.END_DOCUMENT)
            {
                if(eventType==XmlResourceParser.START_TAG)
                {

                    String NodeValue=estaciones_xml.getName();
                    if (NodeValue.equalsIgnoreCase("id")){
                    	if (a_id.compareTo(estaciones_xml.nextText())==0){
                    		guardar=true;
                    	}else{
                    		guardar=false;
                    	}
                    	
                    }
                    if (NodeValue.equalsIgnoreCase("latitud")){
                    	if (guardar){
                    		latitud=Double.parseDouble(estaciones_xml.nextText());
                    	}

                    }
                    if (NodeValue.equalsIgnoreCase("longitud")){
                    	if (guardar){
                    		longitud=Double.parseDouble(estaciones_xml.nextText());
                    	}

                    }
                    if (NodeValue.equalsIgnoreCase("nombre")){
                    	if(guardar){
                    		nome_estacion=estaciones_xml.nextText();
                    	}

                    }
                    if (NodeValue.equalsIgnoreCase("concello")){
                    	if (guardar){
                    		nome_concello=estaciones_xml.nextText();
                    	}

                    }
                    if (NodeValue.equalsIgnoreCase("altitud")){
                    	if (guardar){
                    		altitud=estaciones_xml.nextText();
                    		
                    		// altitud closes a record, so the fields are written only here. Any
                    		// tag missing from the matching record leaves its initial local value
                    		// (0 or null). If several records share the id, the last one wins.
                    		this.id_estacion=a_id;
                    		this.nome=nome_estacion;
                    		this.concello=nome_concello;
                    		this.latitude=latitud;
                    		this.lonxitude=longitud;
                    		// The altitude text must be a whole number: a NumberFormatException
                    		// here is not caught and leaves the constructor.
                    		this.altitude=Integer.parseInt(altitud);

                    	}

                    }
                }

            }

		}catch (XmlPullParserException e)
		{
		}catch        (java.io.IOException e)
		{
		}
		// Reached whether the scan ended normally or a parse or read error cut it short, because
		// both exceptions are caught without action above.
		estaciones_xml.close();
	}

	public String getId_estacion() {
		return id_estacion;
	}

	public void setId_estacion(String id_estacion) {
		this.id_estacion = id_estacion;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getConcello() {
		return concello;
	}

	public void setConcello(String concello) {
		this.concello = concello;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLonxitude() {
		return lonxitude;
	}

	public void setLonxitude(double lonxitude) {
		this.lonxitude = lonxitude;
	}

	public int getAltitude() {
		return altitude;
	}

	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}
	
	/**
	 * Returns the station at position lonxana in the list of all stations sorted by distance from
	 * a_estacion, where 0 is the nearest. Example: if stations lie 0, 1500, 3200 and 800 m away,
	 * the sorted list is [0, 800, 1500, 3200], so lonxana 2 gives the station at 1500 m. When
	 * a_estacion came from the same resource, its own entry sits at 0 m, so rank 1 is the nearest
	 * other station.
	 */
	public static Estacion estacion_mais_cercana(Context context,Estacion a_estacion,int lonxana){
		Location ubicacion;
		// With no station given, distances are measured from a fixed fallback point instead.
		if (a_estacion==null) {
			 ubicacion = new Location("NETWORK");
			 ubicacion.setLatitude(42.88);
			 ubicacion.setLongitude(-8.56);
		} else {
			 ubicacion = new Location("NETWORK");
			 ubicacion.setLatitude(a_estacion.getLatitude());
			 ubicacion.setLongitude(a_estacion.getLonxitude());
		}
		XmlResourceParser estaciones_xml;
		int eventType;
		estaciones_xml= context.getResources().getXml(R.xml.estaciones);
		ArrayList<Float> distancias = new ArrayList<Float>();
		// Stations are keyed by their distance. Two stations at exactly the same distance share a
		// key: the later one replaces the earlier in the map, while both distances stay in the
		// list.
		HashMap<Float,Estacion> estaciones= new HashMap<Float,Estacion>();
		float[] results=new float[1];
		
		String cod_estacion=null,nome_estacion=null,nome_concello=null,altitud;
		double latitud=0,longitud=0;
		
		try{
            while((eventType=estaciones_xml.next())!= XmlResourceParser.END_DOCUMENT)
            {
                if(eventType==XmlResourceParser.START_TAG)
                {

                    String NodeValue=estaciones_xml.getName();
                    if (NodeValue.equalsIgnoreCase("id")){
                    	// The locals are not cleared between records, so a tag missing from one
                    	// record keeps the previous record's value.
                    	cod_estacion=estaciones_xml.nextText();
                    }
                    if (NodeValue.equalsIgnoreCase("latitud")){
                    	latitud=Double.parseDouble(estaciones_xml.nextText());
                    }
                    if (NodeValue.equalsIgnoreCase("longitud")){
                    	longitud=Double.parseDouble(estaciones_xml.nextText());
                    }
                    
                    if (NodeValue.equalsIgnoreCase("nombre")){
                    	nome_estacion=estaciones_xml.nextText();
                    }
                    if (NodeValue.equalsIgnoreCase("concello")){
                    	nome_concello=estaciones_xml.nextText();
                    }
                    if ( NodeValue.equalsIgnoreCase("altitud")){
                    	altitud=estaciones_xml.nextText();
                    	// Distance is in metres and is written into results[0]; the single-element
                    	// array is reused for every record.
                    	Location.distanceBetween(latitud, longitud, ubicacion.getLatitude(), ubicacion.getLongitude(), results);
                    	Estacion estacion_aux = new Estacion();
                    	estacion_aux.setId_estacion(cod_estacion);
                    	estacion_aux.setNome(nome_estacion);
                    	estacion_aux.setConcello(nome_concello);
                    	estacion_aux.setLatitude(latitud);
                    	estacion_aux.setLonxitude(longitud);
                    	estacion_aux.setAltitude(Integer.parseInt(altitud));
                    	
                    	estaciones.put(results[0], estacion_aux);
                    	distancias.add(results[0]);
                    	
                    }
                }
            
            }

		}catch (XmlPullParserException e)
		{
		}catch        (java.io.IOException e)
		{
		}
		estaciones_xml.close();
		// Sorted ascending, so an index counts stations outward from the origin. An index at or
		// past the station count makes get throw IndexOutOfBoundsException, which callers use as
		// the end of the search.
		Collections.sort(distancias);
		Float distancia = distancias.get(lonxana);
		
		return estaciones.get(distancia);
		
	}
	
	/**
	 * Fetches the current-state document for the station at rank lonxana and turns its icono_ceo
	 * code into a drawable name. Network errors propagate as IOException, and a rank past the last
	 * station propagates as IndexOutOfBoundsException from estacion_mais_cercana.
	 */
	public static String cargar_ceo_proximo(Context context,Estacion ui_estacion,int lonxana) throws IOException, IndexOutOfBoundsException {
		Estacion estacion_aux=Estacion.estacion_mais_cercana(context,ui_estacion,lonxana);
		
		Document doc = Jsoup.connect("http://www2.meteogalicia.es/servizos/MComunicacion/xml/observacion/estacions/estado_actual_p.asp?idEst="+estacion_aux.getId_estacion()).userAgent("play.google.com/store/apps/details?id=com.widget.meteogalicia").get();
		

		// null tells the caller that this station reports no sky code at all; the widget task then
		// tries the next station.
		if (doc.select("icono_ceo").size()<1){
			return null;
		}else{
			// attr reads the first matched element that has valor. If the attribute is absent, the
			// empty string falls through to sendato.
			String icoceo_URL = doc.select("icono_ceo").attr("valor");
			String ico_ceo=null;
			// Only the seven listed codes map to icons; any other value becomes sendato.
			if (icoceo_URL.compareTo("101")==0){ ico_ceo="ico1"; }
			else if (icoceo_URL.compareTo("103")==0){ ico_ceo="ico3"; }
			else if (icoceo_URL.compareTo("105")==0){ ico_ceo="ico5"; }
			else if (icoceo_URL.compareTo("107")==0){ ico_ceo="ico7"; }
			else if (icoceo_URL.compareTo("111")==0){ ico_ceo="ico10"; }
			else if (icoceo_URL.compareTo("201")==0){ ico_ceo="noite1"; }
			else if (icoceo_URL.compareTo("211")==0){ ico_ceo="noite7"; }
			else { ico_ceo="sendato"; }
			return ico_ceo;
			
		}
	}
	

	
}
