package com.rensavan.mcteunofficial;

import host.HostRunner;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

/** Boots the host runner once per test class (Surefire forks a JVM per class) in a game directory that JUnit
 *  deletes afterwards, with the mod's chat log on. */
public abstract class HostTest {
    /**
     * The directory is static, so one directory serves every test in the class, and its state
     * carries over from test to test.
     */
    @TempDir
    protected static Path gameDir;

    @BeforeAll
    static void boot() throws Exception {
        Files.createDirectories(gameDir.resolve("mattyaeditor"));
        // The config is written before boot so the runner starts with the chat log on; the
        // "[chat]" lines the tests match depend on it.
        Files.writeString(gameDir.resolve("mattyaeditor/config.json"), "{\"configVersion\": 2, \"chatLog\": true}");
        HostRunner.boot(gameDir);
    }

    /** Plays the actions in order and answers all they printed. */
    protected static String act(String... lines) {
        StringBuilder out = new StringBuilder();
        // Outputs are concatenated in order, so a match can span the output of several actions.
        for (String line : lines) out.append(HostRunner.act(line));
        return out.toString();
    }

    /** Holds the editor, resets the selection and clicks the two corners ("x y z"). */
    protected static String select(String a, String b) {
        // Resetting first makes the two uses set both corners anew instead of extending an older
        // selection.
        return act("hold mcteunofficial:editor", "key reset", "aim " + a, "use", "aim " + b, "use");
    }

    protected static ServerLevel level() {
        // This is the integrated server's world, so blocks and entities read here are the
        // server's.
        return Minecraft.getInstance().getSingleplayerServer().overworld();
    }

    protected static Block at(int x, int y, int z) {
        return level().getBlockState(new BlockPos(x, y, z)).getBlock();
    }
}
