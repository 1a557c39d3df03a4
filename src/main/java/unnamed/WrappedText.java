package unnamed;

/***
 * Text split into lines that fit a given width.
 */
public final class WrappedText
{
    /***
     * Line tuples: start index, end index, width
     */
    public short[][] lines = null;

    private TextEncoder font          = null;
    private TextStyle   icons         = null;

    /**
     * Codes from the font; an escape code is always followed by one argument code.
     */
    private short chars[]      = null; //Font-level codes

    private int   width  = 0;
    private int   height = 0;

    public WrappedText(int textId)
    {
        this.font = Fonts.font;

        // Id -1 gives empty text, with no lookup into the string table.
        if (textId == -1)
            this.chars = new short[0];

        else
            this.chars = this.font.shape(Fonts.texts[textId]);

        this.wrapLines(Layout.screenWidth);
    }

    /**
     * Constructor with custom font
     */
    public WrappedText(TextEncoder font, int textId)
    {
        this.font = font;

        if (textId == -1)
            this.chars = new short[0];

        else
            this.chars = this.font.shape(Fonts.texts[textId]);

        this.wrapLines(Layout.screenWidth);
    }

    /**
     * Constructor with an icon sheet
     */
    public WrappedText(int textId, String iconSheet)
    {
        this.font = Fonts.font;

        if (textId == -1)
            this.chars = new short[0];

        else
            this.chars = this.font.shape(Fonts.texts[textId]);

        //Load the icons of the tags
        this.icons = new TextStyle(iconSheet);

        this.wrapLines(Layout.screenWidth);
    }

    public WrappedText(String value)
    {
        if (value == null)
            value = new String();

        this.font = Fonts.font;

        this.chars = this.font.toCodes(value);

        this.wrapLines(Layout.screenWidth);
    }

    public WrappedText(TextEncoder font, String value)
    {
        if (value == null)
            value = new String();

        this.chars = font.toCodes(value);

        this.font = font;

        this.wrapLines(Layout.screenWidth);
    }

    /**
     * Replace current text
     */
    public final void setText(String value)
    {
        if (value == null)
            value = new String();

        this.chars = this.font.toCodes(value);

        this.wrapLines(Layout.screenWidth);
    }

    public final void appendWrapped(WrappedText item)
    {
        this.appendCodes(item.chars);
    }

    /**
     * Append text
     */
    public final void append(String value)
    {
        short[] buf = this.font.toCodes(value);

        this.appendCodes(buf);
    }

    /**
     * Append text
     */
    public final void appendCodes(short[] buf)
    {
        short[] dst = new short[this.chars.length + buf.length];

        System.arraycopy(this.chars, 0, dst, 0, this.chars.length);
        System.arraycopy(buf, 0, dst, this.chars.length, buf.length);

        this.chars = dst;

        // The text is rewrapped to the width in use, which may have been widened past the screen
        // width.
        this.wrapLines(this.width);
    }

    /**
     * Set the icons of the tags
     */
    public final void setIcons(String value)
    {
        this.icons = new TextStyle(value);
    }

    /**
     * Return the icons of the tags
     */
    public final TextStyle getIcons()
    {
        return this.icons;
    }

    public final void wrapLines(int limit)
    {
        int count     = 0;
        int lineWidth  = 0; // Current line's width

        boolean skipSpaces = false; // Skip leading spaces after a wrap
        boolean wrap  = false;

        int realWidth = 0;

        short curStart = -1;
        short curEnd   = -1;

        // The width may grow below to fit one element wider than the limit.
        this.width   = limit;

        this.lines = new short[][]{{0, 0, 0}};

        for (short i = 0; i < this.chars.length; i++)
        {
            short code = this.chars[i];

            //avoids the leading spaces at the wrapped lines
            if (curStart == -1)
            {
                // After a wrap, leading spaces are skipped until the first non-space starts the
                // next line.
                if (!skipSpaces || !this.font.isSpace(code))
                {
                    skipSpaces = false;
                    curStart = i;
                    lineWidth = 0;
                }
                else
                    continue;
            }

            if (this.font.isNewline(code))
            {
                // newline
                if (i > 0 &&
                        this.font.isNewline(this.chars[i - 1]) == false &&
                        this.font.isSpace(this.chars[i - 1]) == false)
                    curEnd = (short)(i - 1);

                if (curEnd == -1)
                    curEnd = curStart;

                wrap = true;
            }

            else
            {
                boolean isTag = this.font.isEscape(code);
                boolean isSpace = this.font.isSpace(code);

                //Control sequence?
                if (isTag)
                {
                    // The tag's argument follows
                    i++;

                    // Without icons, a tag counts as two spaces wide; its argument minus 48
                    // otherwise selects the icon.
                    if (this.icons == null)
                        realWidth = this.font.spaceWidth << 1;
                    else
                        realWidth = this.icons.frameWidth(this.chars[i] - 48);
                }

                else
                    realWidth = this.font.charWidth(code);

                lineWidth += realWidth;

                // Widen to fit a single oversized element
                if (this.width < realWidth)
                    this.width = realWidth;

                if (lineWidth > this.width)
                {
                    wrap = true;
                    skipSpaces = true;

                    // With no word end yet, or when a space overflows, the line breaks before the
                    // current code (a tag with its argument), which is read again.
                    if (curEnd == -1 || isSpace)
                    {
                        i--;

                        if (isTag)
                            i--;

                        curEnd = i;
                    }
                    else
                    {
                        // Implicit word wrapping
                        int wrapWidth     = 0;
                        boolean wordStart = false;

                        // Measures the word after the last word end, to decide whether it fits on
                        // a line of its own.
                        int scanPos = (curEnd == -1) ? 0 : (curEnd + 1);

                        // Measure the word that follows the last break
                        while (scanPos < this.chars.length && wrapWidth < this.width)
                        {
                            code = this.chars[scanPos];

                            if (!wordStart)
                            {
                                if (!this.font.isSpace(code))
                                    wordStart = true;
                            }

                            else if (this.font.isEscape(code))
                            {
                                // Tag takes the width of its icon
                                scanPos++;

                                if (this.icons == null)
                                    wrapWidth += this.font.spaceWidth << 1;
                                else
                                    wrapWidth += this.icons.frameWidth(this.chars[scanPos] - 48);
                            }
                            else if (this.font.isNewline(code) || this.font.isSpace(code))
                                break;
                            else
                                wrapWidth += this.font.charWidth(code);

                            scanPos++;
                        }

                        // A word wider than a whole line is cut at the overflowing character,
                        // stepping back over a tag and its argument.
                        if (wrapWidth > this.width)
                        {
                            i--;

                            if (isTag)
                                i--;

                            // Break before the overflowing character
                            curEnd = i;
                        }
                        else
                            i = curEnd;

                    }
                }
                else if (!isSpace && (i == this.chars.length - 1 || (i < this.chars.length - 1 && this.font.isSpace(this.chars[i + 1]))))
                    curEnd = i;

                // The last line of the text
                if (i == this.chars.length - 1 && curStart != -1)
                    wrap = true;
            }

            // Line was detected
            if (wrap)
            {
                // Grow the line table
                if (count >= this.lines.length)
                    this.grow(this.lines.length + 10);

                this.lines[count][0] = curStart;
                this.lines[count][1] = curEnd;

                this.lines[count][2] = this.font.measureRange(this.chars, this.lines[count][0], this.lines[count][1]);

                // Each tag on the line takes the width the wrapping above gives it.
                for (int k = this.lines[count][0]; k < this.lines[count][1]; k++)
                    if (this.font.isEscape(this.chars[k]))
                        this.lines[count][2] += (this.icons == null) ? this.font.spaceWidth << 1 : this.icons.frameWidth(this.chars[k + 1] - 48);

                count++;

                curStart = -1;
                curEnd   = -1;
                wrap     = false;
            }
        }

        // Shrink to fit
        if (this.lines.length > 1 && count < this.lines.length)
            this.grow(count);

        // Single line
        if (this.lines.length == 1)
        {
            // With one line, its width is the width summed over the whole text.
            this.lines[0][2] = (short)lineWidth;
            //Height calculated for the 1 line of text
            this.height = this.font.charHeight;
        }

        else
            this.height = this.lines.length * this.font.charHeight + (this.lines.length - 1); // Inter-line gap
    }

    private void grow(int count)
    {
        short[][] dst = new short[count][3];

        // Copies as many rows as fit, whether the table grows or shrinks.
        if (dst.length > this.lines.length)
            System.arraycopy(this.lines, 0, dst, 0, this.lines.length);
        else
            System.arraycopy(this.lines, 0, dst, 0, dst.length);

        this.lines = dst;
    }

    public final int getWidth()
    {
        return this.width;
    }

    public final int getFirstLineWidth(int style)
    {
        return this.lines[0][2];
    }

    public final int getHeight()
    {
        return this.height;
    }

    public final int lineHeight(int style, int lineno)
    {
        // lineno counts from zero; lineno 2 at height 10 gives 3*10+2 = 32, the bottom of that
        // line.
        int lineCount = lineno + 1;

        return lineCount * this.font.charHeight + ((lineCount > 1) ? lineCount - 1 : 0); // Inter-line gap
    }

    public final TextEncoder getFont()
    {
        return this.font;
    }

    /**
     * Compact text to the String
     */
    public final String toString()
    {
        return this.font.decodeText(this.chars);
    }

    /**
     * Draw all lines of the text
     *
     * @param align 0 - Centered horizontal
     *              2 - Right border
     *              other - Left border
     */
    public final void draw(GraphicsContext g, int x, int y, int align)
    {
        this.drawLines(g, x, y, 0, this.lines.length - 1, align);
    }

    /**
     * Draw a range of lines
     *
     * @param firstLine First line to draw
     * @param lastLine  Last line to draw
     * @param align     Alignment as in draw()
     */
    public final void drawLines(GraphicsContext g, int x, int y, int firstLine, int lastLine, int align)
    {
        if (this.chars.length == 0)
            return;

        // Draw with paddings
        for (int i = firstLine; i <= lastLine; i++)
        {
            int dx = 0;

            if (align == 0)
                dx = (this.width - this.lines[i][2]) >> 1;

            else if (align == 2)
                dx = this.width - this.lines[i][2];

            this.font.drawText(g, x + dx, y + (i - firstLine) * this.font.charHeight + (i - firstLine), this.chars, this.icons, this.lines[i][0], this.lines[i][1]);
        }
    }
}
