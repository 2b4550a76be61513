/*
 * MIDlet entry point that creates one game canvas, shows it and runs it on its own thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet class for J2ME version
 */
public class KungFuCombat extends MIDlet {
    public static KungFuCombat instance;
    public static GameCanvas gameCanvas;
    
    public KungFuCombat() {
        instance = this;
    }
    
    public void startApp() {
        // The null check keeps a resume after pauseApp from creating a second canvas and thread.
        if (gameCanvas == null) {
            gameCanvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(gameCanvas);
            new Thread(gameCanvas).start();
        }
    }
    
    public void pauseApp() {
        notifyPaused();
    }
    
    public void destroyApp(boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
        gameCanvas = null;
    }
}
