/*
 * Relays the privacy ID string given to onGetPrivacyId to a managed peer through a native method.
 * Loading the class registers the callback with the Mono runtime, so the native link exists before
 * any instance is built.
 */
package mono.io.piano.analytics;

public class PianoAnalytics_OnGetPrivacyIdListenerImplementor
	implements
		mono.android.IGCUserPeer,
		io.piano.analytics.PianoAnalytics.OnGetPrivacyIdListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onGetPrivacyId:(Ljava/lang/String;)V:GetOnGetPrivacyId_Ljava_lang_String_Handler:IO.Piano.Analytics.PianoAnalytics/IOnGetPrivacyIdListenerInvoker, Xam.PE.Atinternet.Binding.Droid\n" +
			"";
		mono.android.Runtime.register ("IO.Piano.Analytics.PianoAnalytics+IOnGetPrivacyIdListenerImplementor, Xam.PE.Atinternet.Binding.Droid", PianoAnalytics_OnGetPrivacyIdListenerImplementor.class, __md_methods);
	}
	public PianoAnalytics_OnGetPrivacyIdListenerImplementor ()
	{
		super ();
		// Activation receives an empty signature and an empty argument array, matching the
		// no-argument constructor.
		if (this.getClass () == PianoAnalytics_OnGetPrivacyIdListenerImplementor.class)
			mono.android.TypeManager.Activate ("IO.Piano.Analytics.PianoAnalytics+IOnGetPrivacyIdListenerImplementor, Xam.PE.Atinternet.Binding.Droid", "", this, new java.lang.Object[] {  });
	}
	public void onGetPrivacyId (java.lang.String p0)
	{
		// The string, null included, goes to the native method as received; the Java side does no
		// check or conversion.
		n_onGetPrivacyId (p0);
	}
	private native void n_onGetPrivacyId (java.lang.String p0);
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
