/*
 * Reads two flags, and apply does nothing unless sugestRate is set.
 */
package Moduls.indirectevents;

import Base.GameCommons;

import com.welvoto.framework.FrameWork;

import java.io.DataInputStream;

public class HeroEventNewLevel extends HeroEvent {

	private boolean isRateGame;
	private boolean sugestRate;

	public void loadFromStream(DataInputStream dis) throws Exception {
		// The read order is sugestRate first, then isRateGame.
		sugestRate = dis.readBoolean();

		isRateGame = dis.readBoolean();

	}

	public void apply() throws Exception {
		if (sugestRate) {
			// The rate menu needs both a rating system and isRateGame false. In every other case
			// the share menu opens instead.
			if (FrameWork.getInstance().hasRatingSystem() && !isRateGame) {
				GameCommons.instance.startRateMenu();
			} else {
				GameCommons.instance.startShareMenu();
			}
		}
	}

	public void onAfterDataVersionApply() throws Exception {
	}

}
