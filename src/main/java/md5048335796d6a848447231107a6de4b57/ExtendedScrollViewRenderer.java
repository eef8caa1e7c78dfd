/*
 * A Java peer for a managed scroll-view type under the Mono Android runtime. The static block
 * registers the class with a method table, and the six overrides (measure, scroll computation,
 * fling, intercept, touch and scroll-changed) each forward their arguments straight to a native
 * method bound to a managed handler. None of them calls its super implementation from Java. The
 * constructors activate the managed object only for exact instances, and refList keeps references
 * for the runtime.
 */
package md5048335796d6a848447231107a6de4b57;

public class ExtendedScrollViewRenderer
	extends md51558244f76c53b6aeda52c8a337f2c37.ScrollViewRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each line reads name:JNI signature:handler, one for each native method below. For
		// example, (II)V means two ints returning void, and (Landroid/view/MotionEvent;)Z takes a
		// MotionEvent and returns a boolean. Changing a native method's parameters needs the
		// matching entry changed too.
		__md_methods = 
			"n_onMeasure:(II)V:GetOnMeasure_IIHandler\n" +
			"n_computeScroll:()V:GetComputeScrollHandler\n" +
			"n_fling:(I)V:GetFling_IHandler\n" +
			"n_onInterceptTouchEvent:(Landroid/view/MotionEvent;)Z:GetOnInterceptTouchEvent_Landroid_view_MotionEvent_Handler\n" +
			"n_onTouchEvent:(Landroid/view/MotionEvent;)Z:GetOnTouchEvent_Landroid_view_MotionEvent_Handler\n" +
			"n_onScrollChanged:(IIII)V:GetOnScrollChanged_IIIIHandler\n" +
			"";
		mono.android.Runtime.register ("Evdevex.ListView.XForms.Android.ExtendedScrollViewRenderer, Evdevex.SfListView.XForms.Android", ExtendedScrollViewRenderer.class, __md_methods);
	}


	public ExtendedScrollViewRenderer (android.content.Context context)
	{
		super (context);
		// Activation runs only when the object is exactly this class. The string names the managed
		// types of the arguments in order.
		if (getClass () == ExtendedScrollViewRenderer.class)
			mono.android.TypeManager.Activate ("Evdevex.ListView.XForms.Android.ExtendedScrollViewRenderer, Evdevex.SfListView.XForms.Android", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public ExtendedScrollViewRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == ExtendedScrollViewRenderer.class)
			mono.android.TypeManager.Activate ("Evdevex.ListView.XForms.Android.ExtendedScrollViewRenderer, Evdevex.SfListView.XForms.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public ExtendedScrollViewRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		if (getClass () == ExtendedScrollViewRenderer.class)
			mono.android.TypeManager.Activate ("Evdevex.ListView.XForms.Android.ExtendedScrollViewRenderer, Evdevex.SfListView.XForms.Android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}


	@Override
	public void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		// Measurement is left wholly to the native handler. Any setMeasuredDimension call must
		// come from the managed side, because super is not called here.
		n_onMeasure (widthMeasureSpec, heightMeasureSpec);
	}

	private native void n_onMeasure (int widthMeasureSpec, int heightMeasureSpec);


	@Override
	public void computeScroll ()
	{
		// Scroll computation runs only through the native handler.
		n_computeScroll ();
	}

	private native void n_computeScroll ();


	@Override
	public void fling (int velocityY)
	{
		// velocityY is passed through unchanged.
		n_fling (velocityY);
	}

	private native void n_fling (int velocityY);


	@Override
	public boolean onInterceptTouchEvent (android.view.MotionEvent event)
	{
		// Whatever the handler returns decides whether this view takes the gesture from its
		// children.
		return n_onInterceptTouchEvent (event);
	}

	private native boolean n_onInterceptTouchEvent (android.view.MotionEvent event);


	@Override
	public boolean onTouchEvent (android.view.MotionEvent event)
	{
		// The boolean returned by the handler is what Android uses to decide whether the touch was
		// consumed.
		return n_onTouchEvent (event);
	}

	private native boolean n_onTouchEvent (android.view.MotionEvent event);


	@Override
	public void onScrollChanged (int left, int top, int oldLeft, int oldTop)
	{
		// All four scroll positions go to the handler in the same order Android supplies them.
		n_onScrollChanged (left, top, oldLeft, oldTop);
	}

	private native void n_onScrollChanged (int left, int top, int oldLeft, int oldTop);

	/**
	 * Filled lazily by the runtime and emptied only by monodroidClearReferences.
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
		if (refList != null)
			refList.clear ();
	}
}
