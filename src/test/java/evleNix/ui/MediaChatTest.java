/*
 * Tests voice and video end to end with a window titled "localhost", so the program transmits to
 * itself. Sound enters and leaves through the files mic.raw and speaker.raw, and the camera
 * picture comes from camera.jpg. The voice test checks a quick start and stop, one voice chat at a
 * time and the pitch that comes out. The video test reads screen pixels inside the receiving
 * window.
 */
package evleNix.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.Test;

import evleNix.com.AudioTransmitThread;

public class MediaChatTest extends ProgramTest {
    
    @Test
    public void voiceSendsTheMicrophoneToThePeer() throws Exception {
        // mic.raw and speaker.raw: S16_LE, 44100 Hz, stereo (stubs/asoundrc)
        DataOutputStream mic = new DataOutputStream(new FileOutputStream("mic.raw"));
        // 88200 frames at 44100 Hz are 2 s of a 440 Hz tone with amplitude 10000. Each sample is
        // written twice, once per channel, and byte-reversed because writeShort is big-endian.
        for (int i = 0; i < 88200; i++) {
            short sample = (short) (10000 * Math.sin(2 * Math.PI * 440 * i / 44100));
            mic.writeShort(Short.reverseBytes(sample));
            mic.writeShort(Short.reverseBytes(sample));
        }
        mic.close();
        File speaker = new File("speaker.raw");
        ChatJFrame chat = new ChatJFrame();
        chat.setTitle("localhost");
        // stopped at once, while the transmission starts
        chat.voiceMenu.doClick();
        chat.voiceMenu.doClick();
        waitFor(() -> chat.jTextArea1.getText().contains("Voice Chat Stopped."));
        // Deleted so the length below counts only the second start's output.
        speaker.delete();
        chat.voiceMenu.doClick();
        // At 176400 bytes/s (44100 × 2 channels × 2 bytes), 2000000 bytes is about 11.3 s of
        // output.
        waitFor(() -> speaker.length() > 2000000);
        
        // one voice chat at a time
        ChatJFrame other = new ChatJFrame();
        other.setTitle("peer2");
        other.voiceMenu.doClick();
        // voiceAvailable is held by the first window, so this click is reverted.
        assertFalse(other.voiceMenu.isSelected());
        
        AudioTransmitThread thread = chat.audioThread;
        chat.voiceMenu.doClick();
        thread.join(10000);
        // The thread must end within 10 s.
        assertFalse(thread.isAlive());
        assertTrue(ContactsJFrame.voiceAvailable);
        
        // the tone's pitch: rising zero crossings of the left channel in 0.1 s
        DataInputStream in = new DataInputStream(new FileInputStream(speaker));
        short previous = 0;
        int loud = -1;
        int crossings = 0;
        // Reads until 4410 frames (0.1 s) past the first sample louder than 3000. At 440 Hz that
        // is about 44 rising crossings, checked as 42 to 46.
        for (int i = 0; loud < 0 || i < loud + 4410; i++) {
            short sample = Short.reverseBytes(in.readShort());
            // Skips the right channel.
            in.readShort();
            if (loud < 0 && Math.abs(sample) > 3000) {
                loud = i;
            } else if (loud >= 0 && previous < 0 && sample >= 0) {
                crossings++;
            }
            previous = sample;
        }
        in.close();
        assertTrue("crossings: " + crossings, crossings >= 42 && crossings <= 46);
        speaker.delete();
        new File("mic.raw").delete();
    }
    
    @Test
    public void videoShowsTheCameraPicture() throws Exception {
        BufferedImage picture = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = picture.getGraphics();
        graphics.setColor(Color.RED);
        // Top half red, bottom half blue.
        graphics.fillRect(0, 0, 160, 60);
        graphics.setColor(Color.BLUE);
        graphics.fillRect(0, 60, 160, 60);
        ImageIO.write(picture, "jpg", new File("camera.jpg"));
        ChatJFrame chat = new ChatJFrame();
        chat.setTitle("localhost");
        chat.videoMenu.doClick();
        waitFor(() -> receivingFrame() != null);
        Component visual = receivingFrame().getContentPane().getComponent(0);
        Robot robot = new Robot();
        waitFor(() -> {
            Point corner = visual.getLocationOnScreen();
            // (80, 30) lies in the red half and (80, 90) in the blue half when the picture is
            // shown unscaled. The loose thresholds allow for JPEG colour shift.
            Color top = robot.getPixelColor(corner.x + 80, corner.y + 30);
            Color bottom = robot.getPixelColor(corner.x + 80, corner.y + 90);
            return top.getRed() > 200 && top.getBlue() < 60 && bottom.getBlue() > 200 && bottom.getRed() < 60;
        });
        chat.videoMenu.doClick();
        waitFor(() -> chat.jTextArea1.getText().contains("Video Chat Stopped."));
        // Stopping must also close the receiving window.
        assertTrue(receivingFrame() == null);
        new File("camera.jpg").delete();
    }
    
    static JFrame receivingFrame() {
        for (Frame frame : Frame.getFrames()) {
            // Receiving windows are the ones AVReceive2 titles "Receiving …".
            if (frame.isShowing() && frame.getTitle().startsWith("Receiving")) {
                return (JFrame) frame;
            }
        }
        return null;
    }
}
