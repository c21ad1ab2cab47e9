package cn.edu.allevio.libconnectionwizard;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;

class UDPFactory {
    private DatagramSocket udpSocket;
    private DatagramPacket packet;
    volatile boolean stop;
    private byte[] buffer;
    private UDPCallback callback;
    private Thread receiver;

    /**
     * According to UDP communication, which does not like TCP have the certainty of the net state,
     * with much quickness and high communication efficiency.
     *
     * @param callback 'null' if no receive needed.
     * @param listenPort '&lt;0' if auto random.
     */
    public UDPFactory(UDPCallback callback, int listenPort) {
        try {
            //listenPort: auto-detected.
            if (listenPort < 0)
                udpSocket = new DatagramSocket();
            else //receiving at custom port
                udpSocket = new DatagramSocket(listenPort);//UDP: fast and less safety for communication.
            this.callback = callback;
            stop = false;
            if (callback != null) {
                receiver = new Thread(new Receive());
                receiver.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param address The Address you wanna send to.
     * @param content What you wanna send.
     * Default content 'NULL' means your local address and port.
     */
    public void Send(SocketAddress address, String content) {
        try {
            if (content == null)
                content = InetAddress.getLocalHost().getHostAddress().toString() + " " + udpSocket.getLocalPort();
            buffer = content.getBytes();
            packet = new DatagramPacket(buffer, buffer.length, address);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final DatagramPacket outgoing = packet;
        new Thread(new Runnable() {//using Thread to send
            @Override
            public void run() {
                try {
                    udpSocket.send(outgoing);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * @param address The Address you wanna send to.
     * @param sendToPort The port you wanna send to.
     * @param content What you wanna send.
     * Default content 'NULL' means your local address and port.
     */
    public void Send(InetAddress address, int sendToPort, String content) {
        try {
            if (content == null)
                content = InetAddress.getLocalHost().getHostAddress().toString() + " " + udpSocket.getLocalPort();
            buffer = content.getBytes();
            packet = new DatagramPacket(buffer, buffer.length, address, sendToPort);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final DatagramPacket outgoing = packet;
        new Thread(new Runnable() {//using Thread to send
            @Override
            public void run() {
                try {
                    udpSocket.send(outgoing);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * @param ip The remote address, e.g. "192.168.0.2".
     * @param sendToPort The port you wanna send to.
     * @param content What you wanna send.
     * Default content 'NULL' means your local address and port.
     */
    public void Send(String ip, int sendToPort, String content) {
        try {
            if (content == null)
                content = InetAddress.getLocalHost().getHostAddress().toString() + " " + udpSocket.getLocalPort();
            buffer = content.getBytes();
            packet = new DatagramPacket(buffer, buffer.length, InetAddress.getByName(ip), sendToPort);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final DatagramPacket outgoing = packet;
        new Thread(new Runnable() {//using Thread to send
            @Override
            public void run() {
                try {
                    udpSocket.send(outgoing);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Calling this to release the port.
     */
    public void Exit() {
        stop = true;
        if (udpSocket != null)
            udpSocket.close();
    }

    private class Receive implements Runnable {
        private DatagramPacket packet;
        private byte[] data = new byte[1024];

        @Override
        public void run() {
            try {
                while (!stop) {
                    packet = new DatagramPacket(data, data.length);
                    udpSocket.receive(packet);
                    if (callback != null)
                        callback.udp_receive(packet);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                udpSocket.close();
            }
        }
    }
}
