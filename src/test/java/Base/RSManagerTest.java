/*
 * Checks that RSManager's cache name queue matches whole names: removing map_1 leaves map_12, and
 * adding map_1 back returns the '*'-joined queue.
 */
package Base;

import static org.junit.Assert.assertEquals;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(PortTestRunner.class)
public class RSManagerTest {
	@Test
	public void theCacheQueueMatchesWholeNames() {
		RSManager.addCacheNameToQueue("map_1");
		RSManager.addCacheNameToQueue("map_12");
		RSManager.removeCacheNameFromQueue("map_1");
		assertEquals("map_12", RSManager.getCachedQueue());
		assertEquals("map_1*map_12", RSManager.addCacheNameToQueue("map_1"));
	}
}
