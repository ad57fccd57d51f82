/*
 * Maps each app-level consent mode to the visitor-mode string that PianoAnalytics uses, so callers
 * never handle those strings themselves.
 */
package com.fenvalix.atinternet;

import io.piano.analytics.PianoAnalytics;

public enum VisitorMode {
    OptOut,
    OptIn,
    NoConsent,
    Exempt;

    public String stringValue() {
        switch (this) {
            case OptOut:
                return PianoAnalytics.PrivacyVisitorMode.OPTOUT.stringValue();
            case OptIn:
                return PianoAnalytics.PrivacyVisitorMode.OPTIN.stringValue();
            case NoConsent:
                return PianoAnalytics.PrivacyVisitorMode.NO_CONSENT.stringValue();
            case Exempt:
                return PianoAnalytics.PrivacyVisitorMode.EXEMPT.stringValue();
            // Each of the four constants has a case above, so this branch returns an empty string
            // only for a constant that has no case.
            default:
                return "";
        }
    }
}
