/*
 * Stand-in for the dou361 update library's check listener (no registry serves it), under the names
 * the callers use: a() when no newer version exists, a(code, message) when the check failed. Only a
 * "checkupdate" check reports to it.
 */
package com.dou361.update.c;

public abstract class b_2 {
    public abstract void a();

    public abstract void a(int code, String message);
}
