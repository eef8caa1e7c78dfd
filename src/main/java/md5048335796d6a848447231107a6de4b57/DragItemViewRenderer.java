/*
 * A Java peer for a managed type running under the Mono Android runtime. The static block
 * registers this class under the managed type name in the string, with an empty method table, so
 * this class routes no methods of its own. Each constructor calls super and then, for exact
 * instances only, activates the matching managed object. refList keeps references on behalf of the
 * runtime through the IGCUserPeer callbacks.
 */
package md5048335796d6a848447231107a6de4b57;

public class DragItemViewRenderer
	extends md51558244f76c53b6aeda52c8a337f2c37.VisualElementRenderer_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Evdevex.ListView.XForms.Android.DragItemViewRenderer, Evdevex.SfListView.XForms.Android", DragItemViewRenderer.class, __md_methods);
	}


	public DragItemViewRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// The class check skips activation while a subclass is being built. The signature string
		// lists the managed parameter types in the same order as the Object array.
		if (getClass () == DragItemViewRenderer.class)
			mono.android.TypeManager.Activate ("Evdevex.ListView.XForms.Android.DragItemViewRenderer, Evdevex.SfListView.XForms.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	public DragItemViewRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == DragItemViewRenderer.class)
			mono.android.TypeManager.Activate ("Evdevex.ListView.XForms.Android.DragItemViewRenderer, Evdevex.SfListView.XForms.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public DragItemViewRenderer (android.content.Context context)
	{
		super (context);
		if (getClass () == DragItemViewRenderer.class)
			mono.android.TypeManager.Activate ("Evdevex.ListView.XForms.Android.DragItemViewRenderer, Evdevex.SfListView.XForms.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	/**
	 * Created on first use. It keeps strong references to the objects the runtime adds, so they
	 * stay reachable until monodroidClearReferences empties it.
	 */
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// The null check lets clear be called before any reference has been added.
		if (refList != null)
			refList.clear ();
	}
}
