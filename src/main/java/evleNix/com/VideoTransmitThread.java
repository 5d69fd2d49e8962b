package evleNix.com;

import java.io.IOException;
import java.net.InetAddress;

import javax.media.MediaLocator;

import evleNix.ui.ChatJFrame;

/** Thread for receive and transmit video */
public class VideoTransmitThread extends Thread {
    
	VideoTransmit vt;
    AVReceive2 avReceive;
    
    /** Running status */
    volatile Boolean running = false;
    
    /** Port number for video stream */
    int portNum = 22224;
    
    /** Current associated chat window */
    ChatJFrame currentChatFrame;
    
    public VideoTransmitThread(ChatJFrame ccf) {
        super("VideoTransmitThread");
        currentChatFrame =  ccf;
    }
    
    /**
     * Runs the thread and allows to receive and transmit a video stream
     */
    
    public void run(){
        if(running){
        	//Source device of the video stream
            String videoSource = "vfw://0";
            
            // Send to the host named in the chat window title
            String receiver = currentChatFrame.getTitle();
            
            //Port number of video stream
            String port = portNum+"";
            
            //Start the thread for transmiting video
            try{
            vt = new VideoTransmit(new MediaLocator(videoSource),receiver,port);
            // Start the transmission
            String result = vt.start();
            System.out.println("Video Transmit Started");
            currentChatFrame.displayMessage(result == null ? "Video Transmit Started." : "Cannot Start Video Device.");
            // Display result
            if (result != null) {
                System.err.println("Error : " + result);
            }
            } catch (Exception e) {
                currentChatFrame.displayMessage("Cannot Start Video Device.");
            }
            
            String[] videoIn = new String[1];
            try{
            videoIn[0] = InetAddress.getLocalHost().getHostName() + "/" + port;
            }catch(IOException ioe){
            currentChatFrame.displayMessage("Error : " + ioe.getMessage());
            }
            //Start the thread for receiving video
            videoReception(videoIn);
            System.out.println(currentChatFrame.checkVideoMenuStatus());
            if (currentChatFrame.checkVideoMenuStatus()!=true){
                synchronized(this){
                vt.stop();
                vt=null;
                }
                currentChatFrame.displayMessage("Video Chat Stopped.");
                currentChatFrame.uncheckVideoMenu();
                setRunning(false);
            }
        }
    }
    
    /**Start the video stream receiver and wait until it is done.*/
    
    private void videoReception(String[] vIn){
        avReceive = new AVReceive2(vIn);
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
        try {
            avReceive.close();
            avReceive=null;
        } catch (Exception e) {
        }
    }
    
    /**
     * Stop receiving and transmiting video
     */
    
    public synchronized void stopThread(){
        try {
            avReceive.close();
            avReceive=null;
            vt.stop();
            setRunning(false);
        } catch (Exception e) {
            if (vt != null) {
                vt.stop();
            }
            setRunning(false);
        }
    }
    
    /** Set the port number for video stream receiving */
    
    public void setCurrentVideoPort(int pn){
        portNum = pn;
    }
    
    public int getCurrentVideoPort(){
        return portNum;
    }
    
    public void setRunning(boolean status){
        running = status;
    }

}
