// Stand-in for Xamarin.Forms' Android platform renderer ScrollViewRenderer (its generated Java peer):
// part of the Xamarin host, which cannot run here. A plain ScrollView with the constructors the wrappers call.
package md51558244f76c53b6aeda52c8a337f2c37;

public class ScrollViewRenderer
	extends android.widget.ScrollView
{
	public ScrollViewRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
	}

	public ScrollViewRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
	}

	public ScrollViewRenderer (android.content.Context context)
	{
		super (context);
	}
}
