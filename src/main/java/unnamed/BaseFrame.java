/*
 * Empty abstract base that ImageFrame extends; it adds no state or behaviour.
 */
package unnamed;

public abstract class BaseFrame
{

    protected BaseFrame()
    {
    }
}
