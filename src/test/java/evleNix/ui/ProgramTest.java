package evleNix.ui;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;

/** Starts the program once, as a user does, for the tests of its parts */
public abstract class ProgramTest {
    
    static boolean started = false;
    
    @BeforeClass
    public static void startProgram() throws Exception {
        if (!started) {
            started = true;
            ContactsJFrame.main(new String[0]);
            Thread.sleep(2000);
        }
    }
    
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
    
    /** The option pane of the dialog the program shows, or null */
    static JOptionPane optionPane() {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window instanceof JDialog) {
                Component pane = ((JDialog) window).getContentPane().getComponent(0);
                if (pane instanceof JOptionPane) {
                    return (JOptionPane) pane;
                }
            }
        }
        return null;
    }
}
