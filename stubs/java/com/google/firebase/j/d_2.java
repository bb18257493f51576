// Stand-in for Firebase's global library-version registrar (the heartbeat side): one instance
// holding a plain set that library versions can be added to.
package com.google.firebase.j;

import java.util.LinkedHashSet;
import java.util.Set;

public final class d_2 {

    private static final d_2 INSTANCE = new d_2();

    private final Set<f_2> versions = new LinkedHashSet<f_2>();

    private d_2() {
    }

    /** The one instance. */
    public static d_2 a() {
        return INSTANCE;
    }

    /** The registered library versions; a plain, modifiable set. */
    public Set<f_2> b() {
        return versions;
    }
}
