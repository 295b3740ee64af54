package se.talvitec.mumla.util;

import android.text.TextUtils;

import java.net.URI;

public class HtmlUtils {
	/**
	 * link must be non-null. Returns null when there is no "://", the link is malformed, or it has
	 * no host.
	 */
	public static String getHostnameFromLink(String link) {
		String host = null;

		if(link.contains("://")) {
			try {
				URI uri = URI.create(link);
				if(!TextUtils.isEmpty(uri.getHost())) {
					host = uri.getHost();
				}
			} catch (IllegalArgumentException e) {
			}
		}

		return host;
	}

	/**
	 * Removes parenthesised fragments that start with "(:" and contain a digit from
	 * server messages, together with any whitespace before them.
	 */
	public static String sanitizeMessage(String message) {
		if (message == null) return null;
		// Quick check to see if such a fragment can be present
		if (!message.contains("(:")) {
			return message;
		}
		try {
			// Matches optional whitespace, followed by '(:', followed by non-close-braces, followed by at least one digit, followed by non-close-braces, followed by ')'
			return message.replaceAll("\\s*\\(:[^)]*\\d+[^)]*\\)", "");
		} catch (Exception e) {
			return message;
		}
	}
}
