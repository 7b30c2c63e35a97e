/*
 * Gives this package the identical C2D_MESSAGE permission constant, so every copy must match.
 */
package com.peltabex.android.googlepushservices;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "com.wellevex.eahdragons.permission.C2D_MESSAGE";
	}
}
