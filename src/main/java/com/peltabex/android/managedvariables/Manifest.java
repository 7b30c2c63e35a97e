/*
 * Provides the C2D_MESSAGE permission name for this package; its value matches every other copy.
 */
package com.peltabex.android.managedvariables;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "com.wellevex.eahdragons.permission.C2D_MESSAGE";
	}
}
