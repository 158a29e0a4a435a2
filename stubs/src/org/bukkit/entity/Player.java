// Stand-in for the Paper server API.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

// A player holds its state and keeps, and prints, what it is sent as plain text.
public class Player extends HumanEntity implements CommandSender, ProjectileSource {
    private final String name;
    private final UUID id;
    private final PlayerInventory inventory = new PlayerInventory();
    private final AttributeInstance maxHealth = new AttributeInstance(20);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final List<String> received = new ArrayList<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private Vector velocity = new Vector(0, 0, 0);
    private double health = 20;
    private int food = 20;
    private float saturation = 5;
    private int level;
    private float exp;
    private boolean op;
    private String actionBar;

    public Player(String name, Location location) {
        super(location);
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() { return id; }
    @Override public String getName() { return name; }
    /**
     * Any permission is granted exactly when the player is op; Bukkit also consults permission
     * attachments and each permission's default.
     */
    @Override public boolean hasPermission(String permission) { return op; }
    public void setOp(boolean op) { this.op = op; }
    public List<String> received() { return received; }
    public PlayerInventory getInventory() { return inventory; }
    public void closeInventory() { }
    public void updateInventory() { }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public double getHealth() { return health; }
    public AttributeInstance getAttribute(Attribute attribute) { return maxHealth; }
    public int getFoodLevel() { return food; }
    public void setFoodLevel(int food) { this.food = food; }
    public float getSaturation() { return saturation; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    /**
     * These setters keep nothing, so exhaustion, fire, freeze, fall distance and no-damage ticks
     * never take effect.
     */
    public void setExhaustion(float exhaustion) { }
    public void setFireTicks(int ticks) { }
    public void setFreezeTicks(int ticks) { }
    public void setFallDistance(float distance) { }
    public void setNoDamageTicks(int ticks) { }
    public void playSound(Entity entity, Sound sound, float volume, float pitch) { }
    public Collection<PotionEffect> getActivePotionEffects() { return List.copyOf(effects.values()); }
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    public void setHealth(double health) {
        // Health 0 is simply stored, with no death or event, where Bukkit's setHealth(0) kills the
        // player.
        if (health < 0 || health > maxHealth.getValue()) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth.getValue() + ": " + health);
        }
        this.health = health;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public boolean addPotionEffects(Collection<PotionEffect> effects) {
        effects.forEach(this::addPotionEffect);
        return true;
    }

    @Override
    public void sendMessage(Component message) { receive(plain(message)); }

    @Override
    public void sendActionBar(Component message) {
        String text = plain(message);
        // A repeat of the last action-bar text is dropped here; Bukkit shows every one.
        if (!text.equals(actionBar)) {
            actionBar = text;
            receive("[bar] " + text);
        }
    }

    @Override
    public void showTitle(Title title) { receive("[title] " + plain(title.title()) + " " + plain(title.subtitle())); }

    private static String plain(Component component) { return PlainTextComponentSerializer.plainText().serialize(component); }

    private void receive(String text) {
        received.add(text);
        System.out.println("[" + name + "] " + text.strip());
    }
}
