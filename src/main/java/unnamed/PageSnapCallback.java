/*
 * Ends a page move: subtracts the target x from location, stores it as contentOffset.x and zeroes
 * scrollOffset.x.
 */
package unnamed;

final class PageSnapCallback implements ArgCallback
{
    PageSnapCallback(PagedView pagedView)
    {
    }

    public final void invoke(Component component, Object target)
    {
        component.location.x -= ((Point) target).x;
        ((PagedView) component).contentOffset.x = ((Point) target).x;
        ((PagedView) component).scrollOffset.x = 0;
    }
}
