package com.obrora.meteogalicia;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 *  CEOI   CEOILABELS
    101 - Ceo despexado de día   1 ico1
    
    103 - Ceo con outros intres  3 ico3
    104 - CC curtos  4 ico4
    105 - CC de pouca duración  5 ico5
    106 - CC persistentes  6 ico6
    107 - Ceo cuberto  7 ico7
 *
    110 - BB curtos 
    111 - Brétema lixeira 
    112 - Brétema densa 
    113 - Néboa densa 
    114 - BB persistentes 
    115 - BB com pouca duración 
    116 - CA+MB+AT 5 ico5
    117 - AC+MA 
    118 - Intres probable,sen precipit 
    119 - Algún intres claras 3 ico3
    120 - Intres probable precipit posible 20 ico20
    121 - Chuvia forte posible 20 ico20
 *
    201 - ce01 ceo despexado de noite 1 noite1
    202 - ce02 ceo con outros intres 2 noite2
    203 - ce03 ceo con algún intres nacubes 3 noite3
    204 - ce04 ce04 cc curtos 4 noite4
    205 - cc de pouca duración 5 noite5
 
    207 - ce08 ceo cuberto 7 noite7
    208 - ce06 cc+AA+AB+Brétema 7 noite7
    209 - cc+AC+AP 
    210 - cc+ni+AE+AG+AP+aparen 7 noite7
 
    212 - cc+vScb brétema densa 12 noite12
    213 - ce7b néboa  ni precipitacions 13 noite13
 
    216 - ceo con algún intres 3 noite3
    217 - cc coba ni auga nin neve 7 noite7
    218 - cc+AA+AB+Brétema ni chuvia 7 noite7
    219 - cc+vS brétema cofusa ni chuvia 13 noite13
 */

public class TaboaIconos {

	 /**
	  * Each table maps a forecast code, held as a string, to an icon name. Lookups are exact
	  * string matches, so "0101" or " 101" finds nothing and gets the fallback.
	  */
	 private static final Map<String,String> mapa_vento;
	 private static final Map<String,String> mapa_ceo;
	 private static final Map<String,String> mapa_ondas;
	 private static final Map<String,String> mapa_dmar;
	 
	 static{
		
		 Map<String,String> ventos=new HashMap<String,String>();
		 ventos.put("-9999","sendato");
		 ventos.put("299","calma");
		 ventos.put("300","var");
		 // Codes 301-332 run in blocks of eight directions (n, ne, e, se, s, sw, w, nw), and the
		 // suffix grows by one per block. For 325, the block is (325-301)/8+1 = 4 and the position
		 // is (325-301)%8 = 0, which gives "n4".
		 ventos.put("301","n1");
		 ventos.put("302","ne1");
		 ventos.put("303","e1");
		 ventos.put("304","se1");
		 ventos.put("305","s1");
		 ventos.put("306","sw1");
		 ventos.put("307","w1");
		 ventos.put("308","nw1");
		 ventos.put("309","n2");
		 ventos.put("310","ne2");
		 ventos.put("311","e2");
		 ventos.put("312","se2");
		 ventos.put("313","s2");
		 ventos.put("314","sw2");
		 ventos.put("315","w2");
		 ventos.put("316","nw2");
		 ventos.put("317","n3");
		 ventos.put("318","ne3");
		 ventos.put("319","e3");
		 ventos.put("320","se3");
		 ventos.put("321","s3");
		 ventos.put("322","sw3");
		 ventos.put("323","w3");
		 ventos.put("324","nw3");
		 ventos.put("325","n4");
		 ventos.put("326","ne4");
		 ventos.put("327","e4");
		 ventos.put("328","se4");
		 ventos.put("329","s4");
		 ventos.put("330","sw4");
		 ventos.put("331","w4");
		 ventos.put("332","nw4");
		 

		 mapa_vento=Collections.unmodifiableMap(ventos);
		 
		 Map<String,String> ceo=new HashMap<String,String>();
		
		 // Several codes share an icon: 108 uses the same one as 107, and 114 and 115 the same as
		 // 106. Night codes 206, 211, 214 and 215 map to a day "ico" name rather than a "noite"
		 // one.
		 ceo.put("-9999","sendato");
		 ceo.put("101","ico1");
		 ceo.put("102","ico2");
		 ceo.put("103","ico3");
		 ceo.put("104","ico4");
		 ceo.put("105","ico5");
		 ceo.put("106","ico6");
		 ceo.put("107","ico7");
		 ceo.put("108","ico7");
		 ceo.put("109","ico9");
		 ceo.put("110","ico10");
		 ceo.put("111","ico10");
		 ceo.put("112","ico12");
		 ceo.put("113","ico13");
		 ceo.put("114","ico6");
		 ceo.put("115","ico6");
		 ceo.put("116","ico5");
		 ceo.put("117","ico10");
		 ceo.put("118","ico7");
		 ceo.put("119","ico3");
		 ceo.put("120","ico20");
		 ceo.put("121","ico20");
		 ceo.put("201","noite1");
		 ceo.put("202","noite2");
		 ceo.put("203","noite3");
		 ceo.put("204","noite4");
		 ceo.put("205","noite5");
		 ceo.put("206","ico6");
		 ceo.put("207","noite7");
		 ceo.put("208","noite7");
		 ceo.put("209","noite11");
		 ceo.put("210","noite7");
		 ceo.put("211","ico10");
		 ceo.put("212","noite12");
		 ceo.put("213","noite13");
		 ceo.put("214","ico6");
		 ceo.put("215","ico6");
		 ceo.put("216","noite3");
		 ceo.put("217","noite7");
		 ceo.put("218","noite7");
		 ceo.put("219","noite13");
		 ceo.put("220","noite12");
		 ceo.put("221","noite12");
		 
		 mapa_ceo=Collections.unmodifiableMap(ceo);
		 
		 
		 Map<String,String> ondas=new HashMap<String,String>();
		 
		 	// Codes 600-607 map in order to onda1-onda8, so 603 gives onda4. There is no "-9999"
		 	// entry, but the fallback in ico_ondas also yields "sendato".
		 	ondas.put("600","onda1");
		 	ondas.put("601","onda2");
		 	ondas.put("602","onda3");
		 	ondas.put("603","onda4");
		 	ondas.put("604","onda5");
		 	ondas.put("605","onda6");
		 	ondas.put("606","onda7");
		 	ondas.put("607","onda8");
		 	
		 	mapa_ondas=Collections.unmodifiableMap(ondas);
		 	
		 Map<String,String> dmar=new HashMap<String,String>();
		 
		  // Keys are not in icon order: 650 gives dmar7 and 654 gives dmar8. The trailing
		  // direction names show which icon each key belongs to.
		  dmar.put("651","dmar3");//leste
		  dmar.put("650","dmar7");//sudeste
		  dmar.put("653","dmar5");//oeste
		  dmar.put("652","dmar1");//nordeste
		  dmar.put("657","dmar4");//sudoeste
		  dmar.put("656","dmar2");//noroeste
		  dmar.put("655","dmar6");//sur
		  dmar.put("654","dmar8");//norte
		 
		 mapa_dmar=Collections.unmodifiableMap(dmar);
	 }
	 
	public static String ico_vento(String vento){
		
		// A null or unknown code returns "sendato", the same name the "-9999" entry maps to.
		return mapa_vento.get(vento)!=null?mapa_vento.get(vento):"sendato";
	}
	
	public static String ico_ceo(String idceo){
		
		// Null or unknown codes fall back to "sendato_big", while the explicit "-9999" entry gives
		// plain "sendato". The two missing-data cases therefore show different icons.
		return mapa_ceo.get(idceo)!=null?mapa_ceo.get(idceo):"sendato_big";
	}
	public static String ico_ondas(String idonda){
		
		return mapa_ondas.get(idonda)!=null?mapa_ondas.get(idonda):"sendato";
	}
	public static String ico_dmar(String ico_dmar){
		
		return mapa_dmar.get(ico_dmar)!=null?mapa_dmar.get(ico_dmar):"sendato";
	}
	
}
