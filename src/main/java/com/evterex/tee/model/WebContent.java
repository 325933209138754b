/*
 * Removes markup with a single regular expression, deleting every run from "<" to the next ">".
 * Entities are left undecoded.
 */
package com.evterex.tee.model;

/**
 * Turns the HTML of a post into its plain text.
 */
public class WebContent {
	/**
	 * Drops every tag and keeps the text between them: "see <a href=x>@bob</a>" gives "see @bob".
	 */
	public String outTag(String html) {
		return html.replaceAll("<[^>]*>", "");
	}
}
