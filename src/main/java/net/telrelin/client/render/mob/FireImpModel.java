package net.telrelin.client.render.mob;

import net.telrelin.TelreLin;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5601;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;

/** Bipedal demon with horns and a tail; still humanoid-animated. */
@Environment(EnvType.CLIENT)
public class FireImpModel extends HumanoidMobModel {

	public static final class_5601 LAYER = new class_5601(TelreLin.id("fire_imp"), "main");

	public FireImpModel(class_630 root) {
		super(root);
	}

	/**
	 * Extends the rig from HumanoidMobModel.biped(true); "head" and "body" must exist there. With
	 * no method_2819 override, all animation comes from HumanoidMobModel.
	 */
	public static class_5607 createLayer() {
		class_5609 data = HumanoidMobModel.biped(true);
		class_5610 root = data.method_32111();
		class_5610 head = root.method_32116("head");

		// Horns span x -4 to -2 and 2 to 4, mirrored about the head's center, at y -11 to -8.
		head.method_32117("right_horn",
				class_5606.method_32108().method_32101(0, 32).method_32097(-4.0F, -11.0F, -1.0F, 2.0F, 3.0F, 2.0F),
				class_5603.field_27701);
		head.method_32117("left_horn",
				class_5606.method_32108().method_32101(0, 32).method_32096().method_32097(2.0F, -11.0F, -1.0F, 2.0F, 3.0F, 2.0F),
				class_5603.field_27701);

		// Attached to body so it follows the body; pivot y 10, z 2, pitched -0.5 radians.
		root.method_32116("body").method_32117("tail",
				class_5606.method_32108().method_32101(8, 32).method_32097(-0.5F, 0.0F, 0.0F, 1.0F, 1.0F, 7.0F),
				class_5603.method_32091(0.0F, 10.0F, 2.0F, -0.5F, 0.0F, 0.0F));

		return class_5607.method_32110(data, 64, 64);
	}
}
