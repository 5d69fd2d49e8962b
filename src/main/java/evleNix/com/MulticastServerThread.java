package evleNix.com;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Scanner;

import javax.swing.JOptionPane;

import evleNix.ui.ContactsJFrame;

/** Thread for handling multicast service */
public class MulticastServerThread extends Thread {
    
	/** Port number for multicasting */
    int multicastPort = 0;
    
    /** IP number for multicasting */
    String multicastIP = "";
    
    /** Network iterface for send and retrieve messages */
    String netitf = "";
    
    DatagramSocket socket = null;
    
    public MulticastServerThread() throws IOException {
        super("MulticastServerThread");
    }
    
    /**
     * Runs the process to receive multicasting messages from other clients (PEERS)
     * and answers an announcement with a *reply* ACK message
     * so that other peers can actually know the one is being activated
     */

    public void run(){
        
        // Initialize the variables used for Multicastgin connections
        initialize();
        try {
            NetworkInterface nif = NetworkInterface.getByName(netitf);
            MulticastSocket mSocket = new MulticastSocket(multicastPort);
            socket = mSocket;
                try{  
                mSocket.setNetworkInterface(nif);  
                }catch(SocketException e)  
                {  
                    JOptionPane.showMessageDialog(null,"Error : " + e + "\nPlease reconfig the configuration");  
                }
                
            InetAddress address = InetAddress.getByName(multicastIP);
            
            //join the multicasting group
            mSocket.joinGroup(address);
            
            //announce this host to the group
            sendToGroup(InetAddress.getLocalHost().getHostName());
            String received="";
            
            while (true) {
                String dString = InetAddress.getLocalHost().getHostName();
                byte[] buf =new byte[4096];
                
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                mSocket.receive(packet);
                
                received = new String(packet.getData(), 0, packet.getLength());
                System.out.println(received);
                InetAddress senderAddress = packet.getAddress();
                if (!(received + "*").startsWith(dString + "*")){
                	
                	//if other client has go offline
                    if((received.length()>6)&&(received.substring(received.length() - 6).equals("*exit*"))){
                        ContactsJFrame.hideContact(received.substring(0,received.length() - 6));
                        String cpName = received.substring(0,received.length()-6);
                        
                        int cpNameIndex = MessageListenerThread.getChatIndex(cpName);
                        try{
                        MessageListenerThread.chatList.get(cpNameIndex).displayMessage(cpName + " is now offline.");
                        MessageListenerThread.chatList.get(cpNameIndex).ctrlJTextField1(false);
                        MessageListenerThread.chatList.get(cpNameIndex).setMenuState(false);
                        }catch(Exception e){
                            
                        }
                    //if the message is a *reply* ACK message
                    }else if((received.length()>=7)&&(received.substring(received.length() - 7).equals("*reply*"))){
                        ContactsJFrame.showContact(received.substring(0,received.length() - 7));
                    }else if(!received.equals("")){
                    	
                    	//other client has become online
                        ContactsJFrame.showContact(received);
                        
                        int cpNameIndex = MessageListenerThread.getChatIndex(received);
                        try{
                        MessageListenerThread.chatList.get(cpNameIndex).displayMessage(received + " is now online.");
                        MessageListenerThread.chatList.get(cpNameIndex).ctrlJTextField1(true);
                        MessageListenerThread.chatList.get(cpNameIndex).setMenuState(true);
                        }catch(Exception e){
                            
                        }
                        System.out.println("reply to : " + senderAddress.getHostName());
                        dString = dString + "*reply*";
                        buf = dString.getBytes();
                        DatagramPacket replyPacket = new DatagramPacket(buf, buf.length, senderAddress, multicastPort);
                        
                        mSocket.send(replyPacket);
                        received="";
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        
    }
    
    
    /**
     * Sends a message to the multicasting group through the listening socket
     */
    
    public void sendToGroup(String message) throws IOException {
        byte[] buf = message.getBytes();
        socket.send(new DatagramPacket(buf, buf.length, InetAddress.getByName(multicastIP), multicastPort));
    }
    
    /**
     * Initialize configuration related to this component
     */
    
    void initialize(){
        String[] tmp;
        try{
            File inFile = new File("config.ini");
            Scanner in = new Scanner(inFile);
            
            // Read in multicast IP (line 1) and port (line 2)
            tmp = in.nextLine().split("=");
            multicastIP = tmp[1];
            
            tmp = in.nextLine().split("=");
            multicastPort = Integer.parseInt(tmp[1]);
            
            // Skip line 3, read network interface (line 4)
            in.nextLine();
            tmp = in.nextLine().split("=");
            netitf = tmp[1];
            
            in.close();
        }catch(IOException e){
            JOptionPane.showMessageDialog(null,"Error read configuration : " + e.getMessage() + "\nPlease configure the configuration");
        }
    }
    
}
