// Stand-in for Firebase's component dependency: only the set-of kind exists.
package com.google.firebase.components;

public final class n {

    private final Class<?> anInterface;
    private final boolean set;

    private n(Class<?> anInterface, boolean set) {
        this.anInterface = anInterface;
        this.set = set;
    }

    /** A dependency on the set of all instances of the interface. */
    public static n g(Class<?> anInterface) {
        return new n(anInterface, true);
    }

    public Class<?> getInterface() {
        return anInterface;
    }

    public boolean isSet() {
        return set;
    }
}
