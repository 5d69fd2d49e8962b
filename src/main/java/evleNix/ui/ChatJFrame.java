/*
 * A chat window whose title is the peer's host name; getTitle() is the address of every
 * connection, so the title must hold that name before anything is sent. Typed text goes out as one
 * writeUTF message per new connection to MessageListenerThread.messagingPort, and is echoed
 * locally under this host's name. A file goes out in two steps on a separate thread: an offer
 * message "#&>name>length", then the raw bytes on messagingPort + 1 once the peer opens that port.
 * The Voice and Video check boxes start and stop AudioTransmitThread and VideoTransmitThread. The
 * static ContactsJFrame.voiceAvailable flag lets only one window at a time start voice. Closing
 * the window unregisters it by title, stops the running transmissions and disposes it.
 */
package evleNix.ui;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import evleNix.com.AudioTransmitThread;
import evleNix.com.MessageListenerThread;
import evleNix.com.VideoTransmitThread;

/** Chat window with the peer named in its title */
public class ChatJFrame extends JFrame {
    
    /**
     * A read-only log of chat lines and status lines; the tests read its text.
     */
    JTextArea jTextArea1 = new JTextArea(15, 40);
    JTextField jTextField1 = new JTextField();
    JMenu fileMenu = new JMenu("File");
    JMenu chatMenu = new JMenu("Chat");
    JCheckBoxMenuItem voiceMenu = new JCheckBoxMenuItem("Voice");
    JCheckBoxMenuItem videoMenu = new JCheckBoxMenuItem("Video");
    
    /**
     * Null until the check box is first selected.
     */
    AudioTransmitThread audioThread;
    VideoTransmitThread videoThread;
    
    public ChatJFrame() {
        jTextArea1.setEditable(false);
        add(new JScrollPane(jTextArea1));
        add(jTextField1, BorderLayout.SOUTH);
        jTextField1.addActionListener(e -> sendText());
        
        JMenuItem sendFileMenu = new JMenuItem("Send File...");
        sendFileMenu.addActionListener(e -> chooseFile());
        fileMenu.add(sendFileMenu);
        voiceMenu.addActionListener(e -> voice());
        videoMenu.addActionListener(e -> video());
        chatMenu.add(voiceMenu);
        chatMenu.add(videoMenu);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        menuBar.add(chatMenu);
        setJMenuBar(menuBar);
        
        // Closing is left to windowClosing, which cleans up and then calls dispose itself.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // The window leaves the list by its title, so the next openChat for this host
                // builds a new window.
                MessageListenerThread.removeChatWindowFromList(getTitle());
                if (voiceMenu.isSelected()) {
                    audioThread.stopThread();
                }
                if (videoMenu.isSelected()) {
                    videoThread.stopThread();
                }
                dispose();
            }
        });
        pack();
    }
    
    /** Sends one message to the peer: one connection, one writeUTF */
    void sendMessage(String message) throws IOException {
        // Each message uses its own connection, and closing it ends the message. writeUTF sends a
        // two-byte length first, so text longer than 65535 encoded bytes throws
        // UTFDataFormatException.
        Socket socket = new Socket(getTitle(), MessageListenerThread.messagingPort);
        DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
        dos.writeUTF(message);
        dos.close();
        socket.close();
    }
    
    void sendText() {
        String message = jTextField1.getText();
        try {
            sendMessage(message);
            // The message is echoed and the field cleared only after the send succeeds; on failure
            // the text stays in the field.
            displayMessage(InetAddress.getLocalHost().getHostName(), message);
            jTextField1.setText("");
        } catch (IOException e) {
            displayMessage("Error : " + e);
        }
    }
    
    void chooseFile() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            sendFile(chooser.getSelectedFile());
        }
    }
    
    /** Offers the file to the peer, then sends its bytes to the messaging port + 1 */
    void sendFile(final File file) {
        // Runs off the event thread, because the retries below sleep and the copy may take long.
        new Thread(() -> {
            try {
                // For example "#&>photo.jpg>300000" offers a 300000-byte file named photo.jpg.
                sendMessage("#&>" + file.getName() + ">" + file.length());
                Socket socket = null;
                //the peer opens the file port after it got the message
                for (int i = 0; socket == null; i++) {
                    try {
                        socket = new Socket(getTitle(), MessageListenerThread.messagingPort + 1);
                    } catch (ConnectException e) {
                        if (i == 10) {
                            throw e;
                        }
                        Thread.sleep(300);
                    }
                }
                displayMessage("Sending file : " + file.getName() + "...");
                // The whole file is streamed, and closing the socket marks its end; the peer
                // compares the byte count with the offered length.
                Files.copy(file.toPath(), socket.getOutputStream());
                socket.close();
                displayMessage("Sending file : " + file.getName() + " completed.");
            } catch (Exception e) {
                displayMessage("Error : " + e);
            }
        }).start();
    }
    
    /**
     * Runs after the check box has toggled, so isSelected gives the new state. This method never
     * sets voiceAvailable back to true.
     */
    void voice() {
        if (!voiceMenu.isSelected()) {
            audioThread.stopThread();
        } else if (ContactsJFrame.voiceAvailable) {
            // The shared flag is claimed before the thread starts, so a second window's click is
            // refused.
            ContactsJFrame.setVoiceAvailable(false);
            audioThread = new AudioTransmitThread(this);
            audioThread.setRunning(true);
            audioThread.start();
        } else {
            // The check is reverted so the menu shows no voice chat running.
            voiceMenu.setSelected(false);
            displayMessage("Voice chat is busy with another contact.");
        }
    }
    
    void video() {
        // Video has no busy check; each window may run its own.
        if (videoMenu.isSelected()) {
            videoThread = new VideoTransmitThread(this);
            videoThread.setRunning(true);
            videoThread.start();
        } else {
            videoThread.stopThread();
        }
    }
    
    /** Shows a status line */
    public void displayMessage(String message) {
        jTextArea1.append(message + "\n");
    }
    
    /** Shows a chat line from host */
    public void displayMessage(String host, String message) {
        jTextArea1.append(host + " : " + message + "\n");
    }
    
    public void ctrlJTextField1(boolean enabled) {
        jTextField1.setEnabled(enabled);
    }
    
    public void setMenuState(boolean enabled) {
        fileMenu.setEnabled(enabled);
        chatMenu.setEnabled(enabled);
    }
    
    /**
     * setSelected fires no ActionEvent, so this changes the check without calling voice().
     */
    public void uncheckVoiceMenu() {
        voiceMenu.setSelected(false);
    }
    
    /**
     * Like uncheckVoiceMenu, this does not call video().
     */
    public void uncheckVideoMenu() {
        videoMenu.setSelected(false);
    }
    
    public boolean checkVideoMenuStatus() {
        return videoMenu.isSelected();
    }
}
