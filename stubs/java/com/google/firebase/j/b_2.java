// Stand-in for Firebase's user-agent component factory: makes the c_2 publisher from a container.
package com.google.firebase.j;

import com.google.firebase.components.e_2;
import com.google.firebase.components.g;

public final class b_2 {

    private b_2() {
    }

    /** The factory that c_2.b() registers. */
    public static g<h> b() {
        return new g<h>() {
            @Override
            public h create(e_2 container) {
                return c_2.access$500(container);
            }
        };
    }
}
