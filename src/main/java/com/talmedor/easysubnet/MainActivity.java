/*
 * Runs a subnet calculator screen: four octet fields and a subnet mask choice feed
 * CalculateSubnet, which ANDs the address with the mask to get the network address and ORs in the
 * inverted mask to get the broadcast address. It shows those, the host range and the host count in
 * the numeral system picked by radio button, and blanks them while any octet is empty. Choosing a
 * network class swaps the lists in both spinners and fills in a default address, and the two
 * spinners stay aligned by position. Each octet edit, mask choice and numeral change recomputes
 * the results. Long-pressing a result offers to copy it, and back must be pressed twice to leave.
 */
package com.talmedor.easysubnet;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Serves as the long-click listener for the four result views; the other listeners are anonymous
 * classes created in setListeners.
 */
public class MainActivity extends Activity implements View.OnLongClickListener {

    /**
     * Picks which pair of mask string arrays setSubnetByClass loads and which first two octets it
     * fills in.
     */
    private enum NetworkClass {A, B, C};
    /**
     * Package-visible so Utils can switch on it; it sets the base and the zero-padding width of
     * every number shown.
     */
    enum RepresentationMode {BINARY, OCTAL, DECIMAL, HEXADECIMAL};

    private Spinner subnetMaskSpinner;
    private Spinner maskBitsSpinner;
    private RadioGroup rgNetworkClass;
    private RadioGroup rgNumeralSystem;
    private EditText etIp1;
    private EditText etIp2;
    private EditText etIp3;
    private EditText etIp4;
    private TextView tvNetworkAddress;
    private TextView tvBroadcastAddress;
    private TextView tvHostAddressRange;
    private TextView tvAvailableIpCount;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable; a second press
     * while it is still true leaves the activity.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Filled in onLongClick and read later by the popup's copy item, so the copied text is what
     * the view held at the moment of the long press, even if it changes before the item is tapped.
     */
    private CharSequence copyTextLabel;
    private CharSequence copyTextContent;

    /**
     * Starts as DECIMAL to match the radio button that initView checks; only the numeral radio
     * group changes it.
     */
    private RepresentationMode mode = RepresentationMode.DECIMAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();

        // Runs before setListeners, so the octet text set here fires no watcher, causes no focus
        // jumps and triggers no recomputation.
        setSubnetByClass(NetworkClass.C);

        setListeners();

        // Keeps the keyboard closed at start even though setSubnetByClass ended by focusing the
        // fourth octet field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void initView() {
        subnetMaskSpinner = findViewById(R.id.spinnerSubnetMask);
        maskBitsSpinner = findViewById(R.id.spinnerMaskBits);

        rgNetworkClass = findViewById(R.id.rgNetworkClass);
        rgNumeralSystem = findViewById(R.id.rgNumeralSystem);

        etIp1 = findViewById(R.id.etIP1);
        etIp2 = findViewById(R.id.etIP2);
        etIp3 = findViewById(R.id.etIP3);
        etIp4 = findViewById(R.id.etIP4);

        tvHostAddressRange = findViewById(R.id.tvHostAddressRange);
        tvNetworkAddress = findViewById(R.id.tvNetworkAddress);
        tvBroadcastAddress = findViewById(R.id.tvBroadcastAddress);
        tvAvailableIpCount = findViewById(R.id.tvAvailableIpCount);

        ((RadioButton)findViewById(R.id.rbDecimal)).setChecked(true);
    }

    private void setListeners(){

        // All four result views share this activity's onLongClick, which tells them apart by view
        // id.
        tvHostAddressRange.setOnLongClickListener(this);
        tvNetworkAddress.setOnLongClickListener(this);
        tvBroadcastAddress.setOnLongClickListener(this);
        tvAvailableIpCount.setOnLongClickListener(this);

        rgNetworkClass.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbClassA:
                        setSubnetByClass(NetworkClass.A);
                        break;
                    case R.id.rbClassB:
                        setSubnetByClass(NetworkClass.B);
                        break;
                    case R.id.rbClassC:
                        setSubnetByClass(NetworkClass.C);
                        break;
                }
            }
        });

        // Sets the mode and then recomputes, so results already on screen are redrawn in the new
        // base.
        rgNumeralSystem.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId){
                    case R.id.rbBinary:
                        mode = RepresentationMode.BINARY;
                        break;
                    case R.id.rbOctal:
                        mode = RepresentationMode.OCTAL;
                        break;
                    case R.id.rbDecimal:
                        mode = RepresentationMode.DECIMAL;
                        break;
                    case R.id.rbHexadecimal:
                        mode = RepresentationMode.HEXADECIMAL;
                        break;
                }

                CalculateSubnet();
            }
        });

        // Each octet watcher saves the old text in initial before an edit and clears it only if
        // the new text is a valid byte; otherwise afterTextChanged puts the old text back, which
        // rejects the keystroke. Example: with 25 shown, typing 6 gives 256, which fails
        // isValidByte, so the field returns to 25.
        etIp1.addTextChangedListener(new TextWatcher() {
            String initial;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                initial = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A typed dot moves focus to the next field when this field already holds digits;
                // initial stays set either way, so afterTextChanged still removes the dot.
                if(s.toString().contains(".")){

                    if(initial != null && !initial.equals("")){
                        etIp2.requestFocus();
                    }

                }else{
                    if(isValidByte(s.toString())){
                        initial = null;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The setText here re-enters this watcher; the restored text passes isValidByte,
                // so the nested pass clears initial, runs its own recomputation and stops.
                if(initial != null){
                    etIp1.setText(initial);
                    etIp1.setSelection(etIp1.getText().length());
                }else{
                    // Three accepted digits, such as 192, fill an octet, so focus moves on.
                    if(etIp1.getText().length() == 3)
                        etIp2.requestFocus();
                }
                CalculateSubnet();
            }
        });
        // Same scheme as the first octet, with a dot or a third digit moving focus to the third
        // field.
        etIp2.addTextChangedListener(new TextWatcher() {
            String initial;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                initial = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(s.toString().contains(".")){

                    if(initial != null && !initial.equals("")){
                        etIp3.requestFocus();
                    }

                }else{
                    if(isValidByte(s.toString())){
                        initial = null;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                if(initial != null){
                    etIp2.setText(initial);
                    etIp2.setSelection(etIp2.getText().length());
                }else{
                    if(etIp2.getText().length() == 3)
                        etIp3.requestFocus();
                }
                CalculateSubnet();
            }
        });
        // Same scheme again, with a dot or a third digit moving focus to the fourth field.
        etIp3.addTextChangedListener(new TextWatcher() {
            String initial;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                initial = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(s.toString().contains(".")){

                    if(initial != null && !initial.equals("")){
                        etIp4.requestFocus();
                    }

                }else{
                    if(isValidByte(s.toString())){
                        initial = null;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                if(initial != null){
                    etIp3.setText(initial);
                    etIp3.setSelection(etIp3.getText().length());
                }else{
                    if(etIp3.getText().length() == 3)
                        etIp4.requestFocus();
                }
                CalculateSubnet();
            }
        });

        // The last octet has no next field, so a dot gets no special handling: it makes parseInt
        // fail in isValidByte and is rolled back like any other bad character.
        etIp4.addTextChangedListener(new TextWatcher() {
            String initial;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                initial = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(isValidByte(s.toString())){
                    initial = null;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(initial != null){
                    etIp4.setText(initial);
                    etIp4.setSelection(etIp4.getText().length());
                }
                CalculateSubnet();
            }
        });

        // Mirrors the chosen position into the mask-bits spinner and recomputes; this needs both
        // arrays of a class to list matching entries at the same positions.
        subnetMaskSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                maskBitsSpinner.setSelection(position);
                CalculateSubnet();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        // Only mirrors the position back; the recomputation happens in the subnet mask listener
        // once that spinner's selection changes. Selecting the position that is already selected
        // raises no new event, so the two listeners do not keep calling each other.
        maskBitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                subnetMaskSpinner.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

    }

    /**
     * True for null and empty so partial input is allowed; otherwise true for values up to 255.
     * Text that is no int, such as a dot or more digits than an int holds, is false.
     */
    private boolean isValidByte(String s){
        try {
            return s == null || s.equals("") || Integer.parseInt(s) <= 255;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Reads all four octets and the selected mask and writes the four results; the empty check
     * comes first so that partial input shows nothing instead of reaching parseInt.
     */
    private void CalculateSubnet(){

        String oct1 = etIp1.getText().toString();
        String oct2 = etIp2.getText().toString();
        String oct3 = etIp3.getText().toString();
        String oct4 = etIp4.getText().toString();

        if(oct1.equals("") || oct2.equals("") || oct3.equals("") || oct4.equals("")){
            tvHostAddressRange.setText("");
            tvNetworkAddress.setText("");
            tvBroadcastAddress.setText("");
            tvAvailableIpCount.setText("");
            return;
        }

        ArrayList<Integer> subnetMask = getSubnetMask();

        int[] ip = new int[]{Integer.parseInt(oct1), Integer.parseInt(oct2), Integer.parseInt(oct3), Integer.parseInt(oct4)};

        int[] networkAddress = new int[4];
        int[] broadCastAddress = new int[4];
        int[] firstHost = new int[4];
        int[] lastHost = new int[4];

        for(int i = 0; i < 4; ++i){
            firstHost[i] = networkAddress[i] = ip[i] & subnetMask.get(i);
            lastHost[i] = broadCastAddress[i] = ip[i] | (~subnetMask.get(i) & 255);
        }

        firstHost[3] += 1;
        lastHost[3] -= 1;

        tvNetworkAddress.setText(Utils.toFormattedIpAddress(networkAddress, mode));
        tvBroadcastAddress.setText(Utils.toFormattedIpAddress(broadCastAddress, mode));
        tvHostAddressRange.setText(String.format("%s - %s",Utils.toFormattedIpAddress(firstHost, mode),Utils.toFormattedIpAddress(lastHost, mode)));

        // Total addresses in the subnet, minus network and broadcast addresses
        Integer numberOfAvailableIpAddresses = 1;
        for(int i : subnetMask)
            numberOfAvailableIpAddresses *= (256-i);
        numberOfAvailableIpAddresses -=2;

        // The count uses the same base as the addresses and is padded to that base's octet width
        // only when it is shorter.
        tvAvailableIpCount.setText(String.format("%s", Utils.convertToSystem(numberOfAvailableIpAddresses, mode)));


    }

    private ArrayList<Integer> getSubnetMask(){

        String subnetMask = subnetMaskSpinner.getSelectedItem().toString();
        ArrayList<Integer> octets = new ArrayList<>();

        StringTokenizer tokenizer = new StringTokenizer(subnetMask, ".");
        while(tokenizer.hasMoreTokens()){
            octets.add(Integer.parseInt(tokenizer.nextToken()));

        }

        return octets;
    }

    /**
     * Swaps in the class's two string arrays and sets the default address: two octets chosen by
     * class, then 0 and 1. Once listeners are attached, each setText runs an octet watcher and a
     * recomputation against the old mask, and a three-digit octet such as 172 moves focus; the
     * final requestFocus puts focus back on the fourth octet.
     */
    private void setSubnetByClass(NetworkClass networkClass){

        ArrayAdapter<CharSequence> subnetMasksAdapter = null;
        ArrayAdapter<CharSequence> maskBitsAdapter = null;

        switch (networkClass){

            case A:
                subnetMasksAdapter = ArrayAdapter.createFromResource(this, R.array.subnet_masks_a_class, android.R.layout.simple_spinner_item);
                maskBitsAdapter = ArrayAdapter.createFromResource(this, R.array.subnet_mask_bits_a_class, android.R.layout.simple_spinner_item);
                etIp1.setText(String.valueOf(10));
                etIp2.setText(String.valueOf(0));
                break;

            case B:
                subnetMasksAdapter = ArrayAdapter.createFromResource(this, R.array.subnet_masks_b_class, android.R.layout.simple_spinner_item);
                maskBitsAdapter = ArrayAdapter.createFromResource(this, R.array.subnet_mask_bits_b_class, android.R.layout.simple_spinner_item);
                etIp1.setText(String.valueOf(172));
                etIp2.setText(String.valueOf(16));
                break;

            case C:
                subnetMasksAdapter = ArrayAdapter.createFromResource(this, R.array.subnet_masks_c_class, android.R.layout.simple_spinner_item);
                maskBitsAdapter = ArrayAdapter.createFromResource(this, R.array.subnet_mask_bits_c_class, android.R.layout.simple_spinner_item);
                etIp1.setText(String.valueOf(192));
                etIp2.setText(String.valueOf(168));
                break;

        }

        etIp3.setText(String.valueOf(0));
        etIp4.setText(String.valueOf(1));

        subnetMasksAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        maskBitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subnetMaskSpinner.setAdapter(subnetMasksAdapter);
        maskBitsSpinner.setAdapter(maskBitsAdapter);

        etIp4.requestFocus();
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.exit_confirmation_double_back, Toast.LENGTH_SHORT).show();

        // The no-argument Handler binds to the calling thread's looper, here the main thread, so
        // the flag is reset on the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Records the label and text of the pressed view, then shows a popup whose copy item puts them
     * on the clipboard as plain text. Returning false reports the long click as not consumed.
     */
    @Override
    public boolean onLongClick(View v) {

        switch (v.getId()){
            case R.id.tvHostAddressRange:
                copyTextLabel = "Host Address Range";
                copyTextContent = tvHostAddressRange.getText().toString();
                break;
            case R.id.tvNetworkAddress:
                copyTextLabel = "Network Address";
                copyTextContent = tvNetworkAddress.getText().toString();
                break;
            case R.id.tvBroadcastAddress:
                copyTextLabel = "Broadcast Address";
                copyTextContent = tvBroadcastAddress.getText().toString();
                break;
            case R.id.tvAvailableIpCount:
                copyTextLabel = "Number of Available IP Addresses";
                copyTextContent = tvAvailableIpCount.getText().toString();
                break;
        }

        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()){
                    case R.id.pmiCopy:

                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(copyTextLabel, copyTextContent);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(MainActivity.this, "Copied to clipboard", Toast.LENGTH_SHORT).show();

                        break;
                }

                return true;
            }
        });

        popup.show();

        return false;
    }
}
