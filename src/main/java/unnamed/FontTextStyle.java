package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Text encoder that measures and draws with a system font.
 */
public final class FontTextStyle extends TextEncoder
{
    /**
     * The first instance is kept and then returned by getInstance.
     */
    private static FontTextStyle inst = null;

    // use Font
    private Font font = null;

    public FontTextStyle()
    {
        this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        charHeight = (short)this.font.getHeight();
        spaceWidth = (short)this.font.charWidth(' ');

        if (inst == null) inst = this;
    }

    static FontTextStyle getInstance()
    {
        if (inst == null) return new FontTextStyle();
        else return inst;
    }

    /**
     * Language-specific encoding
     */
    public final short[] shape(short[] codes)
    {
        // With encoding 1 the codes are used as given; other encodings go through text and back.
        if (TextEncoder.encoding == 1) return codes;

        //use common decoding
        String str = (Transliterator.getInstance()).toText(codes);

        return this.toCodes(str);
    }

    /**
     * In this font '&' marks a tag and '^' a newline.
     */
    public final boolean isEscape(short code)
    {
        if (code == (short)'&')
            return true;

        return false;
    }

    public final boolean isNewline(short ch)
    {
        if (ch == (short)'^')
            return true;

        return false;
    }

    public final boolean isSpace(short ch)
    {
        if (ch == (short)' ')
            return true;

        return false;
    }

    /**
     * Width of a range of codes
     */
    public final short measureRange(short[] buf, int firstChar, int lastChar)
    {
        short lineWidth = 0;
        int i = firstChar;

        char ch = 0;
        short w = 0;

        while (i <= lastChar)
        {
            ch = (char)buf[i];

            // A newline takes no width; a tag and its argument none here either, since the icon
            // sheet is the text's (WrappedText adds the tag's width).
            if (ch == '&' || ch == '^')
            {
                if (ch == '&')
                {
                    w = 0;
                    i++;

                    //skip control code
                }
                else w = 0;
            }
            else w = (short)font.charWidth(ch);

            lineWidth += w;

            i++;
        }

        return lineWidth;
    }

    public final int charWidth(short code)
    {
        int width = 0;

        if (code == (short)' ')
            width = spaceWidth;

        else if (code == (short)'^')
            width = 0;

        else width = font.charWidth((char)code);

        return width;
    }

    /**
     * Basic line-wise decoder
     */
    public final short[] toCodes(String line)
    {
        line = TextEncoder.normalize(line);

        short[] charCodes = new short[line.length()];

        for (int i = 0; i < charCodes.length; i++)
            charCodes[i] = (short)line.charAt(i);

        return charCodes;
    }

    /**
     * Character wise decoder
     */
    public final String decodeText(short[] buf)
    {
        StringBuffer strBuffer = new StringBuffer(buf.length);

        char ch = 0;

        for (int i = 0; i < buf.length; i++)
        {
            ch = (char)buf[i];

            // '^' is the stored form of a newline and turns back into '\n' here.
            if (ch == '^')
                strBuffer.append('\n');
            else
                strBuffer.append(ch);
        }

        return strBuffer.toString();
    }

    /**
     * Draw a range of codes
     *
     * @param gr          Target graphics
     * @param x           Left coordinate
     * @param y           Top coordinate
     * @param buf         Whole text buffer from the font
     * @param icons       Icons of the tags
     * @param firstChar   First char to draw
     * @param lastChar    The last char to draw
     */
    public final void drawText(GraphicsContext gr, int x, int y, short[] buf, TextStyle icons, int firstChar, int lastChar)
    {
        int penX = x;

        //Setup fonts
        gr.graphics.setFont(this.font);

        //set the pen color
        gr.setColor(0xFFFFFF);

        StringBuffer charsBuf = new StringBuffer();

        String ch;

        char letter = 0;
        int addWidth = 0;

        int i = firstChar;

        while (i <= lastChar)
        {
            letter = (char)buf[i];
            addWidth = 0;

            //We've a code or newline in current char?
            if (letter == '^' || letter == '&')
            {
                if (letter == '&')
                {
                    ch = charsBuf.toString();

                    //Draw the text chunk
                    gr.drawString(ch, x, y, 0);

                    //The text after the icon starts past its width, set below
                    x = penX;

                    //Clear the buffer that actually done.
                    charsBuf.delete(0, charsBuf.length());

                    //Get the tag argument
                    i++;
                    // The argument code minus 48 ('0') gives the tag id.
                    icons.frame = (int)buf[i] - 48;

                    //Coords parameters
                    icons.x = penX;

                    //Vertical align
                    int height = icons.frameHeight(icons.frame);

                    // A tall icon is aligned to the text's bottom, a short one centered on the
                    // line.
                    if (height > this.charHeight)
                        icons.y = y + (this.charHeight - height);
                    else
                        icons.y = y + ((this.charHeight - height) >> 1);

                    icons.paint(gr);

                    //Reserve the width of the tag
                    addWidth = icons.frameWidth(icons.frame);
                    x = penX + addWidth;
                }
            }
            else
            {
                charsBuf.append(letter);

                addWidth = font.charWidth(letter);
            }

            penX += addWidth;

            i++;
        }

        //draw the last remained chunk
        ch = charsBuf.toString();

        //Draw the text chunk
        gr.drawString(ch, x, y, 0);
    }

    public final void release()
    {
        this.font = null;
    }
}
