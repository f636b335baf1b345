/* Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): a data message, built from its data map
 * (the constructor is the stand-in's own, for the host that delivers messages). */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
