// Stand-in for Firebase's component: an interface, its dependencies and the factory that makes its
// instance from a container.
package com.google.firebase.components;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class d_2<T> {

    private final Set<Class<? super T>> interfaces;
    private final Set<n> dependencies;
    private final g<T> factory;

    private d_2(Set<Class<? super T>> interfaces, Set<n> dependencies, g<T> factory) {
        this.interfaces = Collections.unmodifiableSet(interfaces);
        this.dependencies = Collections.unmodifiableSet(dependencies);
        this.factory = factory;
    }

    /** A builder for a component providing anInterface. */
    public static <T> b_2<T> a(Class<T> anInterface) {
        return new b_2<T>(anInterface);
    }

    public Set<Class<? super T>> getInterfaces() {
        return interfaces;
    }

    public Set<n> getDependencies() {
        return dependencies;
    }

    public g<T> getFactory() {
        return factory;
    }

    public static final class b_2<T> {
        private final Set<Class<? super T>> interfaces = new LinkedHashSet<Class<? super T>>();
        private final Set<n> dependencies = new LinkedHashSet<n>();
        private g<T> factory;

        private b_2(Class<T> anInterface) {
            interfaces.add(anInterface);
        }

        /** Adds a dependency. */
        public b_2<T> b(n dependency) {
            dependencies.add(dependency);
            return this;
        }

        /** Sets the factory. */
        public b_2<T> f(g<T> factory) {
            this.factory = factory;
            return this;
        }

        /** Builds the component; the factory must be set. */
        public d_2<T> d() {
            if (factory == null) {
                throw new IllegalStateException("no factory set");
            }
            return new d_2<T>(new LinkedHashSet<Class<? super T>>(interfaces),
                    new LinkedHashSet<n>(dependencies), factory);
        }
    }
}
