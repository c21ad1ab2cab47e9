package cn.edu.allevio.libconnectionwizard;

import java.net.DatagramPacket;

/**
 * This library is based on UDP and can be used when you anticipate that the communication distance is short.
 * Please make sure your app has the permission for network access like this. <br>&lt;uses-permission android:name="android.permission.INTERNET"/&gt;
 */
public class ConnectionWizard {
    private String RemoteIP = System.getProperty("connectionwizard.remote.ip", "192.168.43.1");
    private int RemotePort = 9108;

    private UDPFactory udpFactory = new UDPFactory(new UDPCallback() {
        @Override
        public void udp_receive(DatagramPacket packet) {
            if (packet.getAddress() == null || !RemoteIP.equals(packet.getAddress().getHostAddress())) {
                return;
            }
            String msg = new String(packet.getData(), 0, packet.getLength());
            if (msg.equals("established") && callback != null) {
                callback.onConnected();
            }
        }
    }, -1);
    private ConnectedCallback callback;

    private static ConnectionWizard instance = null;

    private ConnectionWizard() {

    }

    public static ConnectionWizard getInstance() {
        if (instance == null) {
            instance = new ConnectionWizard();
        }
        return instance;
    }

    public void TryConnect(ConnectedCallback callback) {
        this.callback = callback;
        udpFactory.Send(RemoteIP, RemotePort, "handshake");//send 'handshake'
    }

    public void SendSSID(String ssid) {
        udpFactory.Send(RemoteIP, RemotePort, "ssid|" + ssid);
    }

    public void SendPassword(String password) {
        udpFactory.Send(RemoteIP, RemotePort, "password|" + password);
    }

    public void Destroy() {
        udpFactory.Exit();
        instance = null;
    }

    public interface ConnectedCallback {
        void onConnected();
    }
}
