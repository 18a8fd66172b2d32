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

@RunWith(RobolectricTestRunner.class)
public class NtpClockTest {

    /** An SNTP server on this machine whose clock runs 5 s ahead of the device. */
    private static DatagramSocket startServer(final long ahead) throws Exception {
        final DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] buf = new byte[48];
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    server.receive(packet);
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
        long seconds = millis / 1000 + 2208988800L;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            buf[index + i] = (byte) (seconds >> (24 - 8 * i));
            buf[index + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }

    @Test
    public void keepsDeviceTimeUntilAServerOnThisMachineAnswers() throws Exception {
        // the app's start asks 127.0.0.1 (the ntp.server setting unset), where no server runs
        assertEquals(System.currentTimeMillis(), NtpClock.currentTime(), 1000);
        assertFalse(NtpClock.queryNtpServer("127.0.0.1:notaport"));

        DatagramSocket server = startServer(5000);
        try {
            assertTrue(NtpClock.queryNtpServer("127.0.0.1:" + server.getLocalPort()));
            assertEquals(System.currentTimeMillis() + 5000, NtpClock.offset, 1000);
        } finally {
            server.close();
        }
    }
}
