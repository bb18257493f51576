package com.lorneto.ksaendeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.components.d_2;
import com.google.firebase.components.e_2;
import com.google.firebase.j.c_2;
import com.google.firebase.j.f_2;
import com.google.firebase.j.h;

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
        com.google.firebase.j.d_2.a().b().clear();
    }

    @After
    public void tearDown() {
        com.google.firebase.j.d_2.a().b().clear();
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
        d_2<h> component = c_2.b();
        Set<f_2> versions = new LinkedHashSet<>(List.of(new f_2("fire-core", "19.3.0"), new f_2("kotlin", "1.3.72")));
        h publisher = component.getFactory().create(new e_2() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> Set<T> b(Class<T> type) {
                return type == f_2.class ? (Set<T>) versions : Set.of();
            }
        });
        assertEquals("fire-core/19.3.0 kotlin/1.3.72", publisher.a());

        com.google.firebase.j.d_2.a().b().add(new f_2("fire-iid", "20.1.5"));
        com.google.firebase.j.d_2.a().b().add(new f_2("fire-fcm", "20.1.7"));
        assertEquals("fire-core/19.3.0 kotlin/1.3.72 fire-iid/20.1.5 fire-fcm/20.1.7", publisher.a());
    }
}
