package evleNix.com;

import java.io.IOException;
import java.net.InetAddress;

import javax.media.MediaLocator;

import evleNix.ui.ChatJFrame;
import evleNix.ui.ContactsJFrame;

/** Thread for receive and transmit audio */
public class AudioTransmitThread extends Thread {
    
    AudioTransmit at;
    AVReceive2 avReceive;
    
    /** Running status */
    
    volatile Boolean running = false;
    
    /** Port number for audio stream */
    int portNum = 22220;
    
    /** Port number for receiving video stream */
    String videoPort = "22224";
    
    /** Current associated chat window */
    ChatJFrame currentChatFrame;
    
    public AudioTransmitThread(ChatJFrame ccf) {
        super("AudioTransmitThread");
        currentChatFrame =  ccf;
    }
    
    /**
     * Runs the thread and allows to receive and transmit an audio stream
     */
    
    public void run(){
        while(running){
        	//Source device of the audio stream
            String audioSource = "javasound://0";
            
            // Send to the host named in the chat window title
            String receiver = currentChatFrame.getTitle();
            
            //Port number of audio stream
            String port = portNum+"";
            
            //Start the thread for transmiting audio
            at = new AudioTransmit(new MediaLocator(audioSource),receiver,port);
            String result = at.start();
            System.out.println("Audio Transmit Started");
            currentChatFrame.displayMessage(result == null ? "Audio Transmit Started" : "Error : " + result);
            
            //Display result
            if (result != null) {
                System.err.println("Error : " + result);
            }
            
            //Start the thread for receiving audio
            String[] audioIn = new String[1];
            try{
            audioIn[0] = InetAddress.getLocalHost().getHostName() + "/" + port;
            }catch(IOException ioe){
            currentChatFrame.displayMessage("Error : " + ioe.getMessage());
            }
            avReceive = new AVReceive2(audioIn);
            if (!avReceive.initialize()) {
                System.err.println("Failed to initialize the sessions.");
            }
            
            try {
                while (running && !avReceive.isDone()){
                        Thread.sleep(1000);
                }
            } catch (Exception e) {
            }
            
            System.err.println("Exiting AVReceive2");
            stopThread();
            currentChatFrame.displayMessage("Voice Chat Stopped.");
            currentChatFrame.uncheckVoiceMenu();
        }
    }
    
    /**
     * Stop receiving and transmiting audio
     */
    
    public synchronized void stopThread(){
        try {        
            avReceive.close();
            avReceive = null;
            at.stop();
            setRunning(false);
        }catch(Exception e){
            if (at != null) {
                at.stop();
            }
            setRunning(false);
        }
        ContactsJFrame.setVoiceAvailable(true);
    }
    
    /** Set the port number for audio stream receiving */
    
    public void setCurrentVoicePort(int pn){
        portNum = pn;
    }
    
    public int getCurrentVoicePort(){
        return portNum;
    }
    
    public void setRunning(boolean status){
        running = status;
    }
}
