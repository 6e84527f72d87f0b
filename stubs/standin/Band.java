// Stand-in for the wristband itself: the BLE peripheral the app scans for, connects to and talks to
// in 20-byte frames (helper/CommandHelper). Built on Robolectric's Bluetooth shadows; test-only.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selmemex.smart_movement.global.Global;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * One band in range of the phone. It advertises under its name when asked ({@link #advertise}),
 * accepts the app's connectGatt, offers the band service (write + notify with its 0x2902
 * descriptor), the standard battery service and the SUOTA service, and answers each frame written
 * to the write characteristic with a notification whose byte 0 is command | 0x80 (and a SUOTA
 * upload with its status notifications, see {@link #suotaImage}). Every callback
 * reaches the app the way a real stack delivers it: later, posted to the main looper.
 *
 * What it answers comes from what it is given: hourly steps and sleep quarters per day, battery
 * level, version string and heart rate. Frames the app writes are kept (all of them, and the last
 * per command) so a check can read back what the app sent.
 */
public class Band {

	public static final int KEY_SHUTTER = 0x01;
	public static final int KEY_FIND_PHONE = 0x11;

	private final String name;
	private final String address;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Object lock = new Object();

	private final List<byte[]> frames = new ArrayList<>();
	private final Map<Integer, byte[]> lastFrames = new HashMap<>();
	private final Map<UUID, List<byte[]>> otherWrites = new HashMap<>();

	private final Map<Long, int[]> stepDays = new HashMap<>();
	private final Map<Long, int[]> sleepDays = new HashMap<>();
	private int slots = 7;
	private int battery = 80;
	private String version = "20170301.H03.1.2";
	private int heartRate = 0;
	private byte[] zone = { 0, 0, 0, 0 };
	private boolean boundOnBand = false;
	private boolean inRange = true;
	private int rssi = -60;

	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic notify;
	private BluetoothGattCharacteristic batteryLevel;
	private BluetoothGattCharacteristic suotaStatus;
	private final ByteArrayOutputStream suotaData = new ByteArrayOutputStream();
	private int blockLength;
	private int blockFill;
	private volatile byte[] suotaImage;
	private volatile boolean connected = false;
	private volatile boolean connecting = false;
	private volatile boolean notifying = false;

	public Band(String name, String address) {
		this.name = name;
		this.address = address;
		device();
	}

	/** A band named "WristbandH03", the H03 Pro name the scan screen accepts. */
	public Band() {
		this("WristbandH03", "C0:FF:EE:00:00:01");
	}

	public String name() {
		return name;
	}

	public String address() {
		return address;
	}

	/** The phone's view of this band; the adapter keeps one device per address. */
	public BluetoothDevice device() {
		BluetoothDevice device = adapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
		return device;
	}

	// ---- what the band holds -------------------------------------------------------------

	/**
	 * Steps for each hour of {@code day}, hour 0 first. Hours not given read as 0, or as 0xffff
	 * (no record yet) when they are later today.
	 */
	public Band steps(Calendar day, int... hourly) {
		int[] hours = hours(stepDays, day);
		System.arraycopy(hourly, 0, hours, 0, Math.min(24, hourly.length));
		return this;
	}

	/**
	 * Sleep in the hour {@code hour} of {@code day}: up to four quarter-hour levels, 0 awake, 1-9
	 * light, 10 deep. Hours not given read as awake (0), or as 0xffff when they are later today.
	 */
	public Band sleep(Calendar day, int hour, int... quarters) {
		int[] hours = hours(sleepDays, day);
		int value = 0;
		for (int i = 0; i < 4; i++)
			value = (value << 4) | (i < quarters.length ? quarters[i] & 0x0f : 0);
		hours[hour] = value;
		return this;
	}

	private static int[] hours(Map<Long, int[]> days, Calendar day) {
		int[] hours = days.get(dayKey(day));
		if (hours == null) {
			hours = new int[24];
			Arrays.fill(hours, -1);
			days.put(dayKey(day), hours);
		}
		return hours;
	}

	/** Number of day records the band keeps (its ring of record slots). */
	public Band slots(int count) {
		slots = count;
		return this;
	}

	public Band battery(int percent) {
		battery = percent;
		if (batteryLevel != null)
			batteryLevel.setValue(new byte[] { (byte) percent });
		return this;
	}

	public Band version(String text) {
		version = text;
		return this;
	}

	/** The rate the band reports when the app reads it (heart command, mode 2). */
	public Band heartRate(int bpm) {
		heartRate = bpm;
		return this;
	}

	public Band zone(int id) {
		zone = new byte[] { (byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id };
		return this;
	}

	// ---- what the app sent ---------------------------------------------------------------

	/** Every frame written to the band's write characteristic, oldest first. */
	public List<byte[]> frames() {
		synchronized (lock) {
			return new ArrayList<>(frames);
		}
	}

	/** The frames of one command, oldest first. */
	public List<byte[]> frames(int command) {
		List<byte[]> out = new ArrayList<>();
		for (byte[] frame : frames())
			if ((frame[0] & 0xff) == command)
				out.add(frame);
		return out;
	}

	/** The last frame of a command, or null if the app never sent it. */
	public byte[] last(int command) {
		synchronized (lock) {
			return lastFrames.get(command);
		}
	}

	/** Writes to characteristics other than the band's write characteristic (battery, SUOTA). */
	public List<byte[]> written(UUID characteristic) {
		synchronized (lock) {
			List<byte[]> list = otherWrites.get(characteristic);
			return list == null ? new ArrayList<>() : new ArrayList<>(list);
		}
	}

	/** The image a SUOTA upload ended with (its CRC byte checked and taken off), or null. */
	public byte[] suotaImage() {
		return suotaImage;
	}

	/** The bound state the band itself keeps (set by the app's bound command). */
	public boolean boundOnBand() {
		return boundOnBand;
	}

	public boolean connected() {
		return connected;
	}

	/** Whether the phone is running an LE scan (one that would see this band when in range). */
	public boolean phoneScanning() {
		return !shadowOf(adapter()).getLeScanCallbacks().isEmpty();
	}

	/** Whether the app switched on notifications (wrote ENABLE to the notify descriptor). */
	public boolean notifying() {
		return notifying;
	}

	// ---- what the band does by itself ----------------------------------------------------

	/** One advertisement: every scan the app runs sees this band with the given signal. */
	public void advertise(int rssi) {
		BluetoothDevice device = device();
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter()).getLeScanCallbacks())
			callback.onLeScan(device, rssi, new byte[0]);
	}

	/** Advertises with the signal set by {@link #signal} (-60 dBm unless set). */
	public void advertise() {
		advertise(rssi);
	}

	/** The signal strength the phone sees in this band's advertisements and reads on the link. */
	public Band signal(int dbm) {
		rssi = dbm;
		return this;
	}

	/** The key on the band: {@link #KEY_FIND_PHONE} or {@link #KEY_SHUTTER}. */
	public void press(int key) {
		send(new byte[] { (byte) 0xd1, 0, (byte) key });
	}

	/**
	 * The wearer presses the band's key: the shutter while the app has the remote camera open
	 * (its last camera command was 0x50 0), find-phone otherwise.
	 */
	public void press() {
		byte[] camera = last(0x50);
		press(camera != null && camera[1] == 0 ? KEY_SHUTTER : KEY_FIND_PHONE);
	}

	/** A heart reading the band sends on its own (0xd6, command 2, rate); reads then give it too. */
	public void heart(int bpm) {
		heartRate = bpm;
		send(new byte[] { (byte) 0xd6, 2, (byte) bpm });
	}

	/** Sends a band-initiated frame (padded to 20 bytes) on the notify characteristic. */
	public void send(byte[] frame) {
		notifyApp(Arrays.copyOf(frame, 20));
	}

	/** The link drops (band out of range or switched off). */
	public void drop() {
		final BluetoothGatt link = gatt;
		if (link == null)
			return;
		main.post(() -> {
			connected = false;
			shadowOf(link).notifyDisconnection(address);
		});
	}

	/** In range (the default), an unconnected band keeps advertising while {@link #runUntil} runs. */
	public Band inRange(boolean near) {
		inRange = near;
		return this;
	}

	/**
	 * Runs the main looper until {@code done} holds, advertising meanwhile if in range and not
	 * connected. The app also writes from its own threads (sync start, timers); this waits for
	 * their frames instead of sleeping. Fails after 10 s.
	 */
	public void runUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (inRange && !connected && !connecting) {
				advertise();
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("band: condition not reached; frames " + describe(frames()));
			synchronized (lock) {
				try {
					lock.wait(10);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

	// ---- the link ------------------------------------------------------------------------

	private static BluetoothAdapter adapter() {
		Context context = RuntimeEnvironment.getApplication();
		return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/** The app called connectGatt: offer the services and connect, later, on the main looper. */
	private void accept(BluetoothGatt newGatt) {
		final ShadowBluetoothGatt shadow = shadowOf(newGatt);
		gatt = newGatt;
		connecting = true;
		app = shadow.getGattCallback();
		shadow.setGattCallback(new Stack());

		BluetoothGattService service = new BluetoothGattService(Global.UUID_SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(Global.UUID_CHARACTERISTIC_WRITE_AND_READ,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		notify = new BluetoothGattCharacteristic(Global.UUID_CHARACTERISTIC_NOTI,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(Global.UUID_DESCRIPTOR_CONFIGURATION,
				BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
		service.addCharacteristic(notify);
		shadow.addDiscoverableService(service);

		BluetoothGattService batteryService = new BluetoothGattService(Global.UUID_ATT_SVC_BATTERY_SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		batteryLevel = new BluetoothGattCharacteristic(Global.UUID_ATT_CHAR_BATTERY_LEVEL,
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		batteryLevel.setValue(new byte[] { (byte) battery });
		batteryService.addCharacteristic(batteryLevel);
		shadow.addDiscoverableService(batteryService);

		BluetoothGattService suota = new BluetoothGattService(Global.UUID_SERVICE_IMG,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (UUID uuid : new UUID[] { Global.UUID_SPOTA_MEM_DEV, Global.UUID_SPOTA_GPIO_MAP,
				Global.UUID_SPOTA_MEM_INFO, Global.UUID_SPOTA_PATCH_LEN, Global.UUID_SPOTA_PATCH_DATA })
			suota.addCharacteristic(new BluetoothGattCharacteristic(uuid,
					BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
							| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
		suotaStatus = new BluetoothGattCharacteristic(Global.UUID_SPOTA_SERV_STATUS,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		suotaStatus.addDescriptor(new BluetoothGattDescriptor(Global.UUID_DESCRIPTOR_CONFIGURATION,
				BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
		suota.addCharacteristic(suotaStatus);
		shadow.addDiscoverableService(suota);

		main.post(() -> {
			connecting = false;
			notifying = false;
			if (gatt == newGatt && !shadow.isClosed() && inRange) {
				connected = true;
				shadow.notifyConnection(address);
			}
		});
	}

	/** Sits between the shadow GATT (which calls back at once) and the app's callback. */
	private class Stack extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(final BluetoothGatt g, final int status, final int state) {
			if (state == BluetoothGatt.STATE_DISCONNECTED)
				connected = false;
			main.post(() -> app.onConnectionStateChange(g, status, state));
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, final int status) {
			main.post(() -> app.onServicesDiscovered(g, status));
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
			if (d.getCharacteristic() == notify)
				notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			main.post(() -> app.onDescriptorWrite(g, d, status));
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt g, final BluetoothGattCharacteristic c,
				final int status) {
			main.post(() -> app.onCharacteristicRead(g, c, status));
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt g, final BluetoothGattCharacteristic c,
				final byte[] value, final int status) {
			main.post(() -> {
				c.setValue(value);
				app.onCharacteristicRead(g, c, status);
			});
		}

		@Override
		public void onReadRemoteRssi(final BluetoothGatt g, final int rssi, final int status) {
			main.post(() -> app.onReadRemoteRssi(g, Band.this.rssi, status)); // the signal set by signal()
		}

		/** Called on the app's writing thread; the frame is copied before anything else runs. */
		@Override
		public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c,
				final int status) {
			final byte[] frame = c.getValue() == null ? new byte[0] : c.getValue().clone();
			synchronized (lock) {
				if (c.getUuid().equals(Global.UUID_CHARACTERISTIC_WRITE_AND_READ) && frame.length > 0) {
					frames.add(frame);
					lastFrames.put(frame[0] & 0xff, frame);
				} else {
					otherWrites.computeIfAbsent(c.getUuid(), k -> new ArrayList<>()).add(frame);
				}
				lock.notifyAll();
			}
			int suotaReply = suota(c.getUuid(), frame);
			if (suotaReply != 0)
				notifyApp(suotaStatus, new byte[] { (byte) suotaReply });
			main.post(() -> {
				c.setValue(frame);
				app.onCharacteristicWrite(g, c, status);
			});
			if (c.getUuid().equals(Global.UUID_CHARACTERISTIC_WRITE_AND_READ) && frame.length > 0) {
				byte[] reply = answer(frame);
				if (reply != null)
					notifyApp(reply);
			}
		}
	}

	private void notifyApp(final byte[] value) {
		notifyApp(notify, value);
	}

	private void notifyApp(final BluetoothGattCharacteristic characteristic, final byte[] value) {
		final BluetoothGatt link = gatt;
		main.post(() -> {
			if (!connected || link != gatt || app == null)
				return;
			characteristic.setValue(value);
			app.onCharacteristicChanged(link, characteristic);
		});
	}

	/**
	 * The SUOTA peripheral's part; returns the status it notifies, or 0. MEM_DEV 0x12 (bytes
	 * little-endian) starts an upload: 0x10 (image started); PATCH_LEN sets the block size;
	 * PATCH_DATA fills blocks, 0x02 (ok) after each; MEM_DEV 0xfe ends it: 0x02 if the last byte
	 * is the XOR of the image before it, else 0x04 (CRC error).
	 */
	private int suota(UUID uuid, byte[] value) {
		if (uuid.equals(Global.UUID_SPOTA_MEM_DEV) && value.length == 4) {
			if ((value[3] & 0xff) != 0xfe) {
				suotaData.reset();
				return 0x10;
			}
			byte[] all = suotaData.toByteArray();
			byte crc = 0;
			for (byte b : all)
				crc ^= b;
			if (all.length == 0 || crc != 0)
				return 0x04;
			suotaImage = Arrays.copyOf(all, all.length - 1);
			return 0x02;
		} else if (uuid.equals(Global.UUID_SPOTA_PATCH_LEN)) {
			blockLength = (value[0] & 0xff) | (value[1] & 0xff) << 8;
			blockFill = 0;
		} else if (uuid.equals(Global.UUID_SPOTA_PATCH_DATA)) {
			suotaData.write(value, 0, value.length);
			blockFill += value.length;
			if (blockFill >= blockLength) {
				blockFill = 0;
				return 0x02;
			}
		}
		return 0;
	}

	// ---- the band's answers --------------------------------------------------------------

	private byte[] answer(byte[] frame) {
		int command = frame[0] & 0xff;
		byte[] reply = new byte[20];
		reply[0] = (byte) (command | 0x80);
		switch (command) {
		case 0x01: case 0x02: case 0x03: case 0x07: case 0x0b: case 0x0c: case 0x0d:
		case 0x2e: case 0x50: case 0x54: case 0x55: case 0x57: case 0x71:
			// settings are kept (see frames); the band confirms with the command's first bytes
			reply[1] = frame[1];
			reply[2] = frame[2];
			return reply;
		case 0x0f:
			reply[1] = frame[1];
			if (frame[1] == 0) {
				reply[2] = (byte) (boundOnBand ? 1 : 0);
			} else if (frame[1] == 2) {
				boundOnBand = frame[2] == 1;
				reply[2] = 0;
			} else {
				reply[2] = frame[2];
			}
			return reply;
		case 0x10:
			Calendar today = Calendar.getInstance();
			reply[1] = (byte) todaySlot();
			reply[2] = (byte) slots;
			reply[3] = (byte) (today.get(Calendar.YEAR) / 100);
			reply[4] = (byte) (today.get(Calendar.YEAR) % 100);
			reply[5] = (byte) (today.get(Calendar.MONTH) + 1);
			reply[6] = (byte) today.get(Calendar.DAY_OF_MONTH);
			return reply;
		case 0x11:
		case 0x13:
			return record(reply, command == 0x13 ? stepDays : sleepDays, frame[1] & 0xff, frame[2] & 0xff);
		case 0x20:
			reply[1] = frame[1];
			reply[2] = frame[3];
			return reply;
		case 0x30:
			reply[1] = (byte) battery;
			return reply;
		case 0x41:
			System.arraycopy(zone, 0, reply, 2, 4);
			return reply;
		case 0x56:
			reply[1] = frame[1];
			reply[2] = (byte) (frame[1] == 2 ? heartRate : 0);
			return reply;
		case 0x70:
			byte[] text = version.getBytes();
			System.arraycopy(text, 0, reply, 1, Math.min(19, text.length));
			return reply;
		default:
			return null;
		}
	}

	/** The band's newest record slot; the slot after it holds the oldest day. */
	private int todaySlot() {
		return (int) (dayKey(Calendar.getInstance()) % slots);
	}

	/** A record reply: [1..2] year, [3] month, [4] day, [5] first hour, six 16-bit values. */
	private byte[] record(byte[] reply, Map<Long, int[]> data, int slot, int hour) {
		int back = ((todaySlot() - slot) % slots + slots) % slots;
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -back);
		long key = dayKey(day);
		if (slot >= slots || (!stepDays.containsKey(key) && !sleepDays.containsKey(key))) {
			Arrays.fill(reply, 1, 20, (byte) 0xff);
			return reply;
		}
		int first = Math.min(hour, 23) / 6 * 6;
		int now = back == 0 ? Calendar.getInstance().get(Calendar.HOUR_OF_DAY) : 23;
		int[] hours = data.get(key);
		reply[1] = (byte) (day.get(Calendar.YEAR) / 100);
		reply[2] = (byte) (day.get(Calendar.YEAR) % 100);
		reply[3] = (byte) (day.get(Calendar.MONTH) + 1);
		reply[4] = (byte) day.get(Calendar.DAY_OF_MONTH);
		reply[5] = (byte) first;
		for (int i = 0; i < 6; i++) {
			int h = first + i;
			int value = hours != null && hours[h] >= 0 ? hours[h] : h > now ? 0xffff : 0;
			reply[6 + i * 2] = (byte) (value >> 8);
			reply[7 + i * 2] = (byte) value;
		}
		return reply;
	}

	private static long dayKey(Calendar day) {
		return LocalDate.of(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH))
				.toEpochDay();
	}

	private static String describe(List<byte[]> list) {
		StringBuilder out = new StringBuilder();
		for (byte[] frame : list)
			out.append(String.format("%02x ", frame[0] & 0xff));
		return out.toString();
	}
}
