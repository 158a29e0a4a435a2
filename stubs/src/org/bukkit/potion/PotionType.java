// Stand-in for the Paper server API.
package org.bukkit.potion;

public enum PotionType { HEALING, STRONG_HEALING, SWIFTNESS, STRENGTH, REGENERATION, FIRE_RESISTANCE, WATER }
