/*
 * Declares a package-private class with no members or behaviour at all.
 */
package com.welmevan.animal.collections;

class EmptyMarker {
}
