import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Clips 0 to 8 stay open between plays. Sound 9 has its own player, which is created on demand and
 * closed whenever it stops.
 */
public class SoundPlayer 
{
    private Player[] clips = null; // the Player objects
    private Player midiPlayer=null;
    final int count = 9; // number of sound effects
    // the index number of the currently playing Player sound effect
    public int current = 0;
    public static int defaultLoops = 5;
    public int volume=60;
    /**
     * Create the SoundPlayer object.
     */
    public SoundPlayer()
    {
        loadClips();
    }

    /**
     * Load all the sound effects into the array of Players.
     */
    private void loadClips( )
    {
        if (clips != null)
            return;

        clips = new Player[count];

        for (int i = 0; i < count; i++)
        {
            clips[i] = createPlayer(i);
        }
        System.gc();
    }
/**
  * Play the sound effect with the specified index number in the array of sound effect
  * Players.
  * @param n the index number of the sound effect
  * @param loop true to loop forever, false to play once
  */
 public void play(int n,boolean loop)
 {
             if (GameCanvas.sound==0) {
                    return;
             }
             if (n < 0)
                     return;
             // The previous sound is stopped before current changes, so stop still targets it.
             stop();
             current = n;
             if (n==9) {
                 if (midiPlayer==null)
                     midiPlayer=createPlayer(9);
                    try {
                            midiPlayer.realize();
                            midiPlayer.prefetch();
                            // A loop count of -1 repeats until the sound is stopped.
                            if (loop==true)
                            midiPlayer.setLoopCount(-1);
                            else
                                midiPlayer.setLoopCount(1);
                            VolumeControl vc=(VolumeControl)midiPlayer.getControl("VolumeControl");
                            // VolumeControl levels run from 0 to 100, and volume applies to every
                            // sound.
                            vc.setLevel(volume);
                            midiPlayer.start();
                    }
                    catch (Exception e) 
                    {
                    }
                 
             }
             else {
                    try {
                            // A clip whose load failed is null; the resulting exception is
                            // swallowed and nothing plays.
                            clips[n].realize();
                            clips[n].prefetch();
                            if (loop==true)
                            clips[n].setLoopCount(-1);
                            else
                                clips[n].setLoopCount(1);
                            VolumeControl vc=(VolumeControl)clips[n].getControl("VolumeControl");
                            vc.setLevel(volume);
                            clips[n].start();
                    }
                    catch (Exception e) 
                    {
                    }
             }
     }

    /**
     * Stop playing the current sound effect.
     */
    public void stop()
    {
    	 // play rejects negative indices before assigning current, so current is never negative.
    	 if (current < 0 )
             return;
        
        if (current==9) {
            if (midiPlayer!=null) {
               
                try {
					midiPlayer.stop();
	                // Closing frees the sound 9 player, and the next play of 9 loads it again.
	                midiPlayer.close();
	                midiPlayer=null;
				} catch (MediaException e) {
					e.printStackTrace();
				}

            }
            

        }
        else if (clips[current]!=null) {
            try {
                clips[current].stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }
   
    public Player createPlayer(int cur_index) {
    	Player t = null;
		InputStream inputStream = null;
		String fileName = "";

		fileName = "/res/sound/" + cur_index + ".mid";
		try {
			// The whole file is read into memory first; a failed read or create leaves t null.
			byte []a=ResourceLoader.readResource(fileName, 1024);
			inputStream = new ByteArrayInputStream(a);
			t = Manager.createPlayer(inputStream, "audio/midi");
			t.realize();
			inputStream.close();
			inputStream = null;
		} catch (Exception e) {
			System.out.println("loadSndData error ===== " + cur_index);
		}

		return t;
    }
     public void release() {
        stop();
            System.gc();
     }
     
     public void replay() {
            // Sound 9 restarts looping, and any other sound plays once.
            if (GameCanvas.sound==0) {
                    return;
            }
            if (current==9) {
                play(current,true);
            }
            else {
                play(current,false);
            }
            System.gc();
     }
     
}
