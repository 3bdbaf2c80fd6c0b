/*
 * ArrayAdapter whose rows show each ScanResult's SSID in place of its toString. security names a
 * network's protection for display.
 */
package com.rentanor.safebattery;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists scan results by their SSID in a one-text row layout.
 */
public class WifiAdapter extends ArrayAdapter<ScanResult> {

    public WifiAdapter(Context context, int resource, List<ScanResult> results) {
        super(context, resource, results);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The resource layout must be a lone TextView, or this cast fails.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).SSID);
        return row;
    }

    /**
     * Names the security of a network from its lower-case capabilities, or "Open" when it asks
     * for no key.
     */
    public String security(String capabilities) {
        // The checks are case-sensitive, so callers must pass lower-case text. SAE is tested
        // before PSK, so [wpa2-psk-ccmp][rsn-sae-ccmp] reads as WPA3/SAE, while [ess] falls
        // through to Open.
        if (capabilities.contains("wep")) {
            return "WEP";
        } else if (capabilities.contains("sae")) {
            return "WPA3/SAE";
        } else if (capabilities.contains("psk")) {
            return "WPA/PSK";
        } else if (capabilities.contains("eap")) {
            return "EAP";
        }
        return "Open";
    }
}
