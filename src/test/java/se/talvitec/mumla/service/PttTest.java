/*
 * Tests that push-to-talk input toggles MumlaService's talking state while the service is
 * connected to a loopback listening socket. The inputs are vendor key broadcasts, generic PTT
 * intents and an accessibility key filter. Each test gets a freshly created service that has not
 * been started; connect() starts it with a Server extra pointing at the socket and waits until it
 * is connected.
 */
package se.talvitec.mumla.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import se.talvitec.humla.model.Server;
import se.talvitec.mumla.Settings;
import se.talvitec.mumla.app.MumlaActivityTest;

/** Hardware PTT keys reach a MumlaService that is connected to a voice server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class PttTest {
	/**
	 * Action of the vendor key broadcast under test.
	 */
	private static final String MEIG = "com.meigsmart.meigkeyaccessibility.onkeyevent";

	private ServerSocket mVoiceServer;
	private ServiceController<MumlaService> mController;
	private MumlaService mService;

	@Before
	public void createService() throws Exception {
		// Port 0 picks a free port; backlog 1 is enough for the single client.
		mVoiceServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		mController = Robolectric.buildService(MumlaService.class).create();
		mService = mController.get();
	}

	@After
	public void destroyService() throws Exception {
		// Destroying the service closes its client socket before the listener closes.
		mController.destroy();
		mVoiceServer.close();
	}

	private void connect() throws InterruptedException {
		Intent intent = new Intent().putExtra(MumlaService.EXTRA_SERVER,
				new Server(1, "Kanal", "localhost", mVoiceServer.getLocalPort(), "radio1", ""));
		// Delivering the Server extra through startCommand is what triggers the connection.
		mController.withIntent(intent).startCommand(0, 1);
		MumlaActivityTest.await(mService::isConnectionEstablished);
		assertTrue(mService.isConnectionEstablished());
	}

	private void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void vendorBroadcastsStartAndStopTalking() throws Exception {
		connect();
		// Names are paired by index; the test expects each pair to work, with action 0 as press
		// and 1 as release of key code 142.
		String[] codeNames = {"keycode", "keyCode", "code"};
		String[] actionNames = {"action", "keyAction", "operation"};
		for (int i = 0; i < codeNames.length; i++) {
			broadcast(new Intent(MEIG).putExtra(codeNames[i], 142).putExtra(actionNames[i], 0));
			assertTrue(codeNames[i], mService.isTalking());
			broadcast(new Intent(MEIG).putExtra(codeNames[i], 142).putExtra(actionNames[i], 1));
			assertFalse(codeNames[i], mService.isTalking());
		}

		// A different key code with a press action must leave talking off.
		broadcast(new Intent(MEIG).putExtra("keycode", 24).putExtra("action", 0));
		assertFalse(mService.isTalking());

		// The generic PTT actions carry no extras.
		broadcast(new Intent("android.intent.action.PTT.down"));
		assertTrue(mService.isTalking());
		broadcast(new Intent("android.intent.action.PTT.up"));
		assertFalse(mService.isTalking());
	}

	@Test
	public void accessibilityKeyFilterTalksOnPttKeysWhileConnected() throws Exception {
		TalkieAccessibilityService a11y = Robolectric.setupService(TalkieAccessibilityService.class);
		// Writes the same preference key that Settings.getPushToTalkKey reads, configuring key
		// code 27.
		PreferenceManager.getDefaultSharedPreferences(a11y).edit().putInt(Settings.PREF_PUSH_TO_TALK_KEY, 27).commit();

		// While not connected, the filter does not consume the key and talking stays off.
		assertFalse(a11y.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 269)));
		assertFalse(mService.isTalking());

		connect();
		// Both the fixed code 269 and the configured 27 are expected to be consumed on press and
		// on release.
		for (int key : new int[] {269, 27}) {
			assertTrue(a11y.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			assertTrue(mService.isTalking());
			assertTrue(a11y.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
			assertFalse(mService.isTalking());
		}
		// Keys that are not push-to-talk keys pass through unconsumed.
		assertFalse(a11y.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(mService.isTalking());
	}
}
