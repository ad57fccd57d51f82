/*
 * Relays Firebase Remote Config update callbacks from Java to a managed peer. Loading the class
 * registers the two native callbacks with the Mono runtime. The constructor activates the managed
 * instance. onError and onUpdate then pass their single argument unchanged to the matching native
 * method.
 */
package mono.com.google.firebase.remoteconfig;

public class ConfigUpdateListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.google.firebase.remoteconfig.ConfigUpdateListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry ends in a newline and holds four colon-separated fields: the native name, its
		// JNI signature, a handler getter, and the invoker type with its assembly. Both signatures
		// take one object and return void.
		__md_methods = 
			"n_onError:(Lcom/google/firebase/remoteconfig/FirebaseRemoteConfigException;)V:GetOnError_Lcom_google_firebase_remoteconfig_FirebaseRemoteConfigException_Handler:Com.Google.Firebase.Remoteconfig.IConfigUpdateListenerInvoker, Xam.PE.Firebase.Binding.Android\n" +
			"n_onUpdate:(Lcom/google/firebase/remoteconfig/ConfigUpdate;)V:GetOnUpdate_Lcom_google_firebase_remoteconfig_ConfigUpdate_Handler:Com.Google.Firebase.Remoteconfig.IConfigUpdateListenerInvoker, Xam.PE.Firebase.Binding.Android\n" +
			"";
		mono.android.Runtime.register ("Com.Google.Firebase.Remoteconfig.IConfigUpdateListenerImplementor, Xam.PE.Firebase.Binding.Android", ConfigUpdateListenerImplementor.class, __md_methods);
	}
	public ConfigUpdateListenerImplementor ()
	{
		super ();
		// The class check limits activation to exact instances, so an instance of a subclass skips
		// this call.
		if (this.getClass () == ConfigUpdateListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Google.Firebase.Remoteconfig.IConfigUpdateListenerImplementor, Xam.PE.Firebase.Binding.Android", "", this, new java.lang.Object[] {  });
	}
	public void onError (com.google.firebase.remoteconfig.FirebaseRemoteConfigException p0)
	{
		n_onError (p0);
	}
	private native void n_onError (com.google.firebase.remoteconfig.FirebaseRemoteConfigException p0);
	public void onUpdate (com.google.firebase.remoteconfig.ConfigUpdate p0)
	{
		n_onUpdate (p0);
	}
	private native void n_onUpdate (com.google.firebase.remoteconfig.ConfigUpdate p0);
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
