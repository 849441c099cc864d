// Stand-in for Fabric Loader's net.fabricmc.api.ModInitializer: the "main" entrypoint named in fabric.mod.json.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
