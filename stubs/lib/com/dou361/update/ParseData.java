/*
 * Stand-in for the dou361 update library's response parser (no registry serves it), under the
 * library's names: parse(json) turns the check URL's answer into the library's update bean (bean.Update).
 */
package com.dou361.update;

public abstract class ParseData {
    public abstract Object parse(String json);
}
