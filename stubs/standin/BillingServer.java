// Stand-in for the operator's billing gateway that SmsOrderCanvas.fetchStatus asks (GET /bizcontrol/OrderSingleGame).
// Answers every order as unpaid (hRet=1); only a test's own call of setPaid(true) on this object makes it answer paid.
package standin;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;

public class BillingServer {
    private final HttpServer server;
    private volatile boolean paid;

    private BillingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/bizcontrol/OrderSingleGame",
                ex -> CommunityServer.send(ex, (paid ? "hRet=0" : "hRet=1") + "\r\nstatus=1200\r\n"));
        server.start();
    }

    public static BillingServer start(int port) throws IOException {
        return new BillingServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 18081).port();
        System.out.println("billing stand-in on 127.0.0.1:" + port);
    }
}
