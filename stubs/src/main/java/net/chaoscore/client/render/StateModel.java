// Stand-in for the chaoscore library: a model posed from a render state.
package net.chaoscore.client.render;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class StateModel<S extends LivingRenderState> {
    private final List<ModelPart> parts;

    public StateModel(ModelPart root) {
        this.parts = root.getAllParts().toList();
    }

    /** Puts every part back to its baked pose; subclasses pose after calling this. */
    public void setupAnim(S state) {
        parts.forEach(ModelPart::resetPose);
    }
}
