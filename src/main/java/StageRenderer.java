/*
 * Plays back a randomly built sequence of items, one after another, as an animation whose kind is
 * chosen by style, then hands over to scene 2. init fills order, colors and the per-style layout
 * arrays and resets position, phase and index; paint is then called once per frame and routes to
 * one routine per style. Each routine runs the same small state machine on phase: 0 stamps
 * GameView.startMillis, 1 (and 3 for squares and fingers) draws until a duration runs out, and 2
 * advances index. For most styles that duration shrinks with the level's star count through
 * view.moveToward.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows length items, one per order entry, in the display style held in the static style (0 to 5);
 * acceptKey checks the player's input against order.
 */
public class StageRenderer extends KeySequence {

	GameCanvas canvas;
	GameView view;
	int width, height;
	/**
	 * Item of order now being shown; reaching length ends playback.
	 */
	int index;
	/**
	 * 0 starts the timer, 1 and 3 animate, 2 moves to the next item, 4 is the short pause after
	 * the phone rings.
	 */
	int phase;
	/**
	 * Style 1 only: which of three slide directions each finger item uses.
	 */
	int[] types;
	/**
	 * Style 1 keeps an x,y pair per item; style 2 keeps four ints per shape: x, y, color and
	 * thickness.
	 */
	int[][] bars;
	/**
	 * Style 2 only, per item and shape: 0 grows up from baseY, 1 grows down from the top, 2 grows
	 * right from the left edge.
	 */
	int[][] shapeTypes;
	Image phoneIm;
	Image[] imgF = new Image[3];
	Image[] imgFX = new Image[3];
	int rings;

	/**
	 * Static, so every instance shares the bounds set by the latest constructor; midX is 0 and
	 * serves as a top y coordinate in the layouts below.
	 */
	static int minX = 0, midX = 0, maxX = 1, baseY = 0;
	boolean withTrays = false;
	int[] colors;
	/**
	 * Per item, one flag for each of the 11 line segments: 1 draws the segment as a peak, 0 as a
	 * flat line.
	 */
	int[][] linepatterns;

	public StageRenderer(GameCanvas canvas, GameView view) {
		// type is the static field inherited from KeySequence, so this sets it for every sequence
		// object.
		StageRenderer.type = 2;
		this.canvas = canvas;
		this.view = view;
		width = this.canvas.screenWidth;
		height = this.canvas.screenHeight;

		minX = 0;
		midX = 0;
		// Leaves 65 pixels at the right and keeps baseY above the height of barRects[6].
		maxX = width - 65;
		baseY = height - this.canvas.barRects[6][3];
	}

	/**
	 * Must run before paint: it sizes every per-item array from length and resets the playback
	 * state.
	 */
	public void init() {
		// length is both the number of items shown and the number of keys acceptKey expects.
		length = view.getSpeed();

		// style selects the paint routine in paint(), and the images loaded below must match it.
		style = canvas.randomInRange(0, 5);
		// Level 4 always has three items, and the style follows the star count: up to 13 gives
		// fingers, up to 15 squares, up to 17 phone. Above 17 the random style stays.
		if (canvas.currentLevel == 4) {
			length = 3;
			if (canvas.stars[canvas.currentLevel] <= 13) {
				style = 1;
			} else if (canvas.stars[canvas.currentLevel] <= 15) {
				style = 3;
			} else if (canvas.stars[canvas.currentLevel] <= 17) {
				style = 0;
			}
		}
		// A failed image load is printed and init carries on.
		try {
			switch (style) {
			case 0:
				rings = 0;
				phoneIm = Image.createImage("/res/img/phone"
						+ canvas.randomInRange(0, 2) + ".png");
				break;
			case 1:
				for (int i = 0; i < 3; i++)
					imgF[i] = Image.createImage("/res/img/fing" + i + ".png");
				for (int i = 0; i < 3; i++)
					imgFX[i] = Image.createImage("/res/img/fingX" + i + ".png");
				break;
			case 4:
				GameCanvas.images[70] = Image.createImage("/res/img/twincle.png");
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		order = new int[length];

		// Always allocated with 11 columns, one per line segment, but filled only when style is 4.
		linepatterns = new int[length][11];
		// Trays become possible only when unlockFlags[5] is 1, and then only when the random pick
		// lands on 1.
		if (canvas.unlockFlags[5] == 1 && canvas.randomInRange(0, 4) == 1)
			withTrays = true;
		else
			withTrays = false;

		if (style == 1) {
			bars = new int[length][2];
		} else if (style == 2) {
			bars = new int[length][];
			shapeTypes = new int[length][];
		}
		colors = new int[length];
		for (int i = 0; i < length; i++) {
			// randomPick gives the raw value, which each style then narrows: mod 10 for lines, mod
			// 6 for fingers, at most 9 for bars.
			order[i] = view.randomPick();
			if (style == 4) {
				order[i] = order[i] % 10;
				for (int j = 0; j < 11; j++) {
					linepatterns[i][j] = 0;
				}
				// Marked segments fan out from the middle index 5, one per unit of order, starting
				// at 5 and then going alternately right and left. For order 3, j is 4 and k runs 1
				// to 3, marking 5, 6 and 4; order 0 marks none, and order 9 marks 1 to 9.
				int j = order[i] + 1;
				for (int k = 1; k <= j; k++) {
					if (j > k) {
						if (k % 2 == 1) {
							linepatterns[i][5 - k / 2] = 1;
						} else {
							linepatterns[i][5 + k / 2] = 1;
						}
					}
				}
			}

			colors[i] = canvas.randomInRange(0, 0xEEEEEE);
			if (style == 2) {
				// Both arrays are sized from the unclamped value, but after the clamp to 9 only
				// the first order[i] entries are filled and drawn.
				shapeTypes[i] = new int[order[i]];
				bars[i] = new int[order[i] * 4];
				if (order[i] > 9)
					order[i] = 9;
				for (int j = 0; j < order[i]; j++) {
					// The highest shape type allowed comes from moveToward on the level's star
					// count.
					shapeTypes[i][j] = canvas.randomInRange(0, view
							.moveToward(0, 2,
									canvas.stars[canvas.currentLevel], 40));
					switch (shapeTypes[i][j]) {
					case 0:
						// Each shape takes four slots starting at j*4: x, y, color and a thickness
						// from randomInRange(1, 6).
						bars[i][j * 4] = canvas.randomInRange(minX, maxX);
						bars[i][j * 4 + 1] = baseY;
						bars[i][j * 4 + 2] = canvas.randomInRange(0, 0xEEEEEE);
						bars[i][j * 4 + 3] = canvas.randomInRange(1, 6);
						break;
					case 1:
						bars[i][j * 4] = canvas.randomInRange(minX, maxX);
						bars[i][j * 4 + 1] = midX;
						bars[i][j * 4 + 2] = canvas.randomInRange(0, 0xEEEEEE);
						bars[i][j * 4 + 3] = canvas.randomInRange(1, 6);
						break;
					case 2:
						bars[i][j * 4] = 0;
						bars[i][j * 4 + 1] = canvas.randomInRange(midX,
								baseY - 30);
						bars[i][j * 4 + 2] = canvas.randomInRange(0, 0xEEEEEE);
						bars[i][j * 4 + 3] = canvas.randomInRange(1, 6);
						break;
					}

				}
			} else if (style == 1) {
				// Created once, on the first item, since its size is length.
				if (i == 0)
					types = new int[length];
				// After mod 6, order picks which rectangle of animalRects or trayRects
				// paintFingers uses.
				order[i] = order[i] % 6;
				types[i] = canvas.randomInRange(0, view.moveToward(0, 2,
						canvas.stars[canvas.currentLevel], 40));
				switch (types[i]) {
				case 0:
					bars[i][0] = canvas.randomInRange(minX, maxX);
					// Until stats[3] reaches 1, the bottom-up finger starts 25 pixels higher.
					if (canvas.stats[3] < 1)
						bars[i][1] = baseY - 25;
					else
						bars[i][1] = baseY;
					break;
				case 1:
					bars[i][0] = canvas.randomInRange(minX, maxX);
					bars[i][1] = midX;
					break;
				case 2:
					bars[i][0] = 0;
					bars[i][1] = canvas.randomInRange(midX, baseY - 30);
					break;
				}
			}
		}
		// Clearing position restarts key checking in acceptKey; the zero startMillis is replaced
		// by phase 0 on the first paint.
		position = 0;
		phase = 0;
		GameView.startMillis = 0L;
		index = 0;
		if (style == 1) {
		}
	}

	public void paint(Graphics g) {
		// A style outside 0 to 5 draws nothing.
		switch (style) {
		case 0:
			paintPhone(g);
			break;
		case 1:
			paintFingers(g);
			break;
		case 2:
			paintBars(g);
			break;
		case 3:
			paintSquares(g);
			break;
		case 4:
			paintLines(g);
			break;
		case 5:
			paintSlider(g);
			break;
		}
	}

	public void paintSlider(Graphics g) {
		switch (phase) {
		case 0:
			GameView.startMillis = System.currentTimeMillis();
			phase = 1;
			break;
		case 1: {
			long total = 2000;
			long i = view.moveToward((int) total, 500,
					canvas.stars[canvas.currentLevel], 100);
			long m = GameView.startMillis + i;

			// The strip is split into 2n+1 equal slots, with colored blocks in the n odd slots.
			// For order 3, w is 12000 / 7 / 100 = 17 and bw is 119, so three blocks sit between
			// four black gaps; for order 0 it is a single black slot 120 wide.
			int w = 120 * 100 / (order[index] * 2 + 1) / 100;
			int bw = w * (order[index] * 2 + 1);

			// tick % 2 shifts the strip by one pixel on odd ticks, making it shake.
			int starX = width / 2 - bw / 2 + canvas.tick % 2 - 20;
			int startY = height / 2 - canvas.barRects[6][3] - 10 + canvas.tick
					% 2;
			g.setColor(0, 0, 0);
			g.fillRect(starX, startY, bw, 20);
			for (int i1 = 0; i1 < order[index]; i1++) {
				g.setColor(colors[index]);
				g.fillRect(starX + w + i1 * 2 * w, startY, w, 20);
			}

			// The strip stays up for i ms, which moveToward sets between 2000 and 500.
			if (m < System.currentTimeMillis()) {
				phase = 2;
			}
			break;
		}
		case 2: {
			// After the last item scene 2 takes over; otherwise phase 0 restarts the timer for the
			// next item.
			index++;
			phase = 0;
			if (index == length) {
				canvas.setScene(2);
			}
			break;
		}
		}
	}

	public void paintLines(Graphics g) {
		switch (phase) {
		case 0:
			GameView.startMillis = System.currentTimeMillis();
			phase = 1;
			break;
		case 1: {
			long total = 3000;
			long i = view.moveToward((int) total, 1000,
					canvas.stars[canvas.currentLevel], 100);
			long m = GameView.startMillis + i;
			GameView.nowMillis = System.currentTimeMillis();

			// j counts the half-segments drawn so far, rising by 24 over the duration i and capped
			// at 22, which is both halves of all 11 segments, so the full line appears before the
			// deadline. For i of 3000 ms, 1500 ms in gives j of 12, six whole segments.
			int j = (int) ((GameView.nowMillis - GameView.startMillis) * 24 / i);
			if (j > 22) {
				j = 22;
			}

			g.setColor(0xfc00);
			int lineY = height / 2, segmentWidth = (maxX - minX) / 11;

			// Rounding up to an even width lets the two halves split each segment exactly.
			if (segmentWidth % 2 == 1)
				segmentWidth++;

			for (int ii = 0; ii < j; ii++) {
				// Segments with pattern 0 are drawn flat as two rectangles, and marked ones as a
				// peak of height segmentWidth. images[70] sits at the end of the last half shown.
				if (linepatterns[index][ii / 2] == 0) {
					if (ii % 2 == 0)
						g.fillRect(1 + ii / 2 * segmentWidth, lineY,
								segmentWidth / 2, 2);
					else
						g.fillRect(1 + ii / 2 * segmentWidth + segmentWidth / 2,
								lineY, segmentWidth / 2, 2);
					if (ii == j - 1) {
						SpriteRenderer.drawImageAt(g, GameCanvas.images[70],
								70,
								1 + j / 2 * segmentWidth + segmentWidth / 2 + j
										% 2 * segmentWidth / 2, lineY,
								Graphics.VCENTER | Graphics.HCENTER);
					}
				} else {
					if (ii % 2 == 0) {
						// A marked segment's first half climbs to lineY - segmentWidth and its
						// second half comes back down, forming a peak.
						g.drawLine(1 + ii / 2 * segmentWidth,
								lineY, 1 + ii / 2 * segmentWidth + segmentWidth
										/ 2, lineY - segmentWidth);
						if (ii == j - 1) {
							SpriteRenderer.drawImageAt(g,
									GameCanvas.images[70],
									70,
									1 + j / 2 * segmentWidth + segmentWidth / 2
											+ j % 2 * (segmentWidth / 2), lineY
											- segmentWidth, Graphics.VCENTER
											| Graphics.HCENTER);
						}
					}
					else {
						g.drawLine(1	+ ii / 2 * segmentWidth	+ segmentWidth / 2,
								lineY		- segmentWidth,
								1	+ ii / 2	* segmentWidth + segmentWidth,
								lineY);
						if (ii == j - 1) {
							SpriteRenderer.drawImageAt(g,
									GameCanvas.images[70], 70,
									1 + j / 2 * segmentWidth + segmentWidth / 2
											+ j % 2 * (segmentWidth / 2),
									lineY, Graphics.VCENTER
											| Graphics.HCENTER);
						}
					}
				}
			}

			if (m < GameView.nowMillis) {
				phase = 2;
			}
			break;
		}
		case 2: {
			index++;
			phase = 0;
			if (index == length) {
				canvas.setScene(2);
			}
			break;
		}
		}
	}

	public void paintSquares(Graphics g) {

		switch (phase) {
		case 0:
			GameView.startMillis = System.currentTimeMillis();
			phase = 1;
			break;
		case 1:
		case 3: {
			long total = 1150;
			long i = view.moveToward((int) total, 360,
					canvas.stars[canvas.currentLevel], 40);
			long m = GameView.startMillis + i;
			GameView.nowMillis = System.currentTimeMillis();

			// The nine cells of a 3x3 grid, in the order corners, edges, then centre; cell c sits
			// in column c/3 and row c%3.
			int[] col = { 0, 2, 6, 8, 1, 3, 5, 7, 4 };
			if (phase == 1) {
				g.setColor(colors[index]);
				// Phase 1 shows one solid 90x90 block covering the same area as the unshifted
				// grid.
				g.fillRect(45, 75, 90, 90);
			} else {
				// the first order[index] - 1 cells in col order are pushed outward
				for (int i1 = 0; i1 < 9; i1++) {
					int dx = 0, dy = 0;
					if (i1 < order[index] - 1) {
						// Each pushed cell moves 10 pixels per axis away from the centre. For
						// order 3, cells 0 and 2 move by (-10,-10) and (-10,10). The centre cell's
						// offset is zero even when it is included, and orders of 10 or more push
						// all nine cells.
						dx = (col[i1] / 3 - 1) * 10;
						dy = (col[i1] % 3 - 1) * 10;
					}
					g.setColor(colors[index]);
					g.fillRect(45 + col[i1] / 3 * 30 + dx,
							75 + col[i1] % 3 * 30 + dy, 30, 30);
				}
			}

			if (m < System.currentTimeMillis()) {
				// Phases 1 and 3 each last i ms; restarting the timer here gives phase 3 its own
				// full span.
				if (phase == 1) {
					GameView.startMillis = System.currentTimeMillis();
					phase = 3;
				} else
					phase = 2;
			}
			break;
		}
		case 2: {
			index++;
			phase = 0;
			if (index == length) {
				canvas.setScene(2);
			}
			break;
		}
		}
	}

	public void paintBars(Graphics g) {
		switch (phase) {
		case 0:
			GameView.startMillis = System.currentTimeMillis();
			phase = 1;
			break;
		case 1: {
			int unit = 200;
			// 200 ms per shape, plus a span from moveToward scaled to the screen height.
			long total = order[index] * unit
					+ view.moveToward(1000 * height / 70, 1000 * height / 250,
							canvas.stars[canvas.currentLevel], 320);
			long m = GameView.startMillis + total;
			GameView.nowMillis = System.currentTimeMillis();
			long count = 0;

			int shownCount = order[index];
			// A new shape appears every 200 ms until all order[index] of them are shown.
			if ((GameView.nowMillis - GameView.startMillis) / unit < order[index]) {
				shownCount = (int) (GameView.nowMillis - GameView.startMillis)
						/ unit;
			}

			for (int i1 = 0; i1 < shownCount; i1++) {
				switch (shapeTypes[index][i1]) {
				case 0:
					// Each shape grows from the moment it appeared, in proportion to total. If
					// total is 3000 ms, shape 1 at 1200 ms has grown (1200 - 200) * baseY / 3000,
					// a third of baseY, so a shape that starts late never reaches full length
					// before the deadline.
					count = (GameView.nowMillis - i1 * unit - GameView.startMillis)
							* baseY / total;
					g.setColor(bars[index][i1 * 4 + 2]);
					// Type 0 rises from its base y: the top edge moves up as count grows.
					g.fillRect(bars[index][i1 * 4 + 0], bars[index][i1 * 4 + 1]
							- (int) count, bars[index][i1 * 4 + 3], (int) count);
					break;
				case 1:
					count = (GameView.nowMillis - i1 * unit - GameView.startMillis)
							* baseY / total;
					g.setColor(bars[index][i1 * 4 + 2]);
					g.fillRect(bars[index][i1 * 4 + 0], bars[index][i1 * 4 + 1],
							bars[index][i1 * 4 + 3], (int) count);
					break;
				case 2:
					// Horizontal shapes scale against maxX instead of baseY.
					count = (GameView.nowMillis - i1 * unit - GameView.startMillis)
							* maxX / total;
					g.setColor(bars[index][i1 * 4 + 2]);
					g.fillRect(bars[index][i1 * 4 + 0], bars[index][i1 * 4 + 1],
							(int) count, bars[index][i1 * 4 + 3]);
					break;
				}
			}
			if (m < System.currentTimeMillis()) {
				phase = 2;
			}
			break;
		}
		case 2: {
			index++;
			phase = 0;
			if (index == length) {
				canvas.setScene(2);
			}
			break;
		}
		}
	}

	public void paintPhone(Graphics g) {
		switch (phase) {
		case 0:
			GameView.startMillis = System.currentTimeMillis();
			phase = 1;
			break;
		case 1: {
			long total = 1000;
			long m = GameView.startMillis + total;
			// In the second half of each 1000 ms ring, tick % 2 shakes the image sideways.
			if (total / 2 + GameView.startMillis < System.currentTimeMillis())
				SpriteRenderer.drawImageAt(g, phoneIm,
						997, (width - 50) / 2 - (canvas.tick % 2), height / 2,
						Graphics.HCENTER | Graphics.VCENTER);
			else
				SpriteRenderer.drawImageAt(g, phoneIm, 997, (width - 50) / 2,
						height / 2, Graphics.HCENTER | Graphics.VCENTER);

			// rings counts the rings so far; after order[index] rings of 1000 ms each, phase 4 holds for
			// 300 ms before moving on.
			if (m < System.currentTimeMillis()) {
				rings++;
				// With order 0, rings already reaches 1 after the first ring, so at least one ring
				// is always shown.
				if (rings >= order[index]) {
					GameView.startMillis = System.currentTimeMillis();
					phase = 4;
					rings = 0;
				} else
					GameView.startMillis = System.currentTimeMillis();
			}
			break;
		}
		case 2: {
			index++;
			phase = 0;
			if (index == length) {

				canvas.setScene(2);
			}
			break;
		}
		case 4:
			if ((GameView.startMillis + 300) < System.currentTimeMillis()) {
				phase = 2;
			}
			break;
		}
	}

	public void paintFingers(Graphics g) {
		int[] r = null;
		Image[] im = null;
		// With withTrays set, orders 1, 3 and 5 use the tray rectangles and the X images; every other
		// order uses animalRects and the plain images.
		if (withTrays) {
			if (order[index] == 1) {
				r = view.trayRects[types[index]][0];
				im = imgFX;
			} else if (order[index] == 3) {
				r = view.trayRects[types[index]][1];
				im = imgFX;
			} else if (order[index] == 5) {
				r = view.trayRects[types[index]][2];
				im = imgFX;
			} else {
				r = view.animalRects[types[index]][order[index]];
				im = imgF;
			}
		} else {
			r = view.animalRects[types[index]][order[index]];
			im = imgF;
		}
		switch (phase) {
		case 0:
			GameView.startMillis = System.currentTimeMillis();
			phase = 1;
			break;
		case 1:
		case 3: {
			long total = 1150;
			long i = view.moveToward((int) total, 360,
					canvas.stars[canvas.currentLevel], 40);
			long m = GameView.startMillis + i;
			GameView.nowMillis = System.currentTimeMillis();
			long count = 0;
			// count sweeps from 0 up to the rectangle's height (width for type 2) over i ms in
			// phase 1, and back down in phase 3. For i of 1000 and r[3] of 40, 250 ms into phase 1
			// gives 10, and the same moment in phase 3 gives 30.
			switch (types[index]) {
			case 0:
				count = (GameView.nowMillis - GameView.startMillis) * r[3]
						/ i;
				if (phase == 3)
					count = r[3] - count;
				// Type 0 passes count as the height argument and subtracts it from the y, so the
				// shown part rises from bars[index][1].
				SpriteRenderer.drawImageRect(g, im[0], 9998, r[0], r[1], r[2],
						(int) (count), bars[index][0], bars[index][1]
								- (int) (count), Graphics.VCENTER
								| Graphics.HCENTER, 0);
				break;
			case 1:
				count = (GameView.nowMillis - GameView.startMillis) * r[3]
						/ i;
				if (phase == 3)
					count = r[3] - count;
				// Type 1 keeps the full height and uses count as the y, moving down from the top.
				SpriteRenderer.drawImageRect(g, im[1], 9998, r[0], r[1], r[2],
						r[3], bars[index][0], (int) (count), Graphics.VCENTER
								| Graphics.HCENTER, 1);
				break;
			case 2:
				count = (GameView.nowMillis - GameView.startMillis) * r[2]
						/ i;
				if (phase == 3)
					count = r[2] - count;
				// Type 2 uses count as the x, sliding in from the left edge.
				SpriteRenderer.drawImageRect(g, im[2], 9998, r[0], r[1], r[2],
						r[3], (int) (count), bars[index][1],
						Graphics.VCENTER, 0);
				break;
			}
			if (m < System.currentTimeMillis()) {
				if (phase == 1) {
					GameView.startMillis = System.currentTimeMillis();
					phase = 3;
				} else
					phase = 2;
			}
			break;
		}
		case 2: {
			index++;
			phase = 0;
			if (index == length) {
				canvas.setScene(2);
			}
			break;
		}
		}
	}
}
