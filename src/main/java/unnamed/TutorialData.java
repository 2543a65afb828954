/*
 * Holds constant tables for the tutorial: per-item frame rectangles, positions, optional pointer
 * positions with their frame numbers and message texts, plus a colour list and labels for volume
 * levels and on/off toggles. The per-item arrays are indexed by tutorial item number, 0 to 10, so
 * one index reads the matching entry from each of them. All fields are static and are built once
 * when the class loads.
 */
package unnamed;

public class TutorialData {

    /**
     * Like positions, pointerPositions, pointerFrames and tutorialTexts, this holds eleven entries,
     * as many as the tutorial items; keep the counts equal when adding an item.
     */
    public static final int[][] frameRects = {
        new int[]{16, 54, 144, 0, 20},
        new int[]{16, 54, 144, 0, 17},
        new int[]{16, 40, 144, 0, 17},
        new int[]{16, 54, 144, 0, 17},
        new int[]{16, 54, 144, 0, 17},
        new int[]{16, 44, 144, 0, 17},
        new int[]{16, 54, 144, 0, 17},
        new int[]{16, 54, 144, 0, 17},
        new int[]{16, 54, 144, 0, 17},
        new int[]{16, 54, 144, 0, 17},
        new int[]{16, 54, 144, 0, 17},
    };
    /**
     * The final modifier fixes only the reference: Point's fields are public, so any caller can
     * change this shared instance's x and y.
     */
    public static final Point cursorHome = new Point(220, 200);
    /**
     * Item 1 and item 4 both use (132, 62), as separate Point objects.
     */
    public static final Point[] positions = {
        new Point(28, 62),
        new Point(132, 62),
        new Point(84, 12),
        new Point(30, 120),
        new Point(132, 62),
        new Point(12, 12),
        new Point(150, 12),
        new Point(30, 30),
        new Point(30, 10),
        new Point(70, 80),
        new Point(40, 40),
    };
    /**
     * Only items 1, 5, 6, 7 and 10 have a pointer, so a reader must check an entry for null before
     * using it; item 10 repeats item 5's (158, 166).
     */
    public static final Point[] pointerPositions = {
        null,
        new Point(160, 184),
        null,
        null,
        null,
        new Point(158, 166),
        new Point(100, 166),
        new Point(43, 166),
        null,
        null,
        new Point(158, 166),
    };
    /**
     * 13 exactly where pointerPositions holds a Point and 0 where it is null; keep the two in step.
     */
    public static final int[] pointerFrames = {
        0,
        13,
        0,
        0,
        0,
        13,
        13,
        13,
        0,
        0,
        13,
    };
    
    /**
     * Holds 21 values in three groups of seven, each group ending in 0xff000000; its length
     * differs from the eleven-item tables, so it does not line up one to one with them.
     */
    public static final int[] colors = {
        0xff000090,
        0xff900090,
        0xff000090,
        0xff900090,
        0xff000090,
        0xff900090,
        0xff000000,
        0xff000090,
        0xff009090,
        0xff900090,
        0xff009090,
        0xff000090,
        0xff900090,
        0xff000000,
        0xff000090,
        0xff900090,
        0xff900000,
        0xff900090,
        0xff000090,
        0xff900090,
        0xff000000,
    };
    
    /**
     * Index 0 is "OFF", so the index of each label equals the volume level.
     */
    public static final String[] volumeLabels = {
        "OFF", "1", "2", "3", "4", "5"
    };
    
    /**
     * OFF sits at index 0 and ON at index 1, matching volumeLabels, where index 0 is also OFF.
     */
    public static final String[] toggleLabels = {
        "OFF", "ON"
    };
    
    /**
     * Each item is a compile-time constant joined from literals; <br/> marks a forced break that
     * WrappedText pads with spaces and splits into its own word, so "rack<br/>up" in item 8 breaks
     * between rack and up, and "<br/><br/>" in item 2 ends the line and then adds one empty line.
     */
    public static final String[] tutorialTexts = {
        // item 0
        "Welcome to <br/>"
        + "SPRING!<br/>"
        + "<br/>"
        + "Hello I'm Tutorbot and I'm here to teach you how to play. "
        + "Press key '0' on your keypad to move on to the next screen.",
        // item 1
        "You can press the<br/>"
        + "softkeys at any<br/>"
        + "time to pause the game. <br/>"
        + "<br/>"
        + "From the Pause menu you can skip the tutorial and start playing for real.<br/>"
        + "<br/>"
        + "Press '0' again...",
        // item 2,
        "The aim is to collect (tag) as many of the blocks at the top of the screen"
        + " as you can before your time runs out. Hold down any key on the keypad"
        + " to compress Spring, then let go to take off.<br/><br/>"
        + "Try it now.",
        // itme 3
        "You didn't jump high enough to hit the blocks, try holding the button down for longer.",
        // item 4
        "Good jump!<br/>"
        + "<br/>"
        + "The arrow above <br/>"
        + "Spring's head shows you in which direction you will jump when you release the button.  "
        + "Use this to tag all the blocks you missed on your last jump.",
        // item 5
        "Nice one, you tagged three rows! <br/>"
        + "Look out for white and gold blocks, they add extra seconds to your time depending on which "
        + "row they are in (gold blocks always give you 10 seconds)."
        + "  Try and grab the white one now...",
        // item 6
        "Well Done, that's given you 8 seconds!<br/>"
        + "<br/>"
        + "Your progress through the game is measured in 'Rows', "
        + "this is how many rows of blocks you have tagged and is displayed on the score bar."
        + "  Every fifty rows there is a big time bonus!",
        // item 7
        "To rack up a big score remember: "
        + "blocks on the bottom row are worth 1 point, 2 points on the middle row and 3 on the top row. "
        + "Your score is then multiplied by how many blocks you tag in one jump",
        // item 8
        "And if you want to rack<br/>up a really huge score,<br/>collect the time blocks as quickly as "
        + "you can and remember that you can change direction in the air by pressing any key...",
        // item 9
        "That's about it, there is not much more I can teach you!<br/>"
        + "<br/>"
        + "I expect you are about ready to get jumping now, so let's get the game started...<br/>"
        + "<br/>"
        + "Good Luck!",
        // item 10
        "Ooops! I think you are about to run out of time, better have some more "
        + "since you are just learning the ropes...",
    };
}
