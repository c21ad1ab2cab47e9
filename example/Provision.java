// The caller's part, as a phone app would do it: hand a Wi-Fi name and password to the device.
// Run it with the built classes, as the README's "Try it" shows.
import cn.edu.allevio.libconnectionwizard.ConnectionWizard;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Provision {
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.out.println("usage: java -cp target/classes [-Dconnectionwizard.remote.ip=IP] example/Provision.java NAME SECRET");
            return;
        }
        ConnectionWizard wizard = ConnectionWizard.getInstance();
        final CountDownLatch connected = new CountDownLatch(1);
        wizard.TryConnect(new ConnectionWizard.ConnectedCallback() {
            @Override
            public void onConnected() {
                connected.countDown();
            }
        });
        if (connected.await(5, TimeUnit.SECONDS)) {
            System.out.println("connected");
            wizard.SendSSID(args[0]);
            wizard.SendPassword(args[1]);
            Thread.sleep(500);//each Send goes out on its own thread: let it leave before the socket closes
        } else {
            System.out.println("no answer from the device");
        }
        wizard.Destroy();
    }
}
