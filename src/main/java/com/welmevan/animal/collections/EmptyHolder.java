/*
 * Declares a package-private class with no fields, methods or behaviour.
 */
package com.welmevan.animal.collections;

class EmptyHolder {
}
