/*
 * Hooks the mod's entity rendering into two NeoForge mod-bus events. The first listener registers
 * the geometry of every model layer. The second binds each entity type to a renderer factory that
 * bakes one of those layers into a model. Bosses go through ChaosBossRenderer with a texture name,
 * shadow, scale and glow flag, most mobs go through ChaosMobRenderer, and the two duck types use
 * their own renderer classes. Any layer baked in the second listener must also be registered in
 * the first, because bakeLayer loads the definitions registered there.
 */
package net.telrelin.client.render.boss;

import net.telrelin.client.render.duck.DuckModel;
import net.telrelin.client.render.mob.ChaosMobRenderer;
import net.telrelin.entity.ChaosEntities;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class BossRenderers {
    private BossRenderers() {}

    /**
     * Must be given the mod event bus, where both events are posted; calling it only adds two
     * listeners, and nothing is registered until those events fire.
     */
    public static void register(IEventBus modBus) {
        // Each call pairs a layer location with a supplier that builds its LayerDefinition; the
        // order of these calls does not matter, but every layer later passed to bakeLayer has to
        // be among them.
        modBus.addListener(EntityRenderersEvent.RegisterLayerDefinitions.class, event -> {
            event.registerLayerDefinition(InfernoTitanModel.LAYER, InfernoTitanModel::createLayer);
            event.registerLayerDefinition(VoidWardenModel.LAYER, VoidWardenModel::createLayer);
            event.registerLayerDefinition(LichModel.LAYER, LichModel::createLayer);
            // DuckModel::createLayer must resolve to a no-argument createLayer to fit the
            // supplier; the MALLARD_LAYER entry below instead calls a one-argument overload.
            event.registerLayerDefinition(DuckModel.LAYER, DuckModel::createLayer);
            event.registerLayerDefinition(ZombieTitanModel.LAYER, ZombieTitanModel::createLayer);
            event.registerLayerDefinition(PhantomKingModel.LAYER, PhantomKingModel::createLayer);
            event.registerLayerDefinition(ShadowStalkerModel.LAYER, ShadowStalkerModel::createLayer);
            event.registerLayerDefinition(KrakenModel.LAYER, KrakenModel::createLayer);
            event.registerLayerDefinition(StoneColossusModel.LAYER, StoneColossusModel::createLayer);
            event.registerLayerDefinition(PharaohModel.LAYER, PharaohModel::createLayer);
            // From here down the mob models are named by full package path rather than imported;
            // GoblinModel's single layer serves two entity types below.
            event.registerLayerDefinition(net.telrelin.client.render.mob.GoblinModel.LAYER, net.telrelin.client.render.mob.GoblinModel::createLayer);
            event.registerLayerDefinition(net.telrelin.client.render.mob.GoldenChickenModel.LAYER, net.telrelin.client.render.mob.GoldenChickenModel::createLayer);
            event.registerLayerDefinition(net.telrelin.client.render.mob.RaccoonModel.LAYER, net.telrelin.client.render.mob.RaccoonModel::createLayer);
            event.registerLayerDefinition(net.telrelin.client.render.mob.FireImpModel.LAYER, net.telrelin.client.render.mob.FireImpModel::createLayer);
            event.registerLayerDefinition(net.telrelin.client.render.mob.SkyLanternModel.LAYER, net.telrelin.client.render.mob.SkyLanternModel::createLayer);
            event.registerLayerDefinition(net.telrelin.client.render.mob.MummyModel.LAYER, net.telrelin.client.render.mob.MummyModel::createLayer);
            event.registerLayerDefinition(net.telrelin.client.render.mob.YetiModel.LAYER, net.telrelin.client.render.mob.YetiModel::createLayer);
            event.registerLayerDefinition(net.telrelin.client.render.mob.SandwormModel.LAYER, net.telrelin.client.render.mob.SandwormModel::createLayer);
            event.registerLayerDefinition(net.telrelin.client.render.mob.GhostModel.LAYER, net.telrelin.client.render.mob.GhostModel::createLayer);
            event.registerLayerDefinition(net.telrelin.client.render.mob.SkyKnightModel.LAYER, net.telrelin.client.render.mob.SkyKnightModel::createLayer);
            event.registerLayerDefinition(net.telrelin.client.render.mob.PinataModel.LAYER, net.telrelin.client.render.mob.PinataModel::createLayer);
            event.registerLayerDefinition(net.telrelin.client.render.mob.TaxCollectorModel.LAYER, net.telrelin.client.render.mob.TaxCollectorModel::createLayer);
            event.registerLayerDefinition(net.telrelin.client.render.mob.PizzaCourierModel.LAYER, net.telrelin.client.render.mob.PizzaCourierModel::createLayer);
            event.registerLayerDefinition(net.telrelin.client.render.mob.SkyPirateModel.LAYER, net.telrelin.client.render.mob.SkyPirateModel::createLayer);
            event.registerLayerDefinition(net.telrelin.client.render.mob.ButterflyModel.LAYER, net.telrelin.client.render.mob.ButterflyModel::createLayer);
            // This is the layer the DEALLIGER renderer bakes below.
            event.registerLayerDefinition(net.telrelin.client.render.mob.BetlligerModel.LAYER, net.telrelin.client.render.mob.BetlligerModel::createLayer);
            // A lambda is needed because this createLayer takes an argument; the same DuckModel
            // class supplies a second layer, built with false, under MALLARD_LAYER.
            event.registerLayerDefinition(DuckModel.MALLARD_LAYER, () -> DuckModel.createLayer(false));
            event.registerLayerDefinition(net.telrelin.client.render.mob.ChaoslingModel.LAYER, net.telrelin.client.render.mob.ChaoslingModel::createLayer);
        });
        // Each factory lambda receives the renderer context, bakes its layer and wraps the
        // resulting ModelPart in a new model instance, so no two renderers share a model object.
        modBus.addListener(EntityRenderersEvent.RegisterRenderers.class, event -> {
            // DUCK and MALLARD take constructor references, so their renderer classes receive only
            // the context and are given no model here.
            event.registerEntityRenderer(ChaosEntities.DUCK, net.telrelin.client.render.duck.DuckRenderer::new);
            // ChaosBossRenderer multiplies shadow by scale for the shadow radius, 0.8 × 1.7 = 1.36
            // here; the texture is textures/entity/boss/inferno_titan.png, and true makes this the
            // only boss drawn at block light 15.
            event.registerEntityRenderer(ChaosEntities.INFERNO_TITAN,
                    context -> new ChaosBossRenderer<>(context,
                            new InfernoTitanModel(context.bakeLayer(InfernoTitanModel.LAYER)), "inferno_titan", 0.8f, 1.7f, true));
            // Scale 1.0 leaves the model at its built size and the shadow radius at 0.5.
            event.registerEntityRenderer(ChaosEntities.VOID_WARDEN,
                    context -> new ChaosBossRenderer<>(context,
                            new VoidWardenModel(context.bakeLayer(VoidWardenModel.LAYER)), "void_warden", 0.5f, 1.0f, false));
            // Shadow radius 0.5 × 1.25 = 0.625, with the model drawn a quarter larger than its
            // layer geometry.
            event.registerEntityRenderer(ChaosEntities.LICH,
                    context -> new ChaosBossRenderer<>(context,
                            new LichModel(context.bakeLayer(LichModel.LAYER)), "lich", 0.5f, 1.25f, false));
            // 0.6 × 2.1 gives a shadow radius of 1.26 for a model scaled to more than twice its
            // built size.
            event.registerEntityRenderer(ChaosEntities.ZOMBIE_TITAN,
                    context -> new ChaosBossRenderer<>(context,
                            new ZombieTitanModel(context.bakeLayer(ZombieTitanModel.LAYER)), "zombie_titan", 0.6f, 2.1f, false));
            // Shadow radius 0.6 × 1.6 = 0.96.
            event.registerEntityRenderer(ChaosEntities.PHANTOM_KING,
                    context -> new ChaosBossRenderer<>(context,
                            new PhantomKingModel(context.bakeLayer(PhantomKingModel.LAYER)), "phantom_king", 0.6f, 1.6f, false));
            // Shadow radius 0.5 × 1.2 = 0.6.
            event.registerEntityRenderer(ChaosEntities.SHADOW_STALKER,
                    context -> new ChaosBossRenderer<>(context,
                            new ShadowStalkerModel(context.bakeLayer(ShadowStalkerModel.LAYER)), "shadow_stalker", 0.5f, 1.2f, false));
            // The 1.5 shadow factor, the largest passed to any boss, gives 1.5 × 1.2 = 1.8, the
            // widest boss shadow.
            event.registerEntityRenderer(ChaosEntities.KRAKEN,
                    context -> new ChaosBossRenderer<>(context,
                            new KrakenModel(context.bakeLayer(KrakenModel.LAYER)), "kraken", 1.5f, 1.2f, false));
            // 0.8 × 2.2 = 1.76; 2.2 is the largest scale among the bosses.
            event.registerEntityRenderer(ChaosEntities.STONE_COLOSSUS,
                    context -> new ChaosBossRenderer<>(context,
                            new StoneColossusModel(context.bakeLayer(StoneColossusModel.LAYER)), "stone_colossus", 0.8f, 2.2f, false));
            // Shadow radius 0.5 × 1.3 = 0.65.
            event.registerEntityRenderer(ChaosEntities.PHARAOH,
                    context -> new ChaosBossRenderer<>(context,
                            new PharaohModel(context.bakeLayer(PharaohModel.LAYER)), "pharaoh", 0.5f, 1.3f, false));
            event.registerEntityRenderer(ChaosEntities.MALLARD, net.telrelin.client.render.duck.MallardRenderer::new);
            // Unlike ChaosBossRenderer, ChaosMobRenderer takes its texture names last as a
            // trailing list; CHAOSLING passes two, the second with a _tame suffix.
            event.registerEntityRenderer(ChaosEntities.CHAOSLING,
                    context -> new ChaosMobRenderer<>(context,
                            new net.telrelin.client.render.mob.ChaoslingModel(context.bakeLayer(net.telrelin.client.render.mob.ChaoslingModel.LAYER)),
                            0.3f, 1.0f, "chaosling", "chaosling_tame"));
            // The DEALLIGER type is drawn with BetlligerModel's layer and the dealliger texture
            // name.
            event.registerEntityRenderer(ChaosEntities.DEALLIGER,
                    context -> new ChaosMobRenderer<>(context,
                            new net.telrelin.client.render.mob.BetlligerModel(context.bakeLayer(net.telrelin.client.render.mob.BetlligerModel.LAYER)),
                            0.5f, 1.0f, "dealliger"));
            event.registerEntityRenderer(ChaosEntities.GOBLIN,
                    context -> new ChaosMobRenderer<>(context,
                            new net.telrelin.client.render.mob.GoblinModel(context.bakeLayer(net.telrelin.client.render.mob.GoblinModel.LAYER)),
                            0.35f, 0.8f, "goblin"));
            // CHIP_THIEF bakes the same GoblinModel layer as GOBLIN with identical numbers, so the
            // two renderers differ only in the texture name passed.
            event.registerEntityRenderer(ChaosEntities.CHIP_THIEF,
                    context -> new ChaosMobRenderer<>(context,
                            new net.telrelin.client.render.mob.GoblinModel(context.bakeLayer(net.telrelin.client.render.mob.GoblinModel.LAYER)),
                            0.35f, 0.8f, "chip_thief"));
            event.registerEntityRenderer(ChaosEntities.FIRE_IMP,
                    context -> new ChaosMobRenderer<>(context,
                            new net.telrelin.client.render.mob.FireImpModel(context.bakeLayer(net.telrelin.client.render.mob.FireImpModel.LAYER)),
                            0.3f, 0.6f, "fire_imp"));
            event.registerEntityRenderer(ChaosEntities.SKY_LANTERN,
                    context -> new ChaosMobRenderer<>(context,
                            new net.telrelin.client.render.mob.SkyLanternModel(context.bakeLayer(net.telrelin.client.render.mob.SkyLanternModel.LAYER)),
                            0.2f, 1.0f, "sky_lantern"));
            event.registerEntityRenderer(ChaosEntities.MUMMY,
                    context -> new ChaosMobRenderer<>(context,
                            new net.telrelin.client.render.mob.MummyModel(context.bakeLayer(net.telrelin.client.render.mob.MummyModel.LAYER)),
                            0.5f, 1.0f, "mummy"));
            event.registerEntityRenderer(ChaosEntities.YETI,
                    context -> new ChaosMobRenderer<>(context,
                            new net.telrelin.client.render.mob.YetiModel(context.bakeLayer(net.telrelin.client.render.mob.YetiModel.LAYER)),
                            0.8f, 1.3f, "yeti"));
            event.registerEntityRenderer(ChaosEntities.SANDWORM,
                    context -> new ChaosMobRenderer<>(context,
                            new net.telrelin.client.render.mob.SandwormModel(context.bakeLayer(net.telrelin.client.render.mob.SandwormModel.LAYER)),
                            1.0f, 1.0f, "sandworm"));
            event.registerEntityRenderer(ChaosEntities.GHOST,
                    context -> new ChaosMobRenderer<>(context,
                            new net.telrelin.client.render.mob.GhostModel(context.bakeLayer(net.telrelin.client.render.mob.GhostModel.LAYER)),
                            0.0f, 1.0f, "ghost"));
            event.registerEntityRenderer(ChaosEntities.SKY_KNIGHT,
                    context -> new ChaosMobRenderer<>(context,
                            new net.telrelin.client.render.mob.SkyKnightModel(context.bakeLayer(net.telrelin.client.render.mob.SkyKnightModel.LAYER)),
                            0.5f, 1.0f, "sky_knight"));
            event.registerEntityRenderer(ChaosEntities.RACCOON,
                    context -> new ChaosMobRenderer<>(context,
                            new net.telrelin.client.render.mob.RaccoonModel(context.bakeLayer(net.telrelin.client.render.mob.RaccoonModel.LAYER)),
                            0.35f, 1.0f, "raccoon"));
            event.registerEntityRenderer(ChaosEntities.GOLDEN_CHICKEN,
                    context -> new ChaosMobRenderer<>(context,
                            new net.telrelin.client.render.mob.GoldenChickenModel(context.bakeLayer(net.telrelin.client.render.mob.GoldenChickenModel.LAYER)),
                            0.3f, 1.0f, "golden_chicken"));
            event.registerEntityRenderer(ChaosEntities.PINATA,
                    context -> new ChaosMobRenderer<>(context,
                            new net.telrelin.client.render.mob.PinataModel(context.bakeLayer(net.telrelin.client.render.mob.PinataModel.LAYER)),
                            0.5f, 1.0f, "pinata"));
            event.registerEntityRenderer(ChaosEntities.TAX_COLLECTOR,
                    context -> new ChaosMobRenderer<>(context,
                            new net.telrelin.client.render.mob.TaxCollectorModel(context.bakeLayer(net.telrelin.client.render.mob.TaxCollectorModel.LAYER)),
                            0.5f, 1.0f, "tax_collector"));
            event.registerEntityRenderer(ChaosEntities.PIZZA_COURIER,
                    context -> new ChaosMobRenderer<>(context,
                            new net.telrelin.client.render.mob.PizzaCourierModel(context.bakeLayer(net.telrelin.client.render.mob.PizzaCourierModel.LAYER)),
                            0.5f, 1.0f, "pizza_courier"));
            event.registerEntityRenderer(ChaosEntities.SKY_PIRATE,
                    context -> new ChaosMobRenderer<>(context,
                            new net.telrelin.client.render.mob.SkyPirateModel(context.bakeLayer(net.telrelin.client.render.mob.SkyPirateModel.LAYER)),
                            0.5f, 1.0f, "sky_pirate"));
            // BUTTERFLY passes four texture names, more than any other mob here.
            event.registerEntityRenderer(ChaosEntities.BUTTERFLY,
                    context -> new ChaosMobRenderer<>(context,
                            new net.telrelin.client.render.mob.ButterflyModel(context.bakeLayer(net.telrelin.client.render.mob.ButterflyModel.LAYER)),
                            0.15f, 1.0f, "butterfly_0", "butterfly_1", "butterfly_2", "butterfly_3"));
        });
    }
}
