/*
 * Checks the core's module lookup through the singleton from INTLModules.getInstance(). The
 * two-argument getChannelInstance builds an object of a named class once and then returns that
 * same object. It gives null when the class doesn't exist or isn't of the requested type. The
 * four-argument form hands a sequence id to the class's String constructor and keeps the new
 * object only when its last argument is true.
 */
package com.fenvitix.tools;

import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.core.interfaces.INewToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** How the core creates plug-ins and monitors by class name. */
@RunWith(RobolectricTestRunner.class)
public class INTLModulesTest {

    /**
     * Gives the four-argument lookup a public class with a public String constructor, so each test
     * can read back which sequence id built an instance.
     */
    public static class Probe {
        final String seqId;

        public Probe(String seqId) {
            this.seqId = seqId;
        }
    }

    @Test
    public void monitorsAreCreatedOnceByNameAndCheckedForType() {
        INTLModules modules = INTLModules.getInstance();
        ILifeCycle first = modules.getChannelInstance(ILifeCycle.class, "com.fenvitix.SchemeLifeCycleObserver");
        assertNotNull(first);
        assertSame(first, modules.getChannelInstance(ILifeCycle.class, "com.fenvitix.SchemeLifeCycleObserver"));
        // The name resolves, but that class isn't an INewToken, so the type check yields null
        // instead of a cast failure.
        assertNull(modules.getChannelInstance(INewToken.class, "com.fenvitix.SchemeLifeCycleObserver"));
        assertNull(modules.getChannelInstance(ILifeCycle.class, "com.fenvitix.NoSuchLifeCycleObserver"));
    }

    @Test
    public void pluginsGetTheSequenceIdAndAreCachedOnlyWhenAsked() {
        INTLModules modules = INTLModules.getInstance();
        String name = Probe.class.getName();
        // Built with caching off, then with caching on, so a and b are distinct objects.
        Probe a = modules.getChannelInstance(Probe.class, name, "seq-a", false);
        Probe b = modules.getChannelInstance(Probe.class, name, "seq-b", true);
        assertEquals("seq-a", a.seqId);
        assertNotSame(a, b);
        // Asking again with caching off returns the cached b, still holding seq-b, instead of
        // building a new object with seq-c.
        Probe c = modules.getChannelInstance(Probe.class, name, "seq-c", false);
        assertSame(b, c);
        assertEquals("seq-b", c.seqId);
    }
}
