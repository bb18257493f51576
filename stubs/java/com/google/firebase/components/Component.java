// Stand-in for Firebase's component: an interface, its dependencies and the factory that makes its
// instance from a container.
package com.google.firebase.components;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Component<T> {

    private final Set<Class<? super T>> interfaces;
    private final Set<Dependency> dependencies;
    private final ComponentFactory<T> factory;

    private Component(Set<Class<? super T>> interfaces, Set<Dependency> dependencies,
            ComponentFactory<T> factory) {
        this.interfaces = Collections.unmodifiableSet(interfaces);
        this.dependencies = Collections.unmodifiableSet(dependencies);
        this.factory = factory;
    }

    /** A builder for a component providing anInterface. */
    public static <T> Builder<T> builder(Class<T> anInterface) {
        return new Builder<T>(anInterface);
    }

    public Set<Class<? super T>> getProvidedInterfaces() {
        return interfaces;
    }

    public Set<Dependency> getDependencies() {
        return dependencies;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    public static final class Builder<T> {
        private final Set<Class<? super T>> interfaces = new LinkedHashSet<Class<? super T>>();
        private final Set<Dependency> dependencies = new LinkedHashSet<Dependency>();
        private ComponentFactory<T> factory;

        private Builder(Class<T> anInterface) {
            interfaces.add(anInterface);
        }

        /** Adds a dependency. */
        public Builder<T> add(Dependency dependency) {
            // No check is made here, while Firebase throws IllegalArgumentException when a
            // component depends on an interface it provides itself.
            dependencies.add(dependency);
            return this;
        }

        /** Sets the factory. */
        public Builder<T> factory(ComponentFactory<T> factory) {
            this.factory = factory;
            return this;
        }

        /** Builds the component; the factory must be set. */
        public Component<T> build() {
            if (factory == null) {
                throw new IllegalStateException("no factory set");
            }
            return new Component<T>(new LinkedHashSet<Class<? super T>>(interfaces),
                    new LinkedHashSet<Dependency>(dependencies), factory);
        }
    }
}
