/*
 * Receives GUI events as callbacks: every method has an empty body and the soft-prefix query
 * returns an empty string, so an instance ignores all events. A subclass overrides only the events
 * it handles.
 */
package SyleNor;

public class GUIHandlerEvents
{
	/**
	 * Returns an empty string for any softId.
	 */
	public String guiHandlerEventsGetSoftPrefix(int softId)
	{
		return "";
	}
	public void functionate()
	{}
	public void onWorldMapChanged()
	{}
	public void onWorldMapSelected()
	{
		
	}
	public void onInventoryChanged(int slotInd)
	{
		
	}
	public void onInventorySelected(int slotInd)
	{
		
	}
	public void onInventoryBackSelected()
	{
		
	}
	public void onInventoryFixSelected()
	{
		
	}
	public void onTextListChanged(int textId)
	{
		
	}
	public void onTextListSelected(int textId)
	{
		
	}
	/**
	 * The flag tells whether the back action came from a background click rather than a direct
	 * selection.
	 */
	public void onTextListBackSelected(boolean byBackgroundClick)
	{
		
	}
	public void onNumberChanged(int value)
	{
		
	}
	public void onNumberCancel()
	{
		
	}
	public void onNumberSelected(int value)
	{
		
	}
	public void onTextChanged(String value)
	{
		
	}
	public void onTextSelected(String value)
	{
		
	}
	public void onTextDeclane()
	{
		
	}
	/**
	 * Carries the chosen answer and whether it came from a background click.
	 */
	public void onYesNoSelected(boolean value, boolean byBackgroundClick)
	{
		
	}
	public void onYesNoChanged()
	{
		
	}
	public void onOKSelected()
	{
		
	}
	public void onOKChanged()
	{
		
	}
	public void onEnableMenu()
	{
		
	}
	public void onDisableMenu(Object contextForCloseableMenu,
			Object contextForWillMenu)
	{
		
	}
	public void onStartShowMenus()
	{
		
	}
	public void onEndShowMenus()
	{
		
	}
	public void onMenuContentChanged()
	{
		
	}
}
