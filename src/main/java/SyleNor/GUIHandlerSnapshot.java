/*
 * Holds the three values needed to put a GUI handler back into an earlier state: its event
 * listener, its bottom activity and whether it animates fast.
 */
package SyleNor;

public class GUIHandlerSnapshot
{
		public GUIHandlerEvents eventListener = null;
		public GUIBaseActivity bottomActivity = null;
		public boolean fastAnim = false;
		public GUIHandlerSnapshot(GUIHandlerEvents _eventListener, GUIBaseActivity _bottomActivity, boolean _fastAnim)
		{
			eventListener = _eventListener;
			bottomActivity = _bottomActivity;
			fastAnim = _fastAnim;
		}
}
