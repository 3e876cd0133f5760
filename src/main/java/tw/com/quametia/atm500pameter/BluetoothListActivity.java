package tw.com.quametia.atm500pameter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tw.com.quametia.atm500pameter.database.UserConfig;
import tw.com.quametia.atm500pameter.model.DbBluetooth;

/**
 * Lists nearby devices whose name starts with PREFIX_NAME. A tap stores the device in
 * Global.dbBluetooth and UserConfig, then closes the screen.
 */
public class BluetoothListActivity extends CommonActivity {

	private ListView listView = null;
	private BluetoothAdapter bluetoothAdapter;
	private HashMap<String,DbBluetooth> bluetoothData = null;
    /**
     * Number of the most recently started discovery. Each entry records the number current when it
     * was last reported, and entries older than this are pruned.
     */
    private int scanCounter = 0;
    private final String PREFIX_NAME = "BLE SLAVE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth_list);

		initTitleView();
		setTitleProgressBarVisible(true);
        setTitle(R.string.ble_list_title);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Check if Bluetooth is supported
		if (bluetoothAdapter == null) {
			Global.alert(context, R.string.only_support_ble_device);
			finish();
			return;
		}
		// Discovery waits until the adapter is on, because startDiscovery returns early while it
		// is off and the timer retries every 5 s.
		if (! bluetoothAdapter.isEnabled() ) { //如果尚未開啟藍芽功能，
			bluetoothAdapter.enable();
		}
		bluetoothData = new HashMap<String, DbBluetooth>();

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
				// pos indexes a fresh copy of values(). It matches the shown rows because the
				// adapter is rebuilt from this map after every add or remove, and HashMap order
				// holds between those changes.
				Global.dbBluetooth = new ArrayList<DbBluetooth>(bluetoothData.values()).get(pos);
				if (Global.dbBluetooth != null) {
                    UserConfig.setBleDeviceName(view.getContext(), Global.dbBluetooth.name);
                    UserConfig.setBleMacAddress(view.getContext(), Global.dbBluetooth.address);
				}

				finish();
			}
		});
	    // Register for broadcasts when a device is discovered
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

		this.registerReceiver(mReceiver, filter);

        Intent intent = getIntent();
        if (intent != null) {
			enableBackBotton(! intent.getBooleanExtra("HIDE_BACK_BUTTON", false));

            intent.getBooleanExtra("AUTO_CONNECT_BLE", false);
        }
	}

	@Override
	protected void onResume() {
		// Scanning runs only while the screen is in the foreground; onPause stops the timer.
		startTimer();
		super.onResume();
	}

	@Override
	protected void onPause() {
		stopTimer();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		stopTimer();
		try {
			this.unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			// The receiver is never registered when Bluetooth is unsupported
		}
		super.onDestroy();
	}

	private Timer timerRepeat = null;
    /**
     * Fires at once, then every 5 s. The task runs on the timer thread, so it posts to the handler
     * to keep map and adapter work with the receiver.
     */
    private void startTimer() {
    	timerRepeat = new Timer();
    	timerRepeat.schedule(new TimerTask() {
				
			@Override
			public void run() {
				Global.handlerPost(new Runnable() {
					
					@Override
					public void run() {
						startDiscovery();
					}
				});
			}
		}, 0, 5 * 1000); //每5s掃描一次
    }
    
    private void stopTimer() {
        if (timerRepeat != null) {
        	timerRepeat.cancel();
        	timerRepeat.purge();
        	timerRepeat = null;
        }    	
    }
    
	/**
	 * Prunes stale entries, then starts a new discovery. Reached from the timer and from every
	 * scan that finishes while the screen is in the foreground.
	 */
	private void startDiscovery() {
		// While a scan runs, its devices are not all reported again yet, so neither prune nor restart.
		if (bluetoothAdapter == null  || ! bluetoothAdapter.isEnabled() || bluetoothAdapter.isDiscovering()) {
			return;
		}
		
		if (bluetoothData == null) {
		    return;
        }

		// An entry reported in scan 3 has counter 3. It survives while scanCounter is 3 and is
		// removed once scan 4 has finished without reporting it again.
		if (bluetoothData.size() > 0) {
            boolean listChanged = false;
		    for (Iterator<Map.Entry<String, DbBluetooth>> it = bluetoothData.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, DbBluetooth> item = it.next();
                if (item.getValue().counter < scanCounter) {
		            it.remove();
		            listChanged = true;
                }
            }

            if (listChanged) {
                updateBluetoothListView();
            }
        }

		bluetoothAdapter.startDiscovery();
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Increments before any device of the new scan arrives, so those devices get the
                // new number.
                scanCounter ++;
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) && timerRepeat != null) {
                // Restarting as soon as a scan ends keeps discovery continuous while the screen is
                // in the foreground (onPause stops the timer); the timer also covers a scan that
                // never reports finishing.
                startDiscovery();
	    	} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	            // When discovery finds a device, get the BluetoothDevice object from the Intent
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            String deviceName = device.getName();
	            // Unnamed devices and names without the prefix never enter the list.
	            if (deviceName == null || !deviceName.startsWith(PREFIX_NAME)) {
	            	return;
				}

	            // A missing RSSI becomes Short.MIN_VALUE, which the list shows as the weakest
	            // signal icon.
	            short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);

                DbBluetooth bluetoothItem = bluetoothData.get(device.getAddress());
                if (bluetoothItem == null) {
                    bluetoothItem = new DbBluetooth();

                    bluetoothItem.name = device.getName();
                    bluetoothItem.address = device.getAddress();
                    bluetoothItem.rssi = rssi;
                    bluetoothItem.bluetoothDevice = device;
                    bluetoothItem.counter = scanCounter;

                    bluetoothData.put(bluetoothItem.address, bluetoothItem);
                    updateBluetoothListView();
					bluetoothListAdapter.notifyDataSetChanged();
                } else {
                    bluetoothItem.rssi = rssi;
                    bluetoothItem.counter = scanCounter;
                    bluetoothData.put(bluetoothItem.address, bluetoothItem);

                    // Not null here, because the adapter was built when this entry was first
                    // added.
                    bluetoothListAdapter.notifyDataSetChanged();
                }
	    	}
	    }
	};

	/**
	 * Rebuilds from a snapshot of values(); onItemClick depends on that same order.
	 */
	private void updateBluetoothListView() {
    	List<DbBluetooth> dataList = new ArrayList<DbBluetooth>(bluetoothData.values());
		bluetoothListAdapter = new BluetoothListAdapter(this, dataList);
		listView.setAdapter(bluetoothListAdapter);
	}

	private BluetoothListAdapter bluetoothListAdapter = null;
}
