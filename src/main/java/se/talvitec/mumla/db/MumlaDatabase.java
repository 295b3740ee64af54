/*
 * SQLite helper, version 1, for a single table of voice servers. getServers reads every row,
 * ordered by _id, into Server objects. addServer inserts a row and writes the generated id back
 * into the Server, while updateServer rewrites the row with the server's id. Both build their row
 * from values, which holds the five non-id fields, so _id is left to AUTOINCREMENT.
 */
package se.talvitec.mumla.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import se.talvitec.humla.model.Server;

public class MumlaDatabase extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "mumla.db";

	private static final String TABLE_SERVER = "server";
	private static final String[] SERVER_COLUMNS = {"_id", "name", "host", "port", "username", "password"};

	public MumlaDatabase(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_SERVER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, host TEXT, "
				+ "port INTEGER, username TEXT, password TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<Server> getServers() {
		List<Server> servers = new ArrayList<Server>();
		Cursor c = getReadableDatabase().query(TABLE_SERVER, SERVER_COLUMNS, null, null, null, null, "_id");
		while (c.moveToNext()) {
			// Cursor indices follow the order of SERVER_COLUMNS: 0 is _id and 5 is password.
			servers.add(new Server(c.getLong(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4), c.getString(5)));
		}
		c.close();
		return servers;
	}

	public void addServer(Server server) {
		// SQLiteDatabase.insert returns -1 on failure, so a failed insert leaves the server with
		// id -1.
		server.setId(getWritableDatabase().insert(TABLE_SERVER, null, values(server)));
	}

	public void updateServer(Server server) {
		// The id is bound as a string argument; if no row has that id, nothing changes.
		getWritableDatabase().update(TABLE_SERVER, values(server), "_id = ?", new String[]{String.valueOf(server.getId())});
	}

	private static ContentValues values(Server server) {
		ContentValues values = new ContentValues();
		values.put("name", server.getName());
		values.put("host", server.getHost());
		values.put("port", server.getPort());
		values.put("username", server.getUsername());
		values.put("password", server.getPassword());
		return values;
	}
}
