/*
 * Static helpers that draw whole images, atlas frames and numbers. drawFrameAligned clips to one
 * frame's rectangle, draws the whole atlas shifted so that frame lands at the aligned point, then
 * restores the earlier clip; drawImageRect and drawNumber go through it. Both drawing paths skip
 * the draw and print a message when the images slot for an id below 93 is empty.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteRenderer
{
    public static boolean cheating;

    public static void drawImageAt(Graphics g, Image image, int imageId, int x, int y, int anchor)
    {
        if(imageId < 93 && GameCanvas.images[imageId] == null)
        {
            System.out.println ("\u635e\u56fa\u7624\u554a \u80ba\u7239\u767b\u7624 \u81fc\u75bd\u56bc\u806a\u4fc3!==IDX : " + imageId);
            return;
        }

        g.drawImage (image, x, y, anchor);
    }

    public static void drawImageRect(Graphics g, Image image, int imageId, int srcX, int srcY, int width, int height, int x, int y, int verticalAlign, int horizontalAlign)
    {
        int[] rect = { srcX, srcY, width, height };
        drawFrameAligned(g, image, imageId, rect, x, y, verticalAlign, horizontalAlign);
    }

    /**
     * Draws value in decimal with atlasRects[d] as digit d's frame, lowest digit first and each
     * next one to its left. alignMode 2 ends the number at x: for 12 with widths 8 for 1 and 10
     * for 2, the 2 goes at x - 10 and the 1 at x - 18.
     */
    public static void drawNumber(Graphics g, Image image, int imageId, int[][] atlasRects, int x, int y, int alignMode, int value)
    {
        int totalWidth = 0;
        int frameWidth = 0;
        int length = Integer.toString(value, 10).length();
        int temp = value;
        int lastDigitWidth = 0;
        int depthIndex = 0;

        for(int i = 0; i < length; i++)
        {
            totalWidth += atlasRects[temp % 10][2];
            lastDigitWidth = atlasRects[temp % 10][2];

            if(i == 0)
            {
                frameWidth = atlasRects[temp % 10][2];
            }
            temp /= 10;
        }

        switch (alignMode)
        {
            case 2: totalWidth = -frameWidth; break;
            case 4:
            {
                depthIndex = totalWidth/2;
                totalWidth = depthIndex - frameWidth;
                break;
            }
        }

        // digits are drawn from the lowest one leftwards
        for(int i = 0; i < length; i++)
        {
            drawFrameAligned (g, image, imageId, atlasRects[value % 10], (x + totalWidth), y, 3, 0);
            value /= 10;
            totalWidth -= atlasRects[value % 10][2];
        }
    }

    /**
     * frameRect is {x, y, width, height} in the atlas. alignMode 2, 3, 4 put the frame's right
     * edge, left edge or centre at x; layerFlags 0, 1, 4 put its top, bottom or centre at y. A
     * frame {40, 0, 20, 30} centred at (100, 50) clips to (90, 35, 20, 30) and draws the atlas at
     * (50, 35).
     */
    public static void drawFrameAligned(Graphics g, Image atlas, int imageId, int[] frameRect, int x, int y, int alignMode, int layerFlags)
    {
        int clipX = g.getClipX ();
        int clipY = g.getClipY ();
        int clipW = g.getClipWidth ();
        int clipH = g.getClipHeight ();

        int x1 = 0;
        int y1 = 0;
        int clipoffX = frameRect [2];
        int clipoffY = frameRect [3];

        switch (alignMode)
        {
            case 2: x1 = -frameRect [2]; break;
            case 3: x1 = 0; break;
            case 4: x1 = -(frameRect [2] / 2); break;
        }

        switch (layerFlags)
        {
            case 0: y1 = 0; break;
            case 1: y1 = -frameRect [3]; break;
            case 4: y1 = -(frameRect [3] / 2); break;
        }

        if(imageId < 93 && GameCanvas.images[imageId] == null)
        {
            System.out.println ("\u635e\u56fa\u7624\u554a \u80ba\u7239\u767b\u7624 \u81fc\u75bd\u56bc\u806a\u4fc3!==IDX : " + imageId);
            return;
        }

        // clip to the frame so only that part of the atlas is visible
        g.setClip(x + x1, y + y1, clipoffX, clipoffY);
        g.drawImage (atlas, x - frameRect [0] + x1, y - frameRect [1] + y1, 20);

        g.setClip (clipX, clipY, clipW, clipH);
    }
}
