/*
 * Stand-in for the Humla library's HumlaService (the maker's own library, served by no registry; the real one
 * speaks the Mumble protocol with Opus audio). It opens a TCP socket to the server and keeps the talking state
 * on which the real library would send voice.
 */
package se.talvitec.humla;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import se.talvitec.humla.model.Server;

public class HumlaService extends Service {
	private volatile Socket mSocket;
	private volatile boolean mTalking;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Connects off the main thread; {@link #isConnectionEstablished()} holds once the socket is open. */
	public void connect(final Server server) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(server.getHost(), server.getPort()), 5000);
					mSocket = socket;
				} catch (IOException e) {
					mSocket = null;
				}
			}
		}).start();
	}

	public boolean isConnectionEstablished() {
		Socket socket = mSocket;
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	public void setTalkingState(boolean talking) {
		mTalking = talking;
	}

	public boolean isTalking() {
		return mTalking;
	}

	@Override
	public void onDestroy() {
		try {
			if (mSocket != null) mSocket.close();
		} catch (IOException ignored) {}
		super.onDestroy();
	}
}
