/*
 * Lists nearby wristbands found by a Bluetooth scan and lets the user pick one to bind. Scan
 * results arrive as broadcasts registered in onCreateView. Each accepted device is merged into
 * lists by MAC address, sorted and pushed to the DeviceAdapter. A one-second timer, restarted on
 * every result, ends the pull-to-refresh indicator once results stop coming. The host activity
 * must implement OnScanUpdateListener0509; scanning is started and stopped through it and through
 * the service held by MyApp. Tapping a row saves the device type and address, sets isBoundSuccess,
 * notifies the host and removes this fragment.
 */
package com.selmemex.smart_movement.main.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmemex.smart_movement.adapter.DeviceAdapter;
import com.selmemex.smart_movement.bean.Device;
import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.AppHelper;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.MyCompartor;
import com.selmemex.smart_movement.helper.SplashHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.selmemex.smart_movement.view.MyListView;
import com.yundong.trasense.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class BoundScanFragment0509 extends KeyDownBaseFragment {
    public static final String ACTION_BOUND_SUCCESS_0509 = "ACTION_BOUND_SUCCESS_0509";
    private static String TAG = "SettingsBoundScanFragment";
    private TextView button_help;
    private TextView button_scan;
    private RelativeLayout rl_scan, rl_help;
    private DeviceAdapter adapter;
    /**
     * lists backs the adapter and holds the current scan results, kept sorted by MyCompartor;
     * pairlists and connectlists are rebuilt only by initPairList.
     */
    private ArrayList<Device> lists, pairlists, connectlists;

    private MyListView list_device;// 设备列表框
    private OnScanUpdateListener0509 mCallback; // 回调接口

    private TextView text_bound_default, text_scan_default;
    // Bluetooth Headset
    private BluetoothHeadset mBluetoothHeadset;
    private List<BluetoothDevice> connectdevice = null;

    /**
     * Message codes for myHandler: FOUND_DEVICE redraws the list, FOUND_NODEVICE ends the refresh
     * indicator, and DOSCAN starts the list's refresh.
     */
    private final int HANDLER_FOUND_DEVICE = 0x70;
    private final int HANDLER_FOUND_NODEVICE = 0x6e;
    private final int HANDLER_DOSCAN = 0x77;

    /**
     * Holds the one pending end-of-refresh timer so each new result can cancel and replace it.
     */
    private Timer stopTimer;
    /**
     * Set once a device is chosen; onHiddenChanged and onDestroy then skip stopping the scan and
     * resetting the refresh state.
     */
    private boolean isBoundSuccess = false;
    /**
     * Lets onResume tell the first resume, which starts a scan after a delay, from later resumes,
     * which go through the host.
     */
    private boolean isFirstIn = true;
    private FragmentManager fMgr;

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_FOUND_DEVICE:
                    notifyAdapter();
                    break;
                case HANDLER_FOUND_NODEVICE:
                    list_device.onRefreshComplete();
                    break;
                case HANDLER_DOSCAN:
                    list_device.onRefreshStart();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_bound_scan_0509_watch, container, false);
        fMgr = getActivity().getSupportFragmentManager();

        // Clears any previously chosen address, so only a tap made on this screen sets it again.
        DeviceHelper.setDeviceAddressTemp(null);
        // initUI must run first: it creates lists and finds the views that the font, list and
        // receiver setup use.
        initUI(view);
        initTextFont();
        initListView();
        initBroadcastReceiver();
        SplashHelper.setNewStartDevice(false);
        return view;
    }

    /**
     * Collects bonded devices whose names start with DeviceHelper.getDeviceName() into pairlists.
     * If no BluetoothManager or adapter is found, it returns with both lists empty.
     */
    private void initPairList() {
        pairlists = new ArrayList<Device>();
        connectlists = new ArrayList<Device>();
        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Log.e(TAG, "Unable to initialize BluetoothManager.");
            return;
        }

        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return;
        }

        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
        // 按设备名前缀过滤
        System.out.println("devide_name:" + devices.size());
        if (devices.size() > 0 && devices != null){
            for (BluetoothDevice device : devices) {
                Device device_from_pair_list = new Device();
                String devide_name = device.getName();
                System.out.println("devide_name:" + devide_name);
                System.out.println("DeviceHelper.getDeviceName():" + DeviceHelper.getDeviceName());
                if (!devide_name.startsWith(DeviceHelper
                        .getDeviceName())) {
                    continue;
                }
                device_from_pair_list.setName(devide_name);
                device_from_pair_list.setMac(device.getAddress());
                device_from_pair_list.setDevice(device);
                device_from_pair_list.setIsPair(true);
                pairlists.add(device_from_pair_list);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.i(TAG, "onServiceConnected  hidden" + hidden);
        Log.i(TAG, "hidden = " + hidden);
        // When hidden before a bind, the service scan is stopped, the host is told with isHidden
        // true, and the refresh indicator ends. In both cases the results are cleared, so the
        // screen comes back empty.
        if (hidden) {
            if (!isBoundSuccess) {
                MyApp.getIntance().mService.scan(false);
                mCallback.onScanStopScan0509(true);
                list_device.onRefreshComplete();
            }

            lists.clear();
            notifyAdapter();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        // On the first resume, HANDLER_DOSCAN is posted 200 ms later, and only if the MyApp
        // service exists by then; otherwise no scan starts. The task cancels its own Timer so the
        // timer thread ends.
        if (isFirstIn) {
            isFirstIn = false;
            final Timer loadTimer = new Timer();
            loadTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    loadTimer.cancel();
                    if (MyApp.getIntance().mService != null) {
                        myHandler.sendEmptyMessage(HANDLER_DOSCAN);
                    }
                }
            }, 200);
        } else {

            // Later resumes ask the host to scan only while MainActivity.isBleOn is true, but
            // always clear the old results.
            if (MainActivity.isBleOn) {
                mCallback.onScanStartScan0509();
            }

            lists.clear();
            notifyAdapter();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in initBroadcastReceiver; the host is told the scan
        // stopped with isHidden false unless a bind already happened.
        getActivity().unregisterReceiver(myBLEBroadcastReceiver);
        if (!isBoundSuccess) {
            mCallback.onScanStopScan0509(false);
            list_device.onRefreshComplete();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnScanUpdateListener0509) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnScanUpdateListener");
        }
    }

    /**
     * Callbacks the host activity provides: scan start and stop, bind results, and a UI update
     * after the settings fragment is removed.
     */
    public interface OnScanUpdateListener0509 {
        public void onUpdateUiOk();

        public void onBoundSuccess(boolean isDeviceChanged, int deviceType);

        public void onScanStartScan0509();

        public void onScanStopScan0509(boolean isHidden);

        public void onBoundSuccessSmart0608(boolean isDeviceChanged);
    }

    @Override
    public void onKeyDown() {
        FragmentHelper.actionBackSettingsFromScan(this, "FRAGMENT_SETTINGS_BOUND_SCAN_0509");
    }

    /**
     * Debounces the end of a scan. Each found-device broadcast cancels the pending timer and
     * schedules a new one 1000 ms later. For results at 0, 400 and 900 ms, the indicator ends at
     * 1900 ms. If no broadcast arrives, this timer is never scheduled.
     */
    private void stopFound() {
        if (stopTimer != null) {
            stopTimer.cancel();
            stopTimer = null;
        }
        stopTimer = new Timer();
        stopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                myHandler.sendEmptyMessage(HANDLER_FOUND_NODEVICE);
            }
        }, 1000);
    }

    /**
     * Hides this fragment, looked up by its tag, and adds BoundHelpFragment on top. fMgr is
     * fetched again if it was never set.
     */
    private void actionClickHelp() {

        if (fMgr == null) {
            fMgr = getActivity().getSupportFragmentManager();
        }
        BoundScanFragment0509 fragment_bound_scan = (BoundScanFragment0509) fMgr
                .findFragmentByTag("FRAGMENT_SETTINGS_BOUND_SCAN_0509");
        if (fragment_bound_scan != null) {
            FragmentTransaction ft = fMgr.beginTransaction();
            ft.hide(fragment_bound_scan);
            ft.commitAllowingStateLoss();
        }

        Fragment fragment_bound_help = new BoundHelpFragment();
        FragmentHelper.addFragment(fMgr, fragment_bound_help, "FRAGMENT_SETTINGS_BOUND_HELP");

    }

    /**
     * Reads the device and RSSI from the standard BluetoothDevice extra keys; the RSSI is 0 if
     * absent. Only devices whose trimmed name is Wristband, WristbandH03 or H03Pro, in any case,
     * are added; all others and unnamed devices are dropped.
     */
    private void actionFoundBoundDevice(Intent intent) {
        Bundle data = intent.getExtras();
        BluetoothDevice device = (BluetoothDevice) data
                .getParcelable("android.bluetooth.device.extra.DEVICE");
        int rssi = data.getInt("android.bluetooth.device.extra.RSSI");
        if (device != null) {

            String name = device.getName();
            if (name != null) {
                name = name.trim();
                if (name.equalsIgnoreCase("Wristband")
                        || name.equalsIgnoreCase("WristbandH03") || name.equalsIgnoreCase("H03Pro")) {
                    addDevice(device, rssi, false);
                }
            }

        }

    }

    /**
     * Merges a result by MAC address. A known device only gets its new RSSI. A new device is added
     * only if it reports a name. In both cases the list is re-sorted and redrawn.
     */
    private void addDevice(BluetoothDevice device, int rssi, boolean isBind) {
        boolean isHave = false;
        for (int i = 0; i < lists.size(); i++)
            if (device.getAddress().equals(lists.get(i).getMac())) {
                lists.get(i).setRssi(rssi);
                isHave = true;
            }

        if (!isHave) {

            String deviceName = device.getName();

            if (deviceName != null) {

                Device device_temp = new Device();
                device_temp.setMac(device.getAddress());
                device_temp.setDevice(device);
                device_temp.setName(deviceName);
                device_temp.setRssi(rssi);

                lists.add(device_temp);
                Collections.sort(lists, new MyCompartor());
                notifyAdapter();
            }

        } else {

            Collections.sort(lists, new MyCompartor());
            notifyAdapter();
        }
    }

    /**
     * Creates the adapter lazily if none exists; otherwise it hands the adapter the same list to
     * redraw.
     */
    private void notifyAdapter() {

        if (adapter == null) {
            adapter = new DeviceAdapter(lists, getActivity());
            list_device.setAdapter(adapter);
        } else {
            adapter.notifymDataSetChanged(lists);
        }
    }

    private BroadcastReceiver myBLEBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action
                    .equals("com.yundong.trasense_movement.bluetooth.le.ACTION_DEVICE_FOUND")) {
                actionFoundBoundDevice(intent);
                // Runs for every found-device broadcast, including names filtered out above, so
                // any ongoing advertising keeps the refresh indicator alive.
                stopFound();
            } else if (action
                    .equals("com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_BOUND_INFO")) {
                System.out.println("BoundFragment------boundBroadcast");

            } else if (intent.getAction().equals(
                    "ACTION_REMOVE_SETTINGS_FRAGMENT_OK")) {
                mCallback.onUpdateUiOk();
                FragmentHelper.removeFragment(fMgr, BoundScanFragment0509.this);
            }
        }

    };

    private void initBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_DEVICE_FOUND");
        intentFilter
                .addAction("com.yundong.trasense_movement.bluetooth.le.ACTION_RETURN_BOUND_INFO");
        intentFilter.addAction("ACTION_REMOVE_SETTINGS_FRAGMENT_OK");
        // Registered through AppHelper; onDestroy unregisters it from the activity.
        AppHelper.registerReceiver(getActivity(), myBLEBroadcastReceiver, intentFilter);
    }

    private void initListView() {
        adapter = new DeviceAdapter(lists, getActivity());
        list_device.setAdapter(adapter);
        list_device.setDivider(null);
        list_device.setonRefreshListener(myOnRefreshListener);
        // Row positions are one ahead of lists, so tapping position 1 selects lists.get(0). The
        // service scan is stopped before the name check, so a non-matching name stops the scan
        // without binding.
        list_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position,
                                    long id) {
                //停止搜索
                list_device.onRefreshComplete();
                String deviceName = null;
                Log.i("boundscan", "position = " + (position - 1) + ",  rssi = " + lists.get(position - 1).getRssi());
                deviceName = lists.get(position - 1)
                        .getName();
                MyApp.getIntance().mService.scan(false);
                // Accepts names starting with Wristband, ignoring case, or equal to H03Pro. Exact
                // Wristband saves type 5, and WristbandH03 or H03Pro saves type 6. Any other
                // Wristband-prefixed name saves no type but is still bound.
                if (deviceName.regionMatches(true, 0, "Wristband", 0, 9)
                        || deviceName.equalsIgnoreCase("H03Pro")) {
                    if (deviceName.equalsIgnoreCase("Wristband"))
                        DeviceHelper.saveDefaultDevice(5);
                    else if (deviceName.equalsIgnoreCase("WristbandH03")||deviceName.equalsIgnoreCase("H03Pro")) {
                        DeviceHelper.saveDefaultDevice(6);
                    }

                    // Passed to onBoundSuccess as the deviceType argument.
                    int pair = 0x01;
                    DeviceHelper.setDeviceAddressTemp(lists
                            .get(position - 1).getMac());
                    // Set before removal so the hide and destroy callbacks that follow don't stop
                    // the scan or signal the host again.
                    isBoundSuccess = true;
                    FragmentHelper.choose_device_and_remove_fragment(getFragmentManager());
                    mCallback.onBoundSuccessSmart0608(false);
                    mCallback.onBoundSuccess(false, pair);

                    FragmentHelper.removeFragment(fMgr, BoundScanFragment0509.this);
                }

            }
        });
    }

    /**
     * Pull-to-refresh asks the host to start scanning and clears the old results on the UI thread
     * before new broadcasts arrive.
     */
    private MyListView.OnRefreshListener myOnRefreshListener = new MyListView.OnRefreshListener() {
        public void onRefresh() {
            mCallback.onScanStartScan0509();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lists.clear();
                    notifyAdapter();
                }
            });
        }

    };

    private void initTextFont() {
        text_bound_default.setTypeface(MyApp.getIntance().face);
        text_scan_default.setTypeface(MyApp.getIntance().face);
        button_scan.setTypeface(MyApp.getIntance().face);
        button_help.setTypeface(MyApp.getIntance().face);
    }

    private void initUI(View view) {
        lists = new ArrayList<Device>();
        TextView button_back = (TextView) view
                .findViewById(R.id.button_back);
        button_back.setOnClickListener(myOnClickListener);

        button_scan = (TextView) view.findViewById(R.id.button_scan);
        button_help = (TextView) view.findViewById(R.id.button_help);
        rl_scan = (RelativeLayout) view.findViewById(R.id.rl_scan);
        rl_help = (RelativeLayout) view.findViewById(R.id.rl_help);

        rl_help.setOnClickListener(myOnClickListener);
        rl_scan.setOnClickListener(myOnClickListener);

        text_bound_default = (TextView) view
                .findViewById(R.id.text_bound_default);
        // The default heading depends on whether the current device is a bracelet.
        if (DeviceHelper.isBracelet()) {
            text_bound_default.setText(R.string.Bound_Lock_Watch);
        } else {
            text_bound_default.setText(R.string.Bound_Lock_Watch_title);
        }
        text_scan_default = (TextView) view.findViewById(R.id.text_scan_default);
        list_device = (MyListView) view.findViewById(R.id.list_device);
        // Enables the pull-to-refresh gesture that triggers myOnRefreshListener.
        list_device.setRefreshable(true);
    }

    /**
     * Scan areas start the list's refresh; help areas open BoundHelpFragment; back returns to
     * settings, the same as the hardware back key.
     */
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.button_back:
                    FragmentHelper.actionBackSettingsFromScan(BoundScanFragment0509.this, "FRAGMENT_SETTINGS_BOUND_SCAN_0509");
                    break;
                case R.id.button_help:
                    actionClickHelp();
                    break;
                case R.id.button_scan:
                    list_device.onRefreshStart();
                    break;
                case R.id.rl_scan:
                    list_device.onRefreshStart();
                    break;
                case R.id.rl_help:
                    actionClickHelp();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Lets the host end the refresh indicator, for example when it stops scanning itself.
     */
    public void updateFragment() {
        list_device.onRefreshComplete();
    }
}
