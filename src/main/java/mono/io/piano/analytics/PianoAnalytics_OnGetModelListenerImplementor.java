/*
 * Forwards the Model object that onGetModel receives to a managed peer, via a native method
 * registered when the class loads. The constructor activates the managed instance only for this
 * exact class, not for subclasses.
 */
package mono.io.piano.analytics;

public class PianoAnalytics_OnGetModelListenerImplementor
	implements
		mono.android.IGCUserPeer,
		io.piano.analytics.PianoAnalytics.OnGetModelListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The single entry maps n_onGetModel, which takes one Model and returns void, to its
		// handler getter on the invoker type. The trailing empty string only closes the
		// concatenation.
		__md_methods = 
			"n_onGetModel:(Lio/piano/analytics/Model;)V:GetOnGetModel_Lio_piano_analytics_Model_Handler:IO.Piano.Analytics.PianoAnalytics/IOnGetModelListenerInvoker, Xam.PE.Atinternet.Binding.Droid\n" +
			"";
		mono.android.Runtime.register ("IO.Piano.Analytics.PianoAnalytics+IOnGetModelListenerImplementor, Xam.PE.Atinternet.Binding.Droid", PianoAnalytics_OnGetModelListenerImplementor.class, __md_methods);
	}
	public PianoAnalytics_OnGetModelListenerImplementor ()
	{
		super ();
		if (this.getClass () == PianoAnalytics_OnGetModelListenerImplementor.class)
			mono.android.TypeManager.Activate ("IO.Piano.Analytics.PianoAnalytics+IOnGetModelListenerImplementor, Xam.PE.Atinternet.Binding.Droid", "", this, new java.lang.Object[] {  });
	}
	public void onGetModel (io.piano.analytics.Model p0)
	{
		n_onGetModel (p0);
	}
	private native void n_onGetModel (io.piano.analytics.Model p0);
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
