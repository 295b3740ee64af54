/*
 * Robolectric tests that drive MumlaActivity with ANDROID_ID fixed and a local HTTP check server
 * on port 8080 that refuses every device. They cover the grouped device-id view and its copy to
 * the clipboard, the refusal and offline dialogs, and how connectToServerWithPerm starts
 * MumlaService with the pending server. The last test covers service lookup from a fragment. The
 * static await helper is shared with the service tests.
 */
package se.talvitec.mumla.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;
import com.talkienet.auth.AuthServer;
import com.talkienet.poc.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import se.talvitec.humla.model.Server;
import se.talvitec.mumla.service.MumlaService;
import se.talvitec.mumla.util.HumlaServiceFragment;

@RunWith(RobolectricTestRunner.class)
public class MumlaActivityTest {
	/**
	 * Sixteen hex digits, shown by the activity as "0123-4567-89AB-CDEF".
	 */
	private static final String ANDROID_ID = "0123456789abcdef";

	private HttpServer mAuthServer;
	private MumlaActivity mActivity;

	/** Runs the main looper until the condition holds, as the app's background work finishes. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 25 ms, about five seconds; it then returns without failing, so
		// callers assert the condition themselves.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			// Idling runs callbacks that background work has posted to the main thread, such as
			// showing a dialog.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Before
	public void start() throws Exception {
		// Started before the activity so the silent check in onCreate can reach it; stop() frees
		// port 8080 for the next test.
		mAuthServer = AuthServer.start();
		Context context = RuntimeEnvironment.getApplication();
		// Must be set before the activity is built, because onCreate binds the device-id view.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		mActivity = Robolectric.buildActivity(MumlaActivity.class).setup().get();
	}

	@After
	public void stop() {
		mAuthServer.stop(0);
	}

	private String clipboard() {
		ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	private Dialog connectAndAwaitAnswer() throws InterruptedException {
		mActivity.findViewById(R.id.btn_connect).performClick();
		// The progress dialog appears at once on click; the answer dialog replaces it after the
		// check returns.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		return ShadowDialog.getLatestDialog();
	}

	private static String title(Dialog dialog) {
		return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
	}

	@Test
	public void startShowsDeviceIdAndStoresTheDeviceCheck() throws Exception {
		TextView deviceId = mActivity.findViewById(R.id.txt_device_id);
		System.out.println("MumlaActivity started; txt_device_id shows " + deviceId.getText());
		// "0123456789abcdef" is upper-cased and grouped in fours with dashes.
		assertEquals("0123-4567-89AB-CDEF", deviceId.getText().toString());
		deviceId.performClick();
		// The copy keeps the upper case but drops the dashes.
		assertEquals("0123456789ABCDEF", clipboard());

		// The silent check runs in the background and stores the status from the server's refusal.
		await(() -> PreferenceManager.getDefaultSharedPreferences(mActivity).contains("device_auth_status"));
		assertEquals("BELUM TERDAFTAR",
				PreferenceManager.getDefaultSharedPreferences(mActivity).getString("device_auth_status", null));
	}

	@Test
	public void connectIsRefusedByTheLicenceServer() throws Exception {
		AlertDialog denied = (AlertDialog) connectAndAwaitAnswer();
		assertEquals("[!] AKSES DITOLAK", title(denied));
		String message = ((TextView) denied.findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.contains("DEVICE ID : 0123-4567-89AB-CDEF"));
		assertEquals("SALIN DEVICE ID", denied.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0123456789ABCDEF", clipboard());
		// The click created the blank server, and the refusal left its empty host unchanged.
		assertEquals("", mActivity.getDatabase().getServers().get(0).getHost());

		// With nothing on port 8080 the check cannot reach the server, and the dialog title
		// reports it offline.
		mAuthServer.stop(0);
		assertEquals("STATUS : SERVER OFFLINE", title(connectAndAwaitAnswer()));
	}

	private MumlaService connectBehindTheCheck(int port) throws InterruptedException {
		// The table starts empty in each test, so this row is the first one and becomes the
		// pending server.
		mActivity.getDatabase().addServer(new Server(-1, "Kanal", "localhost", port, "radio1", ""));
		connectAndAwaitAnswer();
		// Clears the serverless start from onCreate, so the next started service is the one from
		// connectToServerWithPerm.
		shadowOf(mActivity).clearStartedServices();
		mActivity.connectToServerWithPerm();
		Intent started = shadowOf(mActivity).getNextStartedService();
		assertEquals(port, ((Server) started.getSerializableExtra(MumlaService.EXTRA_SERVER)).getPort());
		// The service is built from the very intent the activity sent; startCommand makes it
		// connect.
		return Robolectric.buildService(MumlaService.class, started).create().startCommand(0, 1).get();
	}

	@Test
	public void connectToServerWithPermConnectsToThePendingServer() throws Exception {
		// A listening loopback socket with backlog 1 completes the TCP handshake without accept(),
		// which is enough for the connection check.
		try (ServerSocket voiceServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			MumlaService service = connectBehindTheCheck(voiceServer.getLocalPort());
			await(service::isConnectionEstablished);
			assertTrue(service.isConnectionEstablished());
			// Closes the client socket.
			service.onDestroy();
		}
	}

	@Test
	public void connectToServerWithPermWithNothingListening() throws Exception {
		// Binding to port 0 and closing again gives a port where nothing listens, so the connect
		// is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		MumlaService service = connectBehindTheCheck(closed.getLocalPort());
		// A fixed wait rather than await, since the test expects the connection to stay down.
		Thread.sleep(500);
		assertFalse(service.isConnectionEstablished());
	}

	@Test
	public void serviceFragmentGetsTheRunningServiceThroughTheActivity() {
		// onCreate stores this service in the static that the activity's getService returns.
		MumlaService service = Robolectric.buildService(MumlaService.class).create().get();
		HumlaServiceFragment fragment = new HumlaServiceFragment();
		// commitNow attaches at once, so the fragment has registered with the activity before the
		// assertion.
		mActivity.getSupportFragmentManager().beginTransaction().add(fragment, "service").commitNow();
		assertSame(service, fragment.getService());
	}
}
