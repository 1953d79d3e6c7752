// Stand-in SNTP server for the game's NTP time source (TimeUtil), test code only, on UDP
// 127.0.0.1:18123. Each 48-byte client packet is answered with a server packet: LI 0, the client's
// version, mode 4, stratum 1, reference id LOCL, originate = the client's transmit timestamp, reference,
// receive and transmit = this machine's clock plus an optional offset, in NTP format.
package standin;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class SntpResponder {
    public static final int DEFAULT_PORT = 18123;
    /** Seconds from 1900 (NTP era 0) to 1970 (Java epoch). */
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private final int port;
    private final long offsetMillis;
    private DatagramSocket socket;

    public SntpResponder() {
        this(DEFAULT_PORT, 0);
    }

    /** offsetMillis is added to this machine's clock in every answer. */
    public SntpResponder(int port, long offsetMillis) {
        this.port = port;
        this.offsetMillis = offsetMillis;
    }

    /** Starts answering; returns false, starting nothing, when the port is already served. */
    public boolean start() throws IOException {
        try {
            socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        } catch (BindException e) {
            return false;
        }
        Thread thread = new Thread(() -> serve(socket), "SntpResponder");
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    /** Stops answering; does nothing when start() did not start it. */
    public void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private void serve(DatagramSocket socket) {
        byte[] in = new byte[48];
        DatagramPacket packet = new DatagramPacket(in, in.length);
        try {
            while (true) {
                packet.setLength(in.length);
                socket.receive(packet);
                long received = System.currentTimeMillis() + offsetMillis;
                // Any 48-byte packet is answered whatever its mode, while a real server answers
                // only client requests.
                if (packet.getLength() < 48) {
                    continue;
                }
                ByteBuffer out = ByteBuffer.allocate(48);
                out.put((byte) ((in[0] & 0x38) | 4)); // LI 0, the client's version, mode 4 (server)
                out.put((byte) 1); // stratum 1
                out.position(12);
                out.put("LOCL".getBytes(StandardCharsets.US_ASCII));
                // Reference is the receive time here, while a real server gives the time its clock
                // was last set.
                out.putLong(ntpTime(received)); // reference
                out.put(in, 40, 8); // originate = the client's transmit
                out.putLong(ntpTime(received)); // receive
                out.putLong(ntpTime(System.currentTimeMillis() + offsetMillis)); // transmit
                socket.send(new DatagramPacket(out.array(), 48, packet.getSocketAddress()));
            }
        } catch (SocketException e) {
            // closed by stop()
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Java milliseconds to NTP format: seconds since 1900 in the high 32 bits, fraction in the low 32. */
    private static long ntpTime(long millis) {
        long seconds = Math.floorDiv(millis, 1000L) + SECONDS_1900_TO_1970;
        long fraction = (Math.floorMod(millis, 1000L) << 32) / 1000L;
        return (seconds << 32) | fraction;
    }
}
