/*
 * Stand-in for the dou361 update library's check type (no registry serves it): autoupdate checks
 * silently and only speaks when an update is offered; checkupdate also reports "no update" and
 * errors to the check listener.
 */
package com.dou361.update.type;

public enum UpdateType {
    autoupdate, checkupdate
}
