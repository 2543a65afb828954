package unnamed;

public class Vector2 extends Point{
    public Vector2(){
        // Point's default constructor has already zeroed x and y by now.
        reset();
    }
}
