/*
 * A Point that starts at (0, 0), reset by both super() and its own constructor.
 */
package unnamed;

public class ZeroPoint extends Point{
    public ZeroPoint(){
        reset();
    }
}
