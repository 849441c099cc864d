package com.rensavan.mcteunofficial;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** port_in's power set by use, and a port_out beside it taking the signal. */
class BlockPortJobsTest extends HostTest {

    @Test
    void useCyclesPortInAndPortOutBesideItFollows() {
        act("set 1 64 1 mcteunofficial:port_in", "set 2 64 1 mcteunofficial:port_out", "set 3 64 1 mcteunofficial:port_out",
            "hold minecraft:dirt", "aim 1 64 1", "use", "use", "use");
        String r = act("region 1 64 1 3 64 1");
        // only the neighbour takes the signal; a port_out sends none on to the next one
        assertTrue(r.contains("1 64 1 Block{mcteunofficial:port_in}[power=3]") && r.contains("2 64 1 Block{mcteunofficial:port_out}[power=3]")
            && r.contains("3 64 1 Block{mcteunofficial:port_out}[power=0]"), r);
        // Three uses gave power 3. Thirteen more make 16 uses in all, and power is back to 0.
        for (int i = 0; i < 13; i++) act("use");
        r = act("region 1 64 1 2 64 1");
        assertTrue(r.contains("port_in}[power=0]") && r.contains("port_out}[power=0]"), r);
    }

    @Test
    void portOutPlacedBesidePoweredPortInTakesItsSignal() {
        String r = act("set 1 64 -2 mcteunofficial:port_in", "hold minecraft:dirt", "aim 1 64 -2", "use", "use",
            "hold mcteunofficial:port_out", "aim 0 63 -2", "use", "region 0 64 -2 0 64 -2");
        assertTrue(r.contains("0 64 -2 Block{mcteunofficial:port_out}[power=2]"), r);
    }
}
