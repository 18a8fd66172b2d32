package com.onegravity.sudoku.cloudsync.sync;

import android.os.SystemClock;

import com.onegravity.sudoku.util.AppLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends a basic SNTP request to an NTP server, parses the response, and calculates the device's
 * clock offset.
 */
public final class NtpClock {

    /**
     * Estimated server time, in ms since 1970, at the moment syncElapsed was taken.
     */
    static long offset;
    static long syncElapsed;
    private static long roundTripDelay;
    /**
     * Device clock minus server clock. It stays 0 until an update succeeds, so currentTime() is
     * device time until then.
     */
    static long baseTimeOffset;

    /**
     * updateInProgress lets only one update run at a time. Once ntpAvailable is true, later
     * requests do nothing.
     */
    static AtomicBoolean updateInProgress = new AtomicBoolean(false);
    static AtomicBoolean ntpAvailable = new AtomicBoolean(false);

    final static String[] ntpServers = {
        "0.pool.ntp.org",
        "1.pool.ntp.org",
        "2.pool.ntp.org",
        "3.pool.ntp.org"
    };

    /**
     * The server that is asked, as host or host:port (port 123 if none). The system property
     * "ntp.server" names it; it is this machine unless set. Without an answer currentTime() stays
     * device time.
     */
    static String ntpServer() {
        return System.getProperty("ntp.server", "127.0.0.1");
    }

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS");

    public static void requestUpdate() {
        // getAndSet ensures only one caller starts the thread. Every path clears the flag again.
        if (!updateInProgress.getAndSet(true)) {
            if (!ntpAvailable.get()) {
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        // Each of the 8 attempts asks the server of ntpServer(). Worst-case backoff
                        // alone is 2+4+…+128 = 254 s.
                        RetryTask<Void, Boolean> retryTask = new RetryTask<Void, Boolean>(8) {
                            @Override
                            protected final Boolean doAttempt() {
                                boolean success = false;
                                if (queryNtpServer(ntpServer())) {
                                    // Device time now minus server time now. Server time now is
                                    // offset plus the elapsed time since the response. For
                                    // example, a device running 5000 ms fast gets 5000, which
                                    // currentTime() subtracts.
                                    baseTimeOffset = System.currentTimeMillis() - (offset + (SystemClock
                                        .elapsedRealtime() - syncElapsed));
                                    success = true;
                                }
                                return success;
                            }

                            @Override
                            protected final boolean isSuccessful(Boolean result) {
                                return result;
                            }
                        };
                        boolean success = retryTask.retry();
                        ntpAvailable.set(success);
                        updateInProgress.set(false);
                    }
                }).start();
            } else {
                updateInProgress.set(false);
            }
        }
    }

    /**
     * This method will return NTP time and will work when the device's local time is incorrect.
     *
     * @return The current NTP time (milliseconds since January 1, 1970)
     * if the NTP update has been successful, otherwise it returns the device's local time.
     */
    public static long currentTime() {
        return System.currentTimeMillis() - baseTimeOffset;
    }

    /**
     * Blocking network I/O, so it must not be called on the main thread. The static fields change
     * only when it returns true.
     */
    static boolean queryNtpServer(String host) {

        // Seconds from January 1, 1900 (NTP epoch) to January 1, 1970 (Java epoch)
        final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

        DatagramSocket socket = null;
        try {
            AppLog.logDebug("SyncLog");

            // instantiating a socket with no arguments opens the socket to any available port
            socket = new DatagramSocket();

            // Set the socket to time out after 200 seconds, otherwise the socket could be blocked indefinitely
            socket.setSoTimeout(200000);

            // construct an NTP request packet
            int colon = host.lastIndexOf(':');
            int port = colon < 0 ? 123 : Integer.parseInt(host.substring(colon + 1));
            InetAddress address = InetAddress.getByName(colon < 0 ? host : host.substring(0, colon));
            // An SNTP packet is 48 bytes, sent to the NTP port (123 unless the setting names one).
            byte[] buf = new byte[48];
            DatagramPacket packet = new DatagramPacket(buf, buf.length, address, port);

            // SNTP client request: version 3, mode 3
            buf[0] = 0x1b;

            long requestTime = System.currentTimeMillis();
            // The monotonic tick measures the round trip, so clock changes during the request
            // don't affect it.
            long requestTicks = SystemClock.elapsedRealtime();

            long seconds = requestTime / 1000L;
            long milliseconds = requestTime - seconds * 1000L;
            seconds += OFFSET_1900_TO_1970;
            // Transmit timestamp seconds, big-endian. The server echoes bytes 40-47 back as the
            // originate timestamp at bytes 24-31.
            buf[40] = (byte) (seconds >> 24);
            buf[41] = (byte) (seconds >> 16);
            buf[42] = (byte) (seconds >> 8);
            buf[43] = (byte) (seconds >> 0);

            // Fraction of a second in units of 2^-32. For example, 500 ms gives 0x80000000.
            long fraction = milliseconds * 0x100000000L / 1000L;
            buf[44] = (byte) (fraction >> 24);
            buf[45] = (byte) (fraction >> 16);
            buf[46] = (byte) (fraction >> 8);
            buf[47] = (byte) (Math.random() * 255.0);
            socket.send(packet);

            // get response
            packet = new DatagramPacket(buf, buf.length);
            socket.receive(packet);

            // Immediately record the incoming timestamp
            long responseTicks = SystemClock.elapsedRealtime();
            // Device wall time at reception, derived from the monotonic delta.
            long responseTime = requestTime + (responseTicks - requestTicks);

            // Extract the timestamps, each is 64 bits (8 bytes) in length
            long originateSeconds = readNtpTimestamp(packet.getData(), 24);
            long receiveSeconds = readNtpTimestamp(packet.getData(), 32);
            long transmitSeconds = readNtpTimestamp(packet.getData(), 40);

            // ((T2−T1)+(T3−T4))/2 is the clock difference, and adding T4 gives server time at
            // reception. Example: T1=1000, T2=1550, T3=1560, T4=1100 gives (550+460)/2 = 505, so
            // offset = 1605.
            offset = ((receiveSeconds - originateSeconds) + (transmitSeconds - responseTime)) / 2 + responseTime;
            syncElapsed = responseTicks;
            // Round trip minus the server's hold time. For example, 100 ms elapsed minus 10 ms
            // gives 90.
            roundTripDelay = (responseTicks - requestTicks) - (transmitSeconds - receiveSeconds);

            return true;
        } catch (Exception e) {
            AppLog.logError("SyncLog");
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return false;
    }

    /**
     * Reads 4 bytes as a big-endian unsigned value in 0..2^32−1. The masking turns a sign-extended
     * byte back into 128..255, so 0xF0, read as −16, becomes 112+128 = 240.
     */
    private static long readNtpInt(byte[] data, int index) {

        long a = data[index];
        long b = data[index + 1];
        long c = data[index + 2];
        long d = data[index + 3];

        if ((a & 0x80) == 0x80) {
            a &= 0x7F;
            a += 128;
        }

        if ((b & 0x80) == 0x80) {
            b &= 0x7F;
            b += 128;
        }

        if ((c & 0x80) == 0x80) {
            c &= 0x7F;
            c += 128;
        }

        if ((d & 0x80) == 0x80) {
            d &= 0x7F;
            d += 128;
        }

        return (a << 24) + (b << 16) + (c << 8) + (d << 0);
    }

    /**
     * Converts an NTP timestamp to ms since 1970. The fraction 0x80000000 adds 500 ms. The
     * products stay well within long range.
     */
    private static long readNtpTimestamp(byte[] data, int index) {

        long millisecondsSinceYear1900 = (readNtpInt(data, index) - 2208988800L) * 1000L;
        long milliseconds = (readNtpInt(data, index + 4) * 1000L) / (1L << 32L);

        return millisecondsSinceYear1900 + milliseconds;

    }

}
