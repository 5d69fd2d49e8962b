package evleNix.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.InetAddress;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import evleNix.com.MessageListenerThread;
import evleNix.com.MulticastServerThread;

/** Main window listing the peers that are online */
public class ContactsJFrame extends JFrame {
    
    /** Host names of the online peers */
    static DefaultListModel<String> contacts = new DefaultListModel<String>();
    
    /** Only one voice chat may run at a time */
    static boolean voiceAvailable = true;
    
    MulticastServerThread multicastThread;
    
    public ContactsJFrame() throws IOException {
        super("Contacts");
        final JList<String> contactsJList = new JList<String>(contacts);
        contactsJList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && contactsJList.getSelectedValue() != null) {
                    openChat(contactsJList.getSelectedValue());
                }
            }
        });
        add(new JScrollPane(contactsJList));
        setSize(240, 400);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        
        //Start listening for messages and for peers, then announce this host
        new MessageListenerThread().start();
        multicastThread = new MulticastServerThread();
        multicastThread.start();
    }
    
    /** Opens the chat window of a contact, or brings it forward */
    static void openChat(String name) {
        int index = MessageListenerThread.getChatIndex(name);
        if (index == -1) {
            MessageListenerThread.addChatWindowToList(name);
        } else {
            MessageListenerThread.chatList.get(index).toFront();
        }
    }
    
    /** Tells the group that this host goes offline and ends the program */
    void exit() {
        try {
            multicastThread.sendToGroup(InetAddress.getLocalHost().getHostName() + "*exit*");
        } catch (IOException e) {
            System.err.println("Error : " + e.getMessage());
        }
        System.exit(0);
    }
    
    public static void showContact(final String name) {
        SwingUtilities.invokeLater(() -> {
            if (!contacts.contains(name)) {
                contacts.addElement(name);
            }
        });
    }
    
    public static void hideContact(final String name) {
        SwingUtilities.invokeLater(() -> contacts.removeElement(name));
    }
    
    public static void setVoiceAvailable(boolean available) {
        voiceAvailable = available;
    }
    
    public static void main(String[] args) throws IOException {
        new ContactsJFrame().setVisible(true);
    }
}
