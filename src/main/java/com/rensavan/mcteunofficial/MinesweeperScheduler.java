/*
 * Delays Runnables by two server ticks, keeping one queue per server in a static map. schedule
 * appends a check; tick, hooked to the end of each server tick, counts queued checks down, runs
 * those that are due, and drops the server's entry once it is empty or the server stops.
 */
package com.rensavan.mcteunofficial;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public final class MinesweeperScheduler {

    private static final Map<MinecraftServer, ArrayDeque<PendingCheck>> CHECKS = new HashMap<>();
    private static boolean registered;

    private MinesweeperScheduler() {
    }

    public static void register() {
        if (registered) return;
        registered = true;
        TickEvent.SERVER_POST.register(MinesweeperScheduler::tick);
        LifecycleEvent.SERVER_STOPPED.register(CHECKS::remove);
    }

    public static void schedule(MinecraftServer server, Runnable check) {
        if (server == null) return;
        CHECKS.computeIfAbsent(server, ignored -> new ArrayDeque<>())
            .addLast(new PendingCheck(2, check));
    }

    private static void tick(MinecraftServer server) {
        ArrayDeque<PendingCheck> queue = CHECKS.get(server);
        if (queue == null) return;
        int count = queue.size();
        // Only entries present at the start are processed, so re-queued ones wait a tick: a check
        // scheduled with 2 goes back as 1, then runs next tick.
        for (int i = 0; i < count; i++) {
            PendingCheck pending = queue.removeFirst();
            if (pending.ticksRemaining <= 1) pending.check.run();
            else queue.addLast(new PendingCheck(pending.ticksRemaining - 1, pending.check));
        }
        if (queue.isEmpty()) CHECKS.remove(server);
    }

    private record PendingCheck(int ticksRemaining, Runnable check) {
    }
}
