package com.rensavan.mcteunofficial;

import host.HostRunner;
import org.junit.jupiter.api.BeforeAll;

import java.nio.file.Files;
import java.nio.file.Path;

/** Boots the host runner once per test class (Surefire forks a JVM per class), with the mod's chat log on. */
public abstract class HostTest {
    protected static Path gameDir;

    @BeforeAll
    static void boot() throws Exception {
        gameDir = Files.createTempDirectory("mcte");
        Files.createDirectories(gameDir.resolve("mattyaeditor"));
        Files.writeString(gameDir.resolve("mattyaeditor/config.json"), "{\"configVersion\": 2, \"chatLog\": true}");
        HostRunner.boot(gameDir);
    }

    /** Plays the actions in order and answers all they printed. */
    protected static String act(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(HostRunner.act(line));
        return out.toString();
    }
}
