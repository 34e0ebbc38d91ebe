/*
 * Holds one mutable default height of 80 for rendering.
 */
package unnamed;

public final class RenderSettings
{
    public int defaultHeight = 80;

}
