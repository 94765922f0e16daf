/*
 * Runs the form for adding a printer. The manufacturer choice decides which connection types are
 * offered, and the type choice decides which connection fields appear: a Bluetooth device, a USB
 * device, or an IP address with a port. setUpViews must run first, because it binds the widget
 * fields and the Bluetooth manager that the other methods use. The base class starts it through
 * the handler with a what of 1. Each focus listener and the save click listener receive this
 * activity, which gives them its public fields and validate methods. Paired Bluetooth devices load
 * either directly or after the enable request returns, and USB devices are rescanned as permission
 * grants arrive.
 */
package com.ixdeno.poshardwaremanager.ui.printer;

import app.util.AppLogger;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ixdeno.poshardwaremanager.R;

import app.hardware.BluetoothManager;
import app.hardware.UsbConnectionManager;
import ui.main.PermissionRequestActivity;
import app.printer.catalog.ManufacturerCatalog;
import app.printer.catalog.PrinterConnectionCatalog;
import app.printer.catalog.ReportFormatCatalog;
import app.printer.listener.BluetoothFocusListener;
import app.printer.listener.DescriptionFocusListener;
import app.printer.listener.ManufacturerFocusListener;
import app.printer.listener.NameFocusListener;
import app.printer.listener.PrinterSaveClickListener;
import app.printer.listener.ReportFormatFocusListener;
import app.printer.listener.TypeFocusListener;
import app.printer.listener.UsbDeviceFocusListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AddPrinter extends PermissionRequestActivity implements AdapterView.OnItemSelectedListener {

    public CheckBox cashDrawerCheckBox;
    public CheckBox defaultCheckBox;

    public EditText nameEdit;
    public EditText descriptionEdit;

    public TextView macAddressLabel;
    public TextView usbDeviceLabel;
    public TextView ipAddressLabel;
    public TextView portNoLabel;
    public EditText ipAddressEdit;
    public EditText portEdit;

    public Spinner manufacturerSpinner;
    public ArrayAdapter<String> manufacturerAdapter;
    public Spinner typeSpinner;
    public ArrayAdapter<String> typeAdapter;
    public Spinner bluetoothSpinner;
    public Spinner usbDeviceSpinner;
    public Spinner reportFormatSpinner;

    /**
     * typeCodes and typeNames are parallel lists. The type spinner shows typeNames, and the chosen
     * position indexes typeCodes, so both must always be filled and cleared together.
     */
    public List<String> typeCodes = new ArrayList<String>();
    public List<String> typeNames = new ArrayList<String>();
    /**
     * usbDeviceIds and usbDeviceNames are parallel in the same way: each shown name has one id in
     * the same position.
     */
    public List<String> usbDeviceIds = new ArrayList<String>();
    public List<String> usbDeviceNames = new ArrayList<String>();

    /**
     * The same action string builds the permission PendingIntent and the receiver's IntentFilter,
     * so the two must stay identical.
     */
    public static String getUsbPermissionAction() {
        return "com.android.example.USB_PERMISSION";
    }
    /**
     * Rescans on every granting permission reply, so devices granted since the last scan are added
     * to the list. A refusal asks no more.
     */
    public BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing EXTRA_PERMISSION_GRANTED extra defaults to false and is treated like a
            // refusal.
            if (getUsbPermissionAction().equals(action) && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                synchronized (this) {
                    scanUsbDevices();
                }
            }
        }
    };

    public static void setUpViews(AddPrinter addPrinter) {

        addPrinter.setContentView(R.layout.activity_addprinter);

        Toolbar toolbar = (Toolbar) addPrinter.findViewById(R.id.toolbar_addprinter);
        addPrinter.setSupportActionBar(toolbar);
        if (addPrinter.getSupportActionBar() != null) {
            addPrinter.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            addPrinter.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Assigned here rather than at construction, so the Bluetooth methods work only after the
        // views are set up.
        addPrinter.connectionManager = BluetoothManager.getInstance();



        addPrinter.nameEdit = (EditText)addPrinter.findViewById(R.id.editText_addPrinter_name);
        addPrinter.nameEdit.setSelectAllOnFocus(true);
        // Each focus listener is handed the activity itself, giving it access to this form's
        // public fields.
        addPrinter.nameEdit.setOnFocusChangeListener(new NameFocusListener(addPrinter));

        addPrinter.descriptionEdit = (EditText)addPrinter.findViewById(R.id.editText_addPrinter_desc);
        addPrinter.descriptionEdit.setSelectAllOnFocus(true);
        addPrinter.descriptionEdit.setOnFocusChangeListener(new DescriptionFocusListener(addPrinter));


        addPrinter.manufacturerSpinner = (Spinner)addPrinter.findViewById(R.id.spinner_addPrinter_manufact);
        addPrinter.typeSpinner = (Spinner)addPrinter.findViewById(R.id.spinner_addPrinter_type);
        addPrinter.bluetoothSpinner = (Spinner)addPrinter.findViewById(R.id.spinner_addPrinter_bluetooth);
        addPrinter.usbDeviceSpinner = (Spinner)addPrinter.findViewById(R.id.spinner_addPrinter_usbDevice);
        addPrinter.reportFormatSpinner = (Spinner)addPrinter.findViewById(R.id.spinner_addPrinter_reportFormat);

        addPrinter.manufacturerSpinner.setOnFocusChangeListener(new ManufacturerFocusListener(addPrinter));
        addPrinter.typeSpinner.setOnFocusChangeListener(new TypeFocusListener(addPrinter));
        addPrinter.bluetoothSpinner.setOnFocusChangeListener(new BluetoothFocusListener(addPrinter));
        addPrinter.usbDeviceSpinner.setOnFocusChangeListener(new UsbDeviceFocusListener(addPrinter));
        addPrinter.reportFormatSpinner.setOnFocusChangeListener(new ReportFormatFocusListener(addPrinter));

        addPrinter.macAddressLabel = (TextView)addPrinter.findViewById(R.id.textView_addPrinter_macAddress);
        addPrinter.usbDeviceLabel = (TextView)addPrinter.findViewById(R.id.textView_addPrinter_usbDevice);
        addPrinter.ipAddressLabel = (TextView)addPrinter.findViewById(R.id.textView_addPrinter_ipAddress);
        addPrinter.ipAddressEdit = (EditText)addPrinter.findViewById(R.id.editText_addPrinter_ipaddress);
        addPrinter.ipAddressEdit.setSelectAllOnFocus(true);
        addPrinter.portNoLabel = (TextView)addPrinter.findViewById(R.id.textView_addPrinter_portNo);
        addPrinter.portEdit = (EditText)addPrinter.findViewById(R.id.editText_addPrinter_portNo);
        addPrinter.portEdit.setSelectAllOnFocus(true);

        addPrinter.cashDrawerCheckBox = (CheckBox)addPrinter.findViewById(R.id.chkbox_addPrinter_cashdrawer);
        addPrinter.defaultCheckBox = (CheckBox)addPrinter.findViewById(R.id.chkbox_addPrinter_default);


        // Print Manufacturer

        addPrinter.manufacturerAdapter = new ArrayAdapter<String>(addPrinter,
                android.R.layout.simple_spinner_item, ManufacturerCatalog.getInstance().getValues());
        addPrinter.manufacturerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addPrinter.manufacturerSpinner.setAdapter(addPrinter.manufacturerAdapter);
        // The activity is the selection listener for every spinner, and onItemSelected tells them
        // apart by view id.
        addPrinter.manufacturerSpinner.setOnItemSelectedListener(addPrinter);

        // Print Type

        addPrinter.updateTypeSpinner(true);


        // Likewise, this only empties the USB lists. The USB spinner gets an adapter only when a
        // scan finds a permitted device.
        addPrinter.updateUsbDeviceSpinner(true);


        // Report Format

        ArrayAdapter<String> reportFormatAdapter = new ArrayAdapter<String>(addPrinter,
                android.R.layout.simple_spinner_item, ReportFormatCatalog.getInstance().getValues());
        reportFormatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addPrinter.reportFormatSpinner.setAdapter(reportFormatAdapter);
        addPrinter.reportFormatSpinner.setOnItemSelectedListener(addPrinter);




        // Save Button
        View addPrinterButton = addPrinter.findViewById(R.id.button_addPrinter);
        addPrinterButton.setOnClickListener(new PrinterSaveClickListener(addPrinter));


    }

    /**
     * Called in pairs. true empties both lists before refilling, then false wraps the refilled
     * typeNames in a new adapter and re-attaches the listener. The adapter is built over the
     * typeNames list itself, so spinner positions line up with typeCodes.
     */
    public final void updateTypeSpinner(boolean clear){
        if (clear) {
            typeCodes.clear();
            typeNames.clear();
        }else{
            typeAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, typeNames);
            typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            typeSpinner.setAdapter(typeAdapter);
            typeSpinner.setOnItemSelectedListener(this);
        }

    }
    /**
     * Uses the same clear-then-rebuild pairing for the USB spinner, built over usbDeviceNames so
     * that positions match usbDeviceIds.
     */
    public final void updateUsbDeviceSpinner(boolean clear){
        if (clear) {
            usbDeviceIds.clear();
            usbDeviceNames.clear();
        }else{
            ArrayAdapter<String> usb_deviceAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, usbDeviceNames);
            usb_deviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            usbDeviceSpinner.setAdapter(usb_deviceAdapter);
            usbDeviceSpinner.setOnItemSelectedListener(this);
        }

    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Runs for every spinner wired to this listener. Selections in the Bluetooth, USB and
        // report format spinners only hide the keyboard, since no case matches their ids.
        hideKeyboard();
        switch (parent.getId()) {
            case R.id.spinner_addPrinter_manufact:
                // Looks up the code by position in ManufacturerCatalog. A known code gives three
                // entries, for example "100" gives codes [0, 100, 300]. Any other code gives an
                // empty list and hides all optional fields.
                String manufacturerCode = ManufacturerCatalog.getInstance().getKey(pos);
                if(manufacturerCode.equals("100")){
                    updateTypeSpinner(true);
                    typeCodes.add("0");
                    typeNames.add(AppLogger.getString(R.string.select_choose));
                    typeCodes.add("100");
                    typeNames.add(PrinterConnectionCatalog.getInstance().getValue("100"));

                    typeCodes.add("300");
                    typeNames.add(PrinterConnectionCatalog.getInstance().getValue("300"));
                    updateTypeSpinner(false);
                }else if(manufacturerCode.equals("200")){
                    updateTypeSpinner(true);
                    typeCodes.add("0");
                    typeNames.add(AppLogger.getString(R.string.select_choose));
                    typeCodes.add("200");
                    typeNames.add(PrinterConnectionCatalog.getInstance().getValue("200"));
                    typeCodes.add("300");
                    typeNames.add(PrinterConnectionCatalog.getInstance().getValue("300"));

                    updateTypeSpinner(false);

                }else if(manufacturerCode.equals("300")){

                    updateTypeSpinner(true);
                    typeCodes.add("0");
                    typeNames.add(AppLogger.getString(R.string.select_choose));
                    typeCodes.add("100");
                    typeNames.add(PrinterConnectionCatalog.getInstance().getValue("100"));

                    typeCodes.add("200");
                    typeNames.add(PrinterConnectionCatalog.getInstance().getValue("200"));


                    updateTypeSpinner(false);

                }else{
                    updateTypeSpinner(true);
                    updateTypeSpinner(false);
                    hideOptionalFields();

                }
                break;


            case R.id.spinner_addPrinter_type:
                // pos indexes the parallel list. Position 0 gives the placeholder code "0", which
                // matches no branch below and leaves every optional field hidden.
                String typeCode = typeCodes.get(pos);
                // Clearing the inputs and hiding every field first means that switching types
                // never leaves the previous type's fields or values showing.
                ipAddressEdit.setText("");
                portEdit.setText("");
                hideOptionalFields();
                // Looks up the manufacturer code again from its spinner position, because the type
                // code alone doesn't decide which fields apply. For example, type "300" shows the
                // USB fields under manufacturers "100" and "200".
                String manufacturerSpinnerPos = ManufacturerCatalog.getInstance().getKey(manufacturerSpinner.getSelectedItemPosition());
                if(manufacturerSpinnerPos.equals("100")){
                    if("100".equals(typeCode)){
                        macAddressLabel.setVisibility(View.VISIBLE);
                        bluetoothSpinner.setVisibility(View.VISIBLE);
                        // Loads paired devices now, or asks to turn Bluetooth on and loads them
                        // when that request returns.
                        ensureBluetoothEnabled();
                    }else if("300".equals(typeCode)){

                        usbDeviceLabel.setVisibility(View.VISIBLE);
                        usbDeviceSpinner.setVisibility(View.VISIBLE);
                        // Lists permitted USB devices now and requests permission for the rest.
                        // Each grant triggers a fresh scan through the receiver.
                        scanUsbDevices();
                    }

                }else if(manufacturerSpinnerPos.equals("200")){
                    if("200".equals(typeCode)){
                        ipAddressLabel.setVisibility(View.VISIBLE);
                        ipAddressEdit.setVisibility(View.VISIBLE);
                        portNoLabel.setVisibility(View.VISIBLE);
                        portEdit.setVisibility(View.VISIBLE);
                        // Only this manufacturer's network type pre-fills the port. Under
                        // manufacturer "300", the port stays empty after the clear above.
                        portEdit.setText("9100");      //Default port number.
                    }else if("300".equals(typeCode)){

                        usbDeviceLabel.setVisibility(View.VISIBLE);
                        usbDeviceSpinner.setVisibility(View.VISIBLE);
                        scanUsbDevices();
                    }
                }else if(manufacturerSpinnerPos.equals("300")){
                    if("100".equals(typeCode)){
                        macAddressLabel.setVisibility(View.VISIBLE);
                        bluetoothSpinner.setVisibility(View.VISIBLE);
                        ensureBluetoothEnabled();
                    }else if("200".equals(typeCode)){
                        ipAddressLabel.setVisibility(View.VISIBLE);
                        ipAddressEdit.setVisibility(View.VISIBLE);
                        portNoLabel.setVisibility(View.VISIBLE);
                        portEdit.setVisibility(View.VISIBLE);
                    }
                }
                break;


        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the Bluetooth enable request
            case 1001:
                // Runs whatever the user answered. loadBluetoothDevices checks that the adapter is
                // enabled, so a refusal loads nothing.
                loadBluetoothDevices();
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it already exists while the base class creates the
        // activity. A what of 1 builds the form, and any other value closes it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    setUpViews(AddPrinter.this);
                } else {
                    finish();
                }
            }
        };
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Registered by each scan that asked for a permission
        try {
            // unregisterReceiver throws IllegalArgumentException when no scan registered the
            // receiver, so that case is ignored.
            unregisterReceiver(usbPermissionReceiver);
        } catch (IllegalArgumentException notRegistered) {
        }
    }

    /**
     * Null until setUpViews assigns it. The Bluetooth methods below call it directly.
     */
    public BluetoothManager connectionManager = null;
    /**
     * Enables Bluetooth if adapter is available and is disabled. Loads paired devices if adapter is available and is enabled.
     * @return true if adapter is available, false if adapter is not available
     */
    public final boolean ensureBluetoothEnabled(){
        // Returns true as soon as the adapter exists, even when it has only launched the enable
        // request. In that case the devices load later from onActivityResult with request code
        // 1001.
        if (connectionManager.isAdapterAvailable()){
            if (!connectionManager.isEnabled()){
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1001);
            }else{

                loadBluetoothDevices();

            }

            return true;
        } else{
            Toast.makeText(context, AppLogger.getString(R.string.bluetooth_notfound), Toast.LENGTH_SHORT).show();
            return false;
        }
    }
    /**
     * Loads paired devices.
     */
    public final void loadBluetoothDevices(){
        // When Bluetooth is off or missing, the spinner keeps whatever adapter it already had.
        if (connectionManager.isAdapterAvailable() && connectionManager.isEnabled()){

            List<String> btDeviceList = new ArrayList<String>();
            for(BluetoothDevice device : connectionManager.getBondedDevices()) {
                // Each entry reads "address - name". validateMacAddress checks only that some
                // non-blank entry is selected.
                btDeviceList.add(device.getAddress() + " - " + device.getName());
            }
            ArrayAdapter<String> bluetoothDeviceAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, btDeviceList);
            bluetoothDeviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bluetoothSpinner.setAdapter(bluetoothDeviceAdapter);
            bluetoothSpinner.setOnItemSelectedListener(this);
        }
    }

    // Scan USB devices
    public final void scanUsbDevices(){
        HashMap<String, UsbDevice> deviceList = UsbConnectionManager.getInstance().getDeviceList();
        // With no attached devices, the lists are only emptied and no new adapter is set.
        if(deviceList.size() > 0){
            updateUsbDeviceSpinner(true);

            for (Map.Entry<String, UsbDevice> entry : deviceList.entrySet()) {
                UsbDevice device = entry.getValue();
                // Devices that already have permission are listed at once. Each other device gets
                // a permission request whose reply is broadcast to usbPermissionReceiver, which
                // then runs this scan again from scratch.
                if(UsbConnectionManager.getInstance().getUsbManager().hasPermission(device)){
                    // Ids take the form device id, dash, product id. Device id 1002 with product
                    // id 8213 gives "1002-8213".
                    usbDeviceIds.add(device.getDeviceId() + "-" + device.getProductId());
                    // getProductName exists from API 21, one above KITKAT_WATCH. Older systems
                    // show the device name instead.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
                        usbDeviceNames.add(device.getProductName());
                    }else{
                        usbDeviceNames.add(device.getDeviceName());
                    }

                }else{
                    // The broadcast carries the action from getUsbPermissionAction, which matches
                    // the filter registered just below.
                    PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(getUsbPermissionAction()), 0);
                    UsbConnectionManager.getInstance().getUsbManager().requestPermission(device, pi);
                    IntentFilter filter = new IntentFilter(getUsbPermissionAction());
                    registerReceiver(usbPermissionReceiver, filter);
                }
            }
            // The adapter is rebuilt only if at least one device had permission. Otherwise the
            // lists are emptied again.
            if(usbDeviceIds.size() > 0){
                updateUsbDeviceSpinner(false);
            }else{
                updateUsbDeviceSpinner(true);

            }

        }else{
            updateUsbDeviceSpinner(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the soft keyboard for the focused view. With nothing focused, it does nothing.
     */
    public final void hideKeyboard(){
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Hides every connection field and the cash drawer box. onItemSelected calls it before showing
     * the chosen type's fields.
     */
    public final void hideOptionalFields(){
        macAddressLabel.setVisibility(View.GONE);
        bluetoothSpinner.setVisibility(View.GONE);
        usbDeviceLabel.setVisibility(View.GONE);
        usbDeviceSpinner.setVisibility(View.GONE);
        ipAddressLabel.setVisibility(View.GONE);
        ipAddressEdit.setVisibility(View.GONE);
        portNoLabel.setVisibility(View.GONE);
        portEdit.setVisibility(View.GONE);

        cashDrawerCheckBox.setVisibility(View.GONE);

    }


    public final boolean validateIpAddress(){
        if(ipAddressEdit.getText() == null || "".equals(ipAddressEdit.getText().toString().trim())){
            Toast.makeText(context, AppLogger.getString(R.string.addPrinter_emptyipaddress), Toast.LENGTH_SHORT).show();
            return false;
        }else{
            String ipAddr = ipAddressEdit.getText().toString().trim();
            Pattern ipv4Pattern = Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
            if(ipv4Pattern.matcher(ipAddr).matches()){
                //Valid IP
                return true;

            }else{
                Toast.makeText(context, AppLogger.getString(R.string.addPrinter_validipaddress), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }
    /**
     * Accepts any trimmed text that Integer.parseInt reads as an int, such as "9100". Input like
     * "abc" or "91 00" throws and shows the invalid-port toast.
     */
    public final boolean validatePort(){
        if(portEdit.getText() == null || "".equals(portEdit.getText().toString().trim())){
            Toast.makeText(context, AppLogger.getString(R.string.addPrinter_emptyport), Toast.LENGTH_SHORT).show();
            return false;
        }else{
            String port = portEdit.getText().toString().trim();
            try{
                Integer.parseInt(port);
                //Valid port
                return true;

            }catch(Exception ex){
                Toast.makeText(context, AppLogger.getString(R.string.addPrinter_validport), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }
    /**
     * Checks only that a non-blank paired-device entry is selected, not the address format.
     */
    public final boolean validateMacAddress(){
        if(bluetoothSpinner.getSelectedItem() == null || ("").equals(bluetoothSpinner.getSelectedItem().toString().trim())){
            Toast.makeText(context, AppLogger.getString(R.string.addPrinter_emptymacaddress), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Checks that a USB device is selected. An empty device list leaves no selection, so the check
     * fails.
     */
    public final boolean validateUsbDevice(){
        if(usbDeviceSpinner.getSelectedItem() == null || "".equals(usbDeviceSpinner.getSelectedItem().toString().trim())){
            Toast.makeText(context, AppLogger.getString(R.string.addPrinter_emptyusbdevice), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


}
