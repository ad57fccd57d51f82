/*
 * Forwards the User object delivered to onGetUser to a managed peer through a native method. The
 * static block registers that callback and the constructor activates the managed instance. The
 * reference list lets the peer keep other objects alive alongside it.
 */
package mono.io.piano.analytics;

public class PianoAnalytics_OnGetUserListenerImplementor
	implements
		mono.android.IGCUserPeer,
		io.piano.analytics.PianoAnalytics.OnGetUserListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onGetUser:(Lio/piano/analytics/User;)V:GetOnGetUser_Lio_piano_analytics_User_Handler:IO.Piano.Analytics.PianoAnalytics/IOnGetUserListenerInvoker, Xam.PE.Atinternet.Binding.Droid\n" +
			"";
		mono.android.Runtime.register ("IO.Piano.Analytics.PianoAnalytics+IOnGetUserListenerImplementor, Xam.PE.Atinternet.Binding.Droid", PianoAnalytics_OnGetUserListenerImplementor.class, __md_methods);
	}
	public PianoAnalytics_OnGetUserListenerImplementor ()
	{
		super ();
		if (this.getClass () == PianoAnalytics_OnGetUserListenerImplementor.class)
			mono.android.TypeManager.Activate ("IO.Piano.Analytics.PianoAnalytics+IOnGetUserListenerImplementor, Xam.PE.Atinternet.Binding.Droid", "", this, new java.lang.Object[] {  });
	}
	public void onGetUser (io.piano.analytics.User p0)
	{
		n_onGetUser (p0);
	}
	private native void n_onGetUser (io.piano.analytics.User p0);
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily, so a peer that never receives a reference holds no list, and
		// clearing before any add does nothing.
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
