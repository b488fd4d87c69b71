/*
 * Stand-in for the dou361 update library's response parser (no registry serves it), under the name
 * the callers use: a(json) turns the check URL's answer into the library's update bean (a.a_2).
 */
package com.dou361.update;

public abstract class a_2 {
    public abstract Object a(String json);
}
