// Stand-in for the Xamarin.Android (Mono) runtime's mono.android.TypeManager, a host program that
// cannot run here. Activate() records the activation of a managed peer; nothing managed runs.
package mono.android;

import java.util.ArrayList;
import java.util.List;

public class TypeManager
{
	public static final class Activation
	{
		public final String managedType;
		public final String signature;
		public final Object instance;
		public final Object[] arguments;

		Activation (String managedType, String signature, Object instance, Object[] arguments)
		{
			this.managedType = managedType;
			this.signature = signature;
			this.instance = instance;
			this.arguments = arguments;
		}
	}

	public static final List<Activation> activations = new ArrayList<> ();

	public static void Activate (String managedType, String signature, Object instance, Object[] arguments)
	{
		activations.add (new Activation (managedType, signature, instance, arguments));
	}
}
