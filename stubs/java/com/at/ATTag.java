/*
 * Stand-in for the ATTag class of the analytics SDK that TagXiti calls, which no registry serves.
 * It keeps the tag's settings; ATParams writes each hit to the log and sends nothing.
 */
package com.at;

import android.content.Context;

public class ATTag {

	static ATTag current;

	final String domain;
	final String siteId;
	final String site;

	private ATTag(String domain, String siteId, String site) {
		this.domain = domain;
		this.siteId = siteId;
		this.site = site;
	}

	public static ATTag init(Context context, String domain, String siteId, String site) {
		current = new ATTag(domain, siteId, site);
		return current;
	}
}
