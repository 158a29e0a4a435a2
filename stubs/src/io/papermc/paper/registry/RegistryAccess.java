// Stand-in for the Paper server API.
package io.papermc.paper.registry;

import org.bukkit.Registry;

public final class RegistryAccess {
    private static final RegistryAccess INSTANCE = new RegistryAccess();

    public static RegistryAccess registryAccess() { return INSTANCE; }

    public <T> Registry<T> getRegistry(RegistryKey<T> key) { return key.registry; }
}
