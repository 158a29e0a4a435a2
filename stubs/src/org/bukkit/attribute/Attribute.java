// Stand-in for the Paper server API.
package org.bukkit.attribute;

public enum Attribute { MAX_HEALTH }
