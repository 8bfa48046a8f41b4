/*
 * Shows the shared two-button dialog layout and acts on the tap. The first button starts
 * MyWidgetProvider_reloxo.UpdateService_reloxo_meteo and closes the dialog. The second checks
 * whether the external activity named in the intent is installed, then launches it or opens a
 * store search for its package.
 */
package com.obrora.meteogalicia;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.List;

public class WidgetDialog_reloxo extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	       
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.dialogo);
	    Button boton_volver=(Button) findViewById(R.id.button1);
	    boton_volver.setOnClickListener(new View.OnClickListener(){
	    	
	    	public void onClick(View v) {
	           
	    		// The dialog finishes right after starting the service, so any refresh happens in
	    		// the service and not in this activity.
	    		Intent inty = new Intent(getBaseContext(), MyWidgetProvider_reloxo.UpdateService_reloxo_meteo.class);
	            startService(inty);
	    		finish();
	    	
	    	}});
	    	
	    	

    	Button boton_app=(Button) findViewById(R.id.button2);
	    boton_app.setOnClickListener(new View.OnClickListener(){
	    	
	    	public void onClick(View v) {
	            
	    		 Intent i = new Intent(Intent.ACTION_MAIN);
	    	        i.setClassName("com.widget.meteogalicia","com.widget.meteogalicia.PortadaActivity");

	    	        final PackageManager pm=getPackageManager();
			        // The query only tests whether the explicit component resolves; starting an
			        // unresolvable explicit intent would throw ActivityNotFoundException.
			        final List<ResolveInfo> lst = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
			        if (lst.size() > 0) {
	            	
		    		Intent inty = new Intent(Intent.ACTION_MAIN);
		        	
		    		inty.setComponent(new ComponentName("com.widget.meteogalicia", "com.widget.meteogalicia.PortadaActivity"));		      
		            startActivity(inty);	
		            finish();
		            
	            } else {
	                // Fallback when nothing resolves: a market: URI search by package name, and
	                // the dialog closes in this branch too.
	                Intent intent_market = new Intent(Intent.ACTION_VIEW);
	                intent_market.setData(Uri.parse("market://search?q=pname:com.widget.meteogalicia"));
	                startActivity(intent_market);
	                finish();
	            }
	    	}});
	    
	    }
	
}
