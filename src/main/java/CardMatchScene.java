/*
 * Plays a memory sequence on a grid of 12 cells. init picks the cells to show and a look, and each
 * paint call runs one frame of updateAnimation's phase machine, which draws the grid through
 * drawCards with a cell size that shrinks or grows over time. revealedCount marks the step on
 * screen, so the cells before it can be treated as shown and the cell at order[revealedCount]
 * animated. Timings come from view.moveToward fed with this level's star count, measured against
 * the static GameView.startMillis. After the last step the game switches to scene 2.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Cells on a grid of 3 columns and 4 rows are shown one at a time in the order held in order.
 * style picks the look: 0 draws coloured squares, and n > 0 draws sprites from faceRects[n - 1].
 */
public class CardMatchScene extends KeySequence
{
    GameCanvas game;
    GameView view;
    int screenWidth;
    int screenHeight;
    /**
     * Index into order of the step now on screen; the steps before it count as already shown.
     */
    int revealedCount;
    /**
     * Step of the current cell's animation; updateAnimation moves it 0, 3, 1, then 5 in fast mode,
     * then 4, 2 and back to 0.
     */
    int phase;
    int[] colors;
    /**
     * When true, order may repeat cells and cells already shown stay drawn as unshown.
     */
    boolean fastMode;


    /**
     * Sets type to 1 for KeySequence and copies the screen size once, at construction.
     */
    public CardMatchScene(GameCanvas game, GameView view)
    {
        this.colors = new int[12];
        this.fastMode = false;
        this.type = 1;
        this.game = game;
        this.view = view;
        this.screenWidth = this.game.screenWidth;
        this.screenHeight = this.game.screenHeight;
    }

    public void init()
    {
        try
        {
            // Slot 73 holds the sprite sheet for styles above 0; a load failure is only printed,
            // and SpriteRenderer then skips drawing from an empty slot.
            GameCanvas.images[73] = Image.createImage ("/res/img/signum.png");
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }

        int i = 0;
        this.length = this.view.getSpeed();

        if(this.game.currentLevel == 4)
        	this.length = 3;

        this.order = new int[this.length];
        // Must be decided before order is filled, because it chooses between the two fill loops
        // below.
        this.fastMode = isFastMode();

        // One random 24-bit RGB colour per cell; only style 0 uses these.
        for(i = 0; i < 12; i++)
        	this.colors[i] = this.game.randomInRange (0, 16777215);

        i = 0;

        if(this.fastMode)
        {
            for(i = 0; i < this.length; i++)
            {
                this.order[i] = this.view.randomPick() % 12;
            }
        }
        else
        {
            // pick without repeating an earlier cell
            for(i = 0; i < this.length; i++)
            {
                int flag = 1;
                int value = 0;

                // Redraws until value matches none of order[0..i-1]; this loop can only end while
                // length is at most 12.
                while(flag != 0)
                {
                    flag = 0;
                    value = this.view.randomPick() % 12;

                    for(int j = 0; j < i; j++)
                    {
                        if(this.order[j] == value)
                        {
                            flag = 1;
                        }
                    }
                }

                this.order[i] = value;
            }
        }

        // Resets the round so playback starts at its first step; phase 0 then sets startMillis for
        // real.
        this.position = 0;
        this.phase = 0;
        GameView.startMillis = 0L;
        this.revealedCount = 0;
        // style spans one more value when unlockFlags[4] is 1.
        if(this.game.unlockFlags[4] == 1)
        	this.style = this.game.randomInRange (0, 7);
        else
        	this.style = this.game.randomInRange (0, 6);
    }

    public void paint(Graphics graphics)
    {
        updateAnimation (graphics);
    }

    /**
     * Draws all 12 cells; halfAnimProgress is the side in pixels, 0 to 27, of the cell being shown
     * now. Squares sit on a 27-pixel grid from (65, 80), sprites are centred on a 35-pixel grid
     * from the same point.
     */
    public void drawCards(Graphics graphics, int halfAnimProgress)
    {
        int state;
        for(int i = 0; i < 12; i++)
        {
            graphics.setColor(colors[i]);
            state = 1;

            // cells are laid out 1..9, then 10, 0, 11 on the last row
            for(int j = 0; j < revealedCount; j++)
            {
                // Order values map to cells row by row as 1..9, then 10, 0, 11: value 0 is cell
                // 10, column 1 of the last row, and value 5 is cell 4 in the middle.
                if((order[j] - 1 == i && i >= 0 && i <= 8) ||
                        (order[j] == 10 && i == 9) ||
                        (order[j] == 0 && i == 10) ||
                        (order[j] == 11 && i == 11))
                {
                    if(fastMode)
                    {
                        state = 1;
                    }
                    else
                    {
                        state = 0;
                    }
                }
            }


            if (state != 0)
            {
                // Reads order[revealedCount], so revealedCount must stay below length while
                // drawing.
                if((order[revealedCount] - 1 == i && i >= 0 && i <= 8) ||
                        (order[revealedCount] == 10 && i == 9) ||
                        (order[revealedCount] == 0 && i == 10) ||
                        (order[revealedCount] == 11 && i == 11))
                {
                    if (style == 0)
                    {
                        // Centres the square in its 27-pixel cell; at size 13 the offset is 7 on
                        // both axes.
                        int offsetX = (27 - halfAnimProgress) / 2;
                        graphics.fillRect((65 + (i % 3) * 27) + offsetX, 80 + (i / 3) * 27 + offsetX, halfAnimProgress, halfAnimProgress);
                    }
                    else
                    {
                        // scaled runs 0..100 as the cell shrinks. Dividing by 34 gives frames 0..2
                        // for style 1 and 2, and dividing by 51 gives frames 0..1 otherwise, so
                        // those faceRects rows need at least 3 or 2 entries.
                        int scaled = ((27 - halfAnimProgress) * 100) / 27;
                        int animationFrameIndex = 0;
                        int faceIndex = 0;
                        if ((style == 1) || (style == 2))
                        {
                            animationFrameIndex = 34;
                        }
                        else
                        {
                            animationFrameIndex = 51;
                        }

                        // At size 27 scaled is 0 and frame 0 shows; at size 0 scaled is 100,
                        // giving frame 2 for styles 1 and 2, or 1 otherwise.
                        SpriteRenderer.drawFrameAligned(graphics, GameCanvas.images[73], 73, view.faceRects[style - 1][scaled / animationFrameIndex], 65 + (i % 3) * 35, 80 + (i / 3) * 35, 4, 4);
                    }
                }
                else if (style == 0)
                {
                    graphics.fillRect(65 + (i % 3) * 27, 80 + (i / 3) * 27, 27, 27);
                }
                else
                {
                    SpriteRenderer.drawFrameAligned(graphics, GameCanvas.images[73], 73, view.faceRects[style - 1][0], 65 + (i % 3) * 35, 80 + (i / 3) * 35, 4, 4);
                }
            }
            else if (style != 0)
            {
                // Cells already shown keep the last frame of the row; with style 0 they are not
                // drawn at all.
                SpriteRenderer.drawFrameAligned(graphics, GameCanvas.images[73], 73, view.faceRects[style - 1][view.faceRects[style - 1].length - 1], 65 + (i % 3) * 35, 80 + (i / 3) * 35, 4, 4);
            }
        }
    }

    /**
     * Runs one frame: phase 0 starts the clock, 3 holds the full cell, 1 shrinks it, 5 grows it
     * back in fast mode, 4 holds the end picture and 2 moves on to the next step.
     */
    public void updateAnimation(Graphics graphics)
    {
        switch (phase)
        {
            case 0:
            {
                GameView.startMillis = System.currentTimeMillis();
                drawCards (graphics, 27);
                phase = 3;
                return;
            }

            case 3:
            {
                drawCards (graphics, 27);
                // Holds until the delay derived from 500, 10 and the star count has passed, then
                // restarts the clock for the shrink.
                if (GameView.startMillis + view.moveToward (500, 10, game.stars[game.currentLevel], 100) < System.currentTimeMillis ())
                {
                    GameView.startMillis = System.currentTimeMillis ();
                    phase = 1;
                }
                break;
            }

            case 4:
            {
                long startTime = GameView.startMillis + view.moveToward (500, 300, game.stars[game.currentLevel], 100);
                if(fastMode)
                {
                    drawCards (graphics, 27);
                }
                else
                {
                    drawCards (graphics, 0);
                }
                if(startTime < System.currentTimeMillis())
                {
                    phase = 2;
                }
                break;
            }

            case 2:
            {
                if(fastMode)
                {
                    drawCards (graphics, 27);
                }
                else
                {
                    drawCards (graphics, 0);
                }

                // Steps on only after this last draw, so the finished cell counts as shown from
                // the next frame.
                ++revealedCount;
                phase = 0;

                if(revealedCount == length)
                {
                    game.setScene (2);
                }
                break;
            }

            case 1:
            case 5:
            {
                long endTime = GameView.startMillis + view.moveToward (500, 10, game.stars[game.currentLevel], 100);
                long duration = view.moveToward (900, 100, game.stars[game.currentLevel], 100);
                endTime = GameView.startMillis + duration;
                GameView.nowMillis = System.currentTimeMillis();
                int animProgress = 0;
                if(phase == 1)
                {
                    // Shrinks from 27 to 0; with a 900 ms duration and 450 ms gone, 27 - 12150 /
                    // 900 gives 27 - 13 = 14.
                    animProgress = 27 - (int)(((GameView.nowMillis - GameView.startMillis) * 27) / duration);
                    if(animProgress < 0)
                    {
                        animProgress = 0;
                    }
                }
                else
                {
                    animProgress = (int)(((GameView.nowMillis - GameView.startMillis) * 27) / duration);
                    if(animProgress > 27)
                    {
                        animProgress = 27;
                    }
                }

                drawCards (graphics, animProgress);

                if (endTime < System.currentTimeMillis ())
                {
                    GameView.startMillis = System.currentTimeMillis ();
                    // Only a fast shrink goes on to grow again; the end of a grow, or of a shrink
                    // without fast mode, goes to the hold in phase 4.
                    if (fastMode && phase == 1)
                    {
                        phase = 5;
                    }
                    else
                    {
                        phase = 4;
                    }
                }
            }
        }
    }

    /**
     * A speed above 12 means more steps than cells, so repeats must be allowed; every other path
     * returns false.
     */
    public boolean isFastMode()
    {
        if(view.getSpeed() > 12)
        {
            return true;
        }

        if(game.stars[game.currentLevel] < 24)
        {
            return false;
        }

        if(game.randomInRange(0, 1) == 0)
        {
            return false;
        }

        return false;
    }
}
