/*
 * Declares the C2D_MESSAGE permission constant in the package its value itself names.
 */
package com.wellevex.eahdragons;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "com.wellevex.eahdragons.permission.C2D_MESSAGE";
	}
}
