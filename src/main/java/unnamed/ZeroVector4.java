package unnamed;

/**
 * Class representing a 4 float vector whose components are all zero.
 */
public final class ZeroVector4 {

    /**
     * Constructor.
     */
    public ZeroVector4() {
    }

    /**
     * Builds a string containing four zeros between square brackets.
     * 
     * @return formatted coordinates as a String.
     */
    public final String toString() {
        // Uses the shared GameUtils buffer, so the String is built before it is returned.
        return GameUtils.toBuffer("[")
                             .append(0f).append(',')
                             .append(0f).append(',')
                             .append(0f).append(',')
                             .append(0f)
                             .append(']')
                             .toString();
    }
}
