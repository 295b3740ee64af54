/*
 * Main screen: on creation it shows the device id, starts MumlaService without a server and runs a
 * silent device check. The connect button takes the first stored server, records it as pending and
 * hands it to DevicePreAuth.verifyAndConnect. connectToServerWithPerm later starts the service
 * with that pending server as an intent extra, which makes the service connect. The activity is
 * also the HumlaServiceProvider for its fragments, tracking attached ones and returning the
 * running service.
 */
package se.talvitec.mumla.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.talkienet.poc.R;

import java.util.ArrayList;
import java.util.List;

import se.talvitec.humla.model.Server;
import se.talvitec.mumla.db.MumlaDatabase;
import se.talvitec.mumla.service.IMumlaService;
import se.talvitec.mumla.service.MumlaService;
import se.talvitec.mumla.util.DevicePreAuth;
import se.talvitec.mumla.util.DeviceUtils;
import se.talvitec.mumla.util.HumlaServiceFragment;
import se.talvitec.mumla.util.HumlaServiceProvider;

public class MumlaActivity extends AppCompatActivity implements HumlaServiceProvider {
	private final List<HumlaServiceFragment> mServiceFragments = new ArrayList<HumlaServiceFragment>();
	private MumlaDatabase mDatabase;
	private Server mServerPendingPerm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mDatabase = new MumlaDatabase(this);

		DeviceUtils.bindDeviceIdView(getWindow().getDecorView(), this);
		findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Server> servers = mDatabase.getServers();
				// An empty table gets a blank server on port 64738, so the first click always has
				// one to use; addServer also gives it its row id.
				if (servers.isEmpty()) {
					Server server = new Server(-1, "", "", 64738, "", "");
					mDatabase.addServer(server);
					servers.add(server);
				}
				// getServers orders by _id, so this is the oldest stored row.
				connectToServer(servers.get(0));
			}
		});

		// No server extra here, so the service starts without connecting.
		startService(new Intent(this, MumlaService.class));
		DevicePreAuth.checkSilent(this);
	}

	@Override
	protected void onDestroy() {
		// The database helper is owned by this activity and is closed before the activity goes
		// away.
		mDatabase.close();
		super.onDestroy();
	}

	public MumlaDatabase getDatabase() {
		return mDatabase;
	}

	/** Keeps the server pending while the device check runs; the check connects when it allows. */
	public void connectToServer(Server server) {
		mServerPendingPerm = server;
		DevicePreAuth.verifyAndConnect(this, server);
	}

	/**
	 * Sends whatever server the last connectToServer call left pending.
	 */
	public void connectToServerWithPerm() {
		startService(new Intent(this, MumlaService.class).putExtra(MumlaService.EXTRA_SERVER, mServerPendingPerm));
	}

	@Override
	public void addServiceFragment(HumlaServiceFragment serviceFragment) {
		mServiceFragments.add(serviceFragment);
	}

	@Override
	public void removeServiceFragment(HumlaServiceFragment serviceFragment) {
		mServiceFragments.remove(serviceFragment);
	}

	@Override
	public IMumlaService getService() {
		// Null while no MumlaService has been created.
		return MumlaService.getInstance();
	}
}
