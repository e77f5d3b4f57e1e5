/*
 * A single battle command: which unit, its target index or point, the order type, a bush index and
 * one extra value. saveToStream writes 25 bytes: six 4-byte ints plus orderType as one byte, after
 * the target coordinates.
 */
package ralroto;

import java.io.DataOutputStream;

public class BattleOrder {

public static final byte ORDER_TO_UNIT = 0;
public static final byte ORDER_RAGE = 1;

public static final byte ORDER_BOTTLE = 2;

public int unitInd;

public int targetInd;
public byte orderType;
public int targetX, targetY;


public int bushInd;
public int value2;

public BattleOrder(int unitInd_, int targetInd_, int targetX_, int targetY_, byte orderType_, int bushInd_, int value2_) {
	unitInd = unitInd_;
	targetInd = targetInd_;
	targetX = targetX_;
	targetY = targetY_;
	orderType = orderType_;

	bushInd = bushInd_;
	value2 = value2_;
}

public void saveToStream(DataOutputStream dos) throws Exception {
	dos.writeInt(unitInd);
	dos.writeInt(targetInd);
	dos.writeInt(targetX);
	dos.writeInt(targetY);
	dos.writeByte(orderType);
	dos.writeInt(bushInd);
	dos.writeInt(value2);
}

}
