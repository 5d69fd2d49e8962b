/*
 * Camera stand-in (stubs/, not part of the program): JMF resolves the locator
 * vfw://0 to this class. It pushes the JPEG picture in camera.jpg, in the
 * working directory, five times a second.
 */
package com.sun.media.protocol.vfw;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.Format;
import javax.media.Time;
import javax.media.format.VideoFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

public class DataSource extends PushBufferDataSource implements PushBufferStream, Runnable {
    
    byte[] picture;
    VideoFormat format;
    BufferTransferHandler handler;
    Thread pushThread;
    long frames = 0;
    
    public void connect() throws IOException {
        // In this stub the picture comes from camera.jpg in the working directory, while JMF's vfw
        // source captures from a Video for Windows device.
        picture = Files.readAllBytes(new File("camera.jpg").toPath());
        java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
        format = new VideoFormat(VideoFormat.JPEG, new Dimension(image.getWidth(), image.getHeight()),
                Format.NOT_SPECIFIED, Format.byteArray, 5f);
    }
    
    public void disconnect() {
    }
    
    public synchronized void start() {
        if (pushThread == null) {
            pushThread = new Thread(this, "camera stand-in");
            pushThread.start();
        }
    }
    
    public synchronized void stop() {
        pushThread = null;
    }
    
    public void run() {
        while (pushThread == Thread.currentThread()) {
            if (handler != null) {
                handler.transferData(this);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
    
    public void read(Buffer buffer) {
        buffer.setData(picture.clone());
        buffer.setOffset(0);
        buffer.setLength(picture.length);
        buffer.setFormat(format);
        buffer.setFlags(Buffer.FLAG_KEY_FRAME);
        buffer.setSequenceNumber(frames);
        buffer.setTimeStamp(frames++ * 200000000L);
    }
    
    public PushBufferStream[] getStreams() {
        return new PushBufferStream[] {this};
    }
    
    public Format getFormat() {
        return format;
    }
    
    public void setTransferHandler(BufferTransferHandler transferHandler) {
        handler = transferHandler;
    }
    
    public String getContentType() {
        return ContentDescriptor.RAW;
    }
    
    public ContentDescriptor getContentDescriptor() {
        return new ContentDescriptor(ContentDescriptor.RAW);
    }
    
    public long getContentLength() {
        return LENGTH_UNKNOWN;
    }
    
    public boolean endOfStream() {
        return false;
    }
    
    public Time getDuration() {
        return DURATION_UNKNOWN;
    }
    
    public Object[] getControls() {
        return new Object[0];
    }
    
    public Object getControl(String controlType) {
        return null;
    }
}
