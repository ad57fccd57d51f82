/*
 * Stand-in for the ATParams class of the analytics SDK that TagXiti calls, which no registry
 * serves. It gathers a hit's parameters and writes them, with the last ATTag's settings, to the
 * log (tag "ATTag") on xt_sendTag; nothing leaves the device.
 */
package com.at;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class ATParams {

	public enum clicType { action }

	private final Map<String, String> parametres = new TreeMap<String, String>();

	public void setPage(String page) {
		parametres.put("p", page);
	}

	public void setLevel2(String level2) {
		parametres.put("s2", level2);
	}

	public void setCustomCritera(String numero, String valeur) {
		parametres.put("x" + numero, valeur);
	}

	public void xt_click(String level2, String action, clicType type) {
		parametres.put("s2", level2);
		parametres.put("click", type.name());
		parametres.put("p", action);
	}

	public void xt_sendTag() {
		ATTag tag = ATTag.current;
		Log.i("ATTag", "domain=" + tag.domain + " siteId=" + tag.siteId + " site=" + tag.site + " " + parametres);
	}
}
