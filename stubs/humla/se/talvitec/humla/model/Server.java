/*
 * Stand-in for the Humla library's Server model (the maker's own library, served by no registry):
 * a voice server's address and login, serializable so that it travels in an Intent extra.
 */
package se.talvitec.humla.model;

import java.io.Serializable;

public class Server implements Serializable {
	private long mId;
	private String mName;
	private String mHost;
	private int mPort;
	private String mUsername;
	private String mPassword;

	public Server(long id, String name, String host, int port, String username, String password) {
		mId = id;
		mName = name;
		mHost = host;
		mPort = port;
		mUsername = username;
		mPassword = password;
	}

	public long getId() { return mId; }
	public void setId(long id) { mId = id; }
	public String getName() { return mName; }
	public void setName(String name) { mName = name; }
	public String getHost() { return mHost; }
	public void setHost(String host) { mHost = host; }
	public int getPort() { return mPort; }
	public void setPort(int port) { mPort = port; }
	public String getUsername() { return mUsername; }
	public void setUsername(String username) { mUsername = username; }
	public String getPassword() { return mPassword; }
	public void setPassword(String password) { mPassword = password; }
}
