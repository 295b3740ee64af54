/*
 * Stand-in for the Humla library's channel model (the maker's own library, served by no registry):
 * only the member that TalkieNet calls.
 */
package se.talvitec.humla.model;

import java.util.List;

public interface IChannel {
	List<IChannel> getSubchannels();
}
