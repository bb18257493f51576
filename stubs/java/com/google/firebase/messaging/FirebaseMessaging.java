// Stand-in for Firebase Cloud Messaging: topic subscriptions are only kept in a set (and logged);
// no message ever arrives.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<String>();

    private FirebaseMessaging() {
    }

    /** The one instance. */
    public static FirebaseMessaging a() {
        return INSTANCE;
    }

    /** Subscribes to a topic. */
    public synchronized void g(String topic) {
        topics.add(topic);
        Log.i("FirebaseMessaging", "subscribed to " + topic + ", topics " + topics);
    }

    /** Unsubscribes from a topic. */
    public synchronized void h(String topic) {
        topics.remove(topic);
        Log.i("FirebaseMessaging", "unsubscribed from " + topic + ", topics " + topics);
    }

    /** A copy of the subscribed topics. */
    public synchronized Set<String> getTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<String>(topics));
    }
}
