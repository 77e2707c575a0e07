/*
 * Replaces a few HTML entity names with plain characters, for example rsquo; becomes an apostrophe
 * and hellip; becomes three dots, and drops nbsp; entirely; a null argument throws.
 */
package com.vallanor.android.dc.util;

public class TextPretty {
	
	public static String fromHtml(final String html) {
		return html.replaceAll("nbsp;", "")
				.replaceAll("rsquo;", "'")
				.replaceAll("ndash;", "-")
				.replaceAll("ldquo;", "\"")
				.replaceAll("rdquo;", "\"")
				.replaceAll("hellip;", "...")
				;
	}
}
