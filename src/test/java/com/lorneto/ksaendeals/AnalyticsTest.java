/*
 * Covers two services that outlive a single screen: the application's analytics tracker, which
 * must be created once and reused, and the user-agent string from DefaultUserAgentPublisher. The
 * second test builds the publisher through its registered factory with an inline container. It
 * then adds entries to the global registrar to show that they are appended on later calls. Setup
 * and teardown empty that global set.
 */
package com.lorneto.ksaendeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.platforminfo.GlobalLibraryVersionRegistrar;
import com.google.firebase.platforminfo.LibraryVersion;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Before
    public void setUp() {
        AppHost.start();
        // The registrar is a process-wide singleton, so entries left by another test would leak
        // into the expected string.
        GlobalLibraryVersionRegistrar.getInstance().getRegisteredVersions().clear();
    }

    @After
    public void tearDown() {
        GlobalLibraryVersionRegistrar.getInstance().getRegisteredVersions().clear();
    }

    @Test
    public void theTrackerIsCreatedOnceAndThenReused() {
        OffersApplication app = (OffersApplication) RuntimeEnvironment.getApplication();
        Tracker tracker = app.getTracker();
        assertNotNull(tracker);
        assertSame(tracker, app.getTracker());
    }

    @Test
    public void userAgentJoinsTheLibraryVersionsThenTheHeartbeatOnes() {
        Component<UserAgentPublisher> component = DefaultUserAgentPublisher.component();
        // LinkedHashSet keeps insertion order, which fixes the order of the tokens in the expected
        // string.
        Set<LibraryVersion> versions = new LinkedHashSet<>(List.of(new LibraryVersion("fire-core", "19.3.0"), new LibraryVersion("kotlin", "1.3.72")));
        UserAgentPublisher publisher = component.getFactory().create(new ComponentContainer() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> Set<T> setOf(Class<T> type) {
                // Only LibraryVersion has a set here, and any other type gets an empty set.
                return type == LibraryVersion.class ? (Set<T>) versions : Set.of();
            }
        });
        assertEquals("fire-core/19.3.0 kotlin/1.3.72", publisher.getUserAgent());

        GlobalLibraryVersionRegistrar.getInstance().getRegisteredVersions().add(new LibraryVersion("fire-iid", "20.1.5"));
        GlobalLibraryVersionRegistrar.getInstance().getRegisteredVersions().add(new LibraryVersion("fire-fcm", "20.1.7"));
        // The same publisher now yields the fixed part, a space, then the registered entries in
        // the order the registrar's set iterates them.
        assertEquals("fire-core/19.3.0 kotlin/1.3.72 fire-iid/20.1.5 fire-fcm/20.1.7", publisher.getUserAgent());
    }
}
