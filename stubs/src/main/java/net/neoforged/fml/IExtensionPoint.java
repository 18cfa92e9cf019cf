// Stand-in for NeoForge 21.1 (host): an extension a mod container can carry (e.g. its config screen).
package net.neoforged.fml;

public interface IExtensionPoint {}
