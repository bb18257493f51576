// Stand-in for Firebase's component factory: makes a component's instance from a container.
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
