/*
 * Lists Bluetooth devices for the user to pick from. Bonded devices fill one list when the screen
 * is created, and devices found by a scan go to a second list through a broadcast receiver. The
 * scan button's listener calls beginDiscovery, which shows the progress bar and the new-devices
 * title and then restarts discovery. The receiver is registered for both found and finished
 * events, and onDestroy cancels any scan and unregisters it. Both lists share one item click
 * listener.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalratix.av.dtacontroller.R;

import java.util.Set;

public class DeviceList extends Activity{
	BluetoothAdapter bluetoothAdapter;
	ProgressBar progressBar;

	private ArrayAdapter pairedDevicesAdapter;
	ArrayAdapter newDevicesAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setTheme(R.style.MyTheme_dialog_fade);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.device_list);

		// Until another result is set, leaving this screen reports canceled to the caller.
		setResult(Activity.RESULT_CANCELED);

		progressBar = (ProgressBar) findViewById(R.id.progressBar_devicelist);

		Button scanButton = (Button) findViewById(R.id.button_scan);
		scanButton.setOnClickListener(new DeviceListClickListener(this));

		pairedDevicesAdapter = new ArrayAdapter(this, R.layout.device_name);
		newDevicesAdapter = new ArrayAdapter(this, R.layout.device_name);

		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevicesAdapter);
		pairedListView.setOnItemClickListener(itemClickListener);

		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(newDevicesAdapter);
		newDevicesListView.setOnItemClickListener(itemClickListener);

		// discoveryReceiver and itemClickListener are field initializers, so they exist as soon as
		// the object is constructed, before onCreate runs, even though they are declared further
		// down.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(discoveryReceiver, filter);

		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(discoveryReceiver, filter);


		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

		// Each bonded device is shown as its name and address on two lines; with none bonded, the
		// list holds a single not-found message instead.
		if (pairedDevices.size() > 0){
			for (BluetoothDevice device : pairedDevices) {
				pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());	// ユーザー情報に登録されているBluetooth機器を表示
			}
		} else {
			String noDevices = getResources().getText(R.string.text_not_found).toString();
			pairedDevicesAdapter.add(noDevices);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (bluetoothAdapter != null)
			bluetoothAdapter.cancelDiscovery();

		// Pairs with the two registrations in onCreate; one unregister call removes the receiver
		// for both filters.
		this.unregisterReceiver(discoveryReceiver);
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	private AdapterView.OnItemClickListener itemClickListener = new DeviceItemClickListener(this);


	static void beginDiscovery(DeviceList activity) {
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

		// Cancelling first restarts a scan already in progress rather than leaving the old one
		// running.
		if (activity.bluetoothAdapter.isDiscovering()) {
			activity.bluetoothAdapter.cancelDiscovery();
		}

		activity.bluetoothAdapter.startDiscovery();
	}


	private final BroadcastReceiver discoveryReceiver = new DeviceDiscoveryReceiver(this);

}
