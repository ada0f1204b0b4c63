/*
 * Drives a MIDP full-screen game. The constructor starts a thread whose run method builds the game
 * state and then loops about every 100 ms: it advances a tick counter, acts on the last key that
 * keyPressed recorded, and asks for a repaint. Painting and keys go to the current screen object,
 * menuScreen for screen 0 and gameScreen for screen 1. setScreen swaps those objects, and setScene
 * picks the images and sounds each sub-state needs. Images live in a static 93-slot cache whose
 * parallel path array says what the current scene wants, so a scene change frees and loads only
 * the difference. Progress is kept in the record store "savedata1", and showNotify, hideNotify and
 * setPaused freeze the round's clock while the app is hidden.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameCanvas
    extends Canvas
    implements Runnable
{
    SoundPlayer  soundPlayer;
    StringTable  stringTable;
    TextLabel    font;
    TextCursor   label;
    /**
     * Eight counters shared through a static array. They are read and written as part of the save
     * record and zeroed by initialize.
     */
    public static int[]  stats    = new int[8];
    public static SoundManager soundManager;
    /**
     * Image cache indexed by id. Each slot pairs with the same slot of imagePaths, and loadImages
     * fills a slot only when its path is set and the image is still null.
     */
    public static Image[]  images = new Image[93];
    /**
     * A non-null path marks its slot as wanted by the current scene. clearImagePaths resets every
     * slot except 86, 87 and 88, which initialize sets once and all scenes keep.
     */
    public static String[] imagePaths = new String[93];
    /**
     * Chooses the object that paints and takes keys: 0 routes to menuScreen and 1 to gameScreen.
     */
    public int screen;
    /**
     * Sub-state within the current screen. setScene reads the same number differently depending on
     * whether menuScreen exists.
     */
    public int scene;
    public int prevScreen;
    public int prevScene;

    /**
     * Shared by loadSaveData and writeSaveData, each of which opens "savedata1" into it.
     */
    private RecordStore recordStore;

    Random       random;
    Display      display;
    Thread       gameThread;

    /**
     * setScreen swaps these two, and whichever one is non-null decides which branch setScene
     * takes.
     */
    public PlayScreen menuScreen;
    public GameView   gameScreen;

    /**
     * Counts loop frames while not paused. setScene and setScreen reset it to 0, and tick wraps it
     * to 10 after 9999999.
     */
    int tick;
    int tickLimit;
    boolean running;
    Image backBuffer;
    Graphics backGraphics;

    Image[] arrowImages;
    /**
     * Set from the application property read in initialize and copied into
     * SpriteRenderer.cheating.
     */
    boolean cheatEnabled;
    /**
     * How many of the four top-bar slots drawTopBar shows as filled. Negative values are raised to
     * 0 there, and values above 4 fill all four.
     */
    int filledBars;
    /**
     * Static and stored first in the save record, so it survives restarts.
     */
    public static int challengeCleared = 0;

    /**
     * Only whether this is above zero matters here: it decides whether setPaused replays sound on
     * resume.
     */
    public static int sound;
    /**
     * While true, tick stops counting, the menu ignores keys, and the game accepts only key -8.
     */
    boolean paused;
    int menuSelection;
    /**
     * Recomputed every frame in run from the clears of the first three levels.
     */
    boolean allUnlocked;
    int points;
    /**
     * This array and the per-level arrays after it have five entries, one for each level index
     * held in currentLevel.
     */
    int[] stars;
    int[] times;
    /**
     * records[level][slot] holds 50 dated entries of four ints. recordStat writes the month in
     * field 0, the day in field 1 and the stars in field 2, with slot 49 the newest.
     */
    int[][][] records;
    int targetScore;
    int scores[];
    int[] clears;
    int currentLevel;
    /**
     * Six flags stored in the save record. Index 2 widens the stage range in game scene 0, and
     * index 3 allows the other music in game scene 6.
     */
    int[] unlockFlags;
    boolean dirtyFlag = false;
    /**
     * Source rectangles {x, y, w, h} inside image 86, used by drawTopBar. Entries 0 and 2 are the
     * bar's ends, 1 the repeated middle tile, 4 an empty slot, 3 the filled slot drawn over it,
     * and 6 the side panel whose width sets the bar's margins.
     */
    int[][] barRects = new int[][]
                        {
                            {0, 13 , 20 , 26},
                            {10, 13 , 20 , 26},
                            {30, 13 , 20 , 26},
                            {72, 13 , 20 , 26},
                            {51, 13 , 20 , 26},
                            {114, 12 , 108 , 27},
                            {222, 13 , 60, 26}
                        };
    int[][] digitRects = new int[][]
                            {
                                {0 , 0 , 14,22},
                                {15 , 0 , 12,22},
                                {28, 0 , 12,22},
                                {41, 0 , 15,22},
                                {58 , 0 , 12,22},
                                {73 , 0 , 6,22},
                                {81 , 0 , 22,22},
                                {102 , 0 , 24,24}
                            };
    // Frames of run.png: 0 standing, 2..5 running, 7 raised; 1 and 6 are not drawn.
    int[][] heroRects = new int[][]
                            {
                                {0 , 0 , 20,30},
                                {20 , 0 , 20,30},
                                {40 , 0 , 20,30},
                                {60 , 0 , 20,30},
                                {80 , 0 , 20,30},
                                {100 , 0 , 20,30},
                                {120 , 0 , 20,30},
                                {140 , 0 , 20,30}
                            };
    /**
     * A 30-by-30 image created in initialize, with its Graphics kept in offGraphics.
     */
    protected Image offscreen;
    protected Graphics offGraphics;
    protected int[]  pixelBuf;
    /**
     * 9999 is the same "no icon" value that drawTopBar checks in sideIcons.
     */
    protected int    leftIcon = 9999;
    protected int    rightIcon = 9999;
    int selectedItem;
    int           difficulty;


    /**
     * Fixed layout size used for the back buffer, clipping and centering, rather than the size the
     * canvas reports.
     */
    int           screenWidth = 240;
    int           screenHeight = 320;
    Date now;

    /**
     * Reused by fillDate, which sets it to the current time before reading the month and day.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Owner of the canvas. Its started flag, set in run, gates pause handling, and destroyApp is
     * called when the loop ends.
     */
    LBrain brain;
    /**
     * True while paused through setPaused. Together with focused it decides whether paint shows
     * the pause box and whether tick and keys are frozen.
     */
    boolean hidden;
    boolean focused;
    /**
     * Written from the notify callbacks and read by the game thread, hence volatile. The loop
     * skips all its work while this is false.
     */
    volatile boolean active;

    /**
     * Frames counted in scene 2 while the timer runs. Sound 0 plays whenever the count is a
     * multiple of 6, and the count wraps to 0 past 10000.
     */
    public int frameCounter;
	/**
	 * Set when game scene 2 begins and cleared when setScreen switches to the menu.
	 */
	public boolean timerRunning;

    /**
     * Ignored until run has set brain.started. Otherwise it marks the loop active and pauses with
     * focus, so the pause box shows and play waits for key -5. If hideNotify has already paused,
     * setPaused(true, true) only changes focused to true and returns, and that is what makes the
     * box appear on return.
     */
    public void showNotify(){
        if(!brain.started){
            return;
        }
        System.out.println("=========== showNotify =========== ");
        active = true;
        this.setPaused(true, true);
    }

    /**
     * Pauses without focus. paint then skips the pause box, and clearing active stops the loop
     * from ticking or repainting until showNotify.
     */
    public void hideNotify(){
        System.out.println("========== hideNotify =========== ");
        this.setPaused(true, false);
    }
    /**
     * Stores focused even when nothing else changes, then returns if already in the requested
     * state, so a repeated call with the same b only updates focus. The pause state is left alone
     * until brain.started is set.
     */
    public void setPaused( boolean b, boolean focused){

        this.focused = focused;
        if(hidden == b)
            return;

        if(!brain.started){
            return;
        }

        // The pause menu's scenes keep what the menu saved.
        boolean inRound = this.screen == 1 && scene != 5 && scene != 9 && scene != 10 && scene != 38;
        hidden = b;
        if(hidden){
            // With active cleared, run skips its frame work until showNotify sets it again.
            active = false;
            if(inRound){ // in game
                // Keeps the scene, tick and pause time in gameScreen so that resuming can restore
                // the scene and discount the time spent paused.
                gameScreen.savedScene = scene;
                gameScreen.savedTick = tick;
                gameScreen.pauseStart = System.currentTimeMillis();
            }
            soundPlayer.release();

        }else{
            if(sound>0)
                soundPlayer.replay();
            if(inRound){ // in game
                this.scene = gameScreen.savedScene;
                // Shifts the round's start forward by the length of the pause so elapsed time
                // leaves it out. Example: startMillis 1000, paused at 5000, resumed at 8000 gives
                // startMillis 4000, so elapsed time at 8000 is still 4000.
                gameScreen.startMillis += (System.currentTimeMillis()-gameScreen.pauseStart);
            }
        }
    }
    /**
     * Runs on gameThread, so initialize builds the whole game state off the UI thread.
     * brain.started is set only afterwards, which keeps showNotify and setPaused inert during
     * setup.
     */
    public void run(){
        initialize();
        brain.started = true;
        running = true;
        while (running)
        {
            if(!active)
                continue;
            // Levels 0, 1 and 2 each need at least five clears for allUnlocked to be true.
            if(clears[0]>=5 && clears[1]>=5 && clears[2]>=5){
                allUnlocked = true;
            }else{
                allUnlocked = false;
            }
            long t1 = System.currentTimeMillis();
            tick();
            // The recorded key is acted on once per frame, after tick. It is then cleared along
            // with both flags, so when several keys arrive between frames only the last one is
            // handled.
            if(pendingKey!=0){
                this.handleKeyAction(pendingKey);
            }
            pendingKey = 0;
            softKeyFlag = false;
            backKeyFlag = false;
            // While the timer runs in scene 2 and the game is not hidden, sound 0 plays on frames
            // 0, 6, 12 and so on.
            if(this.scene == 2 && !hidden && timerRunning){

            	 if(frameCounter%6==0){
            		 this.soundPlayer.play(0, false);
                 }
            	 frameCounter++;
                 if(frameCounter>10000)
                 	frameCounter = 0;
            }
            this.repaint();
            try
            {
                // Paces frames to about 100 ms. Work taking 30 ms leaves a 70 ms sleep, while work
                // over 90 ms still sleeps the 10 ms minimum.
                long t2 = 100 - (System.currentTimeMillis() - t1);
                if(t2<10)
                    t2 = 10;
                gameThread.sleep(t2);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        // Reached only after running turns false, and it ends the application through brain.
        brain.destroyApp(true);
    }

    /**
     * Written by keyPressed on the event thread, then read and reset to 0 by the game loop; 0
     * means no key is waiting.
     */
    public static int pendingKey = 0;

    /**
     * Synchronized on the canvas, like tick. When hidden with focus it draws only a white screen
     * with the centered pause box; otherwise it hands the Graphics to the current screen object.
     * Exceptions thrown while drawing are caught and dropped.
     */
    protected synchronized void paint(Graphics g){
        try
        {
            if(hidden && focused){
            	g.setColor(0xffffff);
                g.fillRect(0,0,screenWidth,screenHeight);
                drawBorderedBox( g, screenWidth/2-40,screenHeight/2-20,80, 30 ,true);
                drawTextCenter(g,this.getText(ImageIds.pauseTextId), screenWidth/2, screenHeight/2-10,ImageIds.textWrapWidth);
                return;
            }
            switch (screen)
            {
                case 0:
                    menuScreen.paint(g);
                    break;
                case 1:
                    this.gameScreen.paintScene(g);
                    break;
            }
        }
        catch (Exception e)
        {
        }
    }


    /**
     * Set by keyPressed along with the remapped key and cleared by run after that key is handled,
     * so each stays true for at most one frame's handling.
     */
    public static boolean softKeyFlag = false;
    public static boolean backKeyFlag = false;

    /**
     * Only records the key for the game loop. -6 is stored as -5 with softKeyFlag and -7 as -8
     * with backKeyFlag, so the rest of the code sees the remapped codes.
     */
    protected void keyPressed(int keyCode){
        if(keyCode== -6){
            pendingKey = -5;
            softKeyFlag = true;
        }else if(keyCode== -7){
            pendingKey = -8;
            backKeyFlag = true;
        }else{
            pendingKey = keyCode;
        }
    }

    /**
     * Called from run with the remapped key. While the pause box is up only -5 acts, resuming
     * through setPaused(false, false), and all other keys are dropped.
     */
    protected void handleKeyAction(int keyCode){
        if(this.hidden && this.focused){
            if(keyCode == -5){ //resume
                this.setPaused(false, false);
            }
            return;
        }
        switch (screen)
        {
            case 0:
                if(!this.paused)
                    menuScreen.handleKey(keyCode);
                break;
            case 1:
                // While paused, the game screen receives only -8, the code keyPressed makes from
                // -7.
                if(this.paused && keyCode!=-8)
                    break;
                this.gameScreen.handleKey(keyCode);
                break;


        }
    }

    /**
     * Frozen while the pause box is shown. Otherwise it counts only when not paused, and 10000000
     * wraps back to 10.
     */
    public synchronized void tick(){
        if(hidden && this.focused)
            return;

        if(!paused){
            tick++;
            if(tick > 9999999)
                tick = 10;
        }
    }

    /**
     * Indices into iconRects for the left [0] and right [1] top-bar panels; 9999 means that panel
     * shows no icon.
     */
    public static int sideIcons[] = new int[2];

    /**
     * An index of 2 or more is ignored, and id is not checked against iconRects here.
     */
    public void setSideIcon(int index, int id){
        if(index<2)
            sideIcons[index] = id;
    }

    /**
     * Draws the bar at height y from the sprite sheet in slot 86. With a 240-pixel width and
     * 60-pixel panels, cnt is (240 - 120) / 10 = 12, so 11 middle tiles go at x = 70 to 170,
     * between the end pieces at 60 and 180.
     */
    public void drawTopBar(Graphics graphics,int y, boolean game){
        int cnt = (screenWidth-barRects[6][2]*2)/barRects[1][2];
        int i;
        for(i=0;i<cnt-1;i++){
			SpriteRenderer.drawFrameAligned(graphics, images[86], 86, barRects[1], barRects[6][2]+(i+1)*barRects[1][2],y, 3, 0);
        }

        SpriteRenderer.drawFrameAligned(graphics, images[86], 86, barRects[0], barRects[6][2],y, 3, 0);
        SpriteRenderer.drawFrameAligned(graphics, images[86], 86, barRects[2], screenWidth-barRects[6][2],y, 2, 0); 

        if(filledBars<0)
            filledBars = 0;
        // Centers four slots 22 pixels apart: x = 120 - 22 * 2 = 76, so the slots sit at 76, 98,
        // 120 and 142. Each is filled when filledBars is greater than its index.
        int x =  screenWidth/2-(barRects[3][2]+2)*2;
        for(i=0;i<4;i++){
            SpriteRenderer.drawFrameAligned(graphics,images[86], 86, barRects[4], x+i*(barRects[3][2]+2),y, 3, 0);
            if(filledBars>i)
                SpriteRenderer.drawFrameAligned(graphics, images[86], 86, barRects[3], x+i*(barRects[3][2]+2),y, 3, 0);
        }

        graphics.setClip(0,0,screenWidth,screenHeight);

        // The side panels sit at 0 and at the right edge, and each icon goes at its panel's
        // middle: x 30 or 210, at y plus 13.
        SpriteRenderer.drawFrameAligned(graphics,images[86], 86, barRects[6], 0,y, 3, 0);
        if(sideIcons[0]!=9999)
            SpriteRenderer.drawFrameAligned(graphics,images[86], 86,  iconRects[sideIcons[0]], barRects[6][2]/2,y+barRects[6][3]/2,  4,4);

        SpriteRenderer.drawFrameAligned(graphics,  images[86],86, barRects[6], screenWidth,y, 2, 0);
        if(sideIcons[1]!=9999){
            SpriteRenderer.drawFrameAligned(graphics,images[86], 86,  iconRects[sideIcons[1]], screenWidth-barRects[6][2]/2,y+barRects[6][3]/2, 4,4);
        }

    }

    /**
     * Source rectangles {x, y, w, h} inside image 86 for the side-panel icons. sideIcons values
     * index this table, so they must be 0 to 8 or 9999.
     */
    public static final int[][] iconRects =
    {
        {0,0,25,11},
        {26,0,25,11},
        {52,0,25,11},
        {78,0,25,11},
        {130,0,25,11},
        {156,0,25,11},
        {182,0,13,11},
        {194,0,13,11},
        {104,0,25,11},
    };
    /**
     * Resets tick and frameCounter, then treats the number as a menu scene if menuScreen is
     * non-null and as a game scene otherwise, so setScreen must run first when changing screens.
     * Most cases clear paths, set the new ones, drop and then load. Dropping frees slots left
     * without a path, and loading creates only missing images, so a slot keeps its image for as
     * long as scenes keep a path in it.
     */
    public void setScene(int i){
        prevScene = scene;
        scene = i;
        tick = 0; 
        frameCounter = 0;
        int j;
        if(menuScreen!=null){
            switch (scene)
            {
                case 0:
                    this.clearImagePaths();
                    setImagePath(5 , "/res/img/title.png");
                    setImagePath(6, "/res/img/tree.png");
                    setImagePath(9, "/res/img/anyKey.png");


                    this.dropUnusedImages();
                    this.loadImages();
                    this.soundPlayer.play(9, true);
                    break;
                case 1:
                    this.clearImagePaths();
                    setImagePath(12 , "/res/img/menu.png");
                    setImagePath(15 , "/res/img/startMenu.png");


                    // The four arrow images are loaded outside the cache. A failing load ends the
                    // loop and leaves the later entries null.
                    arrowImages = new Image[4];
                    try{
                        for(j=0;j<4;j++){
                            arrowImages[j] = Image.createImage("/res/img/menu_arrow_"+j+".png");
                        }
                    }catch (Exception e){

                    }

                    this.dropUnusedImages();
                    this.loadImages();
                    setSideIcon(0, 1);
                    setSideIcon(1, 4);
                    break;
                case 2:
                    this.clearImagePaths();
                    setImagePath(12, "/res/img/menu.png");
                    setImagePath(10 , "/res/img/option.png");
                    setImagePath(11 , "/res/img/optionBar.png");

                    this.dropUnusedImages();
                    this.loadImages();
                    setSideIcon(0, 5);
                    setSideIcon(1, 2);
                    break;
                case 3:

                    this.clearImagePaths();
                    setImagePath(14, "/res/img/winder.png");
                    setImagePath(13 , "/res/img/helpMenu.png");
                    setImagePath(12 , "/res/img/menu.png");
                    setImagePath(50, "/res/img/udarrows.png");


                    this.dropUnusedImages();
                    this.loadImages();
                    setSideIcon(0, 5);
                    setSideIcon(1, 2);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:

                    // These scenes keep the images already loaded and only clear the left icon.
                    setSideIcon(0, 9999);

                    break;
                case 11:
                    this.clearImagePaths();
                    setImagePath(12 , "/res/img/menu.png");
                    setImagePath(15 , "/res/img/startMenu.png");
                    for(j=0;j<5;j++){
                        setImagePath(16 +j, "/res/img/startAni" + j + ".png");
                        setImagePath(21 +j, "/res/img/startImg" + j+ ".png");
                    }
                    setImagePath(26 , "/res/img/lock.png");
                    setImagePath(27 , "/res/img/v.png");

                    this.dropUnusedImages();
                    this.loadImages();

                    setSideIcon(0, 5);
                    setSideIcon(1, 2);
                    break;
                case 12:
                    this.clearImagePaths();
                    setImagePath(12 , "/res/img/menu.png");
                    setImagePath(15 , "/res/img/startMenu.png");
                    setImagePath(28 , "/res/img/graphIcon.png");
                    setImagePath(14 , "/res/img/winder.png");


                    this.dropUnusedImages();
                    this.loadImages();

                    setSideIcon(0, 5);
                    setSideIcon(1, 2);
                    break;
                case 13:
                    this.clearImagePaths();
                    setImagePath(15 , "/res/img/startMenu.png");
                    setImagePath(34 , "/res/img/graphIcon1.png");
                    setImagePath(35, "/res/img/lv.png");
                    setImagePath(36 , "/res/img/score.png");
                    setImagePath(37 , "/res/img/num0.png");
                    setImagePath(38 , "/res/img/num4.png");
                    setImagePath(12 , "/res/img/menu.png");

                    this.dropUnusedImages();
                    this.loadImages();
                    setSideIcon(0, 9999);
                    break;
                case 14:

                    this.clearImagePaths();
                    setImagePath(12 , "/res/img/menu.png");
                    setImagePath(28 , "/res/img/graphIcon.png");
                    setImagePath(14 , "/res/img/winder.png");
                    setImagePath(40, "/res/img/qMenu.png");

                    this.dropUnusedImages();
                    this.loadImages();
                    setSideIcon(0, 5);
                    setSideIcon(1, 2);
                    break;
                case 15:
                    this.clearImagePaths();
                    setImagePath(37 , "/res/img/num0.png");
                    setImagePath(40 , "/res/img/qMenu.png");
                    setImagePath(41 , "/res/img/itemBox.png");
                    setImagePath(42 , "/res/img/q.png");
                    setImagePath(43 , "/res/img/item.png");
                    setImagePath(44 , "/res/img/itemSel.png");

                    this.dropUnusedImages();
                    this.loadImages();
                    setSideIcon(0, 9999);
                    break;
                case 16:
                    this.clearImagePaths();
                    setImagePath(37 , "/res/img/num0.png");
                    setImagePath(42 , "/res/img/q.png");
                    setImagePath(41 , "/res/img/itemBox.png");
                    setImagePath(45 , "/res/img/head.png");
                    setImagePath(46 , "/res/img/handle.png");
                    setImagePath(47 , "/res/img/ball.png");
                    setImagePath(43 , "/res/img/item.png");

                    this.dropUnusedImages();
                    this.loadImages();
                    break;

                case 23:
                    // Sets the icons directly and keeps the current images; scenes 32 and 36 below
                    // do the same.
                    sideIcons[0] = 6;
                    sideIcons[1] = 7;
                    break;
                case 29:
                    this.clearImagePaths();
                    // initialize enters this scene before it sets the logo slots and fixed slots
                    // 86 to 88. Its own later loadImages call adds those beside image 2.
                    setImagePath(2, "/res/img/gamevil2.png");
                    this.dropUnusedImages();
                    this.loadImages();
                    break;
                case 32:
                    sideIcons[0] = 6;
                    sideIcons[1] = 7;
                    break;
                case 33:
                    this.clearImagePaths();
                    setImagePath(12, "/res/img/menu.png");
                    setImagePath(50, "/res/img/udarrows.png");


                    this.dropUnusedImages();
                    this.loadImages();
                    setSideIcon(0,9999);
                    setSideIcon(1, 2);
                    break;
                case 36:
                    sideIcons[0] = 6;
                    sideIcons[1] = 7;
                    break;
            }
        }else if(gameScreen!=null){
            switch (scene)
            {

                case 0:
                    soundPlayer.stop();
                    this.clearImagePaths();


                    try
                    {
                        // Image 51 is created directly. Giving slot 51 a path below keeps
                        // dropUnusedImages from freeing it.
                        images[51] = Image.createImage("/res/img/back"+randomInRange(0, 3)+".png");
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    imagePaths[51] = "/res/img/back"+randomInRange(0, 3)+".png";
                    setImagePath(60 , "/res/img/stage.png");

                    for(j=0;j<4;j++){
                        setImagePath(89 +j, "/res/img/start" + j + ".png");
                    }

                    setImagePath(60 , "/res/img/stage.png");
                    setImagePath(64 , "/res/img/num2.png");


                    // The stage is picked at random, 4 to 8 when unlock flag 2 is set and 4 to 7
                    // otherwise. It is stored in gameScreen.stageId and names the background file
                    // for slot 52.
                    if(unlockFlags[2]==1){
                        this.gameScreen.stageId = randomInRange(4,8);
                    }else{
                        this.gameScreen.stageId = randomInRange(4,7);
                    }
                    setImagePath(52 , "/res/img/back"+this.gameScreen.stageId+".png");

                    this.dropUnusedImages();
                    this.loadImages();

                    setSideIcon(0,9999);
                    setSideIcon(1, 9999);
                    break;
                case 1:
                    this.clearImagePaths();
                    // Keeping a path in slot 52 stops dropUnusedImages from freeing the stage
                    // background already there, and loadImages never replaces an image that is
                    // already loaded.
                    imagePaths[52] = "/res/img/back"+randomInRange(0, 3)+".png";


                    setImagePath(30 , "/res/img/timer.png");
                    setImagePath(61, "/res/img/level.png");
                    setImagePath(62 , "/res/img/num0.png");
                    setImagePath(42, "/res/img/q.png");
                    setImagePath(65, "/res/img/iq.png");
                    setImagePath(66, "/res/img/first.png");
                    setImagePath(64 , "/res/img/num2.png");

                    soundPlayer.play(6, false);


                    this.dropUnusedImages();
                    this.loadImages();

                    break;
                case 2:
                    // timerRunning turns on the per-frame sound in run.
                    timerRunning = true;
                    this.clearImagePaths();

                    imagePaths[52] = "/res/img/back"+randomInRange(0,3)+".png";


                    setImagePath(30 , "/res/img/timer.png");
                    setImagePath(61, "/res/img/level.png");
                    setImagePath(62 , "/res/img/num0.png");
                    setImagePath(42, "/res/img/q.png");
                    setImagePath(65, "/res/img/iq.png");
                    setImagePath(66, "/res/img/first.png");
                    setImagePath(64 , "/res/img/num2.png");

                    this.dropUnusedImages();
                    this.loadImages();
                    // Taken after the images load, so loading time does not count toward the
                    // round's elapsed time.
                    GameView.startMillis = System.currentTimeMillis();

                    break;
                case 3:
                    this.clearImagePaths();
                    imagePaths[52] = "/res/img/back"+randomInRange(0,3)+".png";


                    setImagePath(30 , "/res/img/timer.png");
                    setImagePath(61, "/res/img/level.png");
                    setImagePath(62 , "/res/img/num0.png");
                    setImagePath(42, "/res/img/q.png");
                    setImagePath(65, "/res/img/iq.png");
                    setImagePath(66, "/res/img/first.png");
                    setImagePath(64 , "/res/img/num2.png");

                    // The result scene adds the result and fail images to the set used during
                    // play.
                    setImagePath(69, "/res/img/result.png");


                    setImagePath(75 , "/res/img/fail.png");


                    this.dropUnusedImages();
                    this.loadImages();

                    break;
                case 4:
                    // Without clearImagePaths this scene keeps everything already loaded and only
                    // adds num4.
                    sideIcons[0] = 6;
                    sideIcons[1] = 7;
                    setImagePath(38 , "/res/img/num4.png");
                    this.loadImages();
                    soundPlayer.play(2,false);
                    break;

                case 6:


                    this.clearImagePaths();
                    imagePaths[52] = "/res/img/back"+randomInRange(0,3)+".png";


                    setImagePath(61, "/res/img/level.png");
                    setImagePath(62 , "/res/img/num0.png");
                    setImagePath(42, "/res/img/q.png");
                    setImagePath(65, "/res/img/iq.png");
                    setImagePath(66, "/res/img/first.png");
                    setImagePath(64 , "/res/img/num2.png");

                    setImagePath(74, "/res/img/flower.png");


                    this.dropUnusedImages();
                    this.loadImages();

                    // With unlock flag 3 set, randomInRange(0, 3) == 1 gives a one-in-four chance
                    // of sound 3; otherwise sound 1 plays.
                    if(unlockFlags[3]==1 && randomInRange(0,3)==1){
                        soundPlayer.play(3,true);
                    }else{
                        soundPlayer.play(1,true);

                    }
                    break;
            }
        }
    }
    /**
     * Stops sound, then releases and nulls the old screen object before creating the new one, so
     * afterwards only the new screen's object is non-null. setScene relies on that to pick its
     * branch. Switching to the same screen still recreates its object.
     */
    public void setScreen(int screen){
        prevScreen = this.screen;
        this.screen = screen;
        tick = 0;
        this.soundPlayer.stop();
        switch (prevScreen)
        {
            case 0:
                this.menuScreen.release();
                menuScreen = null;
                break;

            case 1:
                this.gameScreen.release();
                gameScreen = null;
                break;
        }
        switch (this.screen)
        {
            case 0:
                this.timerRunning = false;
                menuScreen = new PlayScreen(this,screenWidth,screenHeight);
                this.timerRunning = false;
                this.soundPlayer.play(9, true);
                break;
            case 1:
                frameCounter = 0;
                gameScreen = new GameView(this,screenWidth,screenHeight);

                break;
        }
    }
    /**
     * Inclusive at both ends. (0, 3) takes the absolute value modulo 4 and yields 0 to 3, and (4,
     * 7) yields 4 to 7.
     */
    public int randomInRange(int min, int max)
    {
        return Math.abs(random.nextInt()) % (max + 1 - min) + min;
    }
    /**
     * Afterwards the static images array is null, so no image loading or cache-based drawing may
     * follow.
     */
    public void releaseResources(){
        soundManager = null;
        now = null;
        calendar = null;	
        random = null;
        display = null;
        gameThread = null;

        backBuffer = null;
        backGraphics = null;

        for(int i=0;i<93;i++){
            images[i] = null;
        }
        images = null;



        if(menuScreen!=null)
        {
            menuScreen.release();
            menuScreen = null;
        }
        if(gameScreen!=null){
            gameScreen.release();
            gameScreen = null;
        }
        offscreen = null;
        offGraphics = null;
        pixelBuf = null;

        stars = null;
    }


    /**
     * Must come after the scene's setImagePath calls; otherwise images the new scene wants would
     * be freed and then loaded again.
     */
    public void dropUnusedImages(){
        int i;
        for(i=0;i<93;i++){
            if(imagePaths[i]==null)
                images[i] = null;
        }
    }

    /**
     * Creates only images that are wanted and missing. A failed load prints the trace and leaves
     * the slot null, so the next call tries it again.
     */
    public void loadImages(){


        int i;
        for(i=0;i<93;i++){
            if(imagePaths[i]!=null && images[i]==null){
                try
                {
                    images[i] = Image.createImage(imagePaths[i]);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Slots 86, 87 and 88 are set once in initialize and survive every scene. drawTopBar reads
     * image 86 and drawBorderedBox reads image 88.
     */
    public void clearImagePaths(){
        int i;
        for(i=0;i<93;i++){
            if(i!=86 && i!=87 && i!=88)
                imagePaths[i] = null;
        }
    }
    /**
     * id must lie between 0 and 92, and the path has no effect until loadImages runs.
     */
    public void setImagePath(int id, String path){
        imagePaths[id] = path;
    }

    /**
     * Starts the game thread at once. The remaining state is built by initialize on that thread,
     * not here.
     */
    public GameCanvas(Display display, LBrain b){
        this.brain = b;
        this.display = display;
        this.setFullScreenMode(true);
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * menuScreen must exist before setScene(29) so that scene takes the menu branch. Saved data is
     * loaded only after every array holds its default, so a missing or short record leaves
     * defaults in place.
     */
    public void initialize(){


        random = new Random();

        menuScreen = new PlayScreen(this,this.screenWidth,this.screenHeight);

        soundPlayer = new SoundPlayer();
        stringTable = new StringTable("/res/text/text.scr",10000);
        font = new TextLabel("/res/font/0_font.png",(byte)5,(byte)9,(byte)5);
        font.setColor(0,0,0);
        label = new TextCursor("",12,12);
        screen = 0;
        this.setScene(29);
        backBuffer = Image.createImage(screenWidth, screenHeight);
        backGraphics = backBuffer.getGraphics();



        this.soundManager = new SoundManager();

        this.setImagePath(76, "/logo/monternet.png");
        this.setImagePath(77, "/logo/slogan.png");
        this.setImagePath(78, "/logo/bbox50.png");
        this.setImagePath(85, "/logo/logo.png");
        this.setImagePath(86, "/res/img/menuIcon.png");
        this.setImagePath(87, "/res/img/run.png");
        this.setImagePath(88, "/res/img/mbox.png");
        this.loadImages(); 

        this.offscreen = Image.createImage(30, 30);
        this.offGraphics = offscreen.getGraphics();
        try{
            // getAppProperty returns null for a missing property, so s.equals then throws and the
            // catch turns cheats off. Only the exact value "ON" turns them on.
            String s = brain.getAppProperty("Cheat-OnOff");
            if(s.equals("ON")){
                cheatEnabled = true;
                SpriteRenderer.cheating = true;
            }else{
                cheatEnabled = false;
                SpriteRenderer.cheating = false;
            }

        }catch(Exception e){
            cheatEnabled = false;
            SpriteRenderer.cheating = false;
        }
        filledBars = 4;
        selectedItem = 0;
        difficulty = 1;



        this.challengeCleared = 0;
        sound = 5;
        paused = false;
        menuSelection = 0;
        allUnlocked = false;
        for(int i=0;i<8;i++)
            stats[i]=0;
        points = 0;

        targetScore = 100;
        scores = new int[5];
        clears = new int[5];
        currentLevel = 0;
        stars = new int[5];
        times = new int[5];
        records = new int[5][50][4];
        unlockFlags = new int[6];
        int i;
        for(i=0;i<6;i++)
            this.unlockFlags[i] = 0;

        int j;
        for(i=0;i<5;i++)
            for(j=0;j<50;j++){

                records[i][j][0] = 0;
                records[i][j][1] = 0;
                records[i][j][2] = 0;
                records[i][j][3] = 0;

            }

        // isFirstRun creates the store if it is absent, so loadSaveData runs only when a record
        // exists.
        if(!this.isFirstRun()){
            this.loadSaveData();
        }
        tick = 0;
        tickLimit = 50;
        active = true;

        if(this.challengeCleared==1)
            this.filledBars = 4;
        else
            filledBars = 4;

    }

    /**
     * Stores that level's stars under today's month and day. Example: with slot 49 dated 3/14 and
     * today 3/15, entries 1 to 49 move down one slot, the entry in slot 0 is lost, and slot 49
     * becomes {3, 15, stars, 0}.
     */
    public void recordStat(){
        int[] date = new int[2];
        this.fillDate(date);
        // the newest entry is kept in slot 49
        if(records[this.currentLevel][49][0]==date[0] &&records[this.currentLevel][49][1]==date[1] ){
            records[this.currentLevel][49][2] = stars[this.currentLevel];
        }else{
            // drop the oldest entry and append a fresh one at the end
            System.arraycopy(records[this.currentLevel], 1, records[this.currentLevel], 0, 49);
            // arraycopy moved array references, leaving slots 48 and 49 sharing one array. A fresh
            // array stops today's values from overwriting the entry just shifted into slot 48.
            records[this.currentLevel][49] = new int[4];
            records[this.currentLevel][49][0] = date[0];
            records[this.currentLevel][49][1] = date[1];
            records[this.currentLevel][49][2] = stars[this.currentLevel];
        }
    }
    public void fillDate(int[] date){
        now = new Date();
        calendar.setTime(now);
        // Calendar.MONTH counts from 0, hence the +1 giving 1 to 12; date[1] is the day of the
        // month.
        date[0] = calendar.get(Calendar.MONTH) + 1;
        date[1] = calendar.get(Calendar.DATE);
    }


    /**
     * Reads record 1 as ints in exactly writeSaveData's order: challengeCleared, points, eight
     * stats, then for each of five levels its clears, stars, times and 50 by 4 records, then five
     * scores and six unlock flags. That is 2 + 8 + 5 * 203 + 5 + 6 = 1036 ints, or 4144 bytes. A
     * shorter record ends in an IOException, leaving the values already read in place and the rest
     * at their defaults.
     */
    public void loadSaveData(){
        int i,j;
        try
        {
            recordStore = RecordStore.openRecordStore("savedata1",false);
            ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream dis = new DataInputStream(bais);
            try
            {
                this.challengeCleared = dis.readInt();
                points = dis.readInt();
                int k;
                for(k=0;k<8;k++){
                    stats[k] = dis.readInt();
                }

                for(i=0;i<5;i++){
                    clears[i] = dis.readInt();
                    stars[i] = dis.readInt();
                    times[i] = dis.readInt();
                    for(j=0;j<50;j++){
                        for(k=0;k<4;k++){
                            records[i][j][k] = dis.readInt();
                        }
                    }
                }
                for(i=0;i<5;i++)
                    scores[i] = dis.readInt();
                for(i=0;i<6;i++)
                    unlockFlags[i] = dis.readInt();

                bais.close();
                dis.close();
                recordStore.closeRecordStore();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        catch(Exception e)
        {
            System.out.println("ERROR"+e);
        }


    }

    /**
     * Writes the same 1036 ints in the order loadSaveData reads them, so any added field must take
     * the same position in both methods.
     */
    public void writeSaveData(){
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        int i,j;
        try
        {
            recordStore = RecordStore.openRecordStore("savedata1",true);
        }
        catch(Exception e)
        {
        }
        baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);
        try
        {
            dos.writeInt(this.challengeCleared);
            dos.writeInt(points);

            int k;
            for(k=0;k<8;k++){
                dos.writeInt(stats[k]);
            }
            for(i=0;i<5;i++){
                dos.writeInt(clears[i]);
                dos.writeInt(stars[i]);
                dos.writeInt(times[i]);
                for(j=0;j<50;j++){
                    for(k=0;k<4;k++){
                        dos.writeInt(records[i][j][k] );
                    }
                }
            }
            for(i=0;i<5;i++)
                dos.writeInt(scores[i]);
            for(i=0;i<6;i++)
                dos.writeInt(unlockFlags[i]);
            byte saveData[] = baos.toByteArray();
            dos.close();
            baos.close();
            try
            {
                // Record ids start at 1, so a next id of 2 means only record 1 was ever added, and
                // it is overwritten. A new store has next id 1 and gets record 1 added.
                if(recordStore.getNextRecordID()==2)
                    recordStore.setRecord(1, saveData, 0, saveData.length);
                else
                    recordStore.addRecord(saveData, 0, saveData.length);
                recordStore.closeRecordStore();
            }
            catch(Exception e){
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opening with create set to true makes an empty store when none exists. The run counts as
     * first when the store has no records or when any record store error occurs. The two specific
     * exceptions extend RecordStoreException, so they are caught before it.
     */
    private boolean isFirstRun()
    {
        boolean firstRun = true;
        RecordStore store = null;

        try
        {
            store = RecordStore.openRecordStore("savedata1", true);
            if(store.getNumRecords() > 0) {
                firstRun = false;
            }
            store.closeRecordStore();
        }
        catch (RecordStoreFullException e) {
            e.printStackTrace();
        }
        catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        }
        catch (RecordStoreException e) {
            e.printStackTrace();
        }

        return firstRun;
    }

    public String getText(int id){
        return stringTable.getString(id);
    }

    /**
     * Like drawTextCenter, this swallows drawing exceptions.
     */
    public void drawTextLeft(Graphics g,String text ,int x, int y, int wrapWidth){
        try
        {
            font.drawWrapped(g,text,x,y,wrapWidth, 10, 16);
        }
        catch (Exception e)
        {
        }
    }
    public void drawTextCenter(Graphics g, String text, int x, int y, int wrapWidth){
        try
        {
            font.drawWrapped(g, text, x, y, wrapWidth, 10, 17);
        }
        catch (Exception e)
        {
        }
    }
    /**
     * Unlike the other two text helpers, this lets exceptions from drawWrapped propagate and
     * returns its result.
     */
    public int drawTextRight(Graphics g,String text, int x, int y, int wrapWidth){
        return font.drawWrapped(g, text, x, y, wrapWidth, 10, 18);
    }

    /**
     * With type 0 a value one step past either end wraps around; with any other type it is
     * clamped. For min 0 and max 3, type 0 maps 4 to 0 and -1 to 3, while type 1 maps 5 to 3 and
     * -2 to 0.
     */
    public int wrapIndex( int val, int min, int max, int type ){
        int ret = val;
        if (val > max){
            if(type == 0)
                ret = min + (val - (max+1));

            else
                ret = max;
        }
        else if (val < min){
            if(type == 0)
                ret = max + 1 + val;
            else
                ret = min;
        }
        return ret;
    }

    /**
     * Optionally fills the box by tiling image 88 under a clip, then draws a two-colour frame. The
     * clip is reset to the full screen so later drawing is not cut to the box.
     */
    public void drawBorderedBox(Graphics g, int x,int y, int w,int h, boolean bg){
        if (bg){
            g.setClip(x ,y,w,h);
            // tile the background image over the whole box
            int columns = w / images[88].getWidth();
            int rows = h / images[88].getHeight();
            for(int x2 =0; x2 < columns + 1; x2++){
                for(int y2=0; y2 < rows + 1 ; y2++){
                    g.drawImage(
                            images[88],
                            x + x2*images[88].getWidth(),
                            y + y2*images[88].getHeight(),
                            Graphics.LEFT|Graphics.TOP);

                }
            }
        }
        g.setClip(0,0,this.screenWidth, this.screenHeight);
        g.setColor(0x986848);
        // drawRect covers w + 1 by h + 1 pixels, and the inner rectangle is inset by one pixel on
        // each side.
        g.drawRect(x, y, w,h);
        g.setColor(0xe8c000);
        g.drawRect(x+1,  y+1, w-2,h-2);
    }

}
