package Base;

//для передачи объекта управления гуями гейм коммонс, например - положение для флоат текста
public interface GameCommonsExtender
{
	/**
	 * Fills points[0] and points[1] with a vertical range; points[1] is expected to be at least
	 * points[0].
	 */
	void getFloatScreenSpace(int [] points);	
}
