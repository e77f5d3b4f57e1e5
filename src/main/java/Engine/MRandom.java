/*
 * Park-Miller generator: nextInt multiplies x by 48271 modulo 2^31-1, splitting with q and r so
 * products fit a long, then scales x into [0, n).
 */
package Engine;

//Park Miller pseudorandom number generator

public class MRandom
{
	
	final static long modulus = (1l << 31)-1;
	final static long multiplyer = 48271;
	final static long q = 44488;
	final static long r = 3399;
	
	public long x;
	
	
	public MRandom(long startX)
	{
		x = startX;
	}
	
	
	public long nextInt(long n)
	{
		long t = multiplyer*(x%q)-r*(x/q);
		if (t>0)
			x = t; 
		else 
			x = modulus + t;
		
		long res=x*n/modulus;
		return res;
	}


	public MRandom cloneTo()
	{
		MRandom clone = new MRandom(x);
		return clone;
	}
};
