/*
 * Repeats the app's C2D_MESSAGE permission constant within this package.
 */
package com.peltabex.android.unitybinding;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "com.wellevex.eahdragons.permission.C2D_MESSAGE";
	}
}
