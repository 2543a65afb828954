/*
 * Breaks a string into lines no wider than a pixel limit, then draws only the lines inside the
 * current clip. The constructor pads <br/> markers through replaceAll, walks whitespace-separated
 * words by index through getWord, greedily joins them while the font's stringWidth fits, and
 * stores the lines in an array that getHeight and draw read.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class WrappedText {
    private BitmapFont f;
    private String[] lines;
    private int lineSpacing;

    public WrappedText(String whatText, BitmapFont f, int maxPixels, int spacing) {
        Vector lines = new Vector();
        String line;
        String longLine = "";
        int cnt;
        int wordIndex = 0;

        // insert spaces around <br/> so they're detached from words
        whatText = replaceAll(whatText, "<br/>", " <br/> ");

        // Words are fetched by index through getWord, which rescans the string from the start on
        // every call.
        do {
            // filling one line of the text
            cnt = 0;
            line = "";
            longLine = getWord(whatText, wordIndex++);

            if (longLine == null) break;
            if (longLine.equals("<br/>")) {
                // a <br/> at the start of a line adds an empty line
                lines.addElement(line);
                continue;
            }

            // testing line width, inserting words until overflow occurs
            while (f.stringWidth(longLine) <= maxPixels) {
                cnt++;
                line = longLine;
                longLine = getWord(whatText, wordIndex++);

                if (longLine == null) break;
                // A <br/> after words ends the line and is skipped: for "A B <br/> C", index 2 is
                // fetched, bumped to 4 here, and the decrement below resumes at C, index 3.
                if (longLine.equals("<br/>")) {
                    wordIndex++;
                    break;
                }
                longLine = line + " " + longLine;
            }
            // Steps back to the word that overflowed so it opens the next line; after a null, the
            // next fetch returns null again and ends the scan.
            wordIndex--;

            // a word wider than the line is skipped, leaving an empty line
            if (cnt == 0) {
                wordIndex++;
            }
            lines.addElement(line);
        } while (true);

        this.lines = new String[lines.size()];
        lines.copyInto(this.lines);
        // remember the data
        this.lineSpacing = spacing;
        this.f = f;
    }

    public static String replaceAll(String source, String pattern,
            String replacement) {
        Vector positions = new Vector();
        int end = 0;
        // Every match is recorded first and replaced from the last backwards, so earlier offsets
        // stay valid while the buffer grows.
        while ((end = source.indexOf(pattern, end)) != -1) {
            positions.addElement(new Integer(end));
            end++;
        }
        if (positions.isEmpty()) return source;
        StringBuffer s = new StringBuffer(source);
        int patLen = pattern.length();
        for (int i = positions.size() - 1; i >= 0; i--) {
            int pos = (Integer) positions.elementAt(i);
            s.delete(pos, pos + patLen);
            s.insert(pos, replacement);
        }
        return s.toString();
    }

    public static String getWord(String s, int idx) {
        char[] c = s.toCharArray();

        int p = 0;
        int l = 0, r = 0;
        for (int i = 0; i <= idx; i++) {
            // Any character at or below ' ', including tabs and newlines, separates words; null
            // comes back when fewer than idx + 1 words exist.
            while (p < c.length && c[p] <= ' ')
                p++;

            if (p == c.length) return null;
            l = p;
            while (p < c.length && c[p] > ' ')
                p++;
            r = p;
            if (i == idx) return new String(c, l, r - l);
        }
        return null;
    }

    public int getHeight() {
        // For 3 lines, cellHeight 10 and spacing 2 this gives 30 + 4 = 34; with no lines it gives
        // -spacing.
        return (lines.length * f.cellHeight + (lines.length - 1) * lineSpacing);
    }

    public void draw(Graphics g, int x, int y, int anchor) {
        if ((anchor & 0x20) != 0) {
            y -= getHeight() >> 1;
        } else if ((anchor & 0x40) != 0) {
            y -= getHeight();
        }
        // The vertical anchor has already moved the whole block, so each line keeps only the
        // horizontal bits and is drawn from its top.
        anchor = (anchor & 7) | 0x10;
        int gap = f.cellHeight + lineSpacing;
        int firstLine = Math.max(0, (g.getClipY() - y) / gap);
        int lastLine = Math.min(lines.length,
                (g.getClipY() + g.getClipHeight() - y - 1) / gap + 1);
        y += gap * firstLine;
        for (int i = firstLine; i < lastLine; i++) {
            f.drawString(g, lines[i], x, y, anchor);
            y += gap;
        }
    }
}
