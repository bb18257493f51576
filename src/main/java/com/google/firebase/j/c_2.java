package com.google.firebase.j;

import com.google.firebase.components.n;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements h {
    private final String a;
    private final d_2 b;

    /**
     * The string for infos is built once here; only the second set is re-read on each call.
     */
    c_2(Set<f_2> infos, d_2 heartbeatService) {
        this.a = d(infos);
        this.b = heartbeatService;
    }

    /**
     * Joins each entry as "b()/c()", with one space between entries and none after the last; an
     * empty set gives an empty string.
     */
    private static String d(Set<f_2> infos) {
        StringBuilder sb = new StringBuilder();
        Iterator<f_2> i = infos.iterator();
        while (i.hasNext()) {
            f_2 in = i.next();
            sb.append(in.b());
            sb.append('/');
            sb.append(in.c());
            if (i.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String a() {
        // When the second set is empty the cached string is returned alone, so no trailing space
        // is added.
        if (this.b.b().isEmpty()) {
            return this.a;
        }
        return this.a + ' ' + d(this.b.b());
    }

    public static com.google.firebase.components.d_2<h> b() {
        com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(h.class);
        builder.b(n.g(f_2.class));
        builder.f(b_2.b());
        return builder.d();
    }

    // Builds the instance for the factory registered in b()
    static h access$500(com.google.firebase.components.e_2 container) {
        return new c_2(container.b(f_2.class), d_2.a());
    }
}
