// Replacement for Architectury's dev.architectury.platform.Mod: keeps the configuration screen factory for the mod list.
package dev.architectury.platform;

import net.minecraft.client.gui.screens.Screen;

public final class Mod {
    private ConfigurationScreenProvider configurationScreen;

    public void registerConfigurationScreen(ConfigurationScreenProvider provider) {
        this.configurationScreen = provider;
    }

    /** Host side: the factory the mod list's config button uses (null when none was registered). */
    public ConfigurationScreenProvider getConfigurationScreen() {
        return configurationScreen;
    }

    public interface ConfigurationScreenProvider {
        Screen provide(Screen parent);
    }
}
