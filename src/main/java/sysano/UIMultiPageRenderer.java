/*
 * Serves as the Java-side peer of a managed renderer hosted by the Mono runtime. The static block
 * registers the class and its bridged methods with the runtime. Each constructor creates the
 * managed counterpart. Each overridden view callback forwards to a native method that the runtime
 * binds to a managed handler. refList keeps Java-side references alive on behalf of the runtime.
 */
package sysano;

public class UIMultiPageRenderer
	extends crc643f46942d9dd1fff9.VisualElementRenderer_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each line holds a native method name, its JNI signature and the managed handler getter.
		// For example, "(ZIIII)V" means a boolean and four ints with a void return, matching
		// onLayout.
		__md_methods = 
			"n_onLayout:(ZIIII)V:GetOnLayout_ZIIIIHandler\n" +
			"n_onAttachedToWindow:()V:GetOnAttachedToWindowHandler\n" +
			"n_onDetachedFromWindow:()V:GetOnDetachedFromWindowHandler\n" +
			"n_onMeasure:(II)V:GetOnMeasure_IIHandler\n" +
			"";
		mono.android.Runtime.register ("Xam.PE.UIComponents.Droid.Navigation.Page.MultiPage.UIMultiPageRenderer, Xam.PE.UIComponents.Droid", UIMultiPageRenderer.class, __md_methods);
	}


	public UIMultiPageRenderer (android.content.Context p0)
	{
		super (p0);
		// Activation runs only when the object is exactly this class. A subclass such as
		// UiMultiPageWithHeaderRenderer activates its own managed type, so the object is never
		// activated twice.
		if (getClass () == UIMultiPageRenderer.class)
			mono.android.TypeManager.Activate ("Xam.PE.UIComponents.Droid.Navigation.Page.MultiPage.UIMultiPageRenderer, Xam.PE.UIComponents.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { p0 });
	}


	public UIMultiPageRenderer (android.content.Context p0, android.util.AttributeSet p1)
	{
		super (p0, p1);
		if (getClass () == UIMultiPageRenderer.class)
			mono.android.TypeManager.Activate ("Xam.PE.UIComponents.Droid.Navigation.Page.MultiPage.UIMultiPageRenderer, Xam.PE.UIComponents.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	public UIMultiPageRenderer (android.content.Context p0, android.util.AttributeSet p1, int p2)
	{
		super (p0, p1, p2);
		if (getClass () == UIMultiPageRenderer.class)
			mono.android.TypeManager.Activate ("Xam.PE.UIComponents.Droid.Navigation.Page.MultiPage.UIMultiPageRenderer, Xam.PE.UIComponents.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1, p2 });
	}

	public void onLayout (boolean p0, int p1, int p2, int p3, int p4)
	{
		// Layout is handled entirely by the bound managed handler, and the Java superclass's
		// onLayout is not called here.
		n_onLayout (p0, p1, p2, p3, p4);
	}

	private native void n_onLayout (boolean p0, int p1, int p2, int p3, int p4);


	public void onAttachedToWindow ()
	{
		n_onAttachedToWindow ();
	}

	private native void n_onAttachedToWindow ();


	public void onDetachedFromWindow ()
	{
		n_onDetachedFromWindow ();
	}

	private native void n_onDetachedFromWindow ();


	public void onMeasure (int p0, int p1)
	{
		n_onMeasure (p0, p1);
	}

	private native void n_onMeasure (int p0, int p1);

	/**
	 * Created on the first added reference. It holds strong references so those objects stay
	 * reachable from the Java heap until monodroidClearReferences runs.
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
