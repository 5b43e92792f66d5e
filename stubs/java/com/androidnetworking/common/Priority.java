// Stand-in for Fast Android Networking (com.androidnetworking), not served by any registry:
// the request priorities. The stand-in accepts them as hints and runs every request the same way.
package com.androidnetworking.common;

public enum Priority {
    MEDIUM,
    HIGH,
    IMMEDIATE
}
