import javax.microedition.lcdui.Graphics;

public class KeySequence {
    
    public static int style = 0;
    // 0~9 숫자 0~9 , 10* 11#
    int[] keys = { 48, 49, 50, 51, 52, 53, 54, 55, 56,
    					   57, 42, 35, -1, -2, -3, -4 };

    int length, position;
    int[] order;
    public static int type;
    
    public void init() {
    }

    public void paint(Graphics g) {
    }

    /**
     * Every call uses up one position, whether or not the key matches; returns true only for the
     * expected key, or for any key while SpriteRenderer.cheating is set.
     */
    public boolean acceptKey(int code) {
        if (SpriteRenderer.cheating || position < length && keys[order[position]] == code) {
            	long now = System.currentTimeMillis();
            	position++;
            	if (position < length) {
            	    GameView.startMillis += 240;
            	    // The 240 ms extension is capped, so startMillis never moves past the current
            	    // time.
            	    if (GameView.startMillis > now) {
            	        GameView.startMillis = now;
            	    }
            	}
            	return true;
        }
        position++;
        return false;
    }

    public boolean isDone() {
        if (length <= position) {
            return true;
        }
        return false;
    }
}
