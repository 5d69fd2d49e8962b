/*
 * Opens one JMF RTP session for each "host/port" entry and plays what arrives on it. Each new
 * receive stream gets a Player whose realization runs asynchronously. When realization completes,
 * controllerUpdate puts the player's picture in a new JFrame and starts playback. The players and
 * frames vectors collect what close() later releases. The done flag is set by a BYE or by close();
 * it stops further windows from opening, and callers read it through isDone(). initialize() has to
 * run before any stream can arrive. update, controllerUpdate and close share the instance lock, so
 * neither list changes while close walks it.
 */
package evleNix.com;

import java.awt.Component;
import java.net.InetAddress;
import java.util.Vector;

import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Manager;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;
import javax.media.rtp.RTPManager;
import javax.media.rtp.ReceiveStreamListener;
import javax.media.rtp.SessionAddress;
import javax.media.rtp.event.ByeEvent;
import javax.media.rtp.event.NewReceiveStreamEvent;
import javax.media.rtp.event.ReceiveStreamEvent;
import javax.swing.JFrame;
import javax.swing.JLabel;

/** Receives RTP streams and plays each one in a window of its own */
public class AVReceive2 implements ReceiveStreamListener, ControllerListener {
    
    /** Sessions as host/port */
    String[] sessions;
    
    /**
     * One manager per sessions entry, at the same index. It is null before initialize and after
     * close, and entries stay null past the point where initialize failed.
     */
    RTPManager[] mgrs;
    /**
     * A player is added when it is created, before its realization completes, so close can close
     * it either way.
     */
    Vector<Player> players = new Vector<Player>();
    Vector<JFrame> frames = new Vector<JFrame>();
    
    /** Turns true when the peer ends its stream or the sessions are closed */
    volatile boolean done = false;
    
    public AVReceive2(String[] sessions) {
        this.sessions = sessions;
    }
    
    /** Opens one RTP session for each entry */
    
    public boolean initialize() {
        try {
            mgrs = new RTPManager[sessions.length];
            for (int i = 0; i < sessions.length; i++) {
                String[] session = sessions[i].split("/");
                SessionAddress address = new SessionAddress(InetAddress.getByName(session[0]),
                        Integer.parseInt(session[1]));
                mgrs[i] = RTPManager.newInstance();
                mgrs[i].addReceiveStreamListener(this);
                mgrs[i].initialize(address);
                // The same address serves as both the local session address and the target.
                mgrs[i].addTarget(address);
            }
            return true;
        } catch (Exception e) {
            System.err.println("Cannot create the RTP session : " + e);
            return false;
        }
    }
    
    public boolean isDone() {
        return done;
    }
    
    /** Closes the players, their windows and the sessions */
    
    public synchronized void close() {
        // Set first, so a RealizeCompleteEvent handled after close opens no window.
        done = true;
        for (Player player : players) {
            player.close();
        }
        for (JFrame frame : frames) {
            frame.dispose();
        }
        // The null test lets close run before initialize, or a second time.
        for (int i = 0; mgrs != null && i < mgrs.length; i++) {
            if (mgrs[i] != null) {
                mgrs[i].removeTargets("Closing session from AVReceive2");
                mgrs[i].dispose();
            }
        }
        mgrs = null;
    }
    
    /** Plays each new incoming stream; a BYE ends the reception */
    
    public synchronized void update(ReceiveStreamEvent event) {
        if (event instanceof NewReceiveStreamEvent) {
            try {
                Player player = Manager.createPlayer(event.getReceiveStream().getDataSource());
                player.addControllerListener(this);
                // realize returns at once, and the RealizeCompleteEvent later reaches
                // controllerUpdate. A stream with no usable player makes createPlayer throw; that
                // stream is then only reported.
                player.realize();
                players.add(player);
            } catch (Exception e) {
                System.err.println("Cannot create a player : " + e);
            }
        } else if (event instanceof ByeEvent) {
            // A BYE only marks the reception as done; windows and sessions stay open until close.
            done = true;
        }
    }
    
    /** Shows a realized player in its window and starts it */
    
    public synchronized void controllerUpdate(ControllerEvent event) {
        // Only players register this listener, so the source is always a Player.
        Player player = (Player) event.getSourceController();
        if (event instanceof RealizeCompleteEvent && !done) {
            JFrame frame = new JFrame("Receiving " + String.join(", ", sessions));
            // JMF's control panel needs Component.getPeer(), which Java 9 removed
            Component visual = player.getVisualComponent();
            // A stream with no picture, such as audio, has no visual component, so the window
            // shows the title as a label.
            frame.add(visual != null ? visual : new JLabel(frame.getTitle()));
            frame.pack();
            frame.setVisible(true);
            frames.add(frame);
            player.start();
        } else if (event instanceof ControllerErrorEvent) {
            // A failed player leaves the list, so close does not close it again.
            players.remove(player);
            System.err.println("Player error : " + event);
        }
    }
}
