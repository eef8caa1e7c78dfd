// Stand-in for the Xamarin.Android (Mono) runtime's mono.android.IGCUserPeer, which this build
// cannot have: the host program that runs the managed peers. Only what the wrappers call.
package mono.android;

public interface IGCUserPeer
{
	void monodroidAddReference (java.lang.Object obj);
	void monodroidClearReferences ();
}
