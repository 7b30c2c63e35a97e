/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package net.hockeyapp.unity;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.example.app.permission.C2D_MESSAGE";
  }
}
