package md5048335796d6a848447231107a6de4b57;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The example of the renderer wrappers: does the host's part, as the Xamarin.Android runtime does it.
 * Constructs each wrapper with each of its constructors (which registers its managed type and activates
 * its managed peer), then, as the GC bridge does, adds a reference to each and clears it.
 */
public final class RendererHostExample
{
	/**
	 * attrs and defStyleAttr reach only the two- and three-argument constructors.
	 */
	public static List<View> run (Context context, AttributeSet attrs, int defStyleAttr)
	{
		List<View> views = new ArrayList<> ();
		views.add (new DragItemViewRenderer (context));
		views.add (new DragItemViewRenderer (context, attrs));
		views.add (new DragItemViewRenderer (context, attrs, defStyleAttr));
		views.add (new ExtendedScrollViewRenderer (context));
		views.add (new ExtendedScrollViewRenderer (context, attrs));
		views.add (new ExtendedScrollViewRenderer (context, attrs, defStyleAttr));
		views.add (new SfLabelRenderer (context));
		views.add (new SfLabelRenderer (context, attrs));
		views.add (new SfLabelRenderer (context, attrs, defStyleAttr));
		for (View view : views) {
			// Every renderer must implement IGCUserPeer, or this cast throws ClassCastException.
			mono.android.IGCUserPeer peer = (mono.android.IGCUserPeer) view;
			peer.monodroidAddReference (context);
			peer.monodroidClearReferences ();
		}
		// Returned so that the caller keeps the views reachable after their references were
		// cleared.
		return views;
	}
}
