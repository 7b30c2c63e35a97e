package com.peltabex.android;

public final class Manifest {
	public static final class permission {
		/**
		 * Value carries the app's package, not com.peltabex.android, matching the declared
		 * permission.
		 */
		public static final java.lang.String C2D_MESSAGE = "com.wellevex.eahdragons.permission.C2D_MESSAGE";
	}
}
