/*
 * Flattens a channel tree into a list in depth-first pre-order, adding each channel before
 * visiting its subchannels.
 */
package se.talvitec.mumla.util;

import java.util.LinkedList;
import java.util.List;

import se.talvitec.humla.model.IChannel;

public class ModelUtils {
	public static List<IChannel> getChannelList(IChannel from) {
		List<IChannel> channels = new LinkedList<IChannel>();
		getChannelList(from, channels);
		return channels;
	}

	private static void getChannelList(IChannel from, List<IChannel> to) {
		to.add(from);
		List<IChannel> list = from.getSubchannels();
		// getSubchannels must not return null. Null entries inside the list are skipped, and
		// recursion depth grows with tree depth.
		for(IChannel channel : list) {
			if(channel != null) {
				getChannelList(channel, to);
			}
		}
	}
}
