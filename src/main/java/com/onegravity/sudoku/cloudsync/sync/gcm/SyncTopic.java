/*
 * Parses and holds a GCM topic name of the form /topics/<type>_<userId>, using a regex to split it
 * into a type and a user id. The factories build the current user's games and settings topics. The
 * receiver compares the parsed parts to filter and route messages.
 */
package com.onegravity.sudoku.cloudsync.sync.gcm;

import com.app.core.cloud.CloudCredentials;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SyncTopic {
    /**
     * The greedy first group runs to the last underscore, so /topics/sync_games_u42 gives type
     * sync_games and user u42. A user id containing an underscore or any symbol does not match.
     */
    private static final Pattern TOPIC_PATTERN = Pattern.compile("^\\/topics\\/([a-zA-Z_]+)_([a-zA-Z0-9]+)$");

    //------------------------------------------------------------------------------------------------------------------
    // static factories for the different topics used for cloud sync

    static SyncTopic gamesTopic()    { return new SyncTopic("/topics/sync_games_"    + CloudCredentials.getUserId()); }
    static SyncTopic settingsTopic() { return new SyncTopic("/topics/sync_settings_" + CloudCredentials.getUserId()); }

    //------------------------------------------------------------------------------------------------------------------
    // SyncTopic details

    private final String name;
    private final String type;
    private final String userId;

    /**
     * Rejects null or non-matching names with IllegalArgumentException, so every instance has
     * non-null name, type and user id.
     */
    SyncTopic(String name) {
        if (name == null) throw new IllegalArgumentException("name parameter can't be Null");
        Matcher m = TOPIC_PATTERN.matcher(name);
        if (! m.matches()) throw new IllegalArgumentException("Invalid topic format: " + name + ". Must be: " + TOPIC_PATTERN.toString());
        this.name = name;
        this.type = m.group(1);
        this.userId = m.group(2);
    }

    final String getName() {
        return name;
    }

    final String getType() {
        return type;
    }

    final String getUserId() {
        return userId;
    }
}
