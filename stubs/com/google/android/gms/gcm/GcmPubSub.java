/*
 * Stand-in for Google Cloud Messaging topics (a Play services host, not rebuilt here): the topics
 * subscribed with a token are kept in memory.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class GcmPubSub {
    private static final GcmPubSub INSTANCE = new GcmPubSub();
    private final Set<String> topics = new HashSet<>();

    public static GcmPubSub getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void subscribe(String token, String topic, Bundle extras) throws IOException {
        topics.add(token + topic);
    }

    public synchronized void unsubscribe(String token, String topic) throws IOException {
        topics.remove(token + topic);
    }
}
