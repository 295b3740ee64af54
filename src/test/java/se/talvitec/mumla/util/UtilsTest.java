/*
 * Table-driven checks on three helpers: host extraction and message cleanup in HtmlUtils,
 * aspect-keeping downscale in BitmapUtils, and channel-tree flattening in ModelUtils. Each case
 * gives an input and the exact result expected.
 */
package se.talvitec.mumla.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.talvitec.humla.model.IChannel;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Test
	public void htmlUtils() {
		// Only the host is returned, without the scheme, port or path.
		assertEquals("voice.example.org", HtmlUtils.getHostnameFromLink("https://voice.example.org:64738/path"));
		// Text without a scheme yields null, as does a link with a space in its host.
		assertNull(HtmlUtils.getHostnameFromLink("voice.example.org"));
		assertNull(HtmlUtils.getHostnameFromLink("http://bad host/"));

		// Groups opening with "(:" that contain a digit are removed together with their leading
		// space; a group without digits stays, and null comes back as null.
		assertEquals("Welcome to TalkieNet!", HtmlUtils.sanitizeMessage("Welcome to TalkieNet (:42 users) (: id7)!"));
		assertEquals("Smile (: no digits)", HtmlUtils.sanitizeMessage("Smile (: no digits)"));
		assertEquals("plain", HtmlUtils.sanitizeMessage("plain"));
		assertNull(HtmlUtils.sanitizeMessage(null));
	}

	@Test
	public void resizeKeepingAspect() {
		Bitmap wide = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
		// Scaling by 0.5 makes 400x100 into 200x50, so the longer side fits the 200 limit.
		Bitmap fitted = BitmapUtils.resizeKeepingAspect(wide, 200, 200);
		assertEquals(200, fitted.getWidth());
		assertEquals(50, fitted.getHeight());

		Bitmap tall = Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888);
		fitted = BitmapUtils.resizeKeepingAspect(tall, 200, 200);
		// Scaling by 0.5 makes 100x400 into 50x200.
		assertEquals(50, fitted.getWidth());
		assertEquals(200, fitted.getHeight());

		Bitmap small = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		// A bitmap already within the bounds comes back as the same instance, not enlarged.
		assertSame(small, BitmapUtils.resizeKeepingAspect(small, 200, 200));
	}

	@Test
	public void channelListIsDepthFirst() {
		Channel leaf = new Channel();
		Channel lobby = new Channel(leaf, null);
		Channel other = new Channel();
		Channel root = new Channel(lobby, other);
		// Depth-first pre-order: root, then lobby and its leaf, then other; lobby's null
		// subchannel is left out.
		assertEquals(Arrays.<IChannel>asList(root, lobby, leaf, other), ModelUtils.getChannelList(root));
	}

	private static class Channel implements IChannel {
		private final List<IChannel> mSubchannels;

		Channel(IChannel... subchannels) {
			// Copied into a new list; no arguments gives an empty subchannel list.
			mSubchannels = new ArrayList<IChannel>(Arrays.asList(subchannels));
		}

		@Override
		public List<IChannel> getSubchannels() {
			return mSubchannels;
		}
	}
}
