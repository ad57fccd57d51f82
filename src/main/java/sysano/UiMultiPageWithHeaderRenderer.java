/*
 * Serves as the Java-side peer of a managed renderer that extends UIMultiPageRenderer. It
 * registers only its own onLayout bridge with the Mono runtime, and it inherits the attach, detach
 * and measure forwarding from the parent. Its constructors create the managed counterpart in the
 * same way the parent's do.
 */
package sysano;

public class UiMultiPageWithHeaderRenderer
	extends sysano.UIMultiPageRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Only onLayout is listed, because it is the only callback this class overrides; the other
		// bridged callbacks are registered by the parent.
		__md_methods = 
			"n_onLayout:(ZIIII)V:GetOnLayout_ZIIIIHandler\n" +
			"";
		mono.android.Runtime.register ("Xam.PE.UIComponents.Droid.Navigation.Page.MultiPage.UiMultiPageWithHeaderRenderer, Xam.PE.UIComponents.Droid", UiMultiPageWithHeaderRenderer.class, __md_methods);
	}


	public UiMultiPageWithHeaderRenderer (android.content.Context p0)
	{
		super (p0);
		// The parent constructor skips activation because getClass() is this subclass, so this
		// check is the only place the object is activated.
		if (getClass () == UiMultiPageWithHeaderRenderer.class)
			mono.android.TypeManager.Activate ("Xam.PE.UIComponents.Droid.Navigation.Page.MultiPage.UiMultiPageWithHeaderRenderer, Xam.PE.UIComponents.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { p0 });
	}


	public UiMultiPageWithHeaderRenderer (android.content.Context p0, android.util.AttributeSet p1)
	{
		super (p0, p1);
		if (getClass () == UiMultiPageWithHeaderRenderer.class)
			mono.android.TypeManager.Activate ("Xam.PE.UIComponents.Droid.Navigation.Page.MultiPage.UiMultiPageWithHeaderRenderer, Xam.PE.UIComponents.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	public UiMultiPageWithHeaderRenderer (android.content.Context p0, android.util.AttributeSet p1, int p2)
	{
		super (p0, p1, p2);
		if (getClass () == UiMultiPageWithHeaderRenderer.class)
			mono.android.TypeManager.Activate ("Xam.PE.UIComponents.Droid.Navigation.Page.MultiPage.UiMultiPageWithHeaderRenderer, Xam.PE.UIComponents.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1, p2 });
	}

	public void onLayout (boolean p0, int p1, int p2, int p3, int p4)
	{
		// This override replaces the parent's onLayout, so layout goes through this class's native
		// binding and not the parent's.
		n_onLayout (p0, p1, p2, p3, p4);
	}

	private native void n_onLayout (boolean p0, int p1, int p2, int p3, int p4);

	/**
	 * This list is separate from the parent's private refList, so references added through this
	 * class are held and cleared only here.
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
