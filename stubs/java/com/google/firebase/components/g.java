// Stand-in for Firebase's component factory: makes a component's instance from a container.
package com.google.firebase.components;

public interface g<T> {
    T create(e_2 container);
}
