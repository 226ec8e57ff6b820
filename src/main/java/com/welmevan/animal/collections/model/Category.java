package com.welmevan.animal.collections.model;

/**
 * A category record of the server's lists. Only its type is used, by ObjectJson.getType.
 */
public class Category {
}
