package com.jalnevo.swiper1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevan.spp.SppHandler;
import com.symevan.utils.StringUtils;

import app.PreferenceStore;
import app.SwiperAppUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;


// The Bluetooth card reader from the screens: device management (reader type, scan, connect,
// remember, forget), a swipe and a chip card on the payment screen.
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
	static final String MAC = "00:11:22:33:44:55";

	@Before
	public void freshReader() throws Exception {
		TestState.reset();
		BaseMenuCardSipeICActivity.sppHandler = null;
		BluetoothAdapter.getDefaultAdapter().enable();
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertEquals(true, done.getAsBoolean());
	}

	// The confirm button of the latest two-button popup (the screens put "Confirm" second).
	static void confirm() {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNoPopup).performClick();
	}

	static BluetoothDevice reader(String name) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		shadowOf(device).setName(name);
		return device;
	}

	static String savedReader() {
		return new PreferenceStore(RuntimeEnvironment.getApplication()).getStringFromPreference(
				PreferenceStore.bluetoothSwiperKey + SwiperAppUtils.userAccount.getUserIDandAcc(), "");
	}

	// Device manage from the slide menu: an audio-jack type hides the Bluetooth panel; back on
	// Bluetooth a scan lists only the reader, a tap connects it (the get-SN command reaches it) and
	// remembers it for the account; a tap on the remembered one forgets it.
	@Test
	public void manageBluetoothReader() throws Exception {
		DashBoardActivity dashboard = PaymentJobsTest.dashboard();
		dashboard.findViewById(R.id.llMenuDevicemanage).performClick();
		MenuSettingsDeviceManage manage = PaymentJobsTest.follow(dashboard, MenuSettingsDeviceManage.class);
		View panel = manage.findViewById(R.id.llClearBlueToothDevice);
		assertEquals(View.VISIBLE, panel.getVisibility());
		manage.findViewById(R.id.llSwiper1).performClick();
		confirm();
		assertEquals(manage.getString(R.string.swiper1), SwiperAppUtils.readerType);
		assertEquals(View.GONE, panel.getVisibility());
		manage.findViewById(R.id.llSwiper1BlueTooth).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());

		BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		shadowOf(other).setName("Headset");
		BluetoothDevice reader = reader("Swiper1-BT");
		for (BluetoothDevice found : new BluetoothDevice[] { other, reader })
			manage.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout list = manage.findViewById(R.id.llBluetoothDevicesList);
		assertEquals(1, list.getChildCount());
		list.getChildAt(0).performClick();
		confirm();

		connectedReader();
		View selected = manage.findViewById(R.id.llSelectedBluetoothDevice);
		until(() -> selected.getVisibility() == View.VISIBLE);
		assertEquals(MAC, savedReader());

		selected.performClick();
		confirm();
		until(() -> savedReader().isEmpty() && selected.getVisibility() == View.GONE);

		// An audio-jack type chosen again stays chosen when the screen is opened anew; once that
		// screen is closed, the readers a scan finds no longer reach it.
		manage.findViewById(R.id.llSwiper1).performClick();
		confirm();
		dashboard.findViewById(R.id.llMenuDevicemanage).performClick();
		ActivityController<MenuSettingsDeviceManage> reopened = Robolectric.buildActivity(MenuSettingsDeviceManage.class,
				PaymentJobsTest.next(dashboard, MenuSettingsDeviceManage.class)).setup();
		assertEquals(manage.getString(R.string.swiper1), SwiperAppUtils.readerType);
		reopened.get().findViewById(R.id.llSwiper1BlueTooth).performClick();
		reopened.destroy();
		BluetoothDevice second = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
		shadowOf(second).setName("Swiper1-BT2");
		manage.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, second));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, reopened.get().bluetoothDevices.size());
	}

	// The payment screen as "New transaction" opens it, with a remembered reader: it connects on
	// resume, the swipe button reconnects and waits; an encrypted swipe fills the card fields.
	@Test
	public void swipeOnPaymentScreen() throws Exception {
		ManualEntryICActivity pay = paymentScreen();
		until(() -> BaseMenuCardSipeICActivity.sppHandler.isConnected());
		// Robolectric has one socket for every device, and a closed one does not connect again.
		ShadowBluetoothDevice.reset();
		pay.findViewById(R.id.btnswipe).performClick();
		OutputStream card = connectedReader();

		Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
		String key = SppHandler.TRK_DEFAULT + SppHandler.TRK_DEFAULT + SppHandler.TRK_DEFAULT;
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(StringUtils.convertHexToBytes(key), "DESede"));
		byte[] tracks = des.doFinal("%B4111111111111111^DOE/JANE^30121010000000000000?;4111111111111111=30121010000000000000?".getBytes());
		card.write(frame(tracks, "?MAGD".getBytes()));
		until(() -> !pay.imagDialog.isShowing());
		assertEquals("Jane", ((TextView) pay.findViewById(R.id.etUserFirstName)).getText().toString());
		assertEquals("Doe", ((TextView) pay.findViewById(R.id.etUserLastName)).getText().toString());
		assertEquals("xxxx xxxx xxxx 1111", ((TextView) pay.findViewById(R.id.tvCardNumber)).getText().toString());
		assertEquals("12/30", ((TextView) pay.findViewById(R.id.tvExpDate)).getText().toString());
		Dialog result = PaymentJobsTest.charge(pay, null);
		assertEquals("Authorized", ((TextView) result.findViewById(R.id.tvMessagePopupTitle)).getText().toString());
	}

	// What the payment screen turns away: an expired swiped card, with its message and the card
	// fields left empty; and the swipe button without a remembered reader, which asks for one and
	// goes on with typed entry.
	@Test
	public void swipeRefusals() throws Exception {
		ManualEntryICActivity pay = paymentScreen();
		connectedReader().write(frame(";4111111111111111=20011010000000000000??MAGP".getBytes()));
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(pay.getString(R.string.error_yourcardexpired), StoreJobsTest.popupMessage());
		assertEquals("", ((TextView) pay.findViewById(R.id.tvCardNumber)).getText().toString());
		assertEquals(null, SwiperAppUtils.cardDetails);

		PreferenceStore preferences = new PreferenceStore(pay);
		preferences.saveStringInPreference(PreferenceStore.bluetoothSwiperKey + SwiperAppUtils.userAccount.getUserIDandAcc(), "");
		preferences.commitPreference();
		SwiperAppUtils.isOfflineMode = false;
		pay.findViewById(R.id.btnswipe).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pay.getString(R.string.error_PleaseSelectBluletooth), StoreJobsTest.popupMessage());
		assertEquals(false, pay.imagDialog.isShowing());
		assertEquals(true, SwiperAppUtils.isOfflineMode);
	}

	// Logged in with the reader remembered, a cart line typed on "New transaction", then Next.
	static ManualEntryICActivity paymentScreen() throws Exception {
		DashBoardActivity dashboard = PaymentJobsTest.dashboard();
		PreferenceStore preferences = new PreferenceStore(dashboard);
		preferences.saveStringInPreference(PreferenceStore.bluetoothSwiperKey + SwiperAppUtils.userAccount.getUserIDandAcc(), MAC);
		preferences.commitPreference();
		reader("Swiper1-BT");
		return PaymentJobsTest.checkout(PaymentJobsTest.cartWithLine(dashboard, "Gift", "12.50"));
	}

	// A chip card inserted on the payment screen: the screen has the reader power it on (set EMV,
	// reset, read the counter) and off; the kernel stand-in finds no application on it, so the
	// screen reports the card as not inserted and takes the next one.
	@Test
	public void chipCardOnPaymentScreen() throws Exception {
		ManualEntryICActivity pay = paymentScreen();
		OutputStream card = connectedReader();
		DataInputStream commands = new DataInputStream(shadowOf(reader("Swiper1-BT").createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink());
		card.write(frame(new byte[] { 0x36, 0x3f, 0, 0, 0, 0, 0, 0 }));
		StringBuilder sent = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			for (int wait = 0; wait < 500 && commands.available() == 0; wait++)
				Thread.sleep(10);
			assertEquals(2, commands.read());
			byte[] command = new byte[commands.read() + 1];
			commands.readFully(command);
			sent.append(StringUtils.convertBytesToHex(command)).append(' ');
			card.write(frame(new byte[] { 0, 0x3f, 0, 0, 0, 0, 0, 0 }));
		}
		assertEquals("070b000f 07000004 070d0009 07010005 ", sent.toString());
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(pay.getString(R.string.error_notinsertedBluletooth),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessagePopup)).getText().toString());
		until(() -> !pay.isReading);
	}

	static byte[] frame(byte[]... parts) throws IOException {
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		for (byte[] part : parts)
			payload.write(part);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write('%');
		frame.write(payload.size() + 1);
		payload.writeTo(frame);
		return frame.toByteArray();
	}

	// The reader end of the socket once the screen has connected and asked for the serial number.
	static OutputStream connectedReader() throws Exception {
		BluetoothSocket socket = reader("Swiper1-BT").createRfcommSocketToServiceRecord(UUID.randomUUID());
		byte[] getSN = new byte[4];
		new DataInputStream(shadowOf(socket).getOutputStreamSink()).readFully(getSN);
		assertArrayEquals(new byte[] { 2, 1, 3, 2 }, getSN);
		return shadowOf(socket).getInputStreamFeeder();
	}
}
