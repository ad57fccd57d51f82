/*
 * Passes the configuration string that Piano Analytics delivers to onGetConfiguration on to a
 * managed peer through a native method. The static block registers that one native callback before
 * any instance exists, and the constructor activates the managed side.
 */
package mono.io.piano.analytics;

public class PianoAnalytics_OnGetConfigurationListenerImplementor
	implements
		mono.android.IGCUserPeer,
		io.piano.analytics.PianoAnalytics.OnGetConfigurationListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onGetConfiguration:(Ljava/lang/String;)V:GetOnGetConfiguration_Ljava_lang_String_Handler:IO.Piano.Analytics.PianoAnalytics/IOnGetConfigurationListenerInvoker, Xam.PE.Atinternet.Binding.Droid\n" +
			"";
		mono.android.Runtime.register ("IO.Piano.Analytics.PianoAnalytics+IOnGetConfigurationListenerImplementor, Xam.PE.Atinternet.Binding.Droid", PianoAnalytics_OnGetConfigurationListenerImplementor.class, __md_methods);
	}
	public PianoAnalytics_OnGetConfigurationListenerImplementor ()
	{
		super ();
		if (this.getClass () == PianoAnalytics_OnGetConfigurationListenerImplementor.class)
			mono.android.TypeManager.Activate ("IO.Piano.Analytics.PianoAnalytics+IOnGetConfigurationListenerImplementor, Xam.PE.Atinternet.Binding.Droid", "", this, new java.lang.Object[] {  });
	}
	public void onGetConfiguration (java.lang.String p0)
	{
		n_onGetConfiguration (p0);
	}
	private native void n_onGetConfiguration (java.lang.String p0);
	/**
	 * The list is created on the first added reference and is cleared rather than dropped. It
	 * keeps every added object reachable until monodroidClearReferences runs, and an object added
	 * twice is kept as two entries.
	 */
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
