/*
 * Hands the privacy mode string that onGetPrivacyMode receives to a managed peer via a native
 * method. Registration in the static block binds that method by name and signature, and the
 * constructor activates the managed counterpart.
 */
package mono.io.piano.analytics;

public class PianoAnalytics_OnGetPrivacyModeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		io.piano.analytics.PianoAnalytics.OnGetPrivacyModeListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onGetPrivacyMode:(Ljava/lang/String;)V:GetOnGetPrivacyMode_Ljava_lang_String_Handler:IO.Piano.Analytics.PianoAnalytics/IOnGetPrivacyModeListenerInvoker, Xam.PE.Atinternet.Binding.Droid\n" +
			"";
		// Registration runs once per class load and ties this Java type to the named managed type
		// using the method table built just above, so the table must be assigned first.
		mono.android.Runtime.register ("IO.Piano.Analytics.PianoAnalytics+IOnGetPrivacyModeListenerImplementor, Xam.PE.Atinternet.Binding.Droid", PianoAnalytics_OnGetPrivacyModeListenerImplementor.class, __md_methods);
	}
	public PianoAnalytics_OnGetPrivacyModeListenerImplementor ()
	{
		super ();
		if (this.getClass () == PianoAnalytics_OnGetPrivacyModeListenerImplementor.class)
			mono.android.TypeManager.Activate ("IO.Piano.Analytics.PianoAnalytics+IOnGetPrivacyModeListenerImplementor, Xam.PE.Atinternet.Binding.Droid", "", this, new java.lang.Object[] {  });
	}
	public void onGetPrivacyMode (java.lang.String p0)
	{
		n_onGetPrivacyMode (p0);
	}
	private native void n_onGetPrivacyMode (java.lang.String p0);
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
