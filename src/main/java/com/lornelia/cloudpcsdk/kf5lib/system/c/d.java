/*
 * Answer of one help-desk request: a(body) when the platform answered, b(error) when it could not be reached.
 */
package com.lornelia.cloudpcsdk.kf5lib.system.c;

public interface d {
    void a(String result);

    void b(String error);
}
