/*
 * Runs a one-shot SNTP server on the loopback address whose clock is 5 s ahead, points NtpClock at
 * it through the ntp.server property, and checks the time the clock reports before and after an
 * answer. The server thread answers a single request and then ends. The property is cleared and
 * the socket closed in finally, so that later tests go back to the default server.
 */
package com.onegravity.sudoku.cloudsync.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A plain Application, so that the app's own start does not ask the clock first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NtpClockTest {

    /** An SNTP server on this machine whose clock runs 5 s ahead of the device. */
    private static DatagramSocket startServer(final long ahead) throws Exception {
        // Port 0 lets the system pick a free port, which is read back with getLocalPort.
        final DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] buf = new byte[48];
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    server.receive(packet);
                    // Copies the client's transmit timestamp in bytes 40-47 into the originate
                    // field in bytes 24-31, as an SNTP reply echoes the request. The receive and
                    // transmit times are written next.
                    System.arraycopy(buf, 40, buf, 24, 8);
                    long now = System.currentTimeMillis() + ahead;
                    writeTimestamp(buf, 32, now);
                    writeTimestamp(buf, 40, now);
                    server.send(new DatagramPacket(buf, buf.length, packet.getSocketAddress()));
                } catch (Exception ignore) {
                }
            }
        }).start();
        return server;
    }

    private static void writeTimestamp(byte[] buf, int index, long millis) {
        // NTP counts seconds from an earlier epoch than Java, so 2208988800 seconds are added. The
        // fraction is the part below one second in units of 1/2^32 s, so 500 ms becomes
        // 0x80000000.
        long seconds = millis / 1000 + 2208988800L;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            // Both fields are written big-endian, most significant byte first.
            buf[index + i] = (byte) (seconds >> (24 - 8 * i));
            buf[index + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }

    @Test
    public void asksTheServerOfTheSettingAndKeepsDeviceTimeUntilThen() throws Exception {
        assertEquals(System.currentTimeMillis(), NtpClock.currentTime(), 1000);
        // A server string whose port is not a number is rejected instead of being queried.
        assertFalse(NtpClock.queryNtpServer("127.0.0.1:notaport"));

        DatagramSocket server = startServer(5000);
        System.setProperty("ntp.server", "127.0.0.1:" + server.getLocalPort());
        try {
            // an app started by an earlier test may still be retrying the default server
            NtpClock.updateInProgress.set(false);
            NtpClock.requestUpdate();
            // Polls up to 100 times, 50 ms apart, for about 5 seconds in all, while the update
            // runs in the background.
            for (int i = 0; i < 100 && !NtpClock.ntpAvailable.get(); i++) {
                Thread.sleep(50);
            }
            assertTrue(NtpClock.ntpAvailable.get());
            // The 1000 ms delta absorbs the round trip and the time between the two reads.
            assertEquals(System.currentTimeMillis() + 5000, NtpClock.currentTime(), 1000);
        } finally {
            System.clearProperty("ntp.server");
            server.close();
        }
    }
}
