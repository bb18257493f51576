// Stand-in for Firebase's global library-version registrar (the heartbeat side): one instance
// holding a plain set that library versions can be added to.
package com.google.firebase.platforminfo;

import java.util.LinkedHashSet;
import java.util.Set;

public final class GlobalLibraryVersionRegistrar {

    private static final GlobalLibraryVersionRegistrar INSTANCE = new GlobalLibraryVersionRegistrar();

    private final Set<LibraryVersion> versions = new LinkedHashSet<LibraryVersion>();

    private GlobalLibraryVersionRegistrar() {
    }

    /** The one instance. */
    public static GlobalLibraryVersionRegistrar getInstance() {
        return INSTANCE;
    }

    /** The registered library versions; a plain, modifiable set. */
    public Set<LibraryVersion> getRegisteredVersions() {
        return versions;
    }
}
