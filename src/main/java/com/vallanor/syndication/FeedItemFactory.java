/*
 * Lets callers obtain FeedItem objects through create without naming a concrete class.
 */
package com.vallanor.syndication;

public interface FeedItemFactory {
	public FeedItem create();
}
