/*
 * Package-private three-state result: granted, denied, or not found.
 */
package com.prirotia.hyphenate.runtimepermissions;

enum Permissions {
    GRANTED,
    DENIED,
    NOT_FOUND
}
