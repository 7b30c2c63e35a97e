/*
 * Mirrors the app's C2D_MESSAGE permission constant here, with a value identical to the others.
 */
package rx.android;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "com.wellevex.eahdragons.permission.C2D_MESSAGE";
	}
}
