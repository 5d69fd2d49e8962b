package evleNix.ui;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

import org.junit.Test;

public class ContactsJFrameTest extends ProgramTest {
    
    /** config.ini's group and port on lo */
    MulticastSocket socket;
    InetAddress group;
    
    void send(String message) throws Exception {
        // Using message.length() as the byte count holds only for single-byte characters.
        socket.send(new DatagramPacket(message.getBytes(), message.length(), group, 4446));
    }
    
    String receive() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
        socket.receive(packet);
        return new String(packet.getData(), 0, packet.getLength());
    }
    
    @Test
    public void peerIsListedAnsweredAndDroppedOnExit() throws Exception {
        socket = new MulticastSocket(4446);
        // Requires an interface named lo.
        socket.setNetworkInterface(NetworkInterface.getByName("lo"));
        // A missing reply fails the test after 5 s instead of hanging.
        socket.setSoTimeout(5000);
        group = InetAddress.getByName("230.0.0.1");
        socket.joinGroup(group);
        send("peer1");
        String reply = InetAddress.getLocalHost().getHostName() + "*reply*";
        String received;
        // Skips other datagrams, including this socket's own "peer1" looped back.
        do {
            received = receive();
        } while (!received.equals(reply));
        waitFor(() -> ContactsJFrame.contacts.contains("peer1"));
        
        // a reply lists its sender once, under its own name
        send("peer2*reply*");
        send("peer2*reply*");
        waitFor(() -> ContactsJFrame.contacts.contains("peer2"));
        // Equal first and last index means one entry.
        assertEquals(ContactsJFrame.contacts.indexOf("peer2"), ContactsJFrame.contacts.lastIndexOf("peer2"));
        
        send("peer1*exit*");
        waitFor(() -> !ContactsJFrame.contacts.contains("peer1"));
        socket.close();
    }
}
