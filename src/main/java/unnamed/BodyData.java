package unnamed;

/**
 * The user data of a physics body: PhysicsBody.read builds one from the name stored with the
 * body, and copying a body copies it.
 */
public interface BodyData
{
    /**
     * name and flags are the values stored with the body. copy gives a copied body its own data
     * object.
     */
    public BodyData create(String name, int flags);

    public BodyData copy();
}
