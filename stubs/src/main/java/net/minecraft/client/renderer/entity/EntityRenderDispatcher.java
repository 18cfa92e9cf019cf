// Stand-in for Minecraft 1.21.1 (host): the registered entity renderers, built from their providers.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    public final Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
    public final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    private final EntityModelSet models;

    public EntityRenderDispatcher(EntityModelSet models) {
        this.models = models;
    }

    /** Builds every registered renderer, which bakes the model layers they use. */
    public void createRenderers() {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(models);
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }
}
