package evleNix.com;

import javax.media.MediaLocator;
import javax.media.format.VideoFormat;

/** Sends the picture of a camera to a peer over RTP */
public class VideoTransmit extends AudioTransmit {
    
    public VideoTransmit(MediaLocator locator, String ipAddress, String port) {
        super(locator, ipAddress, port);
        format = new VideoFormat(VideoFormat.JPEG_RTP);
    }
}
