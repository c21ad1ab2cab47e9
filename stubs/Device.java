// A plain stand-in for the device that the library provisions; these machines have none.
// Run it with: java stubs/Device.java
// It listens for UDP on 127.0.0.1 port 9108, answers "established" to "handshake",
// prints the Wi-Fi name and password it is sent, and ends once it has had both.
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Device {
    public static void main(String[] args) throws Exception {
        try (DatagramSocket socket = new DatagramSocket(9108, InetAddress.getByName("127.0.0.1"))) {
            byte[] data = new byte[1024];
            String ssid = null, password = null;
            while (ssid == null || password == null) {
                DatagramPacket packet = new DatagramPacket(data, data.length);
                socket.receive(packet);
                String msg = new String(packet.getData(), 0, packet.getLength());
                if (msg.equals("handshake")) {
                    byte[] answer = "established".getBytes();
                    socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                } else if (msg.startsWith("ssid|")) {
                    ssid = msg.substring("ssid|".length());
                    System.out.println("ssid: " + ssid);
                } else if (msg.startsWith("password|")) {
                    password = msg.substring("password|".length());
                    System.out.println("password: " + password);
                }
            }
        }
    }
}
