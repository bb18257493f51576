/*
 * Builds a user-agent string of "name/version" tokens for the component framework. component()
 * registers a factory that asks the container for the set of LibraryVersion entries, and create()
 * hands that set and the global registrar to the constructor. The container's set is turned into a
 * string once, at construction. The registrar's set is read again on every getUserAgent() call, so
 * versions registered later still appear after the fixed part.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {
    /**
     * Fixed prefix of every result. It is computed from the injected set at construction, so later
     * changes to that set never show up.
     */
    private final String javaSdkVersionUserAgent;
    private final GlobalLibraryVersionRegistrar registrar;

    /**
     * The string for infos is built once here; only the second set is re-read on each call.
     */
    DefaultUserAgentPublisher(Set<LibraryVersion> infos,
            GlobalLibraryVersionRegistrar heartbeatService) {
        this.javaSdkVersionUserAgent = toUserAgent(infos);
        this.registrar = heartbeatService;
    }

    /**
     * Joins each entry as "name/version", with one space between entries and none after the last;
     * an empty set gives an empty string.
     */
    private static String toUserAgent(Set<LibraryVersion> infos) {
        StringBuilder sb = new StringBuilder();
        Iterator<LibraryVersion> i = infos.iterator();
        while (i.hasNext()) {
            LibraryVersion in = i.next();
            sb.append(in.getLibraryName());
            sb.append('/');
            sb.append(in.getVersion());
            if (i.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String getUserAgent() {
        // When the second set is empty the cached string is returned alone, so no trailing space
        // is added.
        if (this.registrar.getRegisteredVersions().isEmpty()) {
            return this.javaSdkVersionUserAgent;
        }
        // The registrar's set is read a second time here, and the join uses whatever that read
        // returns. Example: a fixed part "a/1" plus registered entries b/2 and c/3 gives "a/1 b/2
        // c/3".
        return this.javaSdkVersionUserAgent + ' '
                + toUserAgent(this.registrar.getRegisteredVersions());
    }

    public static Component<UserAgentPublisher> component() {
        Component.Builder<UserAgentPublisher> builder =
                Component.builder(UserAgentPublisher.class);
        // Declares the set dependency that create() later reads through container.setOf.
        builder.add(Dependency.setOf(LibraryVersion.class));
        builder.factory(DefaultUserAgentPublisher::create);
        return builder.build();
    }

    // Builds the instance for the factory registered in component()
    static UserAgentPublisher create(ComponentContainer container) {
        return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class),
                GlobalLibraryVersionRegistrar.getInstance());
    }
}
