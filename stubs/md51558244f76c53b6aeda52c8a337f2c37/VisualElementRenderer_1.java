// Stand-in for Xamarin.Forms' Android platform renderer VisualElementRenderer_1 (its generated Java peer):
// part of the Xamarin host, which cannot run here. A plain ViewGroup with the constructors the wrappers call.
package md51558244f76c53b6aeda52c8a337f2c37;

public class VisualElementRenderer_1
	extends android.view.ViewGroup
{
	public VisualElementRenderer_1 (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
	}

	public VisualElementRenderer_1 (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
	}

	public VisualElementRenderer_1 (android.content.Context context)
	{
		super (context);
	}

	@Override
	protected void onLayout (boolean changed, int l, int t, int r, int b)
	{
		for (int i = 0; i < getChildCount (); i++)
			getChildAt (i).layout (0, 0, r - l, b - t);
	}
}
