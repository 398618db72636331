package unnamed;

/**
 * Sines of one full turn in steps of 1/256 radian (entry i is sin(i / 256)), 15-bit fixed
 * point, for Matrix2D.setAngle, which indexes it with the upper 16 bits of an 8.24 angle.
 */
public class SinTable
{
    /**
     * 1609 entries reach 1608 / 256 ≈ 6.28, one full turn.
     */
    public static final short[] values = new short[1609];

    static
    {
        for (int i = 0; i < values.length; i++)
        {
            // 32767 makes sin = 1 still fit in a short.
            values[i] = (short)(Math.sin(i / 256.0) * 32767);
        }
    }
}
