// Stand-in for Firebase's user-agent publisher interface: what c_2 implements.
package com.google.firebase.j;

public interface h {
    /** The user-agent string of the registered library versions. */
    String a();
}
