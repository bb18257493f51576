// Stand-in for Firebase's user-agent publisher interface, which DefaultUserAgentPublisher
// implements.
package com.google.firebase.platforminfo;

public interface UserAgentPublisher {
    /** The user-agent string of the registered library versions. */
    String getUserAgent();
}
