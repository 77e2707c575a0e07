/*
 * Converts feed HTML to plain text after removing img tags, opening link tags and a "Tweet" at the
 * very start of the input.
 */
package com.vallanor.android.dc.util;

import android.text.Html;

public class HtmlText {
	public static String stripHtml(String formattedText) {
		return Html.fromHtml(
				formattedText.replaceAll("<img[^>]*>", "")
						.replaceAll("<a href[^>]*>", "")
						.replaceAll("^Tweet", "")

		).toString();
	}
}
