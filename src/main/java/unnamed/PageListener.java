package unnamed;

/**
 * Listener type a PagedView is built with; nothing is called on it.
 */
public interface PageListener
{
}
