/*
 * Tests ChatJFrame against the running program with a window titled "localhost", so every message
 * and file the window sends is received by the same program. The tests cover text lines, a file
 * that is offered, accepted and saved, an offer with a negative size, and a transfer cut short.
 * Dialogs the program raises are found through optionPane() and answered on the event thread.
 * Results are awaited by polling with waitFor.
 */
package evleNix.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import evleNix.com.MessageListenerThread;

/**
 * The program is started once, by ProgramTest.
 */
public class ChatJFrameTest extends ProgramTest {
    
    /** The chat window with this host, opened as from the contacts list */
    static ChatJFrame chat() {
        // Creates the window on first use and otherwise brings it forward, so all tests share one
        // window.
        ContactsJFrame.openChat("localhost");
        return MessageListenerThread.chatList.get(MessageListenerThread.getChatIndex("localhost"));
    }
    
    @Test
    public void chatLinesArriveInTheWindowOfTheirHost() throws Exception {
        ChatJFrame chat = chat();
        // a peer that connects and sends nothing
        new Socket("localhost", MessageListenerThread.messagingPort).close();
        for (String line : new String[] {"hello", "how are you?"}) {
            chat.jTextField1.setText(line);
            // Fires sendText as pressing Enter would.
            chat.jTextField1.postActionEvent();
        }
        waitFor(() -> chat.jTextArea1.getText().contains("localhost : hello\n")
                && chat.jTextArea1.getText().contains("localhost : how are you?\n"));
        // The field is cleared only when both sends succeeded.
        assertEquals("", chat.jTextField1.getText());
    }
    
    @Test
    public void fileIsOfferedAcceptedAndSaved() throws Exception {
        File file = File.createTempFile("evleNix", ".bin");
        byte[] data = new byte[300000];
        // Seed 1 gives the same bytes on every run.
        new Random(1).nextBytes(data);
        Files.write(file.toPath(), data);
        // The received file is expected in the working directory under the same name.
        File saved = new File(file.getName());
        ChatJFrame chat = chat();
        chat.sendFile(file);
        waitFor(() -> optionPane() != null);
        JOptionPane question = optionPane();
        assertTrue(question.getMessage().toString().startsWith("Receive file " + file.getName()));
        // Setting the value closes the dialog as clicking Yes would.
        SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.YES_OPTION));
        waitFor(() -> chat.jTextArea1.getText().contains("Receiving file : " + file.getName() + " completed."));
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
        saved.delete();
        file.delete();
    }
    
    @Test
    public void negativeFileSizeIsRefused() throws Exception {
        // The offer is sent by hand, with no file behind it.
        chat().sendMessage("#&>bad.bin>-1");
        waitFor(() -> optionPane() != null);
        JOptionPane error = optionPane();
        assertEquals("Error : Invalid file size : -1", error.getMessage());
        SwingUtilities.invokeAndWait(() -> error.setValue(JOptionPane.OK_OPTION));
        assertFalse(new File("bad.bin").exists());
    }
    
    @Test
    public void fileCutShortIsAnError() throws Exception {
        // Offers 10 bytes, but the socket below sends only 5 and then closes.
        chat().sendMessage("#&>cut.bin>10");
        waitFor(() -> optionPane() != null);
        JOptionPane question = optionPane();
        SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.YES_OPTION));
        Socket socket = new Socket("localhost", MessageListenerThread.messagingPort + 1);
        socket.getOutputStream().write(new byte[5]);
        socket.close();
        // Waits for a dialog other than the accepted question.
        waitFor(() -> optionPane() != null && optionPane() != question);
        JOptionPane error = optionPane();
        assertEquals("Error : Connection closed after 5 of 10 Bytes", error.getMessage());
        SwingUtilities.invokeAndWait(() -> error.setValue(JOptionPane.OK_OPTION));
        new File("cut.bin").delete();
    }
}
