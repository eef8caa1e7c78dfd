/*
 * A Java peer for a managed label renderer under the Mono Android runtime. The static block
 * registers the class with an empty method table, so no methods of its own are routed to managed
 * code. Each constructor calls super and then activates the managed counterpart when the object is
 * exactly this class. refList holds references the runtime hands over through the IGCUserPeer
 * callbacks.
 */
package md5048335796d6a848447231107a6de4b57;

public class SfLabelRenderer
	extends md51558244f76c53b6aeda52c8a337f2c37.LabelRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Evdevex.ListView.XForms.Android.SfLabelRenderer, Evdevex.SfListView.XForms.Android", SfLabelRenderer.class, __md_methods);
	}


	public SfLabelRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// The getClass check keeps subclasses from being activated under this type's name. The
		// signature string must list the managed types in the order of the Object array.
		if (getClass () == SfLabelRenderer.class)
			mono.android.TypeManager.Activate ("Evdevex.ListView.XForms.Android.SfLabelRenderer, Evdevex.SfListView.XForms.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	public SfLabelRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == SfLabelRenderer.class)
			mono.android.TypeManager.Activate ("Evdevex.ListView.XForms.Android.SfLabelRenderer, Evdevex.SfListView.XForms.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public SfLabelRenderer (android.content.Context context)
	{
		super (context);
		if (getClass () == SfLabelRenderer.class)
			mono.android.TypeManager.Activate ("Evdevex.ListView.XForms.Android.SfLabelRenderer, Evdevex.SfListView.XForms.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	/**
	 * Created on first use. It keeps added objects strongly reachable until they are cleared.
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
		// The null check makes a clear before any add a no-op.
		if (refList != null)
			refList.clear ();
	}
}
