package com.obrora.meteogalicia;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RemoteViews;
import android.widget.Spinner;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//------- Actividade de configuración do widget
public class widgetConfigurationActivity extends Activity {

    int mAppWidgetId;
    String nome_estacion; //Nome da estación recibída do spinner
    String tema; //Tema do widget
    boolean proxima=false; //Se se ten marcado a casiña que indica coordenadas
    CheckBox cb;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config); 
        // This is set first so that leaving without pressing the button reports cancel, and the
        // host discards the new widget.
        setResult(RESULT_CANCELED); //Inicializamos o resultado a cancelado
        
        //Obtemos o identificador do widget
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) //Si existen extras
        {
            // Without the extra this is INVALID_APPWIDGET_ID. Without any extras the field keeps
            // its default of 0.
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID); //Gardamos o identificador do widget
        }
        
        //----- CheckBox
        cb = (CheckBox) findViewById(R.id.checkBox1);
        // Checking empties both spinners. Unchecking refills only spinner1, and spinner2 keeps the
        // empty list until spinner1 reports a selection.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
	    	   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
	    		 //Se está marcado, baleiramos os dous spinners
	    		   if (isChecked == true){
	    			  ArrayAdapter<CharSequence> adapter_rep = ArrayAdapter.createFromResource(
			               widgetConfigurationActivity.this, R.array.spinner_vacio, android.R.layout.simple_spinner_item); //Creamos o adapter
	    			  adapter_rep.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //Damos forma ó spinner
		    			  ArrayAdapter<CharSequence> adapter_rep2 = ArrayAdapter.createFromResource(
				               widgetConfigurationActivity.this, R.array.spinner_vacio, android.R.layout.simple_spinner_item); //Creamos o adapter
		    			  adapter_rep2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //Damos forma ó spinner
	    			Spinner spinner1 = (Spinner) findViewById(R.id.spinner1);
					Spinner spinner2 = (Spinner) findViewById(R.id.spinner2);
					spinner1.setAdapter(adapter_rep);
					spinner2.setAdapter(adapter_rep2);
						// While this is true, the button stores "NO" whatever station is found.
						proxima = true; //Pomos a TRUE a variable de proximidade
	    		   }
	    		   //Se se desmarca, volvemos a poñer as provincias no spinner
	    		   else{
	    				  ArrayAdapter<CharSequence> adapter_prov = ArrayAdapter.createFromResource(
			    	       widgetConfigurationActivity.this, R.array.provincias, android.R.layout.simple_spinner_item); //Creamos o adapter
					   adapter_prov.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //Damos forma ó spinner
					   Spinner spinner = (Spinner) findViewById(R.id.spinner1);
					   spinner.setAdapter(adapter_prov);
						    proxima = false; //Pomos a FALSE a variable de proximidade
	    		   }
	    	   }
	   }); 
        
        
        //-------- Spinner Provincia ---------
        //Comprobase que provincia é seleccionada
        Spinner spinner1 = (Spinner) findViewById(R.id.spinner1);
	    spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				//Cargamos as estacións da provincia no segundo spinner
					selectItem(position);

				}
								
				public void onNothingSelected(AdapterView<?> parent) { }
				
				//Enche o spinner de estacións segundo a provincia elexida
				 private void selectItem(int position) {
					  Spinner spinner2 = (Spinner) findViewById(R.id.spinner2);
					  // Positions follow the order of the provinces array: 0 Corunha, 1 Lugo, 2
					  // Ourense, 3 Pontevedra. Any other index loads the empty list.
					  switch (position)
					  {
					  case 0:
							ArrayAdapter<CharSequence> adapter_corunha = ArrayAdapter.createFromResource(
							       widgetConfigurationActivity.this, R.array.Corunha, android.R.layout.simple_spinner_item); //Creamos o adapter
							adapter_corunha.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //Damos forma ó spinner
							spinner2.setAdapter(adapter_corunha);
							break;

						case 1:
							ArrayAdapter<CharSequence> adapter_lugo = ArrayAdapter.createFromResource(
							       widgetConfigurationActivity.this, R.array.Lugo, android.R.layout.simple_spinner_item); //Creamos o adapter
							adapter_lugo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //Damos forma ó spinner
							spinner2.setAdapter(adapter_lugo);
						  	break;
						  	
						case 2:
							ArrayAdapter<CharSequence> adapter_ourense = ArrayAdapter.createFromResource(
							       widgetConfigurationActivity.this, R.array.Ourense, android.R.layout.simple_spinner_item); //Creamos o adapter
							adapter_ourense.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //Damos forma ó spinner
							spinner2.setAdapter(adapter_ourense);
						  	break;
						  	
						case 3:
							ArrayAdapter<CharSequence> adapter_pontevedra = ArrayAdapter.createFromResource(
							       widgetConfigurationActivity.this, R.array.Pontevedra, android.R.layout.simple_spinner_item); //Creamos o adapter
							adapter_pontevedra.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //Damos forma ó spinner
							spinner2.setAdapter(adapter_pontevedra);
						  	break;	
						  	
						default:
							ArrayAdapter<CharSequence> adapter_vacio = ArrayAdapter.createFromResource(
							       widgetConfigurationActivity.this, R.array.spinner_vacio, android.R.layout.simple_spinner_item); //Creamos o adapter
							adapter_vacio.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //Damos forma ó spinner
							spinner2.setAdapter(adapter_vacio);
						  	break;
					  
					  }
				  }

			});
        
	    //------- Spinner Estacion ------------
	    Spinner spinner2 = (Spinner) findViewById(R.id.spinner2);
	    spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					  //Gardamos a estación elexida
					  nome_estacion = (String) parent.getItemAtPosition(position);
				}
								
				public void onNothingSelected(AdapterView<?> parent) { }
	    	
	    });
        Spinner spinner3 = (Spinner) findViewById(R.id.spinner3);
	    spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		  
			 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				 // This is compared with literal theme names when the button is pressed, so
				 // spinner3's entries must match them exactly.
				 tema = (String) parent.getItemAtPosition(position);
			 }
	       
			 public void onNothingSelected(AdapterView<?> parent) {}});

        Button datos = (Button)findViewById(R.id.button1);
        datos.setOnClickListener(new View.OnClickListener() {
        	
			public void onClick(View v) {		
				//---------- Acceso ó XML das estacions ---------
				 Double latitud_final = null;
            	 Double longitud_final = null;
            	 Double latitud = null;
            	 Double longitud = null;
				 String aux = null;
				// The whole resource is scanned on each press. Coordinates are captured at each
				// altitud tag, so within a station nombre, latitud and longitud must come before
				// altitud, or the previous station's values are used. If two stations share a
				// name, the last one wins.
				XmlResourceParser estaciones_xml = getResources().getXml(R.xml.estaciones);
            	//------- Parser do arquivo XML das estacions -------
            	 try{
            		 while (estaciones_xml.next() != XmlPullParser.END_DOCUMENT){
            			 //Cando o evento non é o comezo do documento
            			 if (estaciones_xml.getEventType() != XmlPullParser.START_DOCUMENT)
            				 //Cando o evento é dun tag
            				 if (estaciones_xml.getEventType() == XmlPullParser.START_TAG){
            					 //Gardase ó tag
            					 String NodeValue = estaciones_xml.getName();
            					 if (NodeValue.equalsIgnoreCase("id")){}
            					 else
            						 if (NodeValue.equalsIgnoreCase("nombre")){
            							 // nextText leaves the parser on the end tag, so the
            							 // loop's next call resumes after this element.
            							 aux = estaciones_xml.nextText();
            						 }
            						 else
            							 if (NodeValue.equalsIgnoreCase("latitud")){
            								 // A non-numeric value throws NumberFormatException,
            								 // which the catch blocks below do not handle.
            								 latitud = Double.parseDouble(estaciones_xml.nextText());
            							 }
            							 else
                							 if (NodeValue.equalsIgnoreCase("longitud")){
                								longitud = Double.parseDouble(estaciones_xml.nextText());
                							 }
                							 else
                								 if (NodeValue.equalsIgnoreCase("concello")){}
                								 else
                									 if (NodeValue.equalsIgnoreCase("altitud")){
                										//Cando é a estación que nos interesa gardamos as súas coordenadas
                		                            	if (aux.equals(nome_estacion)){
                									     //Gardamos latitude e lonxitude da estación elexida
                										 longitud_final = longitud;
                										 latitud_final = latitud;
                		                        	}
                									 } 
            				}  	
            		 }
            	 }
            	 catch (XmlPullParserException e) {
                 } catch (IOException e) {
                 } //Fin do parseo
				// A parse error ends the scan without notice. If the chosen station was not
				// reached, latitud_final stays null and "NO" is stored below.
				estaciones_xml.close();
				
				SharedPreferences pref = getSharedPreferences("meteogal", MODE_PRIVATE);
				SharedPreferences.Editor prefs_ed = pref.edit();
				// Coordinates are used only while the checkbox is clear. The "NO" branch does not
				// write the longitud key, so it keeps any earlier value.
				if (proxima == false && latitud_final != null){ //Sen estación atopada gárdase "NO": a máis próxima
					// Keys carry the widget id so each widget keeps its own settings. For example,
					// id 42 gives "latitud42", "longitud42" and "tema42".
					prefs_ed.putString("latitud"+Integer.toString(mAppWidgetId), Double.toString(latitud_final)); //Gardamos a latitude
					prefs_ed.putString("longitud"+Integer.toString(mAppWidgetId), Double.toString(longitud_final)); //Gardamos a lonxitude
				}
				else{
					prefs_ed.putString("latitud"+Integer.toString(mAppWidgetId), "NO");
				}
				prefs_ed.putString("tema"+Integer.toString(mAppWidgetId), tema); //Gardamos o valor do tema escollido
				// commit writes synchronously, so the values are stored before the update
				// broadcast below is sent.
				prefs_ed.commit(); //Gardamos as preferencias
				

				 AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getBaseContext()); //Obtemos o xestor
				 RemoteViews views = new RemoteViews(getBaseContext().getPackageName(),
		  				 R.layout.widget_layout); //Obtemos o layout
				 Intent intent = new Intent(getBaseContext(), MyWidgetProvider.UpdateService.class); //Creamos un intent para o servicio
		  		 // The intent carries no widget id, so every widget configured here shares this
		  		 // PendingIntent.
		  		 PendingIntent myPI = PendingIntent.getService(getBaseContext(), 0, intent, 0); //Obtemos o PendingIntent do servicio
		  		 views.setOnClickPendingIntent(R.id.widget_layout, myPI); //Ao pulsar o widget lánzase o servicio
				 
				 // A matching name replaces the default layout, and each alternative layout sets
				 // the click on its own root id. Any other name keeps the default layout.
				 if (tema.equals("Claro")){
						   views = new RemoteViews(getBaseContext().getPackageName(),
						    							 R.layout.widget_layout_branco);
						   views.setOnClickPendingIntent(R.id.widget_layout_branco, myPI); //Ao pulsar o widget lánzase o servicio
				 }
				 if (tema.equals("Transparente Letras Negras")){
						   views = new RemoteViews(getBaseContext().getPackageName(),
						    							 R.layout.widget_layout_transparente);
						   views.setOnClickPendingIntent(R.id.widget_layout_transparente, myPI); //Ao pulsar o widget lánzase o servicio
				 }
				 
				 if (tema.equals("Transparente Letras Brancas")){
					   views = new RemoteViews(getBaseContext().getPackageName(),
					    							 R.layout.widget_layout_transparente_brancas);
					   views.setOnClickPendingIntent(R.id.widget_layout_transparente_brancas, myPI); //Ao pulsar o widget lánzase o servicio
				  }
				 
		        
		        // This pushes the chosen layout at once, before the provider handles the
		        // broadcast.
		        appWidgetManager.updateAppWidget(mAppWidgetId, views);
		        
		        
		        Intent resultValue = new Intent(); //Creamos un intent para o resultado
		        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId); //Metémoslle o id do widget
		        // RESULT_OK together with the id tells the host to keep the widget.
		        setResult(RESULT_OK, resultValue); //Poñemos o resultado a OK
		        
		        
		        //Lanzamos un broadcast de actualización para o widget
		        Intent updIntent = new Intent(widgetConfigurationActivity.this, MyWidgetProvider.class); //Intent explícito cara o provider
		        updIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); //Pomos que é unha actualización
		        // This limits the update to this one widget.
		        int[] ids = {mAppWidgetId}; //Só o noso widget
		        updIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids); //Metémoslle o array de ids
		        widgetConfigurationActivity.this.sendBroadcast(updIntent); //Faise o broadcast do intent
		       // Finishing comes only after the result is set, so the host receives OK.
		       widgetConfigurationActivity.this.finish();
			} //OnClick
        }); //..............................................fin do listener do botón
	}

}
