/*
 * Fabric's main entry point: onInitialize hands all shared setup to MCTEUnoffficialCommon.init().
 */
package com.rensavan.mcteunofficial.fabric;

import com.rensavan.mcteunofficial.MCTEUnoffficialCommon;

import net.fabricmc.api.ModInitializer;

public class MCTEUnoffficialFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        MCTEUnoffficialCommon.init();
    }
}
