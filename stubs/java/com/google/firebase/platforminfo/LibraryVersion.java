// Stand-in for Firebase's library version: a plain name/version pair.
package com.google.firebase.platforminfo;

public final class LibraryVersion {

    private final String name;
    private final String version;

    /**
     * A null name or version is accepted here, unlike Firebase's class, which rejects null on
     * creation.
     */
    public LibraryVersion(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getLibraryName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LibraryVersion)) {
            return false;
        }
        LibraryVersion other = (LibraryVersion) o;
        return name.equals(other.name) && version.equals(other.version);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + version.hashCode();
    }
}
