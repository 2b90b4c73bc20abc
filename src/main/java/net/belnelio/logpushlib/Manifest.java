/*
 * Exposes the C2D_MESSAGE permission name as a constant in this package.
 */
package net.belnelio.logpushlib;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "jp.jaltetor.ghost.permission.C2D_MESSAGE";
  }
}
