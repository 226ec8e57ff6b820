/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.welmevan.animal.collections.notify;

class EmptyNotifyPlaceholder {
}
