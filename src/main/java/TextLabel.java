/*
 * Draws text wrapped to a width, each line with a one-pixel outline. The wrapped lines, their
 * count and the text they came from are static, so every TextLabel shares one cache, and each
 * constructor call empties it. drawWrapped sets the font, measures its height once, wraps through
 * wrapLines, then aligns each line by its measured width and draws it through drawOutlined.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextLabel {

    private static Vector lines;
    private static byte marginX;
    private static byte marginY;
    public static int fontHeight;
    private static String lastText; // text whose wrapped lines are cached
    private static int lineCount;

    private int color;
    private static int counter;

    public TextLabel(String text, byte align, byte mx, byte my) {
        TextLabel.lines = new Vector();
        TextLabel.marginX = mx;
        TextLabel.marginY = my;
        TextLabel.counter = 0;
        this.color = 0;
        TextLabel.lastText = "";
        TextLabel.lineCount = 0;
    }

    /**
     * Each argument is masked to its own byte, so components must come in already shifted:
     * setColor(0xFF0000, 0xFF00, 0xFF) gives white, while setColor(255, 255, 255) gives pure blue.
     */
    public void setColor(int r, int g, int b) {
        this.color = 0;
        this.color += r & 16711680;
        this.color += g & 65280;
        this.color += b & 255;
    }

    public int drawWrapped(Graphics g, String text, int x, int y, int w, int h, int anchor) {
        int x2 = 0;
        g.setFont(Font.getFont(0, 0, 8));

        if(TextLabel.fontHeight == 0) {
            g.setFont(Font.getFont(0, 0, 8));
            TextLabel.fontHeight = g.getFont().getHeight();
        }

        // h acts as the least line spacing.
        int lineHeight = (fontHeight > h) ? fontHeight : h;
        int lines = wrapLines(text, w, g);

        for(int i = 0; i < lines; i++) {
            String line = (String)TextLabel.lines.elementAt(i);
            x2 = measureWidth(line, g);
            int offsetX;

            // 17 centres each line on x, 18 ends it at x, any other anchor starts it at x.
            if(anchor == 17) {
                offsetX = x - x2/2;
            } else if(anchor == 18) {
                offsetX = x - x2;
            } else {
                offsetX = x;
            }

            drawOutlined(g, line, offsetX, y + i*lineHeight - 5, 12500927, this.color);
        }

        return lines;
    }

    public int measureWidth(String s, Graphics g) {
        int width = 0;

        for(int i = 0; i < s.length(); i++) {
            width += g.getFont().charWidth(s.charAt(i));
        }

        return width;
    }

    public int wrapLines(String text, int w, Graphics g) {
        // The cache is keyed on the text alone, so the same text with a new width or font keeps
        // the old lines. Empty text returns 0 and leaves the cache as it was.
        if(text.compareTo(TextLabel.lastText) == 0) {
            return TextLabel.lineCount;
        }

        if(text.compareTo("") == 0 || text.compareTo(TextLabel.lastText) == 0) {
            return 0;
        }

        TextLabel.lastText = text;
        TextLabel.lines.removeAllElements();

        int index = 0;
        int start = 0;
        int count = 0;
        int charWidth = 0;

        // break on width overflow, '\n' or '|'
        for(int i = 0; i < text.length(); i++) {
            charWidth += g.getFont().charWidth(text.charAt(i));

            // A width break ends the line before this character, which then starts the next one; a
            // '|' also starts the next line and is stripped when that line is cut, while a '\n' is
            // skipped.
            if(charWidth >= w || text.charAt(i) == '\n' || text.charAt(i) == '|') {
                index = i;

                if(text.charAt(start) == '|' && start < index) {
                    TextLabel.lines.addElement(new String(text.substring(start + 1, index)));
                } else {
                    TextLabel.lines.addElement(new String(text.substring(start, index)));
                }

                start = i;

                if(text.charAt(i) == '\n') {
                    start++;
                }

                count++;
                charWidth = 0;
                // A width break carries this character into the next line, so it counts there.
                if(text.charAt(i) != '\n' && text.charAt(i) != '|') {
                    charWidth = g.getFont().charWidth(text.charAt(i));
                }
            }
        }

        // Adds the text after the last break, skipping a leading '\n' or '|': "ab|cd" on a wide
        // line yields "ab" and "cd", and text with no break yields itself as one line.
        if(index < text.length()) {
            if(text.charAt(index) == '\n' || text.charAt(index) == '|') {
                index++;
            }

            TextLabel.lines.addElement(new String(text.substring(index, text.length())));
        }

        TextLabel.lineCount = TextLabel.lines.size();
        return TextLabel.lineCount;
    }

    public void drawOutlined(Graphics g, String s, int x, int y, int outlineColor, int fillColor) {
        g.setColor(outlineColor);
        g.drawString(s, x - 1, y, 0);
        g.drawString(s, x + 1, y, 0);
        g.drawString(s, x, y - 1, 0);
        g.drawString(s, x, y + 1, 0);
        g.setColor(fillColor);
        g.drawString(s, x, y, 20);
    }
}
