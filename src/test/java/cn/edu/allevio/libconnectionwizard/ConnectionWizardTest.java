package cn.edu.allevio.libconnectionwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives ConnectionWizard against a socket on 127.0.0.1:9108 that plays the device.
 */
public class ConnectionWizardTest {
    private DatagramSocket device;

    @BeforeClass
    public static void pointAtLoopback() {
        // Set once before any test, so it is in place before any test calls getInstance.
        System.setProperty("connectionwizard.remote.ip", "127.0.0.1");
    }

    @Before
    public void startDevice() throws Exception {
        device = new DatagramSocket(9108, InetAddress.getByName("127.0.0.1"));
        // A missing datagram makes receive() throw after 2 seconds instead of hanging the test.
        device.setSoTimeout(2000);
    }

    @After
    public void stop() {
        // Destroy runs first, so each test's getInstance returns a new instance; the third test
        // relies on this.
        ConnectionWizard.getInstance().Destroy();
        device.close();
    }

    @Test
    public void connectCallsOnConnectedOnlyForEstablishedFromTheDevice() throws Exception {
        final Semaphore connected = new Semaphore(0);
        ConnectionWizard.getInstance().TryConnect(new ConnectionWizard.ConnectedCallback() {
            @Override
            public void onConnected() {
                connected.release();
            }
        });
        DatagramPacket handshake = receive();
        assertEquals("handshake", text(handshake));
        SocketAddress wizard = handshake.getSocketAddress();
        // "busy" from the device must not count as a connection.
        send(device, "busy", wizard);
        // Port 0 lets the system pick a free port; the different source address must be ignored
        // even though the text is "established".
        DatagramSocket stranger = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"));
        send(stranger, "established", wizard);
        stranger.close();
        send(device, "established", wizard);
        // Exactly one callback is expected: one permit within 2 seconds, and no second one within
        // 300 ms.
        assertTrue(connected.tryAcquire(2, TimeUnit.SECONDS));
        assertFalse(connected.tryAcquire(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void sendsWifiNameAndPassword() throws Exception {
        ConnectionWizard.getInstance().SendSSID("HomeNet");
        ConnectionWizard.getInstance().SendPassword("s3cret");
        // Compared as sets because the two datagrams may arrive in either order.
        assertEquals(new HashSet<>(Arrays.asList("ssid|HomeNet", "password|s3cret")),
                new HashSet<>(Arrays.asList(text(receive()), text(receive()))));
    }

    @Test
    public void destroyReleasesThePortAndTheNextInstanceWorks() throws Exception {
        ConnectionWizard first = ConnectionWizard.getInstance();
        // A null callback is passed; only the outgoing handshake is checked here.
        first.TryConnect(null);
        // The sender's port is the wizard's own socket, which Destroy must release.
        int port = receive().getPort();
        first.Destroy();
        assertPortReleased(port);
        ConnectionWizard second = ConnectionWizard.getInstance();
        assertNotSame(first, second);
        second.TryConnect(null);
        assertEquals("handshake", text(receive()));
    }

    /** The socket is closed for good once its receiving thread leaves receive(), so allow it a moment. */
    private static void assertPortReleased(int port) throws Exception {
        // Tries up to 101 binds, 20 ms apart (about 2 seconds), then rethrows the last
        // BindException.
        for (int tries = 0; ; tries++) {
            try {
                new DatagramSocket(port).close();
                return;
            } catch (BindException e) {
                if (tries == 100)
                    throw e;
                Thread.sleep(20);
            }
        }
    }

    private DatagramPacket receive() throws Exception {
        // Datagrams longer than 1024 bytes would be cut off.
        byte[] data = new byte[1024];
        DatagramPacket packet = new DatagramPacket(data, data.length);
        device.receive(packet);
        return packet;
    }

    private static String text(DatagramPacket packet) {
        return new String(packet.getData(), 0, packet.getLength());
    }

    private static void send(DatagramSocket from, String text, SocketAddress to) throws Exception {
        byte[] data = text.getBytes();
        from.send(new DatagramPacket(data, data.length, to));
    }
}
