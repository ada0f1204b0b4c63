/*
 * Shows a sequence of number cards, picked by view.randomPick and drawn from numberRects in image
 * slot 64, one after another, then switches to scene 2. init fixes the length, the cards and the
 * style from this level's clear count; paint then runs one frame of that style per call. Styles 0
 * and 1 show each card on a box centred left of a 50-pixel strip, timed against the static
 * GameView.startMillis through phase. Styles 2 and 3 move the card by stepX and stepY each frame
 * until it passes a bound, when chooseMove sets up the next card.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows a sequence of number cards. style = clears % 4 picks the look: 0 a card on a box, 1 a
 * card uncovered from the top down, 2 cards crossing the screen, 3 the same with one possible
 * turn.
 */
public class SlidingCardScene extends KeySequence
{
    GameCanvas game;
    GameView view;
    int screenWidth;
    int screenHeight;
    int index;
    /**
     * Step within styles 0 and 1: 0 starts the clock, 1 shows the card, 2 moves on.
     */
    int phase;
    int posX;
    int posY;
    /**
     * Moving direction for styles 2 and 3: 0 up, 1 down, 3 left; isMoveFinished checks the bound
     * that belongs to it.
     */
    int direction;
    int stepX;
    int stepY;
    /**
     * Set by the first turn in style 3 and cleared only in init, so a round turns at most once.
     */
    boolean hasFlipped;
    int minX;
    int minY;
    int maxX;
    int maxY;


    public SlidingCardScene(GameCanvas game, GameView view)
    {
        this.posX = 0;
        this.posY = 0;
        this.hasFlipped = false;
        this.minX = 10;
        this.minY = 10;
        this.maxX = 80;
        this.maxY = 0;
        this.type = 0;
        this.game = game;
        this.view = view;
        this.screenWidth = this.game.screenWidth;
        this.screenHeight = this.game.screenHeight;
        // Replaces the starting bounds: the card's top-left ranges from 0 to limits that keep it
        // left of the 50-pixel strip and above the bar in barRects[6]. The first number frame's
        // height, index 3, is subtracted on both axes; on a 240 by 320 screen with 30-pixel frames
        // and a 40-pixel bar, maxX is 160 and maxY 250.
        this.minX = 0;
        this.minY = 0;
        this.maxX = this.screenWidth - 50 - this.view.numberRects[0][3];
        this.maxY = this.screenHeight - this.game.barRects[6][3] - this.view.numberRects[0][3];
    }

    public void init()
    {
        this.length = this.view.getSpeed();

        // Level 4 scales the length with stars: up to 3 stars one card, up to 7 three, up to 19
        // six; above 19 the speed stands.
        if(this.game.currentLevel == 4)
        {
            if(this.game.stars[this.game.currentLevel] <= 3)
            {
                this.length = 1;
            }
            else if(this.game.stars[this.game.currentLevel] <= 7)
            {
                this.length = 3;
            }
            else if(this.game.stars[this.game.currentLevel] <= 19)
            {
                this.length = 6;
            }
        }

        this.order = new int[this.length];

        for(int i = 0; i < this.length; i++)
        {
            // Each pick is used directly as a row of numberRects, so it must be a valid row.
            this.order[i] = this.view.randomPick();
        }

        this.position = 0;
        this.phase = 0;
        GameView.startMillis = 0L;
        this.index = 0;
        this.hasFlipped = false;
        // Styles rotate with clears: 6 clears give style 2.
        this.style = this.game.clears[this.game.currentLevel] % 4;

        try
        {
            switch (this.style)
            {
                case 0:
                case 1:
                {
                    // Only styles 0 and 1 need the box image; a load failure is only printed.
                    GameCanvas.images[67] = Image.createImage ("/res/img/figureBox.png");
                    break;
                }

                case 2:
                case 3:
                {
                    this.chooseMove();
                    break;
                }
            }
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
    }

    // speeds are scaled to the screen size relative to 560
    public void chooseMove()
    {
        int start = 0;
        int end = 0;

        // Three starts: case 0 enters at the top moving down, case 1 at the bottom moving up, case
        // 2 at the right edge moving left, each at a random point along that edge.
        switch(this.game.randomInRange(0, 2))
        {
            case 0:
            {
                this.posX = this.game.randomInRange (this.minX, this.maxX);
                this.posY = this.minY;
                this.direction = 1;
                this.stepX = 0;
                // (width + height) * 1000 / 560 is a per-mille factor: on 176 by 208 it is 685,
                // making the speeds 13 and 54 instead of 20 and 80, which moveToward combines with
                // the star count.
                int  startSpeed = 20 * ((this.screenWidth + this.screenHeight) * 1000 / 560) / 1000;
                int endSpeed = 80 * ((this.screenWidth + this.screenHeight) * 1000 / 560) / 1000;
                this.stepY = this.view.moveToward (startSpeed, endSpeed, this.game.stars[this.game.currentLevel], 80);
                break;
            }

            case 1:
            {
                this.posX = this.game.randomInRange (this.minX, this.maxX);
                this.posY = this.maxY;
                this.direction = 0;
                this.stepX = 0;
                 start = 20 * ((this.screenWidth + this.screenHeight) * 1000 / 560) / 1000;
                 end = 80 * ((this.screenWidth + this.screenHeight) * 1000 / 560) / 1000;
                this.stepY = -this.view.moveToward (start, end, this.game.stars[this.game.currentLevel], 80);
                break;
            }

            case 2:
            {
                this.posX = this.maxX;
                this.posY = this.game.randomInRange(this.minY, this.maxY);
                this.direction = 3;
                 start = 20 * ((this.screenWidth + this.screenHeight) * 1000 / 560) / 1000;
                 end = 80 * ((this.screenWidth + this.screenHeight) * 1000 / 560) / 1000;
                this.stepX = -this.view.moveToward (start, end, this.game.stars[this.game.currentLevel], 80);
                this.stepY = 0;
                break;
            }

        }

    }

    public void paint(Graphics graphics)
    {
        switch(this.style)
        {
            case 0:
            {
                this.renderFlip(graphics);
                break;
            }

            case 1:
            {
                this.renderSlide(graphics);
                break;
            }

            case 2:
            {
                this.renderMoving(graphics);
                break;
            }

            case 3:
            {
                this.renderMovingWithFlip (graphics);
                break;
            }
        }
    }

    /**
     * Shows each card on the box for a time derived by moveToward from 900, 100 and the star
     * count; 1 | 2 is HCENTER | VCENTER, so both images are centred on the same point.
     */
    public void renderFlip(Graphics g)
    {
        switch(phase)
        {
            case 0:
            {
                GameView.startMillis = System.currentTimeMillis();
                SpriteRenderer.drawImageAt(g, GameCanvas.images[67], 67, (screenWidth - 50) / 2, screenHeight / 2, 1 | 2);
                SpriteRenderer.drawFrameAligned(g, GameCanvas.images[64], 64, view.numberRects[order[index]], (screenWidth - 50) / 2, screenHeight / 2, 4, 4);
                phase = 1;
                break;
            }

            case 1:
            {
                SpriteRenderer.drawImageAt(g, GameCanvas.images[67], 67, (screenWidth - 50) / 2, screenHeight / 2, 1 | 2);
                SpriteRenderer.drawFrameAligned(g, GameCanvas.images[64], 64, view.numberRects[order[index]], (screenWidth - 50) / 2, screenHeight / 2, 4, 4);

                if(GameView.startMillis + view.moveToward(900, 100, game.stars[game.currentLevel], 100) < System.currentTimeMillis())
                {
                    phase = 2;
                }
                break;
            }

            // This phase draws nothing, advances index and restarts at phase 0 for the next card.
            case 2:
            {
                ++index;
                phase = 0;

                if(index == length)
                {
                    game.setScene (2);
                }
                break;
            }
        }
    }

    /**
     * Uncovers each card from the top down over the same duration as renderFlip.
     */
    public void renderSlide(Graphics g)
    {
        switch(phase)
        {
            case 0:
            {
                GameView.startMillis = System.currentTimeMillis();
                SpriteRenderer.drawImageAt(g, GameCanvas.images[67], 67, (screenWidth - 50) / 2, screenHeight / 2, 1 | 2);
                phase = 1;
                break;
            }

            case 1:
            {
                long duration = view.moveToward(900, 100, game.stars[game.currentLevel], 100);
                long startTime = GameView.startMillis + duration;
                GameView.nowMillis = System.currentTimeMillis();
                // Rows of the box uncovered so far: with a 60-pixel box, a 900 ms duration and 300
                // ms gone, 20 rows show.
                long heightVisible = (GameView.nowMillis - GameView.startMillis) * GameCanvas.images[67].getHeight() / duration;

                SpriteRenderer.drawImageAt(g, GameCanvas.images[67], 67, (screenWidth - 50) / 2, screenHeight / 2, 1 | 2);
                SpriteRenderer.drawFrameAligned(g, GameCanvas.images[64], 64, view.numberRects[order[index]], (screenWidth - 50) / 2, screenHeight / 2, 4, 4);

                // redraw the box over the lower, still covered part
                int clipY = screenHeight / 2 - GameCanvas.images[67].getHeight() / 2 + (int)heightVisible;
                int clipH = GameCanvas.images[67].getHeight() - (int)heightVisible;
                // Clips to the box rows from heightVisible down, so the second box draw covers
                // only the card's lower part; with 20 rows gone the clip starts 20 pixels below
                // the box top and is 40 high.
                g.setClip((screenWidth - 50) / 2 - GameCanvas.images[67].getWidth() / 2, clipY, GameCanvas.images[67].getWidth(), clipH);

                SpriteRenderer.drawImageAt(g, GameCanvas.images[67], 67, (screenWidth - 50) / 2, screenHeight / 2, 1 | 2);
                // Resets the clip to the full screen, not to any clip the caller had set.
                g.setClip(0, 0, screenWidth, screenHeight);

                if(startTime < GameView.nowMillis)
                {
                    phase = 2;
                }
                break;
            }

            case 2:
            {
                index++;
                phase = 0;

                if(index == length)
                {
                    game.setScene (2);
                }
                break;
            }
        }
    }

    /**
     * True once posY is above minY going up, below maxY going down, or posX left of minX going
     * left; any other direction gives false.
     */
    public boolean isMoveFinished()
    {
        switch(this.direction)
        {
            case 0:
            {
                if(this.posY < minY)
                {
                    return true;
                }

                break;
            }

            case 1:
            {
                if(this.posY > maxY)
                {
                    return true;
                }

                break;
            }

            case 3:
            {
                if(this.posX < minX)
                {
                    return true;
                }

                break;
            }
        }

        return false;
    }

    /**
     * Turns the card: a vertical move becomes a leftward one, and a leftward move becomes up or
     * down at random, with a new speed derived as in chooseMove.
     */
    public void reverseDirection()
    {
        int startSpeed = 0;
        int endSpeed = 0;

        switch(this.direction)
        {
            case 0:
            case 1:
            {
                this.direction = 3;
                 startSpeed = 20 * ((this.screenWidth + this.screenHeight) * 1000 / 560) / 1000;
                 endSpeed = 80 * ((this.screenWidth + this.screenHeight) * 1000 / 560) / 1000;
                this.stepX = -this.view.moveToward (startSpeed, endSpeed, game.stars[game.currentLevel], 80);
                this.stepY = 0;
                break;
            }

            case 3:
            {
                if(this.game.randomInRange(0, 1) == 1)
                {
                    this.direction = 0;
                    this.stepX = 0;
                     startSpeed = 20 * ((this.screenWidth + this.screenHeight) * 1000 / 560) / 1000;
                     endSpeed = 80 * ((this.screenWidth + this.screenHeight) * 1000 / 560) / 1000;
                    this.stepY = -this.view.moveToward (startSpeed, endSpeed, game.stars[game.currentLevel], 80);
                }
                else
                {
                    this.direction = 1;
                    this.stepX = 0;
                     startSpeed = 20 * ((this.screenWidth + this.screenHeight) * 1000 / 560) / 1000;
                     endSpeed = 80 * ((this.screenWidth + this.screenHeight) * 1000 / 560) / 1000;
                    this.stepY = this.view.moveToward (startSpeed, endSpeed, game.stars[game.currentLevel], 80);
                }

                break;
            }

        }
    }

    /**
     * Draws the card with its top-left at (posX, posY), then steps it. When it has passed its
     * bound, chooseMove runs before the step, so the next card first appears one step in from its
     * edge.
     */
    public void renderMoving(Graphics g)
    {
        SpriteRenderer.drawFrameAligned(g, GameCanvas.images[64], 64, view.numberRects[order[index]], this.posX, this.posY, 3, 0);

        if(isMoveFinished())
        {
            ++index;
            chooseMove();

            if(index == length)
            {
                game.setScene (2);
            }
        }

        this.posX += this.stepX;
        this.posY += this.stepY;
    }

    // like renderMoving, but may change direction once on the way
    public void renderMovingWithFlip(Graphics g)
    {
        SpriteRenderer.drawFrameAligned(g, GameCanvas.images[64], 64, view.numberRects[order[index]], this.posX, this.posY, 3, 0);
        if(isMoveFinished())
        {
            ++index;
            chooseMove();

            if(index == length)
            {
                game.setScene (2);
            }
        }

        this.posX += this.stepX;
        this.posY += this.stepY;

        // Checked each frame after the step; a turn happens when randomInRange(0, 10) returns 1
        // and none has happened yet this round.
        if(!hasFlipped && game.randomInRange(0, 10) == 1)
        {
            hasFlipped = true;
            reverseDirection();
        }
    }
}
