/*
 * Holds permission name strings. MIPUSH_RECEIVE spells out the app package literally, so it must
 * change together with the package.
 */
package org.galdalin.kwjzew;

public final class Manifest
{
	public static final class permission
	{
		public static final String MIPUSH_RECEIVE = "org.galdalin.kwjzew.permission.MIPUSH_RECEIVE";
		public static final String RECORD_AUDIO="android.permission.RECORD_AUDIO";
	}
}
