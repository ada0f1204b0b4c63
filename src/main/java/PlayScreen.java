/*
 * Draws and drives the menu side of the game: paint and handleKey both switch on game.scene, and
 * game.tick, the frame counter held by GameCanvas, times the animations and the input locks. At
 * start-up, control passes from the splash (29) to the sound question (31), then the notice (26)
 * and the intro (0), and ends in the main carousel (1). From the carousel's buttons the player
 * reaches the level slots, the stats cards and graph, settings with a data reset, the pieces and
 * results pages, the topic screens, the about text and the quit prompt. Key handlers change
 * indexes such as menuIndex, slot, choice or cursor and call game.setScene, and the next paint
 * reads those same fields, so each index must stay inside the table that paint indexes. Several
 * paint methods also change state: they advance slides, spend points or leave a scene once tick
 * passes a limit.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class PlayScreen {
    int x = 0;
    GameCanvas game;
    int width;
    int height;
    /**
     * tabIndex picks the graph tab and its colour (0 to 3, set from choice or by handleTabKey).
     * choice is the highlighted stats card, itemIndex the highlighted piece (0 to 5), and cursor
     * the row on the two-row pairs screen.
     */
    int tabIndex, choice, itemIndex, cursor;
    /**
     * Two frames of the pointer sprite. Callers pick arrowRects[game.tick % 2], so the pointer
     * swaps frames on each tick.
     */
    int[][] arrowRects = {{0, 0, 23, 26}, {23, 0, 28, 26}};
    /**
     * Rows read as {x, y, width, height} in image 15, as the [2] and [3] uses show. Indexes 0 to 4
     * serve the level slots, and the first four also serve the stats cards and the graph title.
     */
    int[][] labelRects = {{0, 0, 79, 22}, {78, 0, 84, 22}, {160, 0, 83, 21}, {238, 0, 83, 21}, {320, 0, 80, 21}};
    /**
     * One row per slot sprite (images 16 to 20). Entry 0 is the idle frame and the rest animate
     * while that slot is selected. Row 4 has six entries because slot 4 cycles through frames 1 to
     * 5.
     */
    int[][][] frameRects = {
        {{0, 0, 19, 24}, {20, 0, 19, 24}, {40, 0, 19, 24}, {60, 0, 19, 24}},
        {{0, 0, 13, 24}, {13, 0, 13, 24}, {26, 0, 15, 24}, {41, 0, 14, 24}},
        {{0, 0, 21, 24}, {21, 0, 21, 24}, {42, 0, 21, 24}, {63, 0, 21, 24}},
        {{0, 0, 25, 14}, {26, 0, 25, 14}, {52, 0, 21, 14}, {74, 0, 15, 14}},
        {{0, 0, 25, 23}, {26, 0, 25, 23}, {52, 0, 25, 23}, {77, 0, 25, 23}, {103, 0, 25, 23}, {128, 0, 25, 23}}
    };
    /**
     * Rows 0 to 3 are the four graph tabs. All are 41 wide, so tabs placed at half their width sit
     * 20 pixels apart. Row 4 is the piece drawn at the graph panel's lower right.
     */
    static final int[][] dialogRects = {{0, 0, 41, 11}, {0, 11, 41, 11}, {0, 22, 41, 11}, {0, 33, 41, 11}, {0, 44, 33, 26}};
    /**
     * Carousel buttons in image 12, indexed by menuIndex 0 to 6.
     */
    public static int[][] buttonRects = {{0, 0, 49, 19}, {0, 19, 49, 21}, {0, 40, 48, 19}, {0, 122, 48, 21}, {0, 60, 48, 19}, {0, 103, 48, 18}, {0, 81, 48, 20}};
    /**
     * Three topic tabs in image 13, indexed by selectedIndex 0 to 2.
     */
    public static int[][] tabRects = {{0, 5, 72, 19}, {0, 24, 72, 19}, {23, 42, 27, 19}};
    /**
     * Digit glyphs in image 37 for drawNumber. Glyph 1 is narrower, at 7 pixels.
     */
    int[][] digitRects  = {{0, 0, 12, 10}, {12, 0, 7, 10}, {19, 0, 12, 10}, {31, 0, 12, 10}, {43, 0, 12, 10}, {55, 0, 12, 10}, {67, 0, 12, 10}, {79, 0, 12, 10}, {91, 0, 12, 10}, {103, 0, 12, 10}};
    /**
     * Rows 0 to 9 are small digits in image 38. Row 10 and the wider row 11 are the two markers
     * drawGraph places under each plotted point.
     */
    int[][] numberRects  = {{0, 0, 3, 5}, {3, 0, 3, 5}, {6, 0, 4, 5}, {10, 0, 3, 5}, {13, 0, 4, 5}, {17, 0, 4, 5}, {21, 0, 3, 5}, {24, 0, 3, 5}, {27, 0, 3, 5}, {30, 0, 3, 5}, {33, 0, 4, 5}, {37, 0, 19, 5}};
    /**
     * menuIndex is the button at the carousel centre. slideDirection is 2 or 3 while a slide runs
     * and 9999 when idle, and slideOffset is the slide's horizontal shift in pixels.
     */
    int menuIndex, slideDirection, slideOffset;
    /**
     * Topic row on scene 3, and the topic shown by scenes 4 to 6.
     */
    int selectedIndex;
    /**
     * savedFrame carries tick across a scene change. menuChoice is the settings gauge, 0 for sound
     * or 2 for reset. slot is the level slot, 0 to 4. selectTime is the tick at which a slot was
     * confirmed, or 999999 while no pick is pending.
     */
    int savedFrame, menuChoice, slot, selectTime;
    /**
     * Two header labels in image 40; drawPairs draws them in reverse order.
     */
    int[][] headerRects = {{0, 0, 62, 15}, {62, 0, 56, 15}};
    /**
     * Six {x, y} offsets of the pieces inside board image 41, one per unlockFlags entry and per
     * item index.
     */
    int[][] pieceOffsets = {{22, 47}, {63, 22}, {61, 72}, {147, 25}, {149, 74}, {189, 49}};
    /**
     * Row 0 is the resting icon frame. Row 1 shows, drawn 15 pixels lower, during the first four
     * ticks of the spending animation.
     */
    int[][] iconRects = {{0, 0, 33, 15}, {0, 19, 30, 17}};
    int[][] barRects = {{0, 5, 9, 5}, {0, 0, 9, 5}};
    /**
     * Count of pieces; the loops over unlockFlags and pieceOffsets run to it.
     */
    final int slotCount = 6;
    /**
     * savedScore is the point total taken just before spending starts. drawResult sets the final
     * total to savedScore - 500 from it.
     */
    int savedScore, savedTime;
    /**
     * Written by the unlock draw in drawResult: true when no piece was unlocked, which makes scene
     * 19 show the consolation text and bonus.
     */
    boolean missed;
    /**
     * True while the reset gauge can still be used. A finished reset flips it to false, and
     * carousel button 2 sets it back to true.
     */
    boolean selectable;
    int pageIndex = 0;

    /**
     * Zeroes tick and puts each index at its start. slideDirection 9999 and selectTime 999999 are
     * the idle values the key handlers test for.
     */
    public PlayScreen(GameCanvas canvas, int screenW, int screenH) {
        game = canvas;
        width = screenW;
        height = screenH;
        game.tick = 0;
        menuIndex = 0;
        slideDirection = 9999;
        slideOffset = 0;
        menuChoice = 0;
        selectedIndex = 0;
        slot = 0;
        selectTime = 999999;
        selectable = true;
    }

    public void update() {
    }

    public void release() {
    }

    /**
     * Draws the current scene; a scene with no case draws nothing. Most cases first copy
     * game.backBuffer to the screen and then draw their own layer over it.
     */
    public void paint(Graphics g) {
        switch (game.scene) {
        case 0:
            // The intro moves for ticks 0 to 17. At tick 18 the finished picture is also drawn
            // into game.backGraphics, and from tick 19 only the stored buffer is copied.
            if (game.tick <= 18) {
                drawIntro(g);
                if (game.tick == 18) {
                    drawIntro(game.backGraphics);
                }
            } else {
                SpriteRenderer.drawImageAt(g, game.backBuffer, 999, 0, 0, 20);
                // The prompt blinks five ticks on and five off.
                if (game.tick % 10 < 5) {
                    SpriteRenderer.drawImageAt(g, GameCanvas.images[9], 9, width / 2, height - 40, 33);
                }
            }
            break;
        case 1:
            SpriteRenderer.drawImageAt(g, game.backBuffer, 999, 0, 0, 20);
            drawSlideMenu(g);
            break;
        case 2:
        // Settings, reset confirmation and reset drain share one drawer. drawToggleScene tests
        // game.scene to decide whether to drain the gauge or draw the confirmation box.
        case 23:
        case 24:
            drawToggleScene(g);
            break;
        case 3:
            SpriteRenderer.drawImageAt(g, game.backBuffer, 999, 0, 0, 20);
            drawMenuChoices(g);
            break;
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            SpriteRenderer.drawImageAt(g, game.backBuffer, 999, 0, 0, 20);
            drawSelector(g);
            break;
        case 10:
            SpriteRenderer.drawImageAt(g, game.backBuffer, 999, 0, 0, 20);
            drawFadeIn(g);
            // The bar is drawn after the fade panel so it stays on top while the panel lowers.
            game.drawTopBar(g, height - game.barRects[6][3], true);
            break;
        case 11:
            SpriteRenderer.drawImageAt(g, game.backBuffer, 999, 0, 0, 20);
            drawSlots(g);
            break;
        case 12:
            SpriteRenderer.drawImageAt(g, game.backBuffer, 999, 0, 0, 20);
            drawCards(g);
            break;
        case 13:
            drawGraph(g);
            break;
        case 14:
            SpriteRenderer.drawImageAt(g, game.backBuffer, 999, 0, 0, 20);
            drawPairs(g);
            break;
        case 15:
            drawItemMenu(g);
            break;
        case 16:
        case 17:
        case 18:
        case 19:
            drawResult(g);
            break;
        case 26:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, width, height);
            g.setColor(0);
            drawText(g, game.getText(ImageIds.noticeText), width / 2, 10, 12, 35, 1);
            // tick / 3 % 3 < 2 shows the prompt for six ticks out of each nine.
            if (game.tick / 3 % 3 < 2) {
                drawText(g, game.getText(ImageIds.anyKeyText), width / 2, height - 31, 10, 10, 1);
            }
            break;
        case 29:
            g.setColor(0xffffff);
            // The splash has three stages: a reveal up to tick 24, a second picture with closing
            // bands from 25 to 40, and image 2 from 41 to 70. Past that it moves on by itself.
            if (game.tick < 25) {
                g.fillRect(0, 0, width, height);
                SpriteRenderer.drawImageAt(g, GameCanvas.images[76], 76, width / 2 - 60, height / 2 - 51, 0);
                // The clip starts 0 wide and widens 5 pixels per tick, uncovering image 77 from
                // the left. At tick 24 it is 120 pixels, the width the centred x of (width - 120)
                // / 2 assumes.
                g.setClip((width - 120) / 2, height / 2 + 26, game.tick * 5, 20);
                SpriteRenderer.drawImageAt(g, GameCanvas.images[77], 77, width / 2 - 60, height / 2 + 26, 0);
                g.setClip(0, 0, height, height);
            } else if (game.tick < 41) {
                g.fillRect(0, 0, width, height);
                SpriteRenderer.drawImageAt(g, GameCanvas.images[85], 85, width >> 1, height >> 1, Graphics.VCENTER | Graphics.HCENTER);
                SpriteRenderer.drawImageAt(g, GameCanvas.images[78], 78, 0, 0, 0);
                for (int i = 0; i < 10; i++) {
                    // Each of the ten 10-pixel bands is painted white with height 34 - tick. At
                    // tick 25 it covers 9 pixels and at tick 34 nothing, and Math.max keeps the
                    // height from going negative on later ticks.
                    g.fillRect(0, height / 2 - 50 + i * 10, width, Math.max(0, 10 - game.tick + 24));
                }
            } else if (game.tick < 71) {
                g.fillRect(0, 0, width, height);
                SpriteRenderer.drawImageAt(g, GameCanvas.images[2], 2, width >> 1, height >> 1,
                                           Graphics.VCENTER | Graphics.HCENTER);
            } else {
                // handleKey also jumps straight to scene 31 on any key during the splash.
                game.setScene(31);
            }
            break;
        case 31:
            g.setColor(0xffffff);
            g.fillRect(0, 0, width, height);
            SpriteRenderer.drawImageAt(g, GameCanvas.images[2], 2, width >> 1, height >> 1,
                                       Graphics.VCENTER | Graphics.HCENTER);
            // The box is tall enough for two text lines plus padding, placed at the bottom edge.
            game.drawBorderedBox(g, 0, height - 2 * TextLabel.fontHeight - 12, width - 1, 2 * TextLabel.fontHeight + 11, true);
            drawText(g, game.getText(ImageIds.soundQuestionText), width / 2, height - 46, 12, 20, 1);
            // Anchor 0 puts the yes text at the left edge and anchor 2 puts no at the right. In
            // handleKey, -5 turns sound on and -8 turns it off.
            drawText(g, game.getText(ImageIds.yesText), 4, height - TextLabel.fontHeight + 2, 12, 35, 0);
            drawText(g, game.getText(ImageIds.noText), width - 4, height - TextLabel.fontHeight + 2, 12, 35, 2);
            break;
        case 32:
            SpriteRenderer.drawImageAt(g, game.backBuffer, 999, 0, 0, 20);
            drawSlideMenu(g);
            // The quit box is drawn over the live carousel, so drawSlideMenu still runs underneath
            // it.
            game.drawBorderedBox(g, 5, height - game.barRects[6][3] - 58 - 30, width - 10, 35, true);
            drawText(g, game.getText(ImageIds.quitQuestionText), width / 2, height - game.barRects[6][3] - 58 + 12 - 25, 12, 35, 1);
            break;
        case 33:
            drawBackground(g);
            game.drawTopBar(g, height - game.barRects[6][3], true);
            if (game.tick > 5) {
                // About text waits until drawBackground has finished its six-tick rise.
                drawText(g, game.getText(ImageIds.aboutText), (width >> 1), 90, 15, 25, 1);
            }
            break;
        case 36:
            drawBackground(g);
            game.drawTopBar(g, height - game.barRects[6][3], true);
            if (game.tick > 5) {
                drawText(g, game.getText(ImageIds.comingSoonText), (width >> 1), 60, 15, 25, 1);
            }
            break;
        }
    }

    /**
     * Routes a key code to the current scene's handler. Several scenes ignore keys until tick
     * passes a small threshold that matches their entry animation: drawSlideMenu moves below tick
     * 3 and drawBackground below tick 6.
     */
    public void handleKey(int key) {
        switch (game.scene) {
        case 0:
            // The intro can be left only from tick 18, the tick at which the stored frame is
            // written.
            if (game.tick >= 18) {
                game.setScene(1);
            }
            break;
        case 1:
            if (game.tick > 3) {
                handleMainKey(key);
            }
            break;
        case 2:
            if (game.tick > 5) {
                handleToggleKey(key);
            }
            break;
        case 3:
            if (game.tick > 5) {
                handleMenuKey(key);
            }
            break;
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            handleTopicKey(key);
            break;
        case 11:
            handleSlotKey(key);
            break;
        case 12:
            handleChoiceKey(key);
            break;
        case 13:
            handleTabKey(key);
            break;
        case 14:
            handleSubmenuKey(key);
            break;
        case 15:
            handleItemKey(key);
            break;
        case 16:
            handleResultKey(key);
            break;
        // Any key closes the not-enough-points view and the outcome view and returns to the
        // results page.
        case 18:
        case 19:
            game.setScene(16);
            break;
        case 23:
            // Confirming starts the drain in scene 24 with tick at 10, the base that
            // drawToggleScene subtracts. Cancelling restores the side icons and returns to
            // settings.
            if (key == -5) {
                game.setScene(24);
                game.tick = 10;
            } else if (key == -8) {
                game.setSideIcon(0, 5);
                game.setSideIcon(1, 2);
                game.setScene(2);
                game.tick = 10;
            }
            break;
        case 26:
            if (game.tick >= 3) {
                game.setScene(0);
            }
            break;
        case 29:
            game.setScene(31);
            break;
        case 31:
            switch (key) {
            case -8:
                // Each choice sets GameCanvas.sound and then shows the notice scene.
                GameCanvas.sound = 0;
                game.setScene(26);
                break;
            case -5:
                GameCanvas.sound = 1;
                game.setScene(26);
                break;
            }
            // Scenes 29 and 31 are the only paint cases that draw image 2, and it is released
            // here.
            GameCanvas.images[2] = null;
            break;
        case 32:
            switch (key) {
            case -8:
                game.setScene(1);
                // Cancelling returns to the carousel with tick 20, past its three-tick strip
                // animation, so the carousel appears already in place.
                game.tick = 20;
                break;
            case -5:
                // Exiting stops the sound player and clears running before returning.
                game.soundPlayer.stop();
                game.tick = 0;
                game.running = false;
                return;
            }
            break;
        case 33:
            if (game.tick > 5) {
                switch (key) {
                case -8:
                    // Scene 10 fades the panel down and then hands over to the carousel.
                    selectedIndex = 0;
                    game.setScene(10);
                    break;
                }
            }
            break;
        }
    }

    /**
     * Spending needs more than 500 points; exactly 500 leads to the not-enough view. savedScore is
     * taken before drawResult starts subtracting, and the final total is computed from it.
     */
    public void handleResultKey(int key) {
        if (key == -8) {
            game.setScene(14);
            game.tick = 5;
        } else if (game.points > 500) {
            savedScore = game.points;
            savedTime = game.tick;
            game.setScene(17);
        } else {
            game.setScene(18);
        }
    }

    /**
     * Draws the piece board, the points and the spending station for scenes 16 to 19. In scene 17
     * it also runs the spending countdown and the unlock draw, so this paint method changes game
     * state and saves.
     */
    public void drawResult(Graphics g) {
        int tick = game.tick;
        // background
        for (int y = 0; y < 13; y++) {
            for (int x = 0; x < 12; x++) {
                SpriteRenderer.drawImageRect(g, GameCanvas.images[88], 88, 0, 0, 24, 32, y * 24 - game.tick % 24, x * 32 - game.tick % 32, 3, 0);
            }
        }
        int x = 7;
        int y = height / 3;
        // score
        SpriteRenderer.drawImageAt(g, GameCanvas.images[42], 42, x, y, Graphics.LEFT | Graphics.TOP);
        SpriteRenderer.drawNumber(g, GameCanvas.images[37], 37, digitRects, x + 8, y + 2, 3, game.points);
        // pieces
        x = 10;
        // The board sits 10 pixels above the bottom bar.
        y = height - GameCanvas.images[41].getHeight() - game.barRects[6][3] - 10;
        SpriteRenderer.drawImageAt(g, GameCanvas.images[41], 41, x,
                                   y, Graphics.LEFT | Graphics.TOP);
        for (int i = 0; i < slotCount; i++) {
            // Only unlocked pieces are drawn; piece i is the 35-pixel column at i * 35 in image
            // 43.
            if (game.unlockFlags[i] == 1) {
                SpriteRenderer.drawImageRect(g, GameCanvas.images[43], 43, i * 35, 0, 35, 36, x - 18 + pieceOffsets[i][0], y - 18 + pieceOffsets[i][1], 3, 0);
            }
        }
        // The station sits 30 pixels from the right edge, with its bottom overlapping the board's
        // top by 10 pixels.
        x = width - GameCanvas.images[45].getWidth() - 30;
        y = y - GameCanvas.images[45].getHeight() + 10;
        SpriteRenderer.drawImageAt(g, GameCanvas.images[45], 45, x, y, Graphics.LEFT | Graphics.TOP);
        if (game.scene == 17 && tick < 4) {
            SpriteRenderer.drawFrameAligned(g, GameCanvas.images[46], 46, iconRects[1], x + 61 + 22, y + 45 + 12, 3, 0);
        } else {
            SpriteRenderer.drawFrameAligned(g, GameCanvas.images[46], 46, iconRects[0], x + 61 + 22, y + 30 + 12, 3, 0);
        }
        if (game.scene == 17) {
            // score decrease
            if (0 <= tick && tick <= 9) {
                // The per-frame decrement only animates the counter. Once tick reaches 9 the points
                // are snapped to exactly savedScore - 500, so the cost is 500 however many frames
                // were painted.
                game.points -= 50;
            }
            // From tick 2 to tick 6, image 47 moves 4 pixels left and 3 down per tick: at tick 2
            // it is at (x + 23, y + 70), and at tick 6 at (x + 7, y + 82). From tick 7 the else
            // branch holds it at that last spot.
            if (2 <= tick && tick < 7) {
                SpriteRenderer.drawImageAt(g, GameCanvas.images[47], 47, x + 23 - (tick + 2 - 4) * 4, y + 50 + 20 + (tick + 2 - 4) * 3, Graphics.LEFT | Graphics.TOP);
            } else if (tick >= 2) {
                SpriteRenderer.drawImageAt(g, GameCanvas.images[47], 47, x + 23 - 16, y + 50 + 20 + 12, Graphics.LEFT | Graphics.TOP);
            }
            // Runs on the first paint with tick 9 or more. Once setScene moves the scene to 19,
            // the scene 17 block no longer matches on later paints.
            if (tick >= 9) {
                if (savedScore - 500 != game.points) {
                    game.points = savedScore - 500;
                }
                game.setScene(19);
                // only the first locked piece gets a chance to unlock
                for (int i = 0; i < slotCount; i++) {
                    if (game.unlockFlags[i] == 0) {
                        // The piece unlocks only when randomInRange returns 5; any other value
                        // leaves missed true.
                        if (game.randomInRange(0, 8) == 5) {
                            game.unlockFlags[i] = 1;
                            missed = false;
                        } else {
                            missed = true;
                        }
                        // Setting i to slotCount ends the loop after the first locked slot. If all
                        // six are already unlocked, no draw happens and missed stays true.
                        i = slotCount;
                    } else {
                        missed = true;
                    }
                }
            }
        }
        if (game.scene == 19) {
            SpriteRenderer.drawImageAt(g, GameCanvas.images[47], 47, x + 23 - 16, y + 50 + 20 + 12, Graphics.LEFT | Graphics.TOP);
            // The outcome box spans two text lines above the bottom bar.
            game.drawBorderedBox(g, 5, height - game.barRects[6][3] - 60, width - 10, 2 * TextLabel.fontHeight + 4, true);
            g.setColor(0);
            if (missed) {
                // The bonus runs only on tick 1 of scene 19. times[0] grows by 10, then the whole
                // of times[0] is added to the lowest of scores[0] to scores[2], keeping the first
                // index on ties, and the save is written. Example: scores {30, 10, 10} with
                // times[0] at 0 gives times[0] = 10 and scores[1] = 20.
                if (game.tick == 1) {
                    game.times[0] += 10;
                    int p = 0;
                    int min = game.scores[0];
                    for (int i = 0; i < 3; i++) {
                        if (min > game.scores[i]) {
                            p = i;
                            min = game.scores[i];
                        }
                    }
                    game.scores[p] += game.times[0];
                    game.writeSaveData();
                }
                // The text waits for tick 2 so that it shows times[0] after the bonus.
                if (game.tick > 1) {
                    game.drawTextCenter(g, game.getText(ImageIds.consolationText), width / 2, height - game.barRects[6][3] - 57 + 5, ImageIds.textWrapWidth);
                    game.drawTextLeft(g, game.times[0] + " Q\u70B9", width / 2 + 40, (height - game.barRects[6][3] - 57) + TextLabel.fontHeight + 5, ImageIds.textWrapWidth);
                }
            } else {
                game.drawTextCenter(g, game.getText(ImageIds.newPieceText), width / 2, height - game.barRects[6][3] - 57 + 5, ImageIds.textWrapWidth);
            }
        }
        if (game.scene == 18) {
            // Scene 18 only explains the refusal; handleKey returns to scene 16 on any key.
            game.drawBorderedBox(g, 5, height - game.barRects[6][3] - 58, width - 10, 52, true);
            drawText(g, game.getText(ImageIds.notEnoughPointsText), width / 2, height - game.barRects[6][3] - 57 + 13, 10, 20, 1);
        }
        game.drawTopBar(g, height - game.barRects[6][3], true);
    }

    /**
     * Keys -2 and -4 step forward and -1 and -3 step back; -8 returns to the pairs page with tick
     * 5, one short of drawBackground's settled state.
     */
    public void handleItemKey(int key) {
        switch (key) {
        case -8:
            game.setScene(14);
            game.tick = 5;
            break;
        case -2:
        case -4:
            itemIndex++;
            break;
        case -3:
        case -1:
            itemIndex--;
            break;
        }
        // The six items match unlockFlags, pieceOffsets and the six texts from firstPieceText on.
        itemIndex = game.wrapIndex(itemIndex, 0, 5, 0);
    }

    public void drawItemMenu(Graphics g) {
        // background
        for (int y = 0; y < 13; y++) {
            for (int x = 0; x < 12; x++) {
                SpriteRenderer.drawImageRect(g, GameCanvas.images[88], 88, 0, 0, 24, 32, y * 24 - game.tick % 24, x * 32 - game.tick % 32, 3, 0);
            }
        }
        // The board uses a fixed origin here, unlike drawResult, which places it from the screen
        // height.
        int x = 10;
        int y = 30;
        SpriteRenderer.drawImageAt(g, GameCanvas.images[41], 41, x, y, Graphics.LEFT | Graphics.TOP);
        // score
        SpriteRenderer.drawImageAt(g, GameCanvas.images[42], 42, 7, 7, Graphics.LEFT | Graphics.TOP);
        SpriteRenderer.drawNumber(g, GameCanvas.images[37], 37, digitRects, 15, 10, 3, game.points);
        // pieces
        for (int i = 0; i < slotCount; i++) {
            if (game.unlockFlags[i] == 1) {
                SpriteRenderer.drawImageRect(g, GameCanvas.images[43], 43, i * 35, 0, 35, 36, x + pieceOffsets[i][0], y + pieceOffsets[i][1], 4, 4);
            }
            // The selection marker blinks two ticks on and two off, drawn over the piece position
            // whether or not the piece is unlocked.
            if (itemIndex == i && game.tick % 4 < 2) {
                SpriteRenderer.drawImageAt(g, GameCanvas.images[44], 44, x + pieceOffsets[i][0] - 1, y + pieceOffsets[i][1], Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        // border
        g.setColor(0x986848);
        // A brown outer rectangle and a yellow inner one, one pixel apart, frame the description
        // area.
        g.drawRect(5, height - game.barRects[6][3] - 58, width - 10, 52);
        g.setColor(0xe8c000);
        g.drawRect(6, height - game.barRects[6][3] - 57, width - 12, 50);
        // desc
        g.setColor(0, 0, 0);
        // All locked pieces share one text; unlocked piece i uses firstPieceText + i.
        if (game.unlockFlags[itemIndex] == 1) {
            drawText(g, game.getText(ImageIds.firstPieceText + itemIndex), width / 2, height - game.barRects[6][3] - 57 + 9, 10, 20, 1);
        } else {
            drawText(g, game.getText(ImageIds.lockedPieceText), width / 2, height - game.barRects[6][3] - 57 + 17, 9, 20, 1);
        }
        game.drawTopBar(g, height - game.barRects[6][3], true);
    }

    /**
     * cursor 0 opens results and cursor 1 opens the item menu with itemIndex set back to 0. Both
     * confirm paths normalize cursor and return before the shared wrap.
     */
    public void handleSubmenuKey(int key) {
        switch (key) {
        case -8:
            game.setScene(10);
            break;
        case -5:
            switch (cursor) {
            default:
                break;
            case 0:
                game.setScene(16);
                cursor = game.wrapIndex(cursor, 0, 1, 0);
                return;
            case 1:
                itemIndex = 0;
                game.setScene(15);
                cursor = game.wrapIndex(cursor, 0, 1, 0);
                return;
            }
            break;
        case -2:
            cursor++;
            break;
        case -1:
            cursor--;
            break;
        }
        cursor = game.wrapIndex(cursor, 0, 1, 0);
    }

    /**
     * Only -8 is handled: it returns to the topic list.
     */
    public void handleTopicKey(int key) {
        switch (key) {
        case -8:
            // tick is written back after setScene, so the tick the topic screen reached carries
            // into scene 3. drawBackground animates only below tick 6, so a carried tick of 6 or
            // more shows the panel already in place.
            savedFrame = game.tick;
            game.setScene(3);
            game.tick = savedFrame;
            break;
        }
    }

    /**
     * Reached from handleMenuKey as scene 4 + selectedIndex with selectedIndex 0 to 2, so only
     * scenes 4 to 6 arrive here, matching the three tabRects rows and three texts.
     */
    public void drawSelector(Graphics g) {
        drawBackground(g);
        game.drawTopBar(g, height - game.barRects[6][3], true);
        SpriteRenderer.drawFrameAligned(g, GameCanvas.images[13], 13, tabRects[selectedIndex], width / 2, 40, 4, 4);
        g.setColor(0, 0, 0);
        switch (selectedIndex) {
        case 0:
            drawText(g, game.getText(ImageIds.firstTopicText), width >> 1, 60, 15, 25, 1);
            break;
        case 1:
            drawText(g, game.getText(ImageIds.secondTopicText), width >> 1, 60, 15, 25, 1);
            break;
        case 2:
            drawText(g, game.getText(ImageIds.thirdTopicText), width >> 1, 60, 15, 25, 1);
            break;
        }
    }

    /**
     * Four stats cards, index 0 to 3. Confirming copies choice to tabIndex so the graph opens on
     * the chosen card.
     */
    public void handleChoiceKey(int key) {
        switch (key) {
        case -8:
            game.setScene(10);
            break;
        case -5:
            tabIndex = choice;
            game.setScene(13);
            break;
        case -2:
            choice++;
            break;
        case -1:
            choice--;
            break;
        }
        choice = game.wrapIndex(choice, 0, 3, 0);
    }

    /**
     * Confirm and both -1 and -2 act on the current gauge. On gauge 0 they flip GameCanvas.sound
     * and start or stop the player; on gauge 2 they open the reset confirmation if reset is still
     * allowed.
     */
    public void handleToggleKey(int key) {
        switch (key) {
        case -8:
            game.setScene(10);
            break;
        case -5:
            switch (menuChoice) {
            case 0:
                if (GameCanvas.sound == 0) {
                    GameCanvas.sound = 1;
                    game.soundPlayer.play(9, true);
                } else {
                    GameCanvas.sound = 0;
                    game.soundPlayer.stop();
                }
                break;
            case 2:
                if (selectable) {
                    game.setScene(23);
                    game.tick = 10;
                }
                break;
            }
            break;
        case -4:
        case -3:
            // Left and right jump between gauges 0 and 2; index 1 is never chosen, and the wrap
            // below only bounds the range.
            menuChoice = (menuChoice == 2 ? 0 : 2);
            break;
        case -2:
        case -1:
            switch (menuChoice) {
            case 0:
                if (GameCanvas.sound == 0) {
                    GameCanvas.sound = 1;
                    game.soundPlayer.play(9, true);
                } else {
                    GameCanvas.sound = 0;
                    game.soundPlayer.stop();
                }
                break;
            case 2:
                if (selectable) {
                    game.setScene(23);
                    game.tick = 10;
                }
                break;
            }
            break;
        }
        menuChoice = game.wrapIndex(menuChoice, 0, 2, 0);
    }

    /**
     * Three topic tabs 40 pixels apart, with the blinking pointer 50 pixels left of the selected
     * one; nothing shows until the panel settles after tick 5.
     */
    public void drawMenuChoices(Graphics g) {
        drawBackground(g);
        game.drawTopBar(g, height - game.barRects[6][3], true);
        if (game.tick > 5) {
            for (int i = 0; i < 3; i++) {
                SpriteRenderer.drawFrameAligned(g, GameCanvas.images[13], 13, tabRects[i],
                                                width / 2, 65 + i * 40, 4, 4);
                if (selectedIndex == i) {
                    SpriteRenderer.drawFrameAligned(g, GameCanvas.images[14], 14, arrowRects[game.tick % 2],
                                                    width / 2 - 50, 65 + i * 40, 4, 4);
                }
            }
        }
    }

    /**
     * Draws the two settings gauges and, in scenes 23 and 24, the reset confirmation and drain.
     * The drain in scene 24 also performs the data wipe, so this paint method writes the save.
     */
    public void drawToggleScene(Graphics g) {
        SpriteRenderer.drawImageAt(g, game.backBuffer, 999, 0, 0, 20);
        drawBackground(g);
        game.drawTopBar(g, height - game.barRects[6][3], true);
        int[][] offsetRects = {{0, 0, 47, 48}, {47, 0, 47, 48}, {94, 0, 47, 48}};
        int[][] controlRects = {{2, 0, 18, 10}, {0, 11, 10, 90}, {11, 11, 10, 90}};
        if (game.tick >= 6) {
            // Icons sit width/4 either side of centre; menuChoice * (width / 4) moves the gauge to
            // the left one for 0 and the right one for 2.
            SpriteRenderer.drawFrameAligned(g, GameCanvas.images[10], 10, offsetRects[0], width / 2 - width / 4 + 0 * (width / 4),
                                            height / 3 - 20, 4, 4);
            SpriteRenderer.drawFrameAligned(g, GameCanvas.images[10], 10, offsetRects[2], width / 2 - width / 4 + 2 * (width / 4),
                                            height / 3 - 20, 4, 4);
            SpriteRenderer.drawFrameAligned(g, GameCanvas.images[11], 11, controlRects[1], width / 2 - width / 4 + menuChoice * (width / 4),
                                            height / 5 * 2, 4, 0);
            int value = 0;
            g.setFont(Font.getFont(0,0,0));
            switch (menuChoice) {
            case 0:
                // value is the fill level in steps, and full is SoundManager.volume. Sound shows
                // full when on and empty when off; reset shows full while it is still allowed.
                value = GameCanvas.sound == 0 ? 0 : SoundManager.volume;
                game.drawTextCenter(g, game.getText(ImageIds.soundText), width / 2, height / 4 * 3,
                        ImageIds.textWrapWidth);
                break;
            case 2:
                value = selectable ? SoundManager.volume : 0;
                g.setColor(0, 0, 0);
                if (selectable) {
                    game.drawTextCenter(g, game.getText(ImageIds.resetText), width / 2, height / 4 * 3,
                         ImageIds.textWrapWidth);
                } else {
                    game.drawTextCenter(g, game.getText(ImageIds.resetDoneText), width / 2, height / 4 * 3,
                         ImageIds.textWrapWidth);
                }
                break;
            }
            g.setFont(Font.getFont(0,0,0));
            // tick - 10 counts ticks since the drain began, removing one step each. The wipe fires
            // when tick exceeds volume + 8, and at that tick value is volume - (volume - 1) = 1.
            // Example: volume 5 drains 5, 4, 3, 2, 1 over ticks 10 to 14 and resets at 14.
            if (game.scene == 24) {
                value -= (game.tick - 10);
                if (game.tick - SoundManager.volume > 8) {
                    // Flipping selectable makes gauge 2 show the done text and refuse a second
                    // reset until carousel button 2 sets it true again.
                    selectable = !selectable;
                    game.setScene(2);
                    game.tick = 10;
                    // clear data here
                    // points 
                    game.points = 0;
                    // clear levels 
                    for (int i = 0; i < 5; i++) {
                        game.clears[i] = 0;
                        game.stars[i] = 0;
                        game.times[i] = 0;
                        game.scores[i] = 0;
                        for (int j = 0; j < 50; j++) {
                            for (int k = 0; k < 4; k++) {
                                game.records[i][j][k] = 0;
                            }
                        }
                    }
                    // unlocks 
                    for (int i = 0; i < slotCount; i++) {
                        game.unlockFlags[i] = 0;
                    }
                    // save
                    game.writeSaveData();
                }
            }
            // fill box
            int h = controlRects[1][3] / SoundManager.volume;
            // The full gauge image is drawn but clipped to its bottom value * h pixels, which
            // produces the fill.
            g.setClip(width / 2 - width / 4 + menuChoice * (width / 4) - controlRects[1][2] / 2,
                      height / 5 * 2 + controlRects[1][3] - value * h, controlRects[1][2], value * h);
            SpriteRenderer.drawImageAt(g, GameCanvas.images[11], 11, width / 2 - width / 4 + menuChoice * (width / 4) + controlRects[2][2] - 2 - 3,
                                         height / 5 * 2 - controlRects[2][1], 24);
            // box outline
            g.setClip(0, 0, width, height);
            SpriteRenderer.drawFrameAligned(g, GameCanvas.images[11], 11, controlRects[0],
                                            width / 2 - width / 4 + menuChoice * (width / 4) - controlRects[1][2] / 2 + controlRects[0][2] / 4, height / 5 * 2 + controlRects[1][3] - value * h, 4, 4);
            // confirm reset
            if (game.scene == 23) {
                game.drawBorderedBox(g, 5, height - game.barRects[6][3] - 58, width - 10, 40, true);
                g.setColor(0);
                drawText(g, game.getText(ImageIds.resetQuestionText), (width >> 1), height - game.barRects[6][3] - 58 + 12, 10, 20, 1);
            }
        }
    }

    /**
     * Confirm opens topic scene 4 + selectedIndex, keeping tick across setScene the same way
     * handleTopicKey does on the way back, and resets pageIndex.
     */
    public void handleMenuKey(int key) {
        switch (key) {
        case -8:
            game.setScene(10);
            break;
        case -5:
            savedFrame = game.tick;
            game.setScene(4 + selectedIndex);
            game.tick = savedFrame;
            pageIndex = 0;
            break;
        case -2:
            selectedIndex++;
            break;
        case -1:
            selectedIndex--;
            break;
        }
        selectedIndex = game.wrapIndex(selectedIndex, 0, 2, 0);
    }

    /**
     * Reverses drawBackground's rise: f = 6 - tick counts down, and the panel drops d pixels per
     * tick. Example: height 208 and a bar 18 high give d = (208 - 18 - 10) / 6 = 30, so at tick 0
     * the panel top is 180 pixels above its low position.
     */
    public void drawFadeIn(Graphics g) {
        int d = (height - game.barRects[6][3] - 10) / 6;
        int f = 6 - game.tick;
        // When f reaches 0, the carousel takes over with tick 4, past drawSlideMenu's three-tick
        // strip growth, and is drawn in this same paint.
        if (f <= 0) {
            game.setScene(1);
            game.tick = 4;
            drawSlideMenu(g);
            return;
        }
        g.setColor(224, 236, 232);
        g.fillRect(0, height - (game.barRects[6][3] + 19 + 18) - f * d,
                   width, 37 + f * d);
        SpriteRenderer.drawFrameAligned(g, GameCanvas.images[86], 86, game.barRects[5], width / 2,
                                        height - game.barRects[6][3] - f * d, 4, 4);
        SpriteRenderer.drawFrameAligned(g, GameCanvas.images[12], 12, buttonRects[menuIndex],
                                        width / 2, height - game.barRects[6][3] - f * d, 4, 4);
    }

    /**
     * For ticks 0 to 5 the panel and its button rise d pixels per tick; from tick 6 they stay at 6
     * * d, with the button 5 pixels lower than the rise's last step.
     */
    public void drawBackground(Graphics g) {
        int d = (height - game.barRects[6][3] - 10) / 6;
        if (game.tick < 6) {
            g.setColor(224, 236, 232);
            g.fillRect(0, height - (game.barRects[6][3] + 19 + 18) - game.tick * d,
                       width, 37 + game.tick * d);
            SpriteRenderer.drawFrameAligned(g, GameCanvas.images[86], 86, game.barRects[5], width / 2,
                                            height - game.barRects[6][3] - game.tick * d, 4, 4);
            SpriteRenderer.drawFrameAligned(g, GameCanvas.images[12], 12, buttonRects[menuIndex],
                                            width / 2, height - game.barRects[6][3] - game.tick * d, 4, 4);
        } else {
            g.setColor(224, 236, 232);
            g.fillRect(0, height - (game.barRects[6][3] + 19 + 18) - 6 * d,
                       width, 37 + 6 * d);
            SpriteRenderer.drawFrameAligned(g, GameCanvas.images[86], 86, game.barRects[5], width / 2,
                                            height - game.barRects[6][3] - 6 * d + 5, 4, 4);
            SpriteRenderer.drawFrameAligned(g, GameCanvas.images[12], 12, buttonRects[menuIndex],
                                            width / 2, height - game.barRects[6][3] - 6 * d + 5, 4, 4);
        }
    }

    /**
     * Key -8 opens the quit prompt from anywhere on the carousel and sets menuIndex to 6, so a
     * cancelled quit shows button 6 at the centre. Confirm and the slide keys are ignored while a
     * slide is running, because slideDirection is not 9999.
     */
    public void handleMainKey(int key) {
        switch (key) {
        case -8:
            game.setScene(32);
            menuIndex = 6;
            game.tick = 20;
            break;
        case -5:
            if (slideDirection != 9999) {
                break;
            }
            switch (menuIndex) {
            default:
                break;

            case 0:
                // A new slot visit starts with slot 0 and no pick pending, which reopens
                // handleSlotKey.
                slot = 0;
                selectTime = 999999;
                game.setScene(11);
                break;

            case 1:
                choice = 0;
                game.setScene(12);
                break;

            case 2:
                menuChoice = 0;
                // Re-enables the reset gauge after an earlier reset turned it off.
                selectable = true;
                game.setScene(2);
                break;

            case 3:
                cursor = 0;
                game.setScene(14);
                break;

            case 4:
                selectedIndex = 0;
                pageIndex = 0;
                game.setScene(3);
                break;

            case 5:
                selectedIndex = 0;
                game.setScene(33);
                break;

            case 6:
                game.setScene(32);
                game.tick = 20;
                break;
            }
            break;
        case -4:
            if (slideDirection != 9999) {
                break;
            }
            // Only the direction is set here; drawSlideMenu moves the offset and changes menuIndex
            // when the slide ends.
            slideDirection = 2;
            slideOffset = 0;
            break;
        case -3:
            if (slideDirection != 9999) {
                break;
            }
            slideDirection = 3;
            slideOffset = 0;
            break;
        }
        menuIndex = game.wrapIndex(menuIndex, 0, 6, 0);
    }

    /**
     * For ticks 0 to 2 a strip grows 12 pixels taller per tick around a fixed line while the top
     * bar rises. After that, each paint advances a running slide by (width / 2) / 5 pixels.
     */
    public void drawSlideMenu(Graphics g) {
        if (game.tick < 3) {
            g.setColor(224, 236, 232);
            g.fillRect(0, height - (game.barRects[6][3] + 19 + game.tick * 6),
                       width, 1 + game.tick * 6 * 2);
            game.drawTopBar(g, height - 2 - game.tick * (game.barRects[6][3] / 3), true);
        } else {
            g.setColor(224, 236, 232);
            g.fillRect(0, height - (game.barRects[6][3] + 19 + 18),
                       width, 37);
            game.drawTopBar(g, height - game.barRects[6][3], true);
            switch (slideDirection) {
            case 2:
                slideOffset -= (width / 2) / 5;
                // Example with width 176: the step is 17, and the offset runs -17 to -102 over six
                // paints. At -102, which is below -88, menuIndex moves on and the offset resets
                // before drawing, so that paint already centres the new button.
                if (slideOffset < -(width / 2)) {
                    menuIndex++;
                    slideDirection = 9999;
                    slideOffset = 0;
                    menuIndex = game.wrapIndex(menuIndex, 0, 6, 0);
                }
                break;

            case 3:
                slideOffset += (width / 2) / 5;
                if (slideOffset > width / 2) {
                    menuIndex--;
                    slideDirection = 9999;
                    slideOffset = 0;
                    menuIndex = game.wrapIndex(menuIndex, 0, 6, 0);
                }
                break;
            }
            // Draws five buttons, for i from -1 to 3, at x = i * (width / 2) + slideOffset,
            // showing button menuIndex - 1 + i. At rest, i = 1 is at the centre with menuIndex,
            // and i = -1 and i = 3 lie off-screen, ready to slide in.
            for (int i = -1; i < 4; i++) {
                SpriteRenderer.drawFrameAligned(g, GameCanvas.images[86], 86, game.barRects[5],
                                                width / 2 - width / 2 + i * (width / 2) + slideOffset, height - game.barRects[6][3] - 18, 4, 4);
                SpriteRenderer.drawFrameAligned(g, GameCanvas.images[12], 12, buttonRects[game.wrapIndex(menuIndex - 1 + i, 0, 6, 0)],
                                                width / 2 - width / 2 + i * (width / 2) + slideOffset, height - game.barRects[6][3] - 18, 4, 4);
            }
        }
    }

    /**
     * Four copies of image 6 rise in turn by y pixels per tick, where y is a fifth of the image
     * height. They use columns 0, 3, 1 and 2 image widths from x = -12; the first and last settle
     * 5 * y high and the middle two 4 * y.
     */
    public void drawIntro(Graphics g) {
        int y = GameCanvas.images[6].getHeight() / 5;
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);
        SpriteRenderer.drawImageAt(g, GameCanvas.images[5], 5, 0, 0, 20);
        if (game.tick < 5) { // p1 up
            SpriteRenderer.drawImageAt(g, GameCanvas.images[6], 6, -12, height - y * game.tick, 20);
        } else if (game.tick < 9) { // p2 up, p1 settled
            SpriteRenderer.drawImageAt(g, GameCanvas.images[6], 6, -12, height - y * 5, 20);
            SpriteRenderer.drawImageAt(g, GameCanvas.images[6], 6, -12 + GameCanvas.images[6].getWidth() * 3, height - y * (game.tick - 5), 20);
        } else if (game.tick < 13) { // p3 up, p1, p2 settled
            SpriteRenderer.drawImageAt(g, GameCanvas.images[6], 6, -12, height - y * 5, 20);
            SpriteRenderer.drawImageAt(g, GameCanvas.images[6], 6, -12 + GameCanvas.images[6].getWidth() * 3, height - y * 4, 20);
            SpriteRenderer.drawImageAt(g, GameCanvas.images[6], 6, -12 + GameCanvas.images[6].getWidth() * 1, height - y * (game.tick - 9), 20);
        } else if (game.tick < 18) { // p4 up, rest settled
            SpriteRenderer.drawImageAt(g, GameCanvas.images[6], 6, -12, height - y * 5, 20);
            SpriteRenderer.drawImageAt(g, GameCanvas.images[6], 6, -12 + GameCanvas.images[6].getWidth() * 3, height - y * 4, 20);
            SpriteRenderer.drawImageAt(g, GameCanvas.images[6], 6, -12 + GameCanvas.images[6].getWidth() * 1, height - y * 4, 20);
            SpriteRenderer.drawImageAt(g, GameCanvas.images[6], 6, -12 + GameCanvas.images[6].getWidth() * 2, height - y * (game.tick - 13), 20);
        } else {
            SpriteRenderer.drawImageAt(g, GameCanvas.images[6], 6, -12, height - y * 5, 20);
            SpriteRenderer.drawImageAt(g, GameCanvas.images[6], 6, -12 + GameCanvas.images[6].getWidth() * 3, height - y * 4, 20);
            SpriteRenderer.drawImageAt(g, GameCanvas.images[6], 6, -12 + GameCanvas.images[6].getWidth() * 1, height - y * 4, 20);
            SpriteRenderer.drawImageAt(g, GameCanvas.images[6], 6, -12 + GameCanvas.images[6].getWidth() * 2, height - y * 5, 20);
        }
    }

    /**
     * The anchor picks the helper: 0 is drawTextLeft, 1 is drawTextCenter, 2 is drawTextRight.
     * Other values draw nothing.
     */
    public void drawText(Graphics g, String text, int x, int y, int flag1, int flag2, int anchor) {
        if (anchor == 0) {
            game.drawTextLeft(g, text, x, y, ImageIds.textWrapWidth);
        } else if (anchor == 1) {
            game.drawTextCenter(g, text, x, y, ImageIds.textWrapWidth);
        } else if (anchor == 2) {
            game.drawTextRight(g, text, x, y, ImageIds.textWrapWidth);
        }
    }

    public void handleSlotKey(int key) {
        // Keys act only while no pick is pending. Once a slot is confirmed, input is ignored until
        // drawSlots launches the level.
        if (selectTime == 999999) {
            switch (key) {
            case -8:
                game.setScene(10);
                break;
            case -5:
                // the fourth slot cannot be picked while locked
                if (!game.allUnlocked && slot == 3) {
                    break;
                }
                selectTime = game.tick;
                break;
            case -4:
                slot++;
                break;
            case -3:
                slot--;
                break;
            }
            // Five slots, 0 to 4, match the five labelRects and frameRects rows.
            slot = game.wrapIndex(slot, 0, 4, 0);
        }
    }

    /**
     * Draws the slot strip, the selected slot's label and details, and after a pick launches the
     * level, so this paint method switches screens.
     */
    public void drawSlots(Graphics g) {
        drawBackground(g);
        game.drawTopBar(g, height - game.barRects[6][3], true);
        // The details panel fills the space between y = 78 and the bottom bar, less the margins.
        int panelHeight = height - (game.barRects[6][3] + 2 + 30 + 48);
        if (game.tick > 5) {
            // row for slots and icon
            g.setColor(0x78c4d8);
            g.fillRoundRect(15, 40, width - 1 - 30, 35, 15, 15);
            g.setColor(0, 0, 0);
            g.drawRoundRect(15, 40, width - 1 - 30, 35, 15, 15);
            // slot details frame 
            g.drawRect(15, 40 + 15, width - 1 - 30, 20);
            g.setColor(0x78c4d8);
            g.fillRect(16, 40 + 14, width - 1 - 30 - 1, 21);
            // slot details 
            g.setColor(0xffffff);
            g.fillRoundRect(15, 40 + 38, width - 1 - 30, panelHeight, 15, 15);
            g.setColor(0, 0, 0);
            g.drawRoundRect(15, 40 + 38, width - 1 - 30, panelHeight, 15, 15);
            g.setColor(0, 0, 0);
            g.drawRect(15, 40 + 38, width - 1 - 30, 30);
            g.setColor(0x78d1d8);
            g.fillRect(16, 40 + 39, width - 1 - 30 - 1, 29);
            g.setColor(0xffffff);
            // The label gets a white box with black outline and a red inner outline, sized from
            // the label's own width and height.
            g.fillRect(width / 2 - labelRects[slot][2] / 2 - 8, 57 - labelRects[slot][3] / 2 - 4,
                       labelRects[slot][2] + 15, labelRects[slot][3] + 9);
            g.setColor(0, 0, 0);
            g.drawRect(width / 2 - labelRects[slot][2] / 2 - 8, 57 - labelRects[slot][3] / 2 - 4,
                       labelRects[slot][2] + 15, labelRects[slot][3] + 9);
            g.setColor(255, 0, 0);
            g.drawRect(width / 2 - labelRects[slot][2] / 2 - 5, 57 - labelRects[slot][3] / 2 - 2,
                       labelRects[slot][2] + 9, labelRects[slot][3] + 5);
            SpriteRenderer.drawFrameAligned(g, GameCanvas.images[15], 15, labelRects[slot],
                                            width / 2, 58, 4, 4);
            // locker icon 
            if (slot == 3 && !game.allUnlocked) {
                SpriteRenderer.drawImageAt(g, GameCanvas.images[26], 26, width / 2, 58, Graphics.VCENTER | Graphics.HCENTER);
            }
            for (int i = 0; i < 5; i++) {
                if (slot == i) {
                    if (i == 3) {
                        // The selected slot animates: slot 3 alternates frames 2 and 3, slot 4
                        // cycles frames 1 to 5, and the others cycle 1 to 3, changing frame every
                        // two ticks. Unselected slots show frame 0; slots sit 33 pixels apart from
                        // width / 2 - 68.
                        SpriteRenderer.drawFrameAligned(g, GameCanvas.images[16 + i], 16 + i, frameRects[i][game.tick / 2 % 2 + 2],
                                                        width / 2 - 68 + i * 33, 107, 4, 1);
                    } else {
                        SpriteRenderer.drawFrameAligned(g, GameCanvas.images[16 + i], 16 + i, frameRects[i][game.tick / 2 % (slot == 4 ? 5 : 3) + 1],
                                                        width / 2 - 68 + i * 33, 107, 4, 1);
                    }
                } else {
                    SpriteRenderer.drawFrameAligned(g, GameCanvas.images[16 + i], 16 + i, frameRects[i][0],
                                                    width / 2 - 68 + i * 33, 107, 4, 1);
                }
            }
            SpriteRenderer.drawImageAt(g, GameCanvas.images[21 + slot], 21 + slot, width - 5 - 15,
                                         40 + 38 + panelHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
            g.setColor(0);
            drawText(g, game.getText(ImageIds.firstLevelText + slot), 25, 116, 17, 27, 0);
            // Image 27 marks the picked slot. The level starts once tick passes selectTime + 10,
            // i.e. on the eleventh tick after the pick.
            if (selectTime != 999999) {
                SpriteRenderer.drawImageAt(g, GameCanvas.images[27], 27, width / 2 - 68 + slot * 33, 110, Graphics.BOTTOM | Graphics.HCENTER);
                if (selectTime + 10 < game.tick) {
                    // Before switching to screen 1, currentLevel takes the slot; scores is cleared
                    // only for slots 0 to 3.
                    game.currentLevel = slot;
                    if (slot < 4) {
                        game.scores[slot] = 0;
                    }
                    if (GameCanvas.challengeCleared == 1) {
                        game.filledBars = 4;
                    } else {
                        game.filledBars = 4;
                    }
                    game.setScreen(1);
                    game.setScene(0);
                }
            }
        }
    }

    /**
     * Each card has a left cap, a row of 9-pixel middle tiles and a right cap around the label.
     * Example: label 0 is 79 wide, giving a half-width of 79 / 2 + 9 = 48 and 79 / 9 = 8 tiles
     * starting at centre - 38.
     */
    public void drawCards(Graphics g) {
        drawBackground(g);
        game.drawTopBar(g, height - game.barRects[6][3], true);
        if (game.tick > 5) {
            for (int i = 0; i < 4; i++) {
                // This local width is the card's half-width; the screen width is this.width
                // throughout the loop.
                int width = labelRects[i][2] / 2 + 9;
                for (int j = 0; j < labelRects[i][2] / 9; j++) {
                    SpriteRenderer.drawImageRect(g, GameCanvas.images[28], 28, 20, 0, 10, 26, this.width / 2 - width + 10 + j * 9, 85 + i * 35, 3, 4);
                }
                SpriteRenderer.drawImageRect(g, GameCanvas.images[28], 28, 0, 0, 18, 26, this.width / 2 - width, 85 + i * 35, 3, 4);
                SpriteRenderer.drawImageRect(g, GameCanvas.images[28], 28, 88, 0, 18, 26, this.width / 2 + width, 85 + i * 35, 2, 4);
                SpriteRenderer.drawFrameAligned(g, GameCanvas.images[15], 15, labelRects[i], this.width / 2,
                                                85 + i * 35, 4, 4);
                if (choice == i) {
                    SpriteRenderer.drawFrameAligned(g, GameCanvas.images[14], 14, arrowRects[game.tick % 2],
                                                    this.width / 2 - width - 15, 85 + i * 35, 4, 4);
                }
            }
        }
    }

    /**
     * Plots the last five records of the chosen level as a line over a 16 by 11 grid of 11-pixel
     * cells. Above it are the level title, the tab strip and two totals.
     */
    public void drawGraph(Graphics g) {
        int diff;
        int max, min;
        int[] colors;
        int[][] graphVals = new int[5][2];
        colors = new int[]{0xd05858, 0xa0cc90, 0xd8d470, 0x78c4d8};
        // The local height is the panel height left after the margins and the bottom bar; the
        // screen height stays this.height.
        int height = this.height - 30 - 30 - game.barRects[6][3] - 5 - 20;
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, this.width, this.height);
        // tabIndex 0 to 3 indexes the four colours.
        g.setColor(colors[tabIndex]);
        g.fillRect(15, 30, width - 1 - 30, 30);
        g.setColor(0, 0, 0);
        g.drawRect(15, 30, width - 1 - 30, 30);
        g.setColor(0xc0c0a8);
        g.fillRect(15, 30 + 30, width - 1 - 30, height);
        g.setColor(0, 0, 0);
        g.drawRect(15, 30 + 30, width - 1 - 30, height);
        g.setColor(0xffffff);
        g.fillRect(15 + 10, 30 + 30 + 30, width - 1 - 30 - 20, height - 35);
        g.setColor(0x808080);
        for (int i = 1; i < 17; i++) {
            g.drawLine(15 + 10 + i * 11, 30 + 30 + 30,
                       (15 + 10) + i * 11, (30 + 30 + 30) + height - 35);
        }
        for (int i = 0; i < 11; i++) {
            g.drawLine(15 + 10, 30 + 30 + 30 + i * 11,
                       (15 + 10) + width - 1 - 30 - 20, (30 + 30 + 30) + i * 11);
        }
        g.setColor(0);
        g.drawRect(15 + 10, 30 + 30 + 30, width - 1 - 30 - 20, height - 35);
        SpriteRenderer.drawFrameAligned(g, GameCanvas.images[34], 34, dialogRects[4], 15 + width - 1 - 30, 30 + 30 + height, 2, 1);
        // Draws the four tabs right to left 20 pixels apart, then draws the selected tab again at
        // its own position so it sits on top of its neighbours.
        for (int j = 3; j >= 0; j--) {
            SpriteRenderer.drawFrameAligned(g, GameCanvas.images[34], 34, dialogRects[3 - j], this.width - 3 - j * (dialogRects[j][2] / 2) - 15, 31, 2, 1);
        }
        SpriteRenderer.drawFrameAligned(g, GameCanvas.images[34], 34, dialogRects[tabIndex], this.width - 3 - (3 - tabIndex) * (dialogRects[tabIndex][2] / 2) - 15, 31, 2, 1);
        // frame title
        g.setColor(255, 255, 255);
        g.fillRect(width / 2 - labelRects[tabIndex][2] / 2 - 8, 45 - labelRects[tabIndex][3] / 2 - 5, labelRects[tabIndex][2] + 15, labelRects[tabIndex][3] + 9);
        g.setColor(0, 0, 0);
        g.drawRect(width / 2 - labelRects[tabIndex][2] / 2 - 8, 45 - labelRects[tabIndex][3] / 2 - 5, labelRects[tabIndex][2] + 15, labelRects[tabIndex][3] + 9);
        g.setColor(255, 0, 0);
        g.drawRect(width / 2 - labelRects[tabIndex][2] / 2 - 5, 45 - labelRects[tabIndex][3] / 2 - 3, labelRects[tabIndex][2] + 9, labelRects[tabIndex][3] + 5);
        SpriteRenderer.drawFrameAligned(g, GameCanvas.images[15], 15, labelRects[tabIndex], width / 2, 45, 4, 4);
        SpriteRenderer.drawImageAt(g, GameCanvas.images[35], 35, 60, 65, 24);
        SpriteRenderer.drawNumber(g, GameCanvas.images[37], 37, digitRects, 57, 67, 3, game.stars[tabIndex]);
        SpriteRenderer.drawImageAt(g, GameCanvas.images[36], 36, 144, 65, Graphics.RIGHT | Graphics.TOP);
        SpriteRenderer.drawNumber(g, GameCanvas.images[37], 37, digitRects, 139, 67, 3, game.scores[tabIndex]);
        g.setColor(255, 0, 0);
        max = 0;
        min = 999999999;
        // Records 45 to 49 of the level are plotted. The range is taken over their field [2].
        for (int k = 0; k < 5; k++) {
            if (max < game.records[tabIndex][4 * 10 + 5 + k][2]) {
                max = game.records[tabIndex][4 * 10 + 5 + k][2];
            }
            if (min > game.records[tabIndex][4 * 10 + 5 + k][2]) {
                min = game.records[tabIndex][4 * 10 + 5 + k][2];
            }
        }
        // diff scales the range onto about 60 pixels: with min 100 and max 160, diff is 1000, so
        // 160 plots 60 pixels above the baseline and 130 plots 30 above it. Equal values give diff
        // 1 and put every point on the baseline. (max - min) * 1000 stays within int only while
        // the spread is below about 2.1 million.
        diff = (max - min) * 1000 / 60;
        if (diff == 0) {
            diff = 1;
        }
        for (int k = 0; k < 5; k++) {
            // Points sit 33 pixels apart, starting at x = 36.
            graphVals[k][0] = 25 + 11 + k * 11 + k * 22;
            graphVals[k][1] = 57 + height - 35 - (game.records[tabIndex][4 * 10 + 5 + k][2] - min) * 1000 / diff;
            g.drawRect(graphVals[k][0] - 1, graphVals[k][1] - 1, 1 + 1, 1 + 1);
            int[] date = new int[2];
            game.fillDate(date);
            // A record whose fields [0] and [1] equal the two values game.fillDate writes gets the
            // single wide marker. Other records get the narrow marker between their two numbers.
            if (game.records[tabIndex][4 * 10 + 5 + k][0] == date[0] && game.records[tabIndex][4 * 10 + 5 + k][1] == date[1]) {
                SpriteRenderer.drawFrameAligned(g, GameCanvas.images[38], 38, numberRects[4 * 2 + 3], graphVals[k][0], graphVals[k][1] + 5, 4, 0);
            } else {
                SpriteRenderer.drawFrameAligned(g, GameCanvas.images[38], 38, numberRects[4 * 2 + 2], graphVals[k][0], graphVals[k][1] + 5, 4, 0);
                SpriteRenderer.drawNumber(g, GameCanvas.images[38], 38, numberRects, graphVals[k][0] - 4, graphVals[k][1] + 5, 2, game.records[tabIndex][k + 4 * 10 + 5][0]);
                SpriteRenderer.drawNumber(g, GameCanvas.images[38], 38, numberRects, graphVals[k][0] + 4, graphVals[k][1] + 5, 3, game.records[tabIndex][k + 4 * 10 + 5][1]);
            }
        }
        // Connects the five points in order with four segments, after all points are placed.
        for (int k = 0; k < 4; k++) {
            g.drawLine(graphVals[k][0], graphVals[k][1], graphVals[k + 1][0], graphVals[k + 1][1]);
        }
        game.drawTopBar(g, this.height - game.barRects[6][3], true);
    }

    /**
     * Keys -3 and -4 change the tab, bounded to 0 to 3. Key -8 returns to the cards with tick 5,
     * which does not reset choice.
     */
    public void handleTabKey(int key) {
        switch (key) {
        case -8:
            game.setScene(12);
            game.tick = 5;
            break;
        case -3:
            tabIndex--;
            break;
        case -4:
            tabIndex++;
            break;
        }
        tabIndex = game.wrapIndex(tabIndex, 0, 3, 0);
    }

    /**
     * Two rows 50 pixels apart. Row i shows header (i + 1) % 2, so cursor 0, which opens results,
     * sits on header 1, and cursor 1 on header 0.
     */
    public void drawPairs(Graphics g) {
        drawBackground(g);
        game.drawTopBar(g, height - game.barRects[6][3], true);
        if (game.tick > 5) {
            for (int i = 0; i < 2; i++) {
                int width = headerRects[(i + 1) % 2][2] / 2 + 9;
                for (int j = 0; j < headerRects[(i + 1) % 2][2] / 9; j++) {
                    SpriteRenderer.drawImageRect(g, GameCanvas.images[28], 28, 20, 0, 10, 26, this.width / 2 - width + 10 + j * 9, 80 + i * 50, 3, 4);
                }
                SpriteRenderer.drawImageRect(g, GameCanvas.images[28], 28, 0, 0, 18, 26, this.width / 2 - width, 80 + i * 50, 3, 4);
                SpriteRenderer.drawImageRect(g, GameCanvas.images[28], 28, 88, 0, 18, 26, this.width / 2 + width, 80 + i * 50, 2, 4);
                SpriteRenderer.drawFrameAligned(g, GameCanvas.images[40], 40, headerRects[(i + 1) % 2], this.width / 2, 80 + i * 50, 4, 4);
                if (cursor == i) {
                    SpriteRenderer.drawFrameAligned(g, GameCanvas.images[14], 14, arrowRects[game.tick % 2], this.width / 2 - width - 15, 80 + i * 50, 4, 4);
                }
            }
        }
    }

}
