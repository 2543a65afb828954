/*
 * Draws proportional text from one glyph sheet: layout packs each glyph's width left to right into
 * rows to find its sheet offset, stringWidth sums widths, and drawString clips to one glyph cell
 * and draws the whole sheet shifted under it. Glyphs are indexed by character code minus ' ', so
 * index 0 is the space, and a code below space or past the width table throws an index exception.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {

    private Image sheet;
    private byte[] charWidths;
    private int[] offsetX, offsetY;
    public int cellHeight;
    public int charSpacing;
    public int spaceWidth;

    public BitmapFont(Image sheet, byte[] charWidths) {
        layout(sheet, charWidths);
    }

    private void layout(Image sheet, byte[] charWidths) {
        this.sheet = sheet;
        this.charWidths = charWidths;
        int chars = charWidths.length;
        offsetX = new int[chars];
        offsetY = new int[chars];
        int currentX = 0, currentY = 0;
        int sheetWidth = this.sheet.getWidth();
        for (int ch = 0; ch < chars; ch++) {
            // A glyph that would cross the sheet's right edge opens a new row; with a 100-pixel
            // sheet and 8-pixel glyphs, 12 fit per row and glyph 12 starts row 1.
            if (currentX + this.charWidths[ch] > sheetWidth) {
                currentX = 0;
                currentY++;
            }
            offsetX[ch] = currentX;
            offsetY[ch] = currentY;
            currentX += this.charWidths[ch];
        }
        // Rows share one height: a 60-pixel sheet with three rows gives cellHeight 20, and the row
        // indices then become pixel offsets.
        cellHeight = this.sheet.getHeight() / (currentY + 1);
        for (int ch = 0; ch < chars; ch++) {
            offsetY[ch] *= cellHeight;
        }
        charSpacing = 1;
        spaceWidth = this.charWidths['o' - ' '];
    }

    public int charWidth(char c) {
        byte width = charWidths[c - ' '];
        if (width == 0) return spaceWidth;
        return width;
    }

    public int stringWidth(String text) {
        int len = text.length(), w = 0;
        byte ch;
        for (int pos = len - 1; pos >= 0; pos--) {
            int chCode = text.charAt(pos) - ' ';
            // zero-width characters take the space width
            if ((ch = charWidths[chCode]) == 0) w += spaceWidth;
            else w += ch + charSpacing;
        }
        // The spacing after the last glyph is removed: widths 5 and 6 give 5+1+6+1-1 = 12, and an
        // empty string gives -1.
        return w - charSpacing;
    }

    public int drawString(Graphics g, String text, int x, int y, int anchor) {
        // calculate the effective placement point based on anchor, and text
        // width
        int len = text.length(), w = stringWidth(text);
        // Bit 2 centres and bit 4 right-aligns; 0x20 centres vertically and 0x40 puts the bottom
        // pixel row at y.
        if ((anchor & 2) != 0) x -= w >> 1;
        else if ((anchor & 4) != 0) x -= w;
        if ((anchor & 0x20) != 0) y -= cellHeight >> 1;
        else if ((anchor & 0x40) != 0) y -= cellHeight - 1;
        int ch;
        byte cw;
        for (int i = 0; i < len; i++) {
            ch = text.charAt(i) - ' ';
            // zero-width characters only advance by the space width
            if ((cw = charWidths[ch]) == 0) x += spaceWidth;
            else {
                g.setClip(x, y, cw, cellHeight);
                g.drawImage(sheet, x - offsetX[ch], y - offsetY[ch], Graphics.LEFT | Graphics.TOP);
                x += cw + charSpacing;
            }
        }
        return w;
    }
}
