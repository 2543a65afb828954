package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 9-grid scaled window. The frame image holds the left border, one step and
 * the right border horizontally, and the top border, one step and the bottom
 * border vertically. The middle step is repeated to fill the frame, so the
 * inner part of the frame is always a whole number of stepX by stepY cells.
 *
 * Anchor bits used by the frame and its text: 1 left, 2 horizontal centre,
 * 4 right, 0x10 top, 0x20 vertical centre, 0x40 bottom.
 */
public class TextFrame {

    private Image image;
    private WrappedText text;
    // final dimensions calculated in the constructor, in pixels.
    //
    public int width, height;
    //
    // static borders values shared by all frames, in pixels.
    // set these to custom values before instantiating TextFrame objects.
    //
    public static int leftBorder, stepX, rightBorder;
    public static int topBorder, stepY, bottomBorder;
    static {
        leftBorder = 8;
        stepX = 8;
        rightBorder = 8;
        topBorder = 8;
        stepY = 8;
        bottomBorder = 8;
    }

    //
    // the real width and height are rounded down to whole steps between the
    // borders, but are never smaller than one step plus both borders.
    //
   
    public TextFrame(Image image, int minWidth, int minHeight) {
        int width;
        // Rounds down to whole steps, so the width can come out below minWidth. With borders 7 and
        // step 10, minWidth 150 gives (150 - 14) / 10 * 10 + 14 = 144.
        if (minWidth < (leftBorder + stepX + rightBorder)) {
            width = leftBorder + stepX + rightBorder;
        } else {
            width = (minWidth - leftBorder - rightBorder) / stepX * stepX
                    + leftBorder + rightBorder;
        }

        int height;
        if (minHeight < (topBorder + stepY + bottomBorder)) {
            height = topBorder + stepY + bottomBorder;
        } else {
            height = (minHeight - topBorder - bottomBorder) / stepY * stepY
                    + topBorder + bottomBorder;
        }

        this.width = width;
        this.height = height;
        this.image = image;
        this.text = null;
    }

    
    public TextFrame(Image image, String whatText, BitmapFont f, int minWidth,
            int maxHeight, int spacing) {
        int width;
        if (minWidth < (leftBorder + stepX + rightBorder)) {
            width = leftBorder + stepX + rightBorder;
        } else {
            width = (minWidth - leftBorder - rightBorder) / stepX * stepX
                    + leftBorder + rightBorder;
        }
        this.width = width;
        this.image = image;
        // The text wraps to the inner width, between the borders.
        this.text = new WrappedText(whatText, f, width - leftBorder
                - rightBorder, spacing);
        // Always one step taller than the text's whole steps: text 40 high with step 10 gives (4 +
        // 1) * 10 + 14 = 64, leaving a spare step.
        height = (text.getHeight() / stepY + 1) * stepY + topBorder
                + bottomBorder;
    }

    /**
     * Draw the frame.
     * 
     * @param g
     *            graphics object to draw onto
     * @param x
     *            frame anchor point on the X axis
     * @param y
     *            frame anchor point on the Y axis
     * @param anchor
     *            anchor bitfield
     */
    public void draw(Graphics g, int x, int y, int anchor) {
        // Stage #0: The text is positioned from the anchor point.
        //
        int dlgX = x, dlgY = y;

        // Stage #1: Move the text position inside the borders.
        //
        if ((anchor & 0x10) != 0) {
            // The text anchor moves inward by the border on the anchored side; centred axes are
            // left alone.
            dlgY += topBorder;
        } else if ((anchor & 0x40) != 0) {
            dlgY -= bottomBorder;
        }

        if ((anchor & 1) != 0) {
            dlgX += leftBorder;
        } else if ((anchor & 4) != 0) {
            dlgX -= rightBorder;
        }

        // Stage #2: Find the top-left corner of the frame.
        //
        if ((anchor & 0x20) != 0) {
            // Odd sizes lose their half pixel: height 65 moves up 32.
            y -= height >> 1;
        } else if ((anchor & 0x40) != 0) {
            y -= height;
        }
        if ((anchor & 2) != 0) {
            x -= width >> 1;
        } else if ((anchor & 4) != 0) {
            x -= width;
        }
        int bx = x, by = y;

        // Stage #3: Some preparations...
        //
        int ex = x + width, ey = y + height;
        int srcX = 0, srcY = 0, dstW = 0, dstH = 0;
        //
        // Stage #4: Draw the frame.
        //
        while (y < ey) {
            while (x < ex) {
                // The first row and column take the borders, the last ones start at ey -
                // bottomBorder and ex - rightBorder, and all between are steps. This only lines up
                // because the inner size is a whole number of steps.
                if (y == by) {
                    dstH = topBorder;
                    if (x == bx) {
                        srcX = srcY = 0;
                        dstW = leftBorder;
                    } else if (x < ex - rightBorder) {
                        srcX = leftBorder;
                        srcY = 0;
                        dstW = stepX;
                    } else {
                        srcX = leftBorder + stepX;
                        srcY = 0;
                        dstW = rightBorder;
                    }
                } else if (y < ey - bottomBorder) {
                    dstH = stepY;
                    if (x == bx) {
                        srcX = 0;
                        srcY = topBorder;
                        dstW = leftBorder;
                    } else if (x < ex - rightBorder) {
                        srcX = leftBorder;
                        srcY = topBorder;
                        dstW = stepX;
                    } else {
                        srcX = leftBorder + stepX;
                        srcY = topBorder;
                        dstW = rightBorder;
                    }
                } else {
                    dstH = bottomBorder;
                    if (x == bx) {
                        srcX = 0;
                        srcY = topBorder + stepY;
                        dstW = leftBorder;
                    } else if (x < ex - rightBorder) {
                        srcX = leftBorder;
                        srcY = topBorder + stepY;
                        dstW = stepX;
                    } else {
                        srcX = leftBorder + stepX;
                        srcY = topBorder + stepY;
                        dstW = rightBorder;
                    }
                }
                // Clipping to the cell and offsetting the whole image shows just the source cell
                // at (srcX, srcY). The caller's clip is overwritten and not restored.
                g.setClip(x, y, dstW, dstH);
                g.drawImage(image, x - srcX, y - srcY,
                        Graphics.LEFT | Graphics.TOP);
                x += dstW;
            }
            x = bx;
            y += dstH;
        }

        // Stage #5: Draw the TextFrame text.
        //
        if (text != null) {
            // The text is clipped to the inner area; WrappedText.draw also uses this clip to skip
            // lines that fall outside.
            g.setClip(bx + leftBorder, by + topBorder, width - leftBorder
                    - rightBorder, height - topBorder - bottomBorder);
            text.draw(g, dlgX, dlgY, anchor);
        }
    }
}
