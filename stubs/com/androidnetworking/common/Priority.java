// Stand-in for Fast Android Networking's Priority (not served by Maven Central). Requests run in
// the order they are sent, so the priority is only recorded.
package com.androidnetworking.common;

/**
 * Only MEDIUM here; the library also has LOW, HIGH and IMMEDIATE.
 */
public enum Priority {
    MEDIUM
}
