/*
 * Voice service that records itself in a static field while it exists, so activities can reach it.
 * It connects whenever a start intent carries a Server extra, and gates push-to-talk on the
 * connection.
 */
package se.talvitec.mumla.service;

import android.content.Intent;

import se.talvitec.humla.HumlaService;
import se.talvitec.humla.model.Server;

public class MumlaService extends HumlaService implements IMumlaService {
	public static final String EXTRA_SERVER = "server";

	private static MumlaService sInstance;

	/** The running service, null when none runs. */
	public static MumlaService getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart can deliver a null intent; then, as with a missing extra, nothing
		// connects.
		Server server = intent == null ? null : (Server) intent.getSerializableExtra(EXTRA_SERVER);
		if (server != null) connect(server);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Cleared so getInstance returns null once the service is gone.
		sInstance = null;
		super.onDestroy();
	}

	@Override
	public void onTalkKeyDown() {
		// Pressing before the connection is up is ignored.
		if (isConnectionEstablished()) setTalkingState(true);
	}

	@Override
	public void onTalkKeyUp() {
		// Release clears talking even when not connected, so talking cannot stay on after a drop.
		setTalkingState(false);
	}
}
