// Stand-in for NeoForge 21.1 (host): collects the classes holding game tests (the stand-in runs none).
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGameTestsEvent extends Event implements IModBusEvent {
    private final List<Class<?>> classes = new ArrayList<>();

    public void register(Class<?> testClass) { classes.add(testClass); }
}
