package unnamed;

public class Point {
    public int x;
    public int y;
    /**
    * default construvtor
    */
    public Point() {
        reset();
    }
    /**
    * constructor
    */
    public Point(int x, int y) {
        // Values are stored as given, with no range check; negatives are allowed.
        this.x = x;
        this.y = y;
    }
    /**
    * reset to zero
    */
    public void reset() {
        x = 0;
        y = 0;
    }
    /**
    * set a value
    */
    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
