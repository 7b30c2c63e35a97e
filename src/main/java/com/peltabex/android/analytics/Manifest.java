/*
 * Exposes the app-wide C2D_MESSAGE permission name as a constant in this package.
 */
package com.peltabex.android.analytics;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "com.wellevex.eahdragons.permission.C2D_MESSAGE";
	}
}
