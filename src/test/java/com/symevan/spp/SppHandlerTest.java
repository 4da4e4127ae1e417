package com.symevan.spp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.symevan.enums.CardDetected;
import com.symevan.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SppHandlerTest {
	static final String TRACK1 = "%B4111111111111111^DOE/JANE^25121010000000000000?";
	static final String TRACK2 = ";4111111111111111=25121010000000000000?";

	// Frames '%' L payload from the reader's RFCOMM socket: an encrypted swipe (?MAGD, 3DES with the
	// reader's track key) gives card number, name and expiry; a plain track-2 swipe (?MAGP) the card
	// number and expiry; "36 3f" reports a chip card inserted.
	@Test
	public void parsesReaderFrames() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.enable();
		SppHandler handler = new SppHandler(RuntimeEnvironment.getApplication());
		BlockingQueue<Object> cards = new LinkedBlockingQueue<>();
		handler.addSppListener((SppListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SppListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("onCardDetected"))
						cards.add(args[0]);
					// Boolean-returning listener methods get false, not null, because a null would
					// fail to unbox.
					return method.getReturnType() == boolean.class ? false : null;
				}));
		assertTrue(handler.connect(adapter.getRemoteDevice("00:11:22:33:44:55")));
		Field field = SppHandler.class.getDeclaredField("socket");
		field.setAccessible(true);
		// Bytes written here arrive on the socket's input stream as if the reader had sent them.
		OutputStream reader = shadowOf((BluetoothSocket) field.get(handler)).getInputStreamFeeder();

		Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
		String key = SppHandler.TRK_DEFAULT + SppHandler.TRK_DEFAULT + SppHandler.TRK_DEFAULT;
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(StringUtils.convertHexToBytes(key), "DESede"));
		ByteArrayOutputStream magd = new ByteArrayOutputStream();
		// NoPadding needs whole 8-byte blocks: 49 + 39 = 88 track bytes, which is eleven blocks.
		magd.write(des.doFinal((TRACK1 + TRACK2).getBytes()));
		magd.write("?MAGD".getBytes());
		reader.write(frame(magd.toByteArray()));
		// poll returns null after five seconds, so a missing event fails the test instead of
		// hanging it.
		assertEquals(CardDetected.SWIPED, cards.poll(5, TimeUnit.SECONDS));
		assertEquals("4111111111111111", handler.getMagPan());
		assertEquals("2512", handler.getMagExpDate());
		String all = handler.getMagAllData();
		assertEquals("DOE/JANE", all.substring(all.indexOf('^') + 1, all.lastIndexOf('^')));

		reader.write(frame((TRACK2 + "?MAGP").getBytes()));
		assertEquals(CardDetected.SWIPED, cards.poll(5, TimeUnit.SECONDS));
		// A track-2-only swipe leaves track 1 empty, but card number and expiry still come
		// through.
		assertEquals("", handler.getTrack1Data());
		assertEquals("4111111111111111", handler.getMagPan());
		assertEquals("2512", handler.getMagExpDate());

		reader.write(frame(new byte[] { 0x36, 0x3f, 0, 0, 0, 0, 0, 0 }));
		assertEquals(CardDetected.INSERTED, cards.poll(5, TimeUnit.SECONDS));
	}

	static byte[] frame(byte[] payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('%');
		// The length byte counts itself: the encrypted payload of 88 + 5 = 93 bytes is sent as 94.
		// Only the low 8 bits are written, so payloads over 254 bytes do not fit.
		out.write(payload.length + 1);
		out.write(payload, 0, payload.length);
		return out.toByteArray();
	}
}
