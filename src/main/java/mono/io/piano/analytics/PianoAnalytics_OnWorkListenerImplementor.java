/*
 * Registers and activates a managed peer for the Piano Analytics work listener. Its method table
 * is empty, so no native callbacks are bound, and the class offers only activation and the
 * reference list.
 */
package mono.io.piano.analytics;

public class PianoAnalytics_OnWorkListenerImplementor
	implements
		mono.android.IGCUserPeer,
		io.piano.analytics.PianoAnalytics.OnWorkListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("IO.Piano.Analytics.PianoAnalytics+IOnWorkListenerImplementor, Xam.PE.Atinternet.Binding.Droid", PianoAnalytics_OnWorkListenerImplementor.class, __md_methods);
	}
	public PianoAnalytics_OnWorkListenerImplementor ()
	{
		super ();
		if (this.getClass () == PianoAnalytics_OnWorkListenerImplementor.class)
			mono.android.TypeManager.Activate ("IO.Piano.Analytics.PianoAnalytics+IOnWorkListenerImplementor, Xam.PE.Atinternet.Binding.Droid", "", this, new java.lang.Object[] {  });
	}
	/**
	 * Holds added objects until they are cleared, and stays null until the first add.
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
