package md5048335796d6a848447231107a6de4b57;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mono.android.Runtime;
import mono.android.TypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RendererHostExampleTest {
    private static final String ASSEMBLY = ", Evdevex.SfListView.XForms.Android";
    private static final String CONTEXT = "Android.Content.Context, Mono.Android";
    /**
     * Signatures chain parameter type names with colons, so ATTRS extends CONTEXT and STYLE
     * extends ATTRS.
     */
    private static final String ATTRS = CONTEXT + ":Android.Util.IAttributeSet, Mono.Android";
    private static final String STYLE = ATTRS + ":System.Int32, mscorlib";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyConstructorRegistersItsTypeOnceAndActivatesItsPeer() {
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        int before = TypeManager.activations.size();
        List<View> views = RendererHostExample.run(context, attrs, 7);

        String[] types = {"DragItemViewRenderer", "ExtendedScrollViewRenderer", "SfLabelRenderer"};
        for (int t = 0; t < types.length; t++) {
            String managed = "Evdevex.ListView.XForms.Android." + types[t] + ASSEMBLY;
            int registered = 0;
            for (Runtime.Registration r : Runtime.registrations) {
                if (r.managedType.equals(managed)) {
                    registered++;
                    // Views come three per type in constructor order, so type t sits at 3t to
                    // 3t+2; for example, SfLabelRenderer (t=2) uses views 6, 7 and 8.
                    assertEquals(views.get(3 * t).getClass(), r.javaClass);
                    // Only ExtendedScrollViewRenderer registers native methods (six); the other
                    // two register an empty list.
                    assertEquals(types[t].equals("ExtendedScrollViewRenderer") ? 6 : 0, r.methods.size());
                }
            }
            assertEquals(managed, 1, registered);

            String[] signatures = {CONTEXT, ATTRS, STYLE};
            Object[][] arguments = {{context}, {context, attrs}, {context, attrs, 7}};
            for (int c = 0; c < 3; c++) {
                // Activations must be appended in the same order as the views, offset by the
                // earlier count.
                TypeManager.Activation a = TypeManager.activations.get(before + 3 * t + c);
                assertEquals(managed, a.managedType);
                assertEquals(signatures[c], a.signature);
                assertSame(views.get(3 * t + c), a.instance);
                assertArrayEquals(arguments[c], a.arguments);
            }
        }
        // Three types times three constructors gives nine new activations.
        assertEquals(before + 9, TypeManager.activations.size());
    }

    @Test
    public void gcBridgeAddsAndClearsReferences() throws Exception {
        for (View view : new View[] {new DragItemViewRenderer(context), new ExtendedScrollViewRenderer(context), new SfLabelRenderer(context)}) {
            mono.android.IGCUserPeer peer = (mono.android.IGCUserPeer) view;
            peer.monodroidClearReferences();
            peer.monodroidAddReference("a");
            peer.monodroidAddReference("b");
            // refList is private, so it is read through reflection.
            Field field = view.getClass().getDeclaredField("refList");
            field.setAccessible(true);
            ArrayList<?> refs = (ArrayList<?>) field.get(view);
            assertEquals(List.of("a", "b"), refs);
            peer.monodroidClearReferences();
            // The list fetched before clearing must itself be emptied, so clearing cannot just
            // replace it.
            assertTrue(refs.isEmpty());
        }
    }
}
