/*
 * Loads named images in one or more steps and keeps them decoded in a static Hashtable keyed by
 * name. Each step's stream comes either from a record store (byDump) or from a network request,
 * which can also be saved to a record store for later use. getImage looks up a name and returns
 * null for unknown ones.
 */
package Base;

import com.welvoto.framework.FrameWork;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ImagesCach {
	public static Hashtable imagesCach = new Hashtable();
	public static String lastName = null;
	/**
	 * Returns the first record-store index after the ones this load covers, read back from a
	 * one-element array that loadCachIOS fills.
	 */
	public static int loadCach(String loadText, String loadText2, int incomeStore, int[] levels, boolean byDump, boolean dumping, int reqCode) throws Exception {
		int[] input = new int[1];
		loadCachIOS(loadText, loadText2, incomeStore, levels, byDump, dumping, reqCode, input);
		return input[0];
	}
	
	public static void loadCachIOS(String loadText, String loadText2, int incomeStore, int[] levels, boolean byDump, boolean dumping, int reqCode, int[] res) throws Exception {
		int step = 0, totalSteps = 1;
		NetRequest request = new NetRequest();
		// Only step 0's stream carries totalSteps, and the loop runs that many steps. For example,
		// incomeStore 10 and totalSteps 3 use stores 10, 11 and 12 and return 13.
		do {
			Com.PrBarTh.setText((byDump ? "[\u041a\u044d\u0448]" : "[\u0421\u0435\u0442\u044c]") + loadText + " " + (step + 1) + "/" + totalSteps);
			///////////////////////////
			if (byDump) {
				if (dumping) {
					request.dis = Com.connectToRSForNetResources(incomeStore + step);
				}
			} else {
				request = new NetRequest(dumping);
				request.writeHeader(1000000);
				request.dos.writeInt(reqCode);
				for (int i = 0; i < levels.length; i++) {
					request.dos.writeInt(levels[i]);
				}
				request.dos.writeInt(step);
				Com.sendRequest(request);
				// Skips the reply's leading int before the step payload.
				request.dis.readInt();
				if (dumping) {
					Com.dumpToRSForNetResources(incomeStore + step, request.savedBytes);
					//теперь буфер в дампе
					request.savedBytes = null;
				}
			}
			if (step == 0) {
				totalSteps = request.dis.readInt();
			}
			int count = request.dis.readInt();
			for (int i = 0; i < count; i++) {
				Com.PrBarTh.setText(loadText2 + " " + i + "/" + count);
				String key = request.dis.readUTF();
				// Kept so that a failure while decoding leaves the name of the image being read.
				lastName = key;
				byte[] pb = new byte[request.dis.readInt()];
				request.dis.readFully(pb);
				Image image = Image.createImage(pb, 0, pb.length);
				// A repeated name replaces the earlier image.
				imagesCach.put(key, image);
				FrameWork.getInstance().freeableImage(image);
			}
			request.dis.close();
			step++;
		} while (step < totalSteps);
		res[0] = incomeStore + totalSteps;
	}
	
	public static Image getImage(String name) {
		return (Image)imagesCach.get(name);
	}
}
