/*
 * Receives position fixes for an UpdateService and writes them into that service's shared
 * curLocation and locationChanged fields. A fix at the same coordinates counts as unchanged. Any
 * other fix, including the first, counts as a change and unregisters the service's listener, so
 * updates stop after the first change.
 */
package com.obrora.meteogalicia;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class GpsLocationListener implements LocationListener {
    final MyWidgetProvider.UpdateService service;

    GpsLocationListener(MyWidgetProvider.UpdateService service) {
        this.service = service;
    }

    @Override
    public void onLocationChanged(Location location) {

        if (service.curLocation == null) {
            service.curLocation = location;
            service.locationChanged = true;
        } else if (service.curLocation.getLatitude() == location.getLatitude() && service.curLocation.getLongitude() == location.getLongitude()) {
            service.locationChanged = false;
        } else {
            service.locationChanged = true;
        }
        service.curLocation = location;

        if (service.locationChanged == true) {
            service.locMan.removeUpdates(service.gpsListener);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
