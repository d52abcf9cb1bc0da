/*
 * Turns one byte array into another and may fail with GeneralSecurityException.
 */
package d.f.b.c.g.a;

import java.security.GeneralSecurityException;

public interface qx1 {
    byte[] a(byte[] input) throws GeneralSecurityException;
}
