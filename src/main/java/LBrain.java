/*
 * Runs the application lifecycle: startApp creates and shows a GameCanvas, pauseApp forwards to
 * its hideNotify, and destroyApp saves data and releases resources before notifying the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class LBrain extends MIDlet {

  	public Display display;
   	GameCanvas gameCav;
	boolean started;
    public void startApp() {
		if (started) return;
    	display = Display.getDisplay(this);
        gameCav=new GameCanvas(display,this);
        display.setCurrent(gameCav);
    }

    public void pauseApp() {
    	gameCav.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
    	gameCav.writeSaveData();
   		gameCav.releaseResources();
		display = null;
       	notifyDestroyed();
    }    
}
