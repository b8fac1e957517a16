/*
 * Stand-in for the Seventynine ad SDK (not available here): the settings the game writes.
 */
package seventynine.sdk;

import android.content.Context;

public class SeventynineConstants {
	public static String strPublisherId;
	public static Context appContext;
}
