// Stand-in for Firebase's component dependency: only the set-of kind exists.
package com.google.firebase.components;

public final class Dependency {

    private final Class<?> anInterface;
    private final boolean set;

    private Dependency(Class<?> anInterface, boolean set) {
        this.anInterface = anInterface;
        this.set = set;
    }

    /** A dependency on the set of all instances of the interface. */
    public static Dependency setOf(Class<?> anInterface) {
        return new Dependency(anInterface, true);
    }

    public Class<?> getInterface() {
        return anInterface;
    }

    public boolean isSet() {
        return set;
    }
}
