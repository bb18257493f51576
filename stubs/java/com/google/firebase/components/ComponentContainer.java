// Stand-in for Firebase's component container: what a factory reads its dependencies from.
package com.google.firebase.components;

import java.util.Set;

public interface ComponentContainer {
    /** All instances registered for the interface. */
    <T> Set<T> setOf(Class<T> anInterface);
}
