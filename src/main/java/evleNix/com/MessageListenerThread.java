package evleNix.com;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

import javax.swing.JOptionPane;

import evleNix.ui.ChatJFrame;

/** Thread for processing incoming message */
public class MessageListenerThread extends Thread {
    
	/** Port number for messaging, read from the configuration */
    public static int messagingPort = 0;
    
    /**Opened chat windows */
    public static List<ChatJFrame> chatList = Collections.synchronizedList(new LinkedList<ChatJFrame>());
    
    /**
     * These are reassigned for every accepted connection and only hold the most recent one.
     */
    ServerSocket messageListenSocket;
    Socket messageSocket;
    InputStream messageInputStream;
    
    public MessageListenerThread() {
        super("MessageListenerThread");
    }
    
    /**Run the listening process for incoming messages*/
    
    public void run(){
        
        initialize();
        
        try {
            // If reading the configuration failed, messagingPort is still 0 and the server socket
            // binds to an ephemeral port chosen by the system.
            messageListenSocket = new ServerSocket(messagingPort);
            
            while(true){
                //Iniatilize the listening service
                messageSocket = messageListenSocket.accept();
                messageInputStream = messageSocket.getInputStream();
                DataInputStream dis = new DataInputStream(messageInputStream);
                
                //Extract message form the incoming stream
                String message;
                try{
                // readUTF expects a two-byte length prefix followed by modified UTF-8; a peer that
                // sends less or malformed data throws here, its socket is closed and the loop
                // waits for the next connection.
                message = dis.readUTF();
                }catch(IOException ioe){
                messageSocket.close();
                continue;
                }
                // The peer's host name is taken before the socket is closed; it is the key
                // compared against window titles.
                String stHostName = messageSocket.getInetAddress().getHostName();
                
                //Close IO stream and the socket used for listening
                dis.close();
                messageInputStream.close();
                messageSocket.close();
                System.out.println(message);
                
                //if there no opened windows
                if(chatList.isEmpty()){
                	//open a new chat window
                    addChatWindowToList(stHostName,message);
                }else{
                	if(getChatIndex(stHostName)==-1){
                		//if there is no existed window for 
                		//the incoming message
                		addChatWindowToList(stHostName,message);
                	}else{
                        if(message.startsWith("#&>")){
                            try{
                            // For "#&>notes.txt>1200" the split gives ["#&", "notes.txt", "1200"],
                            // so index 1 is the name and index 2 the size; a missing part or
                            // non-numeric size throws a RuntimeException caught below.
                            String fname = message.split(">")[1];
                            int fsize = Integer.parseInt(message.split(">")[2]); 
                            receiveFile(stHostName,fname,fsize);
                            }catch(IOException | RuntimeException ioe){
                            JOptionPane.showMessageDialog(chatList.get(getChatIndex(stHostName)),"Error : " + ioe.getMessage());
                            }
                        }else{
                            chatList.get(getChatIndex(stHostName)).displayMessage(stHostName,message);
                        }
                    }
                }
            }
               
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null,"Error : " + ex.getMessage());
            return;
        }
        
    }
    
    /**Returns the index of the chat window associated with the chating client 
    *
    *@param hostName The title of the required chat window
    */
    
    public static int getChatIndex(String hostName){
        // Titles are compared ignoring case and the first match wins.
        for(int i=0; i < chatList.size(); i++){
            System.out.println(chatList.get(i).getTitle());
            if(chatList.get(i).getTitle().equalsIgnoreCase(hostName))
                return i;
        }
        // -1 tells callers that no window exists yet, so they create one.
        return -1;
    }
    
    /**Create a chat window
    *@param hostName The Hostname of the chating client
    *@return ChatJFrame The created chat window
    */
    
    private static ChatJFrame createChatWindow(String hostName){
        ChatJFrame chat = new ChatJFrame();
        chat.setTitle(hostName);
        chat.setVisible(true);
        return chat;
    }
    
    /**
    	*Add a chat window to the global chat window list
    	*@param title The hostname of the chating clent
    	*@param message The message will be displayed
    */
    
    private void addChatWindowToList(String title,String message){
        ChatJFrame chatWindow = createChatWindow(title);
        chatList.add(chatWindow);
        // The first message from a new host can itself be a file offer, so it gets the same
        // handling as in run.
        if(message.startsWith("#&>")){
            try{
            String fname = message.split(">")[1];
            int fsize = Integer.parseInt(message.split(">")[2]); 
            receiveFile(title,fname,fsize);
            }catch(IOException | RuntimeException ioe){
            JOptionPane.showMessageDialog(chatWindow,"Error : " + ioe.getMessage());
            }
        }else{
            chatWindow.displayMessage(title,message);
        }
        
    }
    
    /**
     * Opens an empty window with no incoming message, for chats started from this side.
     */
    public static void addChatWindowToList(String title){
        ChatJFrame chatWindow = createChatWindow(title);
        chatList.add(chatWindow);
        
    }
    
    private void receiveFile(String sender, String fileName,int fileSize) throws IOException{
        // A negative size is rejected before any port is bound.
        if (fileSize < 0) {
            throw new IOException("Invalid file size : " + fileSize);
        }
        // Bound before the dialog is shown, so a sender connecting while the user decides waits in
        // the accept backlog; if the port is taken the IOException reaches the caller's error
        // dialog.
        ServerSocket servsock = new ServerSocket(messagingPort+1);
        FileOutputStream fos = null;
        BufferedOutputStream bos;
        Socket sock = null;
        int current = 0;
        int bytesRead;
        try{
        System.out.println("Waiting...");
        // The dialog blocks this listener thread, so no other messages are read until it is
        // answered.
        int ans=JOptionPane.showConfirmDialog(null,"Receive file " + fileName + "(" + fileSize + "Bytes) from " + sender + "?","Receive File?", JOptionPane.YES_NO_OPTION);
        System.out.println(ans);
        if (ans == JOptionPane.YES_OPTION){
            sock = servsock.accept();
            long start = System.currentTimeMillis();
            System.out.println("Accepted connection : " + sock);
            // The sender's window is expected to exist, since both callers create or find it
            // before calling here.
            chatList.get(getChatIndex(sender)).displayMessage("Receiving file : " + fileName + "...");
            byte [] mybytearray  = new byte [8192];
            System.out.println(fileSize);
            InputStream is = sock.getInputStream();
            // Keep only the plain file name so the sender cannot choose the directory
            fos = new FileOutputStream(new File(fileName).getName());
            bos = new BufferedOutputStream(fos);
            current = 0;
            do{
                bytesRead =
                    is.read(mybytearray, 0, Math.min(mybytearray.length, fileSize - current));
                if(bytesRead > 0) {
                    bos.write(mybytearray, 0 , bytesRead);
                    current += bytesRead;
                }
                System.out.println(">>>" + bytesRead);
            } while(bytesRead > 0);
            bos.flush();
            long end = System.currentTimeMillis();
            System.out.println(end-start);
            fos.close();
            bos.close();
            sock.close();
            // A sender that closes early leaves current below fileSize, and the error is raised
            // only after the streams are closed.
            if (current < fileSize) {
                throw new IOException("Connection closed after " + current + " of " + fileSize + " Bytes");
            }
            chatList.get(getChatIndex(sender)).displayMessage("Receiving file : " + fileName + " completed.");
        }
        }finally{
        // Runs on every path, including a declined offer and an exception mid-transfer, so the
        // data port is released for the next offer.
        servsock.close();
        if (sock != null) {
            sock.close();
        }
        if (fos != null) {
            fos.close();
        }
        }
    }
    
    /**
     * Windows are matched by title ignoring case, as in getChatIndex.
     */
    public static void removeChatWindowFromList(String title){
        for(int i=0; i < chatList.size(); i++){
            System.out.println(chatList.get(i).getTitle());
            if(chatList.get(i).getTitle().equalsIgnoreCase(title))
                chatList.remove(i);
        }
    }
    
    /**
     * Initialize configuration related to this component
     */
    
    private void initialize(){
        
        String[] tmp;
        try {
            File inFile = new File("config.ini");
            Scanner in = new Scanner(inFile);
            // bypass lines 1-2
            in.nextLine();
            in.nextLine();
            
            // Read in messaging port (line 3)
            tmp = in.nextLine().split("=");
            messagingPort = Integer.parseInt(tmp[1]);
            in.close();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null,"Error read configuration : " + e.getMessage() + "\nPlease configure the configuration");
        }
        
    }
}
