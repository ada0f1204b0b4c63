/*
 * Runs one play session on the game canvas: it picks the active KeySequence scene for the current
 * level, paints each game.scene state and moves between those states, and turns key codes into
 * round and menu actions. paintScene works as both renderer and state machine, because several of
 * its branches change stars, scores, bars and the scene itself, so each call is one tick of game
 * logic as well as one frame. A round runs from the intro (scene 0) to scene 1, then to the
 * needle-timed key phase (scene 2), then to the result (scene 3). From there it goes to a new
 * round, the cloud transition (scene 6) or the countdown screen (scene 4). handleKey and
 * paintScene share won, ready, selected, page, slideX, roundIndex and the saved scene, tick and
 * pause time, and each mode.init call comes right after an updateMode call.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameView {
	
	final int version = 1;
	/**
	 * Reference time for the scene 2 needle; resuming from the pause menu adds the paused
	 * duration, so the needle continues from where it stopped.
	 */
	public static long startMillis;
	public static long nowMillis;
	/**
	 * Set when the pause menu opens; read again on resume to work out how long the pause lasted.
	 */
	public static long pauseStart;
	
    public static boolean debugFlag = false; 
    public static boolean enabled = false;
    GameCanvas game;
    int width;
    int height;
    /**
     * Highlighted pause menu item, 0..4. The up and down keys wrap it at both ends.
     */
    int selected = 0;
    /**
     * paintAnimals only reacts to 4 and 6; other values draw just the background.
     */
    public static int stageId;
    /**
     * Ten source rects {x, y, w, h} in image 62, passed to drawNumber by drawHud for the star and
     * point counters.
     */
    int[][] digitRects = { { 0, 0, 12, 10 }, {12, 0, 7, 10 },{19, 0, 12, 10},{31,0,12,10},{43,0,12,10},
			{55,0,12,10},{67,0,12,10},{79,0,12,10},{91,0,12,10},{103,0,12,10} };
    
    /**
     * Sixteen source rects in image 64 for the large number drawn by the intro and the countdown
     * screen.
     */
    int[][] numberRects = { { 0, 0, 18, 31 }, { 18, 0, 15, 31 },{33, 0, 18, 31},{51,0,18,31},{69,0,19,31},{88,0,18,31},{106,0,18,31},{124,0,18,31},{142,0,18,31},{160,0,18,31},
    		{178, 0, 29, 31 },{207, 0, 22, 31 },{230,1,18,28},{248,2,18,28},{266,6,28,18},{296,6,28,18}};
    
    int[][][] faceRects = { { { 0, 0, 28, 28 }, {29,3,23,23},{53,6,17,17} }, { { 0, 29, 31, 31 }, {32,37,24,21},{57,39,18,17} },
			{ { 0,60,30,30 }, {30,60,30,30} }, { { 0,91,28,28},{30,91,28,28} },{ { 0,121,29,29},{29,120,32,32} },
			{ {0,151,30,36}, {31,152,31,34} }, { {1,188,32,32},{35,188,32,32} } };
    
    /**
     * Four frames in image 74, chosen by tick % 4 while scene 6 draws clouds.
     */
    int[][] cloudRects = { { 98, 31, 23, 23 }, {98,0,27,31},{58,0,40,41},{0,0,58,55} };
    /**
     * Fifty-seven position pairs, matching the % 57 and randomInRange(0, 56) used on them. Scene 6
     * reads element [1] as x and element [0] as y.
     */
    int[][] cloudPositions = {{268,55},{222,55},{311,52},{281,18},{311,4},{243,18},{193,39},{199,4},{154,12},{159,55}
    		,{107,12},{122,45},{60,11},{120,219},{83,218},{95,177},{45,224},{55,180},{298,88},{268,138},{297,116}
    		,{279,180},{238,85},{203,115},{243,116},{213,144},{235,168},{184,160},{234,196},{258,224},{213,236}
    		,{305,144},{317,184},{298,219},{253,90},{205,85},{170,95},{161,132},{195,202},{165,235},{152,194}
    		,{133,166},{116,125},{78,135},{1,224},{16,187},{40,139},{1,146},{80,70},{129,90},{98,85},{60,95}
    		,{16,102},{40,60},{78,46},{0,60},{21,18}};
    /**
     * Tick of the last frame in which the walker in the lost-round bar animation was still sliding
     * in; the later phases are timed from it.
     */
    int lastStep;
    /**
     * Last tick of the bar-shrink phase; the walk-off distance grows by 7 px for each tick after
     * it.
     */
    int walkStartTick;
    /**
     * Nine walker frames in image 75: 0..3 for walking in by tick % 4, 4 for standing, and 5..8
     * for the shrink phase by tick % 4 + 5.
     */
    int[][] progressRects = { { 0, 0, 6, 20 }, { 7, 0, 11, 20 },{19,0,14,20},{34,0,12,20},{47,0,21,20},{69,0,36,20},{106,0,37,20},{143,0,37,20},{181,0,37,20} };
    	
    int [][][]  animalRects= {{      {0,0,27,46},      {28,0,23,46},      {52,0,24,46},      {77,0,26,46},      {103,0,25,46},      {129,0,36,46}        
    	},{  {138,0,27,34},      {114,0,23,43},      {89,0,24,46},     {63,0,26,42},     {37,0,24,43},     {0,0,36,44}
    	},{ {0,0,34,27},  {0,28,43,23},  {0,52,46,24},  {0,77,42,26},  {0,103,44,25},  {0,129,44,36}}};
    
    int [][][]  trayRects= {{{80,0,32,72},{0,17,40,55},{40,13,40,59}
    	},{  {0,0,32,72} ,{72,0,40,55},{32,0,40,59}
    	},{{0,80,72,32},{0,0,55,40},{0,40,54,40}}};
    
    /**
     * Source rects in image 38. Indices 0..9 go to drawNumber, and 10 and 11 are the two point
     * markers on the results graph.
     */
    int[][] scoreRects = { { 0, 0, 3, 5 }, { 3, 0, 3, 5 },{6, 0, 4, 5},{10,0,3,5},{13,0,4,5},{17,0,4,5},
			{21,0,3,5},{24,0,3,5},{27,0,3,5},{30,0,3,5},{33,0,4,5},{37,0,19,5}};
    int[][] buttonRects = { { 0, 0, 24, 34 }, { 25, 0, 12, 34 },{38,0,5,34},};
    int counter = 0;
    /**
     * Scene saved when the pause menu opens; savedTick holds the tick.
     */
    int savedScene;
    int savedTick;

    /**
     * Countdown position on scene 4. The number shown is 9 - roundIndex, so it runs from 9 down to
     * 0.
     */
    int roundIndex = 0;
    /**
     * x of the sliding countdown number. It restarts at 240 each time roundIndex advances.
     */
    int slideX = 240;
    /**
     * Doubles the scene 4 slide step from 20 to 40 px. While it is set, handleKey ignores -5 and
     * -8 on that scene.
     */
    boolean fastScroll = false;
    /**
     * When true, the lost result screen plays the bar-removal animation; when false, it only
     * waits.
     */
    boolean ready = true;
    
    public int phase = 1;
    
    public String []lines;
    
    /**
     * Help page index, 0..2, wrapped by handleKey.
     */
    int page;
    /**
     * Outcome of the last round. Scene 3 draws the win or the loss branch from it, and handleKey
     * lets only a lost result be skipped.
     */
    boolean won = false;
        
    /**
     * Chooses the first mode from canvas.currentLevel. Every path ends with phase 0 and a
     * four-slot lines array, and a level outside 0..4 leaves mode null.
     */
    public GameView(GameCanvas canvas, int width, int height) {
        
        this.width = width;
        this.height = height;
        this.game = canvas;
       
	        switch (canvas.currentLevel) {
	        case 0:
	        	this.mode = new SlidingCardScene(canvas, this);
	        	break;
	        case 1:
		    	this.mode = new CardMatchScene(canvas, this); 
		    	break;
		    case 2:
		    	this.mode = new StageRenderer(canvas,this);
		    	break;
		    case 3:// level 3 picks one of the three scenes at random
		    	// Every inner branch returns, so control never falls through into case 4.
		    	switch (canvas.randomInRange(0, 2)) {
					case 0:
						this.mode = new SlidingCardScene(canvas, this);
						this.phase = 0;
						this.lines = new String[4];
						return;
					case 1:
						this.mode = new CardMatchScene(canvas, this);
						this.phase = 0;
						this.lines = new String[4];
						return;
					case 2:
						this.mode = new StageRenderer(canvas, this);
						this.phase = 0;
						this.lines = new String[4];
						return;
					default:
			    		this.phase = 0;
			    		this.lines = new String[4];
						return;
	    		}
		    case 4:
		    	// Level 4 starts from zero stars, because updateMode later picks that level's
		    	// scene from the star count.
		    	canvas.stars[canvas.currentLevel] = 0;
		    	this.mode = new SlidingCardScene(canvas, this);
		    	break;
		    default:
		    	break;
	        }
	    	this.phase = 0;
	    	this.lines = new String[4];
    }
    
    public void release() {
    }
    /**
     * Draws the full-screen background, then adds animated extras on stages 4 and 6 once their
     * unlock flags are 1. Each extra image is loaded the first time it is needed and kept in its
     * GameCanvas.images slot, so later frames skip the load. tick % 10 / 5 switches frames every
     * five ticks: ticks 0..4 give 0 and the first image, ticks 5..9 give 1 and the second, and
     * tick 13 gives 3 / 5 = 0 again.
     */
    public void paintAnimals(Graphics graphics) {
        SpriteRenderer.drawImageAt(graphics, GameCanvas.images[52], 52, 0, 0, Graphics.TOP | Graphics.LEFT);
		if (stageId == 4 &&game.unlockFlags[0]==1) {
			try {
				// A failed load prints the stack trace and leaves the slot null; drawing still
				// goes ahead below.
				if(GameCanvas.images[53]==null)
					GameCanvas.images[53] = Image.createImage("/res/img/bear0.png");
				if(GameCanvas.images[54]==null)
					GameCanvas.images[54] = Image.createImage("/res/img/bear1.png");					
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(game.tick%10/5==0){
				SpriteRenderer.drawImageAt(graphics, GameCanvas.images[53], 53, 141, 237, Graphics.TOP | Graphics.LEFT);
			}else{
				SpriteRenderer.drawImageAt(graphics, GameCanvas.images[54], 53, 141,237, Graphics.TOP | Graphics.LEFT);	
			}
		  }else if (stageId == 6 &&game.unlockFlags[1]==1) {
				try {
					if(GameCanvas.images[55]==null)
						GameCanvas.images[55] = Image.createImage("/res/img/milk0.png");
					if(GameCanvas.images[56]==null)
						GameCanvas.images[56] = Image.createImage("/res/img/milk1.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(game.tick%10/5==0){
					SpriteRenderer.drawImageAt(graphics, GameCanvas.images[55], 55, 141, -2, Graphics.TOP | Graphics.LEFT);
				}else{
					SpriteRenderer.drawImageAt(graphics, GameCanvas.images[56], 56, 141,-2, Graphics.TOP | Graphics.LEFT);	
				}
				try {
					if(GameCanvas.images[57]==null)
						GameCanvas.images[57] = Image.createImage("/res/img/cow0.png");
					if(GameCanvas.images[58]==null)
						GameCanvas.images[58] = Image.createImage("/res/img/cow1.png");				
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(game.tick%10/5==0){
					SpriteRenderer.drawImageAt(graphics, GameCanvas.images[57], 57, 22,217, Graphics.TOP | Graphics.LEFT);
				}else{
					SpriteRenderer.drawImageAt(graphics, GameCanvas.images[58], 58, 22,217, Graphics.TOP | Graphics.LEFT);	
				}
			  }
    }

    /**
     * Draws dial image 30 centred on (x, y), then a black line of length radius from 5 px above
     * that centre. The angle is capped at 360, shifted by -90, and split into ranges so the sine
     * table only ever gets 0..360.
     */
    public void drawNeedle(Graphics graphics, int x, int y, int radius, int angle) {
        SpriteRenderer.drawImageAt(graphics, GameCanvas.images[30], 30, x, y, Graphics.HCENTER | Graphics.VCENTER);
        if (angle > 360){
            angle = 360;
        }
        // After the shift, input 0 points straight up, 90 points right (cos 180 = -1000, so endX =
        // centerX + radius), 180 points down, and 360 points up again, so the needle turns
        // clockwise.
        angle -= 90;
        int centerX = x;
        int centerY = y - 5;
        int endX;
        int endY;
        if (angle >= 90 && angle <= 270) {
            endX = centerX + radius * cosMilli(angle) / 1000;
            endY = centerY + radius * sinMilli(angle) / 1000;
        } else if (angle >= 0 && angle <= 90) {
            endX = centerX - radius * cosMilli(180 - angle) / 1000;
            endY = centerY + radius * sinMilli(180 - angle) / 1000;
        } else {
            endX = centerX - radius * cosMilli(180 - angle) / 1000;
            endY = centerY + radius * sinMilli(180 - angle) / 1000;
        }

        graphics.setColor(0);
        graphics.drawLine(centerX, centerY, endX, endY);
    }

    /**
     * Each slot is a seen flag capped at 1. Types 0 and 1 use slots 0 and 1, and type 2 uses slots
     * 2..7 by style 0..5. Other values change nothing.
     */
    public void bumpItemCount() {
        // Runs at every round end in scene 2 and in handleKey. When a slot reaches 1, the matching
        // hint in paintScene stops showing.
        switch (KeySequence.type) {
            case 0:
                if (game.stats[0] < 1) {
                    ++game.stats[0];
                }
                break;
            case 1:
                if (game.stats[1] < 1) {
                    ++game.stats[1];
                }
                break;
            case 2:
            	switch(KeySequence.style) {
				case 0:
					if (game.stats[2] < 1) {
                        ++game.stats[2];
                    }
					break;
				case 1:
					if (game.stats[3] < 1) {
	                     ++game.stats[3];
	                 }
					break;
				case 2:
					if (game.stats[4] < 1) {
	                     ++game.stats[4];
	                 }
					break;
				case 3:
					if (game.stats[5] < 1) {
	                     ++game.stats[5];
	                 }
					break;
				case 4:
					if (game.stats[6] < 1) {
	                     ++game.stats[6];
	                 }
					break;
				case 5:
					if (game.stats[7] < 1) {
	                     ++game.stats[7];
	                 }
					break;
            	}
                break;
        }

    }

    /**
     * Clears the screen, draws the current scene and advances its state, then overlays the
     * first-time hint and the top bar.
     */
    public void paintScene(Graphics graphics) {

        // Scenes 37 and 4 paint their own background on top of this white fill.
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, width, height);
 
    	switch (game.scene) {
    		case 0:
    			// Intro: the frame image goes from 89 to 92 as tick goes from 0 to 31. At tick 31
    			// the round starts with updateMode before mode.init, so init runs on the scene
    			// that fits the current star count.
    			if (game.tick < 45) {
    				SpriteRenderer.drawImageAt(graphics, GameCanvas.images[51], 51, width / 2, height, Graphics.HCENTER | Graphics.BOTTOM);
    				SpriteRenderer.drawImageAt(graphics, GameCanvas.images[89 + game.tick / 8], 89 + game.tick / 4, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
    				SpriteRenderer.drawImageAt(graphics, GameCanvas.images[60], 60, width / 2, 40, Graphics.HCENTER | Graphics.VCENTER);
    				// Shows the current level's clear count with the large number font.
    				SpriteRenderer.drawNumber(graphics, GameCanvas.images[64], 64, numberRects, width / 2, 26, 4, game.clears[game.currentLevel]);
    				if (game.tick == 31) {
    					game.setSideIcon(0, 0);
    					game.setSideIcon(1, 9999);
    					game.setScene(1);
    					updateMode();
    					mode.init();
    				}
    			}
    			break;
    		// Black screen; from tick 20 on, running is cleared.
    		case 37:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, width, height);
                if (game.tick >= 20) {
                	game.running = false;
                }
                break;
            // Scene 8 is set only for the single repaint into backGraphics at a level-up. Sharing
            // this branch without mode.paint leaves the back buffer holding the HUD and animals
            // but not the mode. Exceptions are caught and printed so they do not leave paintScene.
            case 8:
            case 1:
            	
	           			try {
	           				paintAnimals(graphics);
	           			drawHud(graphics);
	           			if(game.scene==1)
	           				mode.paint(graphics);
	        		} catch (Exception e) {
	        			System.out.println("play error 111 ====== "+e);
	        		}
	   			break;
            // Timed key phase. needleAngle = 360 * elapsed / 2160, so the needle takes 2160 ms for
            // a full turn; 1080 ms elapsed gives 180, pointing down.
            case 2:
	            	
	           		try {
	           			paintAnimals(graphics);
		       			long now = System.currentTimeMillis();
		       		    long needleAngle = 360L * (now - startMillis) / 2160L;       
		       		 	drawNeedle(graphics,(width - 50)/2, height/2-10, 30, (int)needleAngle);
		               	drawHud(graphics);
		               
			           // Timeout: stars drop by 2 with a floor of 0 and one bar is used up. The
			           // timer and sound stop, the stat is recorded, and scene 3 shows the loss.
			           if (needleAngle > 360L) {
			        	   won = false;
			        	   ready = true;
			        	   game.stars[game.currentLevel]-=2;
								
					       if (game.stars[game.currentLevel] < 0)game.stars[game.currentLevel] = 0;
		                   if (ready){			        		
                               game.filledBars--;
                           }else{
                               ready = true;
                           }
		                   game.timerRunning = false;
		                   game.recordStat();
		                   bumpItemCount();
		                   game.soundPlayer.stop();
		                   game.setScene(3);
                       }
                       // Success: the level score gains clears + 1 (3 points with 2 clears) and
                       // the star count gains 1, then scene 3 shows the win.
                       if (mode.isDone()) {
                    	   won = true;
						   game.scores[game.currentLevel]+=game.clears[game.currentLevel]+1;
	                       if (ready){
                               game.stars[game.currentLevel]++;
                           }else{
                               ready = true;
                           }
	                       if(game.stars[game.currentLevel] > 4){
	                       }
	                       bumpItemCount();
	                       game.soundPlayer.stop();
	                       game.setScene(3);
                           game.recordStat();
                       }
	           		} catch (Exception e) {
	           			System.out.println("play error 222 ====== "+e);
	           		}
               break;
            // Result screen. The win branch plays the jingle on tick 1 and draws image 69 frames
            // on ticks 1..9, then at tick 10 chooses between a level-up and a new round.
            case 3:
            	try {
            		paintAnimals(graphics);
	            	if(won){
		            	if (game.tick == 1) {
		            		// Sound 3 plays when unlockFlags[3] is 1, sound 7 otherwise.
		            		if(game.unlockFlags[3]==1)game.soundPlayer.play(3, false);
		            		else game.soundPlayer.play(7, false);
	                        SpriteRenderer.drawImageRect(graphics, GameCanvas.images[69], 69, 5
	                                , 28, 51, 30, width / 2 - 50, height / 2 + 13, Graphics.VCENTER
	                                | Graphics.HCENTER, 4);
	                    } else if (game.tick == 2) {
	                        
	                        SpriteRenderer.drawImageRect(graphics, GameCanvas.images[69], 69, 5
	                                , 0, 51, 58, width / 2 - 50, height / 2, Graphics.VCENTER | Graphics.HCENTER, 4);
	                    } else if (game.tick < 10) {
	                        SpriteRenderer.drawImageRect(graphics, GameCanvas.images[69], 69, 60
	                        		, 0, 57, 58, width / 2 - 50, height / 2, Graphics.VCENTER | Graphics.HCENTER, 4);
	                    }
	                    if (game.tick == 10) {
	                    	// A level-up needs a nonzero star count that is a multiple of 4 with
	                    	// clears below stars / 4. With 8 stars and 1 clear, 1 < 2 passes; with
	                    	// 2 clears it fails, so each 4 stars allow only one clear increase.
	                    	if(((game.stars[game.currentLevel]%4==0)&&(game.stars[game.currentLevel]!=0))
	                    			&&(game.clears[game.currentLevel]<game.stars[game.currentLevel]/4)){
	                    		// The repaint into backGraphics under scene 8 captures the frame
	                    		// that scene 6 then draws its clouds over.
	                    		game.scene = 8;
	                            paintScene(game.backGraphics);
	                            // Thirty random swaps reorder cloudPositions in place. Each
	                            // level-up therefore shows its clouds in a new order, and that
	                            // order carries over to later level-ups.
	                            for(int i=0;i<30;i++){
	                            	int rand1 = game.randomInRange(0, 56);
	                            	int rand2 = game.randomInRange(0, 56);
		                            int[] t = cloudPositions[rand1];
					            	cloudPositions[rand1] = cloudPositions[rand2];
					                cloudPositions[rand2] = t;
	                            }
	                            
	                            game.setSideIcon(0, 9999);
		                        game.setSideIcon(1, 9999);
		                        game.setScene(6);
		                        // Uses the clear count before the increment below. With 2 clears
		                        // the points gain 32, against 16 on an ordinary win.
		                        game.points+=game.clears[game.currentLevel]*16;
						        game.clears[game.currentLevel]++;
	                    	}else{

	                    		// Uses the clear count as it stands: 3 clears add 24 points.
	                    		game.points+=game.clears[game.currentLevel]*8;
	                    		game.setScene(1);
	                    	}
	                        
	                        // Both paths rebuild the mode here (updateMode only acts on level 4)
	                        // and re-init it. On level 3, scene 6 later rolls a new one, and scene
	                        // 0 inits it.
	                        updateMode();
				            mode.init();
				        }
                    } else {   	
		            	// The loss sprite moves sideways by tick % 2, giving a one-pixel shake.
		            	SpriteRenderer.drawImageRect(graphics, GameCanvas.images[69], 69, 127
		                    	, 0,48, 47, width / 2 + game.tick%2 - 50, height / 2, Graphics.VCENTER | Graphics.HCENTER, 4);

				        game.drawTopBar(graphics, height - game.barRects[6][3], true);
				        if (ready){
				        	// Bars are laid out from barX with a stride of one bar width plus 2
				        	// px. 1 + filledBars bars are drawn because filledBars was already
				        	// lowered when the round was lost; the one at index filledBars is the
				        	// bar being removed.
				        	int barX = width / 2 - 2 * (game.barRects[3][2] + 2);
				        	// Phase 1: the walker enters from the right at 5 px per tick until it
				        	// reaches the slot after the last bar. Its x only shrinks as tick
				        	// grows, so once this test fails it stays failed.
				        	if(barX + (1 + game.filledBars) * (game.barRects[3][2] + 2) < width - game.barRects[6][2]/2 - game.tick * 5){
			                    	SpriteRenderer.drawFrameAligned(graphics, GameCanvas.images[75], 75, progressRects[game.tick % 4]
			                    	        , width - game.barRects[6][2]/2 - game.tick * 5, height - game.barRects[6][3] + 2
			                    	        , Graphics.LEFT, 0);
			                    	lastStep = game.tick;
			                    	for (int bar = 0; bar < 1 + game.filledBars; ++bar) {
			                            SpriteRenderer.drawFrameAligned(graphics, GameCanvas.images[86], 86
			                                    , game.barRects[3], barX + bar * (game.barRects[3][2] + 2)
			                                    , height - game.barRects[6][3], Graphics.VCENTER | Graphics.HCENTER, 0);
			                        }

			                    } else if(lastStep + 1 == game.tick){ 		
			                    	// Phase 2: for the one tick after lastStep, the walker stands
			                    	// in the slot at barX + (1 + filledBars) * stride.
			                    	SpriteRenderer.drawFrameAligned(graphics, GameCanvas.images[75], 75, progressRects[4]
			                                , barX + (2 + game.filledBars - 1) * (game.barRects[3][2] + 2)
			                                , height - game.barRects[6][3] + 2, Graphics.LEFT, 0);
			                        for (int bar = 0; bar < 1 + game.filledBars; ++bar) {
			                            SpriteRenderer.drawFrameAligned(graphics, GameCanvas.images[86], 86
			                                    , game.barRects[3], barX + bar * (game.barRects[3][2] + 2)
			                                    , height - game.barRects[6][3], Graphics.VCENTER | Graphics.HCENTER, 0);
			                        }
			                    }else if(lastStep + 13 > game.tick){ 		
			                    	// For the next 11 ticks, the bar at index filledBars shrinks
			                    	// from the top by 2 px per tick. For example, 5 ticks after
			                    	// lastStep its source rect starts 10 px lower and is 10 px
			                    	// shorter. walkStartTick ends on the last tick of this phase.
			                    	if (lastStep + 1 != game.tick) game.soundPlayer.play(5, false);
                                    for (int bar = 0; bar < 1 + game.filledBars; ++bar) {
                                        if (bar == game.filledBars) {
                                            SpriteRenderer.drawImageRect(graphics, GameCanvas.images[86], 86
                                                    , game.barRects[3][0], game.barRects[3][1] + (game.tick
                                                            - lastStep) * 2, game.barRects[3][2], game.barRects[3][3]
                                                    - (game.tick - lastStep) * 2
                                                    , barX + bar * (game.barRects[3][2] + 2), height - game.barRects[6][3] + (game.tick - lastStep) * 2
                                                    , Graphics.VCENTER | Graphics.HCENTER, 0);
                                        } else {
                                            SpriteRenderer.drawFrameAligned(graphics, GameCanvas.images[86], 86
                                                    , game.barRects[3], barX + bar * (game.barRects[3][2] + 2)
                                                    , height - game.barRects[6][3], Graphics.VCENTER | Graphics.HCENTER, 0);
                                        }
                                    }

                                    SpriteRenderer.drawFrameAligned(graphics, GameCanvas.images[75], 75, progressRects[game.tick % 4 + 5]
                                             , barX + (game.filledBars + 1) * (game.barRects[3][2] + 2) + 4
                                            , height - game.barRects[6][3] + 2
                                            , Graphics.LEFT, 0);
                                    walkStartTick = game.tick;
                                } else if (210 > 90 + 30*(game.filledBars+1) -13 + (game.tick - walkStartTick) * 7) {
                                    SpriteRenderer.drawFrameAligned(graphics, GameCanvas.images[87], 87, game.heroRects[2 + game.tick % 4]
                                            , barX + (1 + game.filledBars) * (game.barRects[3][2] + 2) + (game.tick - walkStartTick) * 7
                                            , height - game.barRects[6][3] + 2, Graphics.LEFT, 0);

                                    for (int bar = 0; bar < game.filledBars; ++bar) {
                                        SpriteRenderer.drawFrameAligned(graphics, GameCanvas.images[86], 86
                                                , game.barRects[3], barX + bar * (game.barRects[3][2] + 2)
                                                , height - game.barRects[6][3], Graphics.VCENTER | Graphics.HCENTER, 0);
                                    }
                                } else if (game.filledBars <= 0) {
                                    game.setScene(4);
                                    roundIndex = 0;
                                    slideX = 240;
                                    fastScroll = false;
                                } else {
                                    game.setScene(1);
                                    updateMode();
		            	            mode.init();
                                }
 
            		        } else if (game.tick - walkStartTick > 8) {
            		        	// With ready false there is no bar animation. This branch only
            		        	// waits until more than 8 ticks after walkStartTick.
            		        	if (game.filledBars <= 0) {
                                    game.setScene(4);
                                    roundIndex = 0;
                                    slideX = 240;
                                    fastScroll = false;
                                } else {
                                    game.setScene(1);
            		            	updateMode();
            	            		mode.init();
                                }
            		        }
	            	}
	        		
	     			// The HUD goes on top of the result drawing in both branches.
	     			drawHud(graphics);
	     		} catch (Exception e) {
	     			System.out.println("play error 333 ====== "+e);
	     		}
                break;
            // Countdown screen. Each number slides left from x 240 and, once below 0, the next
            // number comes in with sound 2. With step 20 this takes 13 frames per number.
            case 4: {
            	graphics.setColor(255, 255, 255);
	            graphics.fillRect(0, 0, width, height);
                if (fastScroll) {
                    slideX -= 40;
                } else {
                    slideX -= 20;
                }
                // Last number: once it passes x 120 only it and the walker are drawn, and the
                // screen returns to the title after x drops below -40.
                if(roundIndex==9&& slideX <120){
					SpriteRenderer.drawNumber(graphics, GameCanvas.images[64], 64, numberRects,slideX , height/2, 4, 9-roundIndex);
					if(slideX<140 && slideX>110)
						game.soundPlayer.play(4, false);
					if (slideX < 140 && slideX > 60) {
                        SpriteRenderer.drawFrameAligned(graphics, GameCanvas.images[87], 87, game.heroRects[7]
                                , slideX - 12, height / 2 - 14, Graphics.LEFT, 0);
                    }
                    SpriteRenderer.drawFrameAligned(graphics, GameCanvas.images[87], 87, game.heroRects[0]
                            , slideX - 8, height / 2, Graphics.LEFT, 0);
                    if (slideX < -40) {
                    	resetToTitle();
                    }
                    break;
                }else{
                    graphics.setColor(255,0,0);
                	// Finds the range of field [2] over the last five stored records, slots 45..49
                	// of the current level.
                	int maxValue =0;
                    int minValue =999999999;
           
					        for (int record = 0; record < 5; ++record) {
					        	if(maxValue < game.records[game.currentLevel][45+record][2])
					        		maxValue = game.records[game.currentLevel][45+record][2];
								if(minValue > game.records[game.currentLevel][45+record][2])
									minValue = game.records[game.currentLevel][45+record][2];
							}
	
					int startX = (width - 165) / 2;
					int startY = height - 15 - 30 - game.barRects[6][3] - 5;
					// The range is scaled onto 60 px. With min 100 and max 160, scale is 1000 and
					// a value of 130 sits 30 px above the lowest point. Equal values give 0, which
					// is raised to 1 so the division below is defined.
					int scale = (maxValue - minValue) * 1000 / (5 * 12);
					int[][] points = new int[5][2];
					if (scale == 0){
						scale = 1;
					}

					for (int point = 0; point < 5; ++point) {
						// Points are 33 px apart, starting 21 px right of startX.
						points[point][0] = 11 + startX + 10 + 11 * point + 22 * point;
						points[point][1] = -31 + startY - 35 - (game.records[game.currentLevel][point + 45][2] - minValue) * 1000 / scale;
						graphics.drawRect(points[point][0] - 1, points[point][1] - 1, 2, 2);
						int[] today = new int[2];
						game.fillDate(today);
							// A record whose first two fields equal today's date from fillDate
							// gets marker 11; any other record gets marker 10 plus its two
							// numbers.
							if (game.records[game.currentLevel][45+point][0] == today[0]
							        && game.records[game.currentLevel][45+point][1] == today[1]) {
								SpriteRenderer.drawFrameAligned(graphics, GameCanvas.images[38], 38, scoreRects[11]
								        , points[point][0], points[point][1] + 5, Graphics.LEFT, 0);
							} else {
								SpriteRenderer.drawFrameAligned(graphics, GameCanvas.images[38], 38, scoreRects[10]
								        , points[point][0], points[point][1] + 5, Graphics.LEFT, 0);
								SpriteRenderer.drawNumber(graphics, GameCanvas.images[38], 38, scoreRects, points[point][0] - 4,
								        points[point][1] + 5, 2, game.records[game.currentLevel][point + 45][0]);
								SpriteRenderer.drawNumber(graphics, GameCanvas.images[38], 38, scoreRects, points[point][0] + 4,
								        points[point][1] + 5, 3, game.records[game.currentLevel][point + 45][1]);
							}
                    }

                    // Joins the five points with four red segments; the red was set before the
                    // range scan.
                    for (int point = 0; point < 4; ++point) {
                        graphics.drawLine(points[point][0], points[point][1],
                                points[point + 1][0], points[point + 1][1]);
                    }

                     game.drawTextCenter(graphics, game.getText(ImageIds.recentResultsText), width / 2
                            , height - 60, ImageIds.textWrapWidth);
                     String starsText = game.getText(ImageIds.starCountText)
                            + game.stars[game.currentLevel];
                     game.drawTextCenter(graphics, starsText, width / 2, 20, ImageIds.textWrapWidth);

               SpriteRenderer.drawFrameAligned(graphics, GameCanvas.images[87], 87, game.heroRects[2 + game.tick % 4]
                       , width / 2, height / 2, Graphics.LEFT, 0);

                if (roundIndex == 9) {
					SpriteRenderer.drawNumber(graphics, GameCanvas.images[64], 64, numberRects,slideX, height/2, 4, 9-roundIndex);
                } else {
					// Number y alternates by roundIndex: even indices sit 40 px above centre, odd
					// ones 30 px below.
					SpriteRenderer.drawNumber(graphics, GameCanvas.images[64], 64, numberRects, slideX, height/2 -40 + roundIndex%2*70, 
							4, 9-roundIndex);
                }

                if (slideX < 0) {

                    slideX = 240;
                    ++roundIndex;
                    game.soundPlayer.play(2, false);
                }

                break;
               }
            }    
            case 5: // pause menu
            case 9: // exit confirmation
            case 10: // quit confirmation
            case 38: // help pages
            	if(game.scene==38){
            		graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, width, height);

                       // Help pages 0..2 take their title and body text at fixed offsets from
                       // firstTopicTitle and firstTopicText.
                       drawText(graphics, "["+game.getText(ImageIds.firstTopicTitle + page)+"]", width >> 1, 20, 9, 25, 1);
                       drawText(graphics, game.getText(ImageIds.firstTopicText + page), width >> 1, 40, 9, 25, 1);
                       drawText(graphics, "<<      "+(page+1)+"/3      >>", width >> 1, height - 50, 9, 25, 1);

            	}else{
            		// Pause overlay: handleKey painted the game into backGraphics just before
            		// opening the menu, and game.backBuffer is drawn here as the frozen
            		// background.
            		int margin = 10;
                    SpriteRenderer.drawImageAt(graphics, game.backBuffer, 9999, 0, 0, Graphics.TOP | Graphics.LEFT);
            		// Box height fits the five menu lines plus 10 px.
            		game.drawBorderedBox(graphics,(width-80)/2-2, (height-80)/2-2, 84, 5*TextLabel.fontHeight+10, true);
            		if (game.cheatEnabled){
                        if (SpriteRenderer.cheating) {
                        	drawText(graphics,"0 CHEAT!", width/2,(height-80)/2+margin-12, 10, 35, 1);
                        } else {
                        	drawText(graphics, "0 NOT CHEAT!", width/2,(height-80)/2+margin-12, 10, 35, 1);
                        }
                    }
            		
                    // Five items, index 0..4, matching how selected wraps in handleKey. Item 1
                    // appends one suffix for sound 0 and another otherwise.
                    for (int item = 0; item <5; ++item) {
                    	graphics.setColor(0xfe9505);
                        if (selected == item){
                            graphics.fillRect((width-80)/2,(height - 84)/2+margin+item*TextLabel.fontHeight-5,80,TextLabel.fontHeight);				   
                        }
                        String label = game.getText(ImageIds.firstPauseItemText + item);
                        if(item==1){
                        	if (GameCanvas.sound == 0) {
                               label=label+": \u5173";
                            }else{
                               label=label+": \u5f00";
                            }
                       }
                       drawText(graphics, label, width / 2, (height - 84)/2+margin+item*TextLabel.fontHeight+2, 10, 35, 1);
                    }
                
            	// Both confirmation boxes are drawn over the pause menu, so the menu stays visible
            	// behind them.
            	if(game.scene==10){
            			game.drawBorderedBox(graphics,(width-240)/2, height/2-20, 240, 40, true);
            			graphics.setColor(0);
            			 drawText(graphics, game.getText(ImageIds.quitQuestionText), width / 2, height / 2 - 10, 10, 35, 1);
            	}
            	if(game.scene==9){
            		game.drawBorderedBox(graphics,(width-240)/2, height/2-20, 240, 40, true);
        			 drawText(graphics, game.getText(ImageIds.leaveRoundQuestionText), width / 2, height / 2 - 10, 10, 35, 1);
            	}
            	}
               break;
            // Level-up transition: for 60 ticks, four clouds per tick are drawn onto backGraphics,
            // so they pile up. Each group of four ticks redraws the same four positions with
            // frames 0..3. For tick 9 that is positions 8..11, and ticks 56..59 wrap to positions
            // 56, 0, 1 and 2.
            case 6:
            	if (game.tick < 60) {
                    SpriteRenderer.drawFrameAligned(game.backGraphics, GameCanvas.images[74], 74, cloudRects[game.tick % 4]
                            , cloudPositions[game.tick / 4*4 % 57][1], cloudPositions[game.tick / 4*4 % 57][0], Graphics.LEFT, 4);
                    SpriteRenderer.drawFrameAligned(game.backGraphics, GameCanvas.images[74], 74, cloudRects[game.tick % 4]
                            , cloudPositions[(game.tick / 4*4+1) % 57][1], cloudPositions[(game.tick / 4*4+1) % 57][0], Graphics.LEFT, 4);
                    SpriteRenderer.drawFrameAligned(game.backGraphics, GameCanvas.images[74], 74, cloudRects[game.tick % 4]
                            , cloudPositions[(game.tick / 4*4+2) % 57][1], cloudPositions[(game.tick / 4*4+2) % 57][0], Graphics.LEFT, 4);
                    SpriteRenderer.drawFrameAligned(game.backGraphics, GameCanvas.images[74], 74, cloudRects[game.tick % 4]
                            , cloudPositions[(game.tick / 4*4+3) % 57][1], cloudPositions[(game.tick / 4*4+3) % 57][0], Graphics.LEFT, 4);
                } else {
                	// Level 3 rolls a new random scene for the next round; scene 0 inits it.
                	if(game.currentLevel==3){
	                	switch (game.randomInRange(0, 2)) {
				    		case 0:
				    			this.mode = new SlidingCardScene(game, this);
				    			break;
				    		case 1:
				    			this.mode = new CardMatchScene(game, this); 
				    			break;
				    	    case 2:
				    	    	this.mode = new StageRenderer(game,this);
				    			break;
	                    }
	                }
	                if(game.currentLevel==4){
	                	updateMode();
	                	// Above 19 stars level 4 is finished. challengeCleared is set to 1, the data is
	                	// saved, and control moves to the menu screen. The early return skips the
	                	// blit, hint and top bar below.
	                	if(game.stars[game.currentLevel] > 19){
	                		GameCanvas.challengeCleared = 1;
	                		game.writeSaveData();
	                		game.setScreen(0);
	                		game.setScene(11);
	                		 try {	            			
	     	                     GameCanvas.images[5] = Image.createImage("/res/img/title.png");
	     	                     GameCanvas.images[6] = Image.createImage("/res/img/tree.png");
	     	                } catch (IOException e) {
	     	                	e.printStackTrace();
	     	                }                                        
	     	                // Slots 5 and 6 hold the title images only for this one menu paint
	     	                // into backGraphics at tick 18, then are cleared again. This return
	     	                // also skips setScene(0), so scene 11 stays in force.
	     	                game.tick = 18;
	                		game.menuScreen.paint(game.backGraphics);
	     	                GameCanvas.images[5] =null;
	     	                GameCanvas.images[6] =null;
	                	    game.filledBars=4;
	                		return;  
	                	}
	                }
	                // Back to the intro, which starts the next round at tick 31.
	                game.setScene(0);
                }
                // Shows the back buffer, with the clouds drawn so far, as the whole frame.
                SpriteRenderer.drawImageAt(graphics, game.backBuffer, 9999, 0, 0, Graphics.TOP | Graphics.LEFT);

               break;
            default:
               break;
        }
        // First-time hints use the same slot mapping as bumpItemCount, so a hint shows only until
        // its slot reaches 1.
        String hint = null;
        if (game.scene == 1) {  
        	 switch (KeySequence.type) {
             case 0:
                 if (game.stats[0] < 1) {
                	 hint = game.getText(ImageIds.watchNumbersHint);
                 }
                 break;
             case 1:
                 if (game.stats[1] < 1) {
                	 hint = game.getText(ImageIds.watchPositionsHint);
                 }
                 break;
             case 2:
             	switch(KeySequence.style) {
				case 0:
					if (game.stats[2] < 1) {
						hint = game.getText(ImageIds.countRingsHint);
                     }
					break;
				case 1:
					if (game.stats[3] < 1) {
						hint = game.getText(ImageIds.countFingersHint);
	                 }
					break;
				case 2:
					if (game.stats[4] < 1) {
						hint = game.getText(ImageIds.countBarsHint);
	                 }
					break;
				case 3:
					if (game.stats[5] < 1) {
						hint = game.getText(ImageIds.countSquaresHint);
	                 }
					break;
				case 4:
					if (game.stats[6] < 1) {
						hint = game.getText(ImageIds.countPeaksHint);
	                 }
					break;
				case 5:
					if (game.stats[7] < 1) {
						hint = game.getText(ImageIds.countStripesHint);
	                 }
					break;
             	}
                 break;
        	 }       	
        }
        // During scene 2, types 0 and 1 have their own hints, and every type 2 style shows the
        // same text.
        if (game.scene == 2) {
        	switch (KeySequence.type) {
            case 0:
                if (game.stats[0] < 1) {
               	 hint = game.getText(ImageIds.keyNumbersHint);
                }
                break;
            case 1:
                if (game.stats[1] < 1) {
               	 hint = game.getText(ImageIds.keyPositionsHint);
                }
                break;
            case 2:
            	switch(KeySequence.style) {
				case 0:
					if (game.stats[2] < 1) {
						hint = game.getText(ImageIds.keyCountHint);
                    }
					break;
				case 1:
					if (game.stats[3] < 1) {
						hint = game.getText(ImageIds.keyCountHint);
	                 }
					break;
				case 2:
					if (game.stats[4] < 1) {
						hint = game.getText(ImageIds.keyCountHint);
	                 }
					break;
				case 3:
					if (game.stats[5] < 1) {
						hint = game.getText(ImageIds.keyCountHint);
	                 }
					break;
				case 4:
					if (game.stats[6] < 1) {
						hint = game.getText(ImageIds.keyCountHint);
	                 }
					break;
				case 5:
					if (game.stats[7] < 1) {
						hint = game.getText(ImageIds.keyCountHint);
	                 }
					break;
            	}
                break;
       	 }       	
        }
        // The hint panel sits 25 px tall just above the bottom bar, with its text 6 px below the
        // panel top.
        if (hint != null) {
            this.drawPanel(graphics, 5, height - game.barRects[6][3] - 25, width - 10, 25, true);
			this.drawText(graphics, hint, width / 2, height - game.barRects[6][3] - 25 + 6, 10, 20, 1);
        }
        // On a lost result the top bar is drawn here only for ticks 0 and 1; after that the loss
        // branch draws it itself, under the bar animation.
        if(game.scene!=37){
        	if(game.scene==3 && !won){
			  if (game.tick < 2) {				 
	            	game.drawTopBar(graphics, height - game.barRects[6][3], true); 
			  } 
			}else{
				game.drawTopBar(graphics, height - game.barRects[6][3], true); 
			}
        }
    }

    /**
     * Only level 4 changes mode here. Star bands: 0..7 give SlidingCardScene, 8..9 CardMatchScene,
     * 10..17 StageRenderer, 18..19 SlidingCardScene. Above 19 the mode stays as it is, since scene
     * 6 ends the level at that count.
     */
    public void updateMode(){

        if( game.currentLevel ==4 ){
        	if(game.stars[game.currentLevel] <= 3){
        		this.mode = new SlidingCardScene(game, this);
        	}else if(game.stars[game.currentLevel] <= 7){
        		this.mode = new SlidingCardScene(game, this);
        	}else if(game.stars[game.currentLevel] <= 9){
	            this.mode = new CardMatchScene(game, this);
	        }else if(game.stars[game.currentLevel] <= 17){
	            this.mode = new StageRenderer(game, this);
	        }else if(game.stars[game.currentLevel] <= 19){
	            this.mode = new SlidingCardScene(game, this);
	        }
        }
    }

    /**
     * Tiles image 88 over the rect under a clip, then draws a two-tone border. The +1 adds a
     * column and a row for partial tiles: width 230 with 32 px tiles gives 8 columns, clipped to
     * 230. The clip is reset to the full screen even when tiled is false.
     */
    public void drawPanel(Graphics graphics, int x, int y, int w, int h, boolean tiled) {
    	 if (tiled) {
             graphics.setClip(x, y, w, h);        
            for (int i = 0; i < w / GameCanvas.images[88].getWidth() + 1; i++) {
				for (int j = 0; j < h / GameCanvas.images[88].getHeight() + 1; j++) {
					SpriteRenderer.drawImageAt(graphics, GameCanvas.images[88], 88, x + i * GameCanvas.images[88].getWidth(),
							y + j * GameCanvas.images[88].getHeight(), Graphics.TOP | Graphics.LEFT);
				}
			}
        }
        graphics.setClip(0, 0, width, height);
        graphics.setColor(0x986848);
        graphics.drawRect(x, y, w, h);
        graphics.setColor(0xe8c000);
        graphics.drawRect(x + 1, y + 1, w - 2, h - 2);
    }

    public void handleKey(int keyCode) {
    	  // -5 opens the pause menu while a round is running
    	  if (keyCode == -5 && GameCanvas.softKeyFlag && game.scene != 4 && game.scene != 0 &&game.scene != 6
                  && game.scene != 5 && game.scene != 9 && game.scene != 10 && game.scene != 38){
            // Paints the current frame into backGraphics before the scene changes, so the pause
            // menu has it as background. The saved scene and tick are restored on resume.
            game.soundPlayer.stop();
            paintScene(game.backGraphics);
            savedScene = game.scene;
            savedTick = game.tick;
            selected = 0;
            pauseStart = System.currentTimeMillis();
            game.setScene(5);
            game.setSideIcon(0, 5);
            game.setSideIcon(1, 2);
            return;
        }
        switch (game.scene) {
            case 2:
            	// A rejected key costs the same stars and bar as a timeout and ends the round as
            	// lost. An accepted key resets tick to 0.
            	if (!mode.acceptKey(keyCode)) {
            		won = false;
            		ready = true;
            		game.stars[game.currentLevel]-=2;
            		if (game.stars[game.currentLevel] < 0) game.stars[game.currentLevel] = 0;
            		if (ready){			        		
            			game.filledBars--;
            		}
            		bumpItemCount();
            		game.setScene(3);
            		game.recordStat();
            		break;
            	}
            	game.tick = 0;
            	break;
            case 3:
            	// After tick 5 a key can skip a lost result. With no bars left, level 4 re-enters
            	// scene 3 while other levels go to the countdown. A won result is not skippable;
            	// it advances on its own at tick 10.
            	if (game.tick > 5) {
            		if (game.filledBars <= 0) {
            			if (game.currentLevel == 4) {
            				game.setScene(3);
            				break;
            			}
            			game.setScene(4);
            			break;
            		}
            		if (!won) {
            			game.setScene(1);
            			updateMode();
            			mode.init();
            		}
            	}
            	break;
            case 4: 	
            	// With softKeyFlag, -5 starts a new game at once with 4 bars (level 4 also resets
            	// its stars). Without it, slideX is set to -41: the final number then falls below
            	// -40 on the next frame and returns to the title, and earlier numbers skip to the
            	// next.
            	if (!fastScroll && keyCode == -5) {
            		if (GameCanvas.softKeyFlag) {
            			if(game.currentLevel ==4)game.stars[game.currentLevel] = 0;
            			if (GameCanvas.challengeCleared == 1) {
            				game.filledBars = 4;
            			} else {
            				game.filledBars = 4;
            			}
            			game.setScene(0);
            			break;
            		}
            		slideX = -41;
            		break;
            	}
            	if (!fastScroll && keyCode == -8) {
            		if (GameCanvas.backKeyFlag) {
            			resetToTitle();
            		}
            	}
            	break;
            case 5:
            	  // Key 48 toggles SpriteRenderer.cheating, which the menu shows as a status line
            	  // while cheatEnabled is set.
            	  if (game.cheatEnabled) {
                      if (keyCode == 48) {
                          SpriteRenderer.cheating = !SpriteRenderer.cheating;
                      }
                  }
            	  // number keys 2, 8, 4, 6 and 5 act as the direction keys and select
            	  if (keyCode == 50){
                      keyCode = -1;
                  } else if (keyCode == 56) {
                      keyCode = -2;
                  }else if (keyCode == 52) {
                      keyCode = -3;
                  }else if (keyCode == 54) {
                      keyCode = -4;
                  }else if (keyCode == 53) {
                      keyCode = -5;
                  }
            	  switch (keyCode) {
            	  	case -8:
	                   game.setSideIcon(0, 0);
	                   game.setSideIcon(1, 9999);
	                   game.writeSaveData();
	                   game.scene = savedScene;
	                   game.tick = savedTick;
	                   // Moving startMillis forward by the pause length keeps the needle angle
	                   // unchanged: a 3000 ms pause adds 3000.
	                   startMillis += System.currentTimeMillis() - pauseStart;
	                   break;
	           		case -5:
						 switch (selected) {
							 case 0:
								 game.setSideIcon(0, 0);
								 game.setSideIcon(1, 9999);
								 game.writeSaveData();
								 game.scene = savedScene;
								 game.tick = savedTick;
								 startMillis += System.currentTimeMillis() - pauseStart;
								 break;
							 case 1:
								 // Item 1 toggles sound; turning it on plays sound 8 as feedback.
								 if (GameCanvas.sound == 0) {
									 GameCanvas.sound = 1;
									 game.soundPlayer.play(8, false);
								 } else {
									 GameCanvas.sound = 0;
									 game.soundPlayer.stop();
								 }
				
								 break;
							 case 2:
								 page =0;
								 game.setScene(38);
								 game.setSideIcon(0, 9999);
			                     game.setSideIcon(1, 2);
								 break;
							 case 3:
								 game.setScene(9);
								 game.setSideIcon(0, 6);
			                     game.setSideIcon(1, 7);
								 break;
							 case 4:
								 game.setScene(10);
								 game.setSideIcon(0, 6);
			                     game.setSideIcon(1, 7);
								 break;
						 }
						 break;
				 // Left and right also toggle sound, but only when item 1 is highlighted.
				 case -4:
	                  if (selected == 1){
	                      if (GameCanvas.sound == 0) {
	                          GameCanvas.sound = 1;
	                          game.soundPlayer.play(8, false);
	                      } else {
	                          GameCanvas.sound = 0;
	                          game.soundPlayer.stop();
	                      }
	                  }    
	                break;
				 case -3:
	                  if (selected == 1){
	                      if (GameCanvas.sound == 0) {
	                          GameCanvas.sound = 1;
	                          game.soundPlayer.play(8, false);
	                      } else {
	                          GameCanvas.sound = 0;
	                          game.soundPlayer.stop();
	                      }
	                  }
	                  break;       
	          		case -2:
	           			    // Down wraps 4 to 0 and up wraps 0 to 4, five items in all.
	           			    if (++selected > 4) {
	                             selected = 0;
	                         }
	           			break;
	          		case -1:
		           		 if (--selected < 0) {
	                          selected = 4;
	                      }
	           			break;
	             default:
	                 break;
               }      	 
                break; 
            case 9:
            	// -5 confirms and goes to the title; -8 goes back to the pause menu and restores
            	// savedTick.
            	if (keyCode == -5) {
                    resetToTitle();
                    break;
                }
            	if (keyCode == -8) {
                	 game.setSideIcon(0, 5);
                     game.setSideIcon(1, 2);
                     game.setScene(5);
                     game.tick = savedTick;
                }
            	break;
            case 10:  
            	// -5 clears running with tick set to 0.
            	if (keyCode == -5) {
		                    game.tick = 0;
		                    game.running = false;
                }
                if (keyCode == -8) {               
                    game.setSideIcon(0, 5);
                    game.setSideIcon(1, 2);
                    game.setScene(5);
                    game.tick = savedTick;
                }
                break;
            case 38:
            	// -3 goes back a page, wrapping 0 to 2; -4 or -5 go forward, but only when
            	// softKeyFlag is false.
            	if (keyCode == -8) {               
                    game.setSideIcon(0, 5);
                    game.setSideIcon(1, 2);
                    game.setScene(5);
                } else if (keyCode == -3) {
                    --page;
                    if (page < 0) {
                        page = 2;
                    }
                } else if ((keyCode == -4||keyCode == -5)&& !GameCanvas.softKeyFlag) {
                    ++page;
                    if (page > 2) {
                        page = 0;
                    }
                }
            	break;
			default:
				break;   
			}

    }

    /**
     * Draws the animated star badge (six 52 px frames by tick % 6), the star count, the points
     * counter and a vertical meter for the sum of scores 0..3 against targetScore.
     */
    public void drawHud(Graphics graphics) {       

        SpriteRenderer.drawImageRect(graphics, GameCanvas.images[61], 61,0+game.tick %6*52
                , 0, 52, 43, width - 20, 20, Graphics.LEFT, 4);
        SpriteRenderer.drawNumber(graphics, GameCanvas.images[62], 62, digitRects
                ,  width - 20, 15, 4, game.stars[game.currentLevel]);
        SpriteRenderer.drawImageAt(graphics, GameCanvas.images[42], 42, 5
                , 5, Graphics.TOP | Graphics.LEFT);
        SpriteRenderer.drawNumber(graphics, GameCanvas.images[62], 62, digitRects, 12
                , 6, 3, game.points);
        int total = game.scores[0] + game.scores[1] + game.scores[2] + game.scores[3];
        int topLevel;
        int fillLevel;
        int markerLevel;

        // Below the target the top shrinks from 150 toward 120 and the fill rises toward it. With
        // target 200 and total 100, topLevel = 150 - 15 = 135 and fillLevel = 13500 / 200 = 67. At
        // or above the target both are 120.
        if (total < game.targetScore) {
            topLevel = lerpScaled(150, 120, total, game.targetScore);
            fillLevel = lerpScaled(0, topLevel, total, game.targetScore);
            markerLevel = topLevel;
        } else {
            fillLevel = 120;
            topLevel = lerpScaled(0, fillLevel, total, game.targetScore);
            markerLevel = fillLevel;
        }
        // Local source rects in image 65, as {x, y, w, h}: 7 is the base, 8 a 10 px tube segment
        // and 9 the cap.
        int[][] rects = {
		        {0, 0, 22, 54}, {22, 0, 22, 54}, {44, 0, 22, 54},
		        {66, 0, 22, 54}, {88, 0, 22, 54}, {110, 0, 22, 54},
		        {132, 0, 22, 54}, {210, 0, 30, 14}, {210, 28, 30, 10}
		        , {210, 14, 30, 14}
		};
        int sections = 15;
		SpriteRenderer.drawFrameAligned(graphics, GameCanvas.images[65], 65, rects[7], width - rects[7][2] - 5, height - game.barRects[6][3] - 20, Graphics.VCENTER | Graphics.HCENTER, 0);

		// Fifteen segments stack up in 10 px steps above the base, then the cap goes on top.
		for (int section = 1; section < 1 + sections; ++section) {
			SpriteRenderer.drawFrameAligned(graphics, GameCanvas.images[65], 65, rects[8], width - rects[7][2] - 5, height - game.barRects[6][3] - 20 - section * 10, Graphics.VCENTER | Graphics.HCENTER, 0);

        }

		SpriteRenderer.drawFrameAligned(graphics, GameCanvas.images[65], 65, rects[9], width - rects[7][2] - 5, height - game.barRects[6][3] - 20 - sections * 10, Graphics.VCENTER | Graphics.HCENTER, 1);

        int row;
        // Fill is drawn as fillLevel / 10 full 10 px rows plus one partial row of fillLevel % 10.
        // For 67 that is six rows and a 7 px strip. The source x moves with tick % 7 and the
        // source y cycles every five rows.
        for(row = 0; row <fillLevel/10 ;row++){
        	 SpriteRenderer.drawImageRect(graphics, GameCanvas.images[65], 65,game.tick%7*30, 44-row%5*10, 30, 10
		          , width-rects[7][2]-5,  height - game.barRects[6][3]-20-row*10, Graphics.VCENTER | Graphics.HCENTER, 1);
        }
        SpriteRenderer.drawImageRect(graphics, GameCanvas.images[65], 65,game.tick%7*30, 44-row%5*10, 30, fillLevel%10
		          , width-rects[7][2]-5,  height - game.barRects[6][3]-20-row*10, Graphics.VCENTER | Graphics.HCENTER, 1);
        // Animated 5 px strips mark the fill surface and the top level.
        SpriteRenderer.drawImageRect(graphics, GameCanvas.images[65], 65,210, 44+game.tick%3*5, 30, 5
		          , width-rects[7][2]-5,  height - game.barRects[6][3]-20-fillLevel+5, Graphics.VCENTER | Graphics.HCENTER, 1);
        SpriteRenderer.drawImageRect(graphics, GameCanvas.images[65], 65,210, 59+game.tick%3*5, 30, 5
		          , width-rects[7][2]-5,  height - game.barRects[6][3]-20-topLevel, Graphics.VCENTER | Graphics.HCENTER, 1);
        SpriteRenderer.drawImageAt(graphics, GameCanvas.images[66], 66, width - rects[7][2] - 5, height - game.barRects[6][3]-20 - markerLevel+11,
                Graphics.BOTTOM | Graphics.RIGHT);		

    }

    /**
     * Linear step from `from` toward `to`, with value capped at max. It divides before
     * multiplying, so small steps round down: from 0 to 120, value 50, max 200 gives 12000 / 200 =
     * 60, then 60 * 50 / 100 = 30. max must not be 0.
     */
    int lerpScaled(int from, int to, int value, int max) {
        return from + (to - from) * 100 / max * min(value, max) / 100;
    }

    int min(int value, int limit) {
        if (value > limit) {
            return limit;
        }
        return value;
    }
    
    /**
     * Speed grows more slowly as clears rise: 0 gives 1, 1..5 give the count itself, 9 gives 5 + 1
     * = 6, 20 gives 8 + 2 = 10, and 30 gives 12 + 3 = 15.
     */
    public int getSpeed() {
		if (game.clears[game.currentLevel] == 0){
			return 1;
		}
		if (game.clears[game.currentLevel] <= 5){
			return game.clears[game.currentLevel];
		}
		if (game.clears[game.currentLevel] <= 12){
			return 5 + ((game.clears[game.currentLevel] - 6) / 2);
		}
		if (game.clears[game.currentLevel] <= 25){
			return 8 + ((game.clears[game.currentLevel] - 13) / 3);
		}
		return 12 + ((game.clears[game.currentLevel] - 15) / 5);
	}
    
	/**
	 * Below 24 stars the result is split evenly between 1, 4 and 7 (values 0..2) and 3, 6 and 9
	 * (values 1..3). At 24, 44 and 64 stars the range widens to 0..9, 0..11 and 0..15.
	 */
	public int randomPick() {
		if (game.stars[game.currentLevel] < 24) {
			if (game.randomInRange(0, 1) == 0) {
				return game.randomInRange(0, 2) * 3 + 1;
			}
			return game.randomInRange(1, 3) * 3;
		}
		if (game.stars[game.currentLevel] < 44) {
			return game.randomInRange(0, 9);
		}
		if (game.stars[game.currentLevel] < 64) {
			return game.randomInRange(0, 11);
		}
		return game.randomInRange(0, 15);
	}

    /**
     * Moves from `from` toward `to` in proportion to step / steps, with step capped at steps. From
     * 100 to 40 at step 2 of 6: delta = 60 * 2 / 6 = 20, so the result is 80. steps must be
     * positive.
     */
    public int moveToward(int from, int to, int step, int steps) {
        if (step > steps) {
            step = steps;
        }

        int delta = Math.abs(from - to) * step / steps;
        int result;
        if (from > to) {
            result = from - delta;
        } else {
            result = from + delta;
        }

        return result;
    }

    // sine in thousandths, looked up per whole degree
    public static int sinMilli(int angle) {
        // Each quadrant is folded into 0..90; quadrants 2 and 3 (181..360) return the negated
        // table value. For 210, quadrant 2 gives 30, so the result is -500. Every call in this
        // class passes an angle in 0..360.
        int quadrant;
        if (angle < 91) {
            quadrant = 0;
        } else if (angle < 181) {
            quadrant = 1;
            angle = Math.abs(angle - 180);
        } else if (angle < 271) {
            quadrant = 2;
            angle -= 180;
        } else {
            quadrant = 3;
            angle = Math.abs(angle - 360);
        }
        angle -= angle / 360 * 360;
        int value = 0;
        if (angle < 1) {
            value = 0;
        } else if (angle < 2) {
            value = 17;
        } else if (angle < 3) {
            value = 35;
        } else if (angle < 4) {
            value = 52;
        } else if (angle < 5) {
            value = 70;
        } else if (angle < 6) {
            value = 87;
        } else if (angle < 7) {
            value = 105;
        } else if (angle < 8) {
            value = 122;
        } else if (angle < 9) {
            value = 139;
        } else if (angle < 10) {
            value = 156;
        } else if (angle < 11) {
            value = 174;
        } else if (angle < 12) {
            value = 191;
        } else if (angle < 13) {
            value = 208;
        } else if (angle < 14) {
            value = 225;
        } else if (angle < 15) {
            value = 242;
        } else if (angle < 16) {
            value = 259;
        } else if (angle < 17) {
            value = 276;
        } else if (angle < 18) {
            value = 292;
        } else if (angle < 19) {
            value = 309;
        } else if (angle < 20) {
            value = 326;
        } else if (angle < 21) {
            value = 342;
        } else if (angle < 22) {
            value = 358;
        } else if (angle < 23) {
            value = 375;
        } else if (angle < 24) {
            value = 391;
        } else if (angle < 25) {
            value = 407;
        } else if (angle < 26) {
            value = 423;
        } else if (angle < 27) {
            value = 438;
        } else if (angle < 28) {
            value = 454;
        } else if (angle < 29) {
            value = 469;
        } else if (angle < 30) {
            value = 485;
        } else if (angle < 31) {
            value = 500;
        } else if (angle < 32) {
            value = 515;
        } else if (angle < 33) {
            value = 530;
        } else if (angle < 34) {
            value = 545;
        } else if (angle < 35) {
            value = 559;
        } else if (angle < 36) {
            value = 574;
        } else if (angle < 37) {
            value = 588;
        } else if (angle < 38) {
            value = 602;
        } else if (angle < 39) {
            value = 616;
        } else if (angle < 40) {
            value = 629;
        } else if (angle < 41) {
            value = 643;
        } else if (angle < 42) {
            value = 656;
        } else if (angle < 43) {
            value = 669;
        } else if (angle < 44) {
            value = 682;
        } else if (angle < 45) {
            value = 695;
        } else if (angle < 46) {
            value = 707;
        } else if (angle < 47) {
            value = 719;
        } else if (angle < 48) {
            value = 731;
        } else if (angle < 49) {
            value = 743;
        } else if (angle < 50) {
            value = 755;
        } else if (angle < 51) {
            value = 766;
        } else if (angle < 52) {
            value = 777;
        } else if (angle < 53) {
            value = 788;
        } else if (angle < 54) {
            value = 799;
        } else if (angle < 55) {
            value = 809;
        } else if (angle < 56) {
            value = 819;
        } else if (angle < 57) {
            value = 829;
        } else if (angle < 58) {
            value = 839;
        } else if (angle < 59) {
            value = 848;
        } else if (angle < 60) {
            value = 857;
        } else if (angle < 61) {
            value = 866;
        } else if (angle < 62) {
            value = 875;
        } else if (angle < 63) {
            value = 883;
        } else if (angle < 64) {
            value = 891;
        } else if (angle < 65) {
            value = 899;
        } else if (angle < 66) {
            value = 906;
        } else if (angle < 67) {
            value = 914;
        } else if (angle < 68) {
            value = 921;
        } else if (angle < 69) {
            value = 927;
        } else if (angle < 70) {
            value = 934;
        } else if (angle < 71) {
            value = 940;
        } else if (angle < 72) {
            value = 946;
        } else if (angle < 73) {
            value = 951;
        } else if (angle < 74) {
            value = 956;
        } else if (angle < 75) {
            value = 961;
        } else if (angle < 76) {
            value = 966;
        } else if (angle < 77) {
            value = 970;
        } else if (angle < 78) {
            value = 974;
        } else if (angle < 79) {
            value = 978;
        } else if (angle < 80) {
            value = 982;
        } else if (angle < 81) {
            value = 985;
        } else if (angle < 82) {
            value = 988;
        } else if (angle < 83) {
            value = 990;
        } else if (angle < 84) {
            value = 993;
        } else if (angle < 85) {
            value = 995;
        } else if (angle < 86) {
            value = 996;
        } else if (angle < 87) {
            value = 998;
        } else if (angle < 88) {
            value = 999;
        } else if (angle < 89) {
            value = 999;
        } else if (angle < 90) {
            value = 1000;
        } else if (angle < 91) {
            value = 1000;
        }

        if (quadrant == 0) {
            return value;
        } else if (quadrant == 1) {
            return value;
        } else if (quadrant == 2) {
            return -value;
        } else {
            return -value;
        }
    }

    public static int cosMilli(int angle) {
        // Uses cos a = sin(a + 90): cosMilli(0) reads sinMilli(90), which is 1000.
        return sinMilli(angle + 90);
    }


    /**
     * align 0, 1 and 2 choose drawTextLeft, drawTextCenter and drawTextRight. Any other value
     * draws nothing.
     */
    public void drawText(Graphics graphics, String text, int x, int y, int w, int h, int align) {
        if (align == 0) {
            game.drawTextLeft(graphics, text, x, y, ImageIds.textWrapWidth);
        } else if (align == 1) {
        	game.drawTextCenter(graphics, text, x, y, ImageIds.textWrapWidth);
        } else if (align == 2){
			game.drawTextRight(graphics, text, x, y, ImageIds.textWrapWidth);
        }

    }

    /**
     * Returns to the menu screen with 4 bars. Title images go into slots 5 and 6 only for the one
     * menu paint into backGraphics at tick 18, then the slots are cleared.
     */
    public void resetToTitle() {
        if (GameCanvas.challengeCleared == 1) {
            game.filledBars = 4;
        } else {
        	game.filledBars = 4;
        }
        game.setScreen(0);
        game.setScene(1);
        try {	            			
             GameCanvas.images[5] = Image.createImage("/res/img/title.png");
             GameCanvas.images[6] = Image.createImage("/res/img/tree.png");
        } catch (IOException e) {
        	e.printStackTrace();
        }                                        
        game.tick = 18;
        game.menuScreen.paint(game.backGraphics);
        GameCanvas.images[5] =null;
        GameCanvas.images[6] =null;
       
    }
    /**
     * Replaced by the constructor, updateMode and scene 6; paintScene and handleKey call init,
     * paint, isDone and acceptKey on it.
     */
    KeySequence mode; // current mini-game scene
}
