package evleNix.com;

import java.net.InetAddress;

import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Processor;
import javax.media.ProcessorModel;
import javax.media.format.AudioFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.rtp.RTPManager;
import javax.media.rtp.SessionAddress;

/** Sends the track of a capture device to a peer over RTP */
public class AudioTransmit {
    
    MediaLocator locator;
    String ipAddress;
    int port;
    
    /** Format of the sent track */
    Format format = new AudioFormat(AudioFormat.ULAW_RTP, 8000, 8, 1);
    
    Processor processor;
    RTPManager rtpMgr;
    
    public AudioTransmit(MediaLocator locator, String ipAddress, String port) {
        this.locator = locator;
        this.ipAddress = ipAddress;
        this.port = Integer.parseInt(port);
    }
    
    /**
     * Starts the transmission
     * @return null when transmitting, else the error
     */
    
    public synchronized String start() {
        try {
            processor = Manager.createRealizedProcessor(new ProcessorModel(locator,
                    new Format[] {format}, new ContentDescriptor(ContentDescriptor.RAW_RTP)));
            rtpMgr = RTPManager.newInstance();
            // Any local port: this host receives on the same port
            rtpMgr.initialize(new SessionAddress());
            rtpMgr.addTarget(new SessionAddress(InetAddress.getByName(ipAddress), port));
            rtpMgr.createSendStream(processor.getDataOutput(), 0).start();
            processor.start();
            return null;
        } catch (Exception e) {
            stop();
            return e.toString();
        }
    }
    
    /** Stops the transmission and tells the peer */
    
    public synchronized void stop() {
        if (processor != null) {
            processor.stop();
            processor.close();
            processor = null;
        }
        if (rtpMgr != null) {
            rtpMgr.removeTargets("Session ended.");
            rtpMgr.dispose();
            rtpMgr = null;
        }
    }
}
