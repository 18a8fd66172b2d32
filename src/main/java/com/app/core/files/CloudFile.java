package com.app.core.files;

import com.app.core.cloud.CloudCredentials;
import com.app.core.cloud.FileKind;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.cloudsync.sync.NtpClock;

import java.io.Closeable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CloudFile and CloudFileInput/CloudFileWriter all provide the same information: FileKind, Timestamp and ClientId.
 * <br/>
 * To avoid redundancy CloudFileInput/CloudFileWriter use a CloudFile to get this information.
 */
public abstract class CloudFile implements Closeable {

    // Pattern to validate a CloudSyncFile name, format: <prefix>_<client_id>_<timestamp>_<random part>
    private static final Pattern NAME_PATTERN = Pattern.compile("^(sudoku10k_games|sudoku10k_settings|sudoku10k_identifier)_([a-zA-Z0-9]{8})_([0-9]+)_([a-zA-Z0-9]{8})$");

    private final String fileName;

    private String prefix;

    private FileKind kind;

    private String clientId;

    private long timestamp;

    private String randomPart;

    /**
     * This constructor is used by cloud storage / file reader when parsing the file name.
     */
    public CloudFile(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name parameter can't be Null");
        }

        fileName = name;
        Matcher matcher = NAME_PATTERN.matcher(fileName);

        if (matcher.matches()) {

            prefix = matcher.group(1);
            if ("sudoku10k_games".equals(prefix)) {
                kind = FileKind.Games;
            } else if ("sudoku10k_settings".equals(prefix)) {
                kind = FileKind.Settings;
            } else if ("sudoku10k_identifier".equals(prefix)) {
                kind = FileKind.UserId;
            }

            // get client id
            clientId = matcher.group(2);

            // get the timestamp and parse it into a long
            String timestampString = matcher.group(3);
            try {
                timestamp = Long.parseLong(timestampString);
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("Illegal file name format (invalid timestamp part): " + fileName);
            }

            // get the random part
            randomPart = matcher.group(4);
        }
    }

    /**
     * This constructor is used by cloud storage / file writer when creating the file name.
     */
    public CloudFile(FileKind kind) {
        prefix = (kind == FileKind.Games) ? "sudoku10k_games" : (kind == FileKind.Settings) ? "sudoku10k_settings" : "sudoku10k_identifier";
        this.kind = kind;
        clientId = CloudCredentials.getClientId();
        timestamp = NtpClock.currentTime();
        randomPart = AppUtils.randomString(8);
        fileName = prefix + "_" + clientId + "_" + timestamp + "_" + randomPart;
    }

    public final String getFileName() {
        return fileName;
    }

    public final FileKind getKind() {
        return kind;
    }

    public final String getClientId() {
        return clientId;
    }

    public final long getTimestamp() {
        return timestamp;
    }
}
