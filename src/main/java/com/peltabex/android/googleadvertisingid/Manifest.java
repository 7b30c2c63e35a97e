/*
 * Holds the same C2D_MESSAGE permission string, named under the app's package, not this one.
 */
package com.peltabex.android.googleadvertisingid;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "com.wellevex.eahdragons.permission.C2D_MESSAGE";
	}
}
