/*
 * Shows each scanned device as a row with its name, its address and a signal icon picked from four
 * RSSI bands.
 */
package tw.com.quametia.atm500pameter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tw.com.quametia.atm500pameter.model.DbBluetooth;

public class BluetoothListAdapter extends ArrayAdapter<DbBluetooth> {

     public BluetoothListAdapter(Context context, List<DbBluetooth> data) {
         // Resource id 0 is passed because getView inflates its own row layout, so the
         // ArrayAdapter's built-in text binding is never used.
         super(context, 0, data);
     }

     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
          View v = convertView;
          // A row that has scrolled off screen comes back as convertView and is reused; a new row
          // is inflated only when there is none to reuse.
          if (v == null) {
              LayoutInflater vi;
              vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              v = vi.inflate(R.layout.bluetooth_item, null);
          }

          DbBluetooth item = getItem(position);
          if (item == null) {
              return convertView;
          }

          ImageView rssiImageView = (ImageView) v.findViewById(R.id.rssiImageView);
          TextView nameTextView = (TextView) v.findViewById(R.id.nameTextView);
          TextView addressTextView = (TextView) v.findViewById(R.id.addressTextView);

          nameTextView.setText(item.name);
          addressTextView.setText(item.address);

          // The tests use strict less-than, so a boundary value falls in the stronger band: -91
          // gives signal_0, -90 gives signal_1, -70 gives signal_2 and -50 gives signal_3.
          int rssi = item.rssi;
          if (rssi < -90) {
              rssiImageView.setImageResource(R.drawable.signal_0);
          } else if (rssi < -70) {
              rssiImageView.setImageResource(R.drawable.signal_1);
          } else if (rssi < -50) {
              rssiImageView.setImageResource(R.drawable.signal_2);
          } else {
              rssiImageView.setImageResource(R.drawable.signal_3);
          }

          return v;
     }
}
