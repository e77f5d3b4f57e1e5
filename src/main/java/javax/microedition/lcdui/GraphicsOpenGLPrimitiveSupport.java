/*
 * Precomputes lookup data for drawing shapes: unit-circle points at three resolutions and stroke
 * paths for the digits 0 to 9. The tables are package-visible static arrays, filled once when the
 * class loads.
 */
package javax.microedition.lcdui;

public class GraphicsOpenGLPrimitiveSupport {
	static final int CIRCLE_STEPS_SMALL = 22;
	static final int CIRCLE_STEPS_MEDIUM = 44;
	static final int CIRCLE_STEPS_BIG = 66;
	
	static float[][] circleBufferSmall = new float[CIRCLE_STEPS_SMALL][2];
	static float[][] circleBufferMedium = new float[CIRCLE_STEPS_MEDIUM][2];
	static float[][] circleBufferBig = new float[CIRCLE_STEPS_BIG][2];
	
	/**
	 * Each digit is a polyline whose points are joined in order, on a grid with x from 1 to 7 and
	 * y from 0 to 8.
	 */
	static float[][][] numbersArray = {
		// 0
		{
			{ 1, 0 },
			{ 7, 0 },
			{ 7, 8 },
			{ 1, 8 },
			{ 1, 0 }
		},
		// 1
		{
			{ 4, 0 },
			{ 4, 8 }
		},
		// 2
		{
			{ 1, 3 },
			{ 1, 0 },
			{ 7, 0 },
			{ 7, 3 },
			{ 1, 8 },
			{ 7, 8 }
		},
		// 3
		{
			{ 1, 0 },
			{ 7, 0 },
			{ 1, 4 },
			{ 7, 4 },
			{ 1, 8 }
		},
		// 4
		{
			{ 7, 0 },
			{ 1, 6 },
			{ 7, 6 },
			{ 7, 0 },
			{ 7, 8 }
		},
		// 5
		{
			{ 7, 0 },
			{ 1, 0 },
			{ 1, 3 },
			{ 7, 3 },
			{ 7, 8 },
			{ 1, 8 }
		},
		// 6
		{
			{ 7, 0 },
			{ 1, 0 },
			{ 1, 8 },
			{ 7, 8 },
			{ 7, 3 },
			{ 1, 3 }
		},
		// 7
		{
			{ 1, 0 },
			{ 7, 0 },
			{ 7, 3 },
			{ 1, 8 },
		},
		// 8
		{
			{ 1, 0 },
			{ 7, 0 },
			{ 7, 8 },
			{ 1, 8 },
			{ 1, 0 },
			{ 1, 4 },
			{ 7, 4 }
		},
		// 9
		{
			{ 1, 8 },
			{ 7, 6 },
			{ 7, 0 },
			{ 1, 0 },
			{ 1, 6 },
			{ 7, 6 }
		}
	};
	
	static {
		// Point i sits at angle i·2π/steps, so with 22 steps point 11 is about (-1, 0); the angle
		// 2π itself is not stored, and index 0 gives the same point.
		double PI2 = Math.PI * 2;
		for (int i = 0; i < CIRCLE_STEPS_SMALL; ++i) {
			circleBufferSmall[i][0] = (float) Math.cos(i * PI2 / (double)CIRCLE_STEPS_SMALL);
			circleBufferSmall[i][1] = (float) Math.sin(i * PI2 /(double)CIRCLE_STEPS_SMALL);
		}
		for (int i = 0; i < CIRCLE_STEPS_MEDIUM; ++i) {
			circleBufferMedium[i][0] = (float) Math.cos(i * PI2 / (double)CIRCLE_STEPS_MEDIUM);
			circleBufferMedium[i][1] = (float) Math.sin(i * PI2 /(double)CIRCLE_STEPS_MEDIUM);
		}
		for (int i = 0; i < CIRCLE_STEPS_BIG; ++i) {
			circleBufferBig[i][0] = (float) Math.cos(i * PI2 / (double)CIRCLE_STEPS_BIG);
			circleBufferBig[i][1] = (float) Math.sin(i * PI2 /(double)CIRCLE_STEPS_BIG);
		}
	}
}
