/*
 * Offers small float helpers for rounding, arctangent, arcsine, matrix-to-Euler conversion,
 * integer distance estimates, a fast square root, clamping and interpolation. The arctangent is
 * built in layers: a rational polynomial, a range reduction, a sign split and a quadrant fix in
 * `atan2`. `asin` and `matrixToEuler` rely on those layers. Static scratch fields and a scratch
 * vector are overwritten on every call that uses them.
 */
package unnamed;

public final class MathUtil {

	/**
	 * Scratch values for `approxDistance`, overwritten on each call.
	 */
	private static int min;
	private static int max;
	private static int approx;

	// instances created and discarded when the class is loaded
	static {
		new ZeroVector4();
		new ZeroVector4();
		new ZeroVector4();
		new ZeroVector4();
		new ZeroVector4();
	}
	
	/* Rounds to the nearest whole number, halves away from zero */
	public static final float round(float angle) {
		// A cast to `int` truncates toward zero, so 2.5 becomes 3.0 → 3 and -2.5 becomes -3.0 →
		// -3.
		if(angle > 0.f)
			return (float)(int)(angle + .5f);
		else
		if(angle < 0.f)
			return (float)(int)(angle - .5f);
		else
			return 0.f;
	}
	
	/**
	 * atanPoly function used within atanPolyRange
	 */
	private static final float atanPoly(float s) {
	    float r = s * s;
	    return ((((16.15364f * r + 268.42548f) * r + 1153.0293f) * r + 1780.4064f) * r + 896.78595f) 
	    	/ (((((r + 58.95697f) * r + 536.2654f) * r + 1666.7838f) * r + 2079.335f) * r + 896.78595f) * s;
	}
	
	/**
	 * atanPolyRange takes argument in range [0..+inf) 
	 */
	private static final float atanPolyRange(float s) {
	    // Reduces the argument so the polynomial only sees small inputs. For example, s = 1 takes
	    // the middle branch, gives atanPoly(0/2) = 0, and returns pi/4.
	    if(s < 0.41421357f) // tan(pi/8)
	        return atanPoly(s);
	    else if(s > 2.4142137f) // tan(3*pi/8)
	        return (1.57079637f) - atanPoly(1.f/s); // pi/2
	    else
	        return (0.78539819f) + atanPoly((s-1.f)/(s+1.f)); // pi/4	
	}
	
	/**
	 * Arctangent for arguments of either sign
	 */
	private static float atanPositive(float s) {
	    // When s is zero it takes the else branch and returns -atanPolyRange(0), which is negative
	    // zero.
	    if(s > 0) 
	    	return atanPolyRange(s);
	    else 
	  	   	return -atanPolyRange(-s);
	}
	
	/**
	 * atan2
	 */
	public static float atan2(float y, float x) {
		// quick test for orientation
	    if (y + x == y) { 
	        // The sum y + x equals y when x is zero or too small to change y, so the angle is
	        // treated as vertical. For example, x = 0 and y = -3 gives -pi/2, and x = 0 and y = 0
	        // gives pi/2.
	        if (y >= 0) 
	        	return (1.57079637f); // pi/2
	        else 
	 		   return -(1.57079637f); // pi/2
	    }
	    
	    float answer = atanPositive(y / x);	// get basic answer
	    // Moves the result into the left half-plane. For example, y = 1 and x = -1 give atan(-1) =
	    // -pi/4, which becomes 3pi/4.
	    if(x < 0) {
		    if (answer <= 0) 
		    	answer = answer + 3.14159274f;	// pi
		  	else 
		  		answer = answer - 3.14159274f;	//pi
	    }
	    return answer;
	}
	
	/**
	 * asin
	 */
	public static float asin(float x) {
		boolean negate = false;
	    // Clamping keeps 1 - x*x from going negative, so the square root stays real.
	    x = MathUtil.clamp(x, -1.f, 1.f);
	    
	    if(x < 0) {
	        negate = true;
	        x = -x;
	    }
	    float y = (float)Math.sqrt(1 - x*x);
	 
	    float answer;
	    // For x above 0.7 the code uses pi/2 - atan(y/x), which keeps the argument at or below
	    // about 1. For example, x = 1 gives y = 0, and the result is pi/2.
	    if(x > 0.7) 
	        answer = (1.57079637f) - atanPositive(y / x); // pi/2
	    else 
	        answer = atanPositive(x / y);
	        
	    if(negate) 
	    	answer = -answer;

	    return answer;
	}

	/** Converts radians to degrees */
	public static float radToDeg(float rad) {
		// The multiplier is 180/pi.
		return rad * 57.29578f;
	}
	
	public static final void matrixToEuler(float[] m, Vector3 euler) {
		 // The input is a 16-element array, and m[4] acts as the sine of the z angle. Near ±1 the
		 // x angle is pinned to 0 and only y is solved. All outputs are in degrees.
		 if (m[4] > 0.998f) { // singularity at north pole
			 euler.x = 0.f * 57.29578f;
		     euler.y = atan2(m[2], m[10]) * 57.29578f;
		     euler.z = (1.57079637f) * 57.29578f;
		 } else 
		 if (m[4] < -0.998f) { // singularity at south pole
			 euler.x = 0.f * 57.29578f;
			 euler.y = atan2(m[2], m[10]) * 57.29578f;
		     euler.z = (-1.57079637f) * 57.29578f;
		 } else {
			 euler.x = atan2(-m[6], m[5]) * 57.29578f;
			 euler.y = atan2(-m[8], m[0]) * 57.29578f;
			 euler.z = asin(m[4]) * 57.29578f;                     
		 }
	}

	public static float round2(float value) {
		// Keeps two decimals. For example, 1.234 gives 1.239 * 100 = 123.9, which truncates to 123
		// and returns 1.23. Negative values truncate toward zero.
		return ((int)((value + 0.005f)*100)) / 100.f;
	}
	
	public static final float squaredLength(float x, float y) {
		return x * x + y * y;
	}
	
	public static final float length(float x, float y) {
		return (float)Math.sqrt(x * x + y * y);
	}
	
	public static final int squaredLength(int x, int y) {
		return x * x + y * y;
	}
	
	/**
	 * Estimates the length of (x, y) as an integer, using weights over 1024 after both inputs are
	 * truncated to `int`. For example, (3, 4) gives min 3 and max 4, so approx = 4028 + 1323 =
	 * 5351; since 4 < 48, 160 is subtracted to give 5191, and (5191 + 512) >> 10 = 5.
	 */
	public static final int approxDistance(float x, float y) {
		
		double newX = x;
		double newY = y;
		
		int xx = (int)newX;
		int yy = (int)newY;
		
		if ( xx < 0 ) xx = -xx;
		if ( yy < 0 ) yy = -yy;

		if ( xx < yy ) 
		{
			min = xx;
			max = yy;
		} 
		else 
		{
			min = yy;
			max = xx;
		}

		approx = ( max * 1007 ) + ( min * 441 );
		
		if ( max < ( min << 4 ))
			approx -= ( max * 40 );

		// add 512 for proper rounding
		return (approx + 512) >> 10;
	}
	
	public static final double sqrt(double x) {
	    long i;
	    double b, ex;
	    // Builds an initial guess from the bit pattern, then applies one averaging step, (b +
	    // x/b)/2, to refine it.
	    i = (long)Double.doubleToLongBits(x);             // bit level hack of the sqrt(x) initial value
	    i = (i >> 32) + 1072632448;
	    b = Double.longBitsToDouble(i << 31);
	    ex = x / b;
	    return (0.5 * (b+ex));	
	}
	
	public static final float clamp(float a, float min, float max)
	{
	    if (a <= min)
            return min;
        if (a >= max)
            return max;

        return a;
	}

	public static final void scaleVector(float scale, Vector3 source, Vector3 output)
	{
		output.set(source.x * scale,
			source.y * scale,
			source.z * scale);
	}

	public static float lerpAngle(float lerpAmount, float from, float to) {
	    // Wraps across 360 when the angles are more than 180 apart. For example, from 350 to 10
	    // moves `to` to 370, so an amount of 0.5 gives 360, which is returned as is, and an amount
	    // of 1 gives 370 % 360 = 10.
	    float length = Math.abs(to - from);
	    if (length > 180.f) {
	        if (to > from) from += 360.f;
	        else to += 360.f;
	    }
	    float angle = from + lerpAmount * (to - from);	    
	    return angle >= 0.f && angle <= 360.f ? angle : angle % 360.f;	    
	}
	
	private static final Vector3 tmpVector = new Vector3();
	public static final void lerpVector(Vector3 first, Vector3 second, float agent)
	{
		// Overwrites `first` with first*(1 - agent) + second*agent, using the shared `tmpVector`
		// as scratch.
		scaleVector(agent, second, tmpVector);
		
		first.scale(1.0f - agent);
		first.add(tmpVector);
	}
}
