package Engine;

// Integer math for tiles, pathfinding and battle geometry.
// Directions 8D (screen y goes down): 0 up-right, 1 right, 2 down-right, 3 down,
// 4 down-left, 5 left, 6 up-left, 7 up; 8 = no direction
public class MathGame {

	public static int[][] direction8DToVect = {
		{1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {0, 0}
	};

	// division rounded towards minus infinity
	public static long floor(long a, long b) {
		long q = a / b;
		if ((a % b != 0) && ((a < 0) != (b < 0)))
			q--;
		return q;
	}

	// division rounded towards plus infinity
	public static long ceil(long a, long b) {
		return -floor(-a, b);
	}

	// integer square root (floor) by Newton's method
	public static long sqrtNewton(long n) {
		if (n <= 0)
			return 0;
		long x = n, y = (x + 1) / 2;
		while (y < x) {
			x = y;
			y = (x + n / x) / 2;
		}
		return x;
	}

	public static boolean isPointInCircle(int px, int py, int cx, int cy, int radius) {
		long dx = px - cx, dy = py - cy;
		return dx * dx + dy * dy <= (long) radius * radius;
	}

	// direction of the vector by 45-degree sectors, 8 for a zero vector
	public static int fromVectorToDirection8D(int vx, int vy) {
		if (vx == 0 && vy == 0)
			return 8;
		long ax = Math.abs((long) vx), ay = Math.abs((long) vy);
		// tan(22.5) ~ 0.4142
		if (ay * 10000 <= ax * 4142)
			return vx > 0 ? 1 : 5;
		if (ax * 10000 <= ay * 4142)
			return vy > 0 ? 3 : 7;
		if (vx > 0)
			return vy > 0 ? 2 : 0;
		return vy > 0 ? 4 : 6;
	}

	public static int[] direction8DToNormalVector(int direction) {
		return new int[] {direction8DToVect[direction][0], direction8DToVect[direction][1]};
	}

	// count of 45-degree turns from one direction to the other (0..4)
	public static int getOrthoStepBetweenTwoDirections8D(int direction0, int direction1) {
		int d = Mystery.fixValToRange(direction0 - direction1, 8);
		return d > 4 ? 8 - d : d;
	}
}
