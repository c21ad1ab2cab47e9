/*
 * Callback invoked on UDPFactory's receiver thread for each datagram; the packet buffer is reused
 * afterwards.
 */
package cn.edu.allevio.libconnectionwizard;

import java.net.DatagramPacket;

interface UDPCallback {
    void udp_receive(DatagramPacket packet);
}
