/*
 * Declares an empty package-private class with no members.
 */
package com.welmevan.animal.collections.dialogs;

class PlaceholderDialogThree {}
