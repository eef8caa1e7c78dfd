// Stand-in for Xamarin.Forms' Android platform renderer LabelRenderer (its generated Java peer):
// part of the Xamarin host, which cannot run here. A plain VisualElementRenderer_1 with the constructors the wrappers call.
package md51558244f76c53b6aeda52c8a337f2c37;

public class LabelRenderer
	extends VisualElementRenderer_1
{
	public LabelRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
	}

	public LabelRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
	}

	public LabelRenderer (android.content.Context context)
	{
		super (context);
	}
}
