/*
 * Connection check and push-to-talk press and release, implemented by MumlaService and handed to
 * fragments by a HumlaServiceProvider.
 */
package se.talvitec.mumla.service;

public interface IMumlaService {
	boolean isConnectionEstablished();
	void onTalkKeyDown();
	void onTalkKeyUp();
}
