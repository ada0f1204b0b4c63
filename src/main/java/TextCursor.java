/**
 * Holds input in a StringBuffer with its length, a maximum width and spacing; position starts at 0
 * and the last character as a space.
 */
public class TextCursor
{
    private StringBuffer text;
    private int width;
    private int position;
    private char lastChar;
    private int spacing;
    private int length;

    public TextCursor(String input, int maxWidth, int spacing)
    {
        this.text = new StringBuffer(input);
        this.width = maxWidth;
        this.spacing = spacing;
        this.position = 0;
        this.lastChar = ' ';
        this.length = input.length();
    }
}
