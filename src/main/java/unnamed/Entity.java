package unnamed;

/** A small abstract base class for any simulation object. */
public abstract class Entity
{
	/** The active state of the object. */
	public boolean active = false;
	
	/** The location to draw the object at. */
	public ZeroPoint location = new ZeroPoint();
	
	/** This class cannot be instantiated directly. */
	public Entity()
	{
	}
}
