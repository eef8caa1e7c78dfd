// Stand-in for the Xamarin.Android (Mono) runtime's mono.android.Runtime, a host program that
// cannot run here. register() records each managed type with its Java class and native methods.
package mono.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Runtime
{
	public static final class Registration
	{
		public final String managedType;
		public final Class<?> javaClass;
		public final List<String> methods;

		Registration (String managedType, Class<?> javaClass, List<String> methods)
		{
			this.managedType = managedType;
			this.javaClass = javaClass;
			this.methods = methods;
		}
	}

	public static final List<Registration> registrations = new ArrayList<> ();

	public static void register (String managedType, Class<?> javaClass, String methods)
	{
		List<String> lines = new ArrayList<> ();
		for (String line : methods.split ("\n"))
			if (!line.isEmpty ())
				lines.add (line);
		registrations.add (new Registration (managedType, javaClass, lines));
	}
}
