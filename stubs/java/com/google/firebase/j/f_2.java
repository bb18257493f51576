// Stand-in for Firebase's library version: a plain name/version pair.
package com.google.firebase.j;

public final class f_2 {

    private final String name;
    private final String version;

    public f_2(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /** Library name. */
    public String b() {
        return name;
    }

    /** Library version. */
    public String c() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof f_2)) {
            return false;
        }
        f_2 other = (f_2) o;
        return name.equals(other.name) && version.equals(other.version);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + version.hashCode();
    }
}
