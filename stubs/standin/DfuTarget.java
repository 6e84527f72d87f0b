// Stand-in for the wristband in its DFU bootloader (what an H03 Pro becomes after the app's 0x7f):
// the BLE peripheral at the band's address + 1, named "DfuTarg", that takes a firmware image over
// the legacy Nordic DFU service. Built on Robolectric's Bluetooth shadows; test-only.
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

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

/**
 * Advertises when asked ({@link #advertise}), accepts a connectGatt and offers the legacy DFU
 * service: control point (write, notify with its 0x2902 descriptor), packet (write without
 * response) and version (read: 0.6, so an init packet is needed). It answers the control point as
 * a legacy bootloader does, with notifications [0x10, request, status] (1 success, 2 invalid
 * state, 3 not supported, 4 data size): start DFU (0x01, mode) once the three image sizes
 * (soft device, bootloader, application) come on the packet, an application only; init parameters
 * (0x02 0, the init packet on the packet, 0x02 1); receipt notifications every N image packets
 * (0x08 N) as [0x11, bytes received]; receive image (0x03), answered when the announced size has
 * come; validate (0x04), a success only for exactly that size; activate and reset (0x05) keeps the
 * image and drops the link, reset (0x06) drops it. The phone's MTU request gets 23 (20-byte
 * packets). Every callback reaches the phone later, posted to the main looper.
 */
public class DfuTarget {

	static final UUID SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	static final UUID CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	static final UUID PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
	static final UUID VERSION = UUID.fromString("00001534-1212-efde-1523-785feabcd123");
	static final UUID CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final byte[] VERSION_0_6 = { 6, 0 };

	private final String address;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ByteArrayOutputStream init = new ByteArrayOutputStream();
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();
	private BluetoothGatt gatt;
	private BluetoothGattCallback phone;
	private BluetoothGattCharacteristic controlPoint;
	private volatile boolean connected;
	private boolean notifying;
	private int request; // the control point request that the packet writes belong to
	private int mode;
	private int imageSize;
	private int receiptEvery;
	private int packets;
	private int goneAfter = -1;
	private volatile byte[] image;
	private volatile byte[] initPacket;

	public DfuTarget(String address) {
		this.address = address;
		device();
	}

	private BluetoothDevice device() {
		BluetoothDevice device = adapter().getRemoteDevice(address);
		shadowOf(device).setName("DfuTarg");
		shadowOf(device).setGattConnectionInterceptor(this::accept);
		return device;
	}

	private static BluetoothAdapter adapter() {
		Context context = RuntimeEnvironment.getApplication();
		return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/** One advertisement: every scan the phone runs sees this device. */
	public void advertise() {
		BluetoothDevice device = device();
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter()).getLeScanCallbacks())
			callback.onLeScan(device, -60, new byte[0]);
	}

	/** Goes out of range (the link drops) once it has received this many bytes of the image. */
	public DfuTarget goneAfter(int bytes) {
		goneAfter = bytes;
		return this;
	}

	/** The image it activated (validated, then activate and reset), or null. */
	public byte[] image() {
		return image;
	}

	/** The init packet that came with the activated image, or null. */
	public byte[] initPacket() {
		return initPacket;
	}

	/** The phone called connectGatt: offer the DFU service and connect, later, on the main looper. */
	private void accept(BluetoothGatt newGatt) {
		final ShadowBluetoothGatt shadow = shadowOf(newGatt);
		gatt = newGatt;
		phone = shadow.getGattCallback();
		shadow.setGattCallback(new Stack());
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		controlPoint = new BluetoothGattCharacteristic(CONTROL_POINT,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		controlPoint.addDescriptor(new BluetoothGattDescriptor(CONFIGURATION,
				BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
		service.addCharacteristic(controlPoint);
		service.addCharacteristic(new BluetoothGattCharacteristic(PACKET,
				BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		// Under the shadows the phone's copy of a characteristic is the device's own object, and a
		// read finds what it holds: the phone clearing its copy before a read leaves the version.
		BluetoothGattCharacteristic version = new BluetoothGattCharacteristic(VERSION,
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ) {
			@Override
			public boolean setValue(byte[] value) {
				return super.setValue(value != null ? value : VERSION_0_6);
			}
		};
		version.setValue(VERSION_0_6);
		service.addCharacteristic(version);
		shadow.addDiscoverableService(service);
		main.post(() -> {
			if (gatt == newGatt && !shadow.isClosed()) {
				connected = true;
				shadow.notifyConnection(address);
			}
		});
	}

	/** The link drops: the phone hears of it later; what it writes meanwhile goes nowhere. */
	private void drop() {
		final BluetoothGatt link = gatt;
		connected = false;
		main.post(() -> shadowOf(link).notifyDisconnection(address));
	}

	private void notifyPhone(final byte... value) {
		final BluetoothGatt link = gatt;
		main.post(() -> {
			if (!connected || link != gatt || !notifying)
				return;
			controlPoint.setValue(value);
			phone.onCharacteristicChanged(link, controlPoint);
		});
	}

	private void respond(int request, int status) {
		notifyPhone((byte) 0x10, (byte) request, (byte) status);
	}

	private synchronized void written(UUID uuid, byte[] value) {
		if (uuid.equals(CONTROL_POINT))
			control(value);
		else if (request == 1 && value.length == 12) {
			ByteBuffer sizes = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
			int softDevice = sizes.getInt(), bootloader = sizes.getInt();
			imageSize = sizes.getInt();
			respond(1, mode == 4 && softDevice == 0 && bootloader == 0 && imageSize > 0 ? 1 : 3);
		} else if (request == 2) {
			init.write(value, 0, value.length);
		} else if (request == 3) {
			data.write(value, 0, value.length);
			packets++;
			if (goneAfter >= 0 && data.size() >= goneAfter)
				drop();
			else if (data.size() >= imageSize)
				respond(3, data.size() == imageSize ? 1 : 4);
			else if (receiptEvery > 0 && packets % receiptEvery == 0)
				notifyPhone(ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x11).putInt(data.size())
						.array());
		}
	}

	private void control(byte[] value) {
		switch (value[0]) {
		case 0x01:
			request = 1;
			mode = value.length > 1 ? value[1] : 4;
			break;
		case 0x02:
			if (value.length > 1 && value[1] == 0) {
				request = 2;
				init.reset();
			} else {
				request = 0;
				respond(2, init.size() > 0 ? 1 : 2);
			}
			break;
		case 0x03:
			request = 3;
			data.reset();
			packets = 0;
			break;
		case 0x04:
			request = 0;
			respond(4, data.size() == imageSize ? 1 : 4);
			break;
		case 0x05:
			image = data.toByteArray();
			initPacket = init.toByteArray();
			drop();
			break;
		case 0x06:
			drop();
			break;
		case 0x08:
			receiptEvery = (value[1] & 0xff) | (value[2] & 0xff) << 8;
			break;
		default:
			respond(value[0], 3);
		}
	}

	/** Sits between the shadow GATT (which calls back at once) and the phone's callback. */
	private class Stack extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(final BluetoothGatt g, final int status, final int state) {
			if (state == BluetoothGatt.STATE_DISCONNECTED)
				connected = false;
			main.post(() -> phone.onConnectionStateChange(g, status, state));
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, final int status) {
			main.post(() -> phone.onServicesDiscovered(g, status));
		}

		@Override
		public void onMtuChanged(final BluetoothGatt g, final int mtu, final int status) {
			main.post(() -> phone.onMtuChanged(g, Math.min(mtu, 23), status));
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
			notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			main.post(() -> phone.onDescriptorWrite(g, d, status));
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt g, final BluetoothGattCharacteristic c,
				final byte[] value, final int status) {
			main.post(() -> {
				c.setValue(value);
				phone.onCharacteristicRead(g, c, status);
			});
		}

		/** Called on the phone's writing thread; the value is copied before anything else runs. */
		@Override
		public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c,
				final int status) {
			if (!connected)
				return;
			final byte[] value = c.getValue().clone();
			main.post(() -> {
				c.setValue(value);
				phone.onCharacteristicWrite(g, c, status);
			});
			written(c.getUuid(), value);
		}
	}
}
