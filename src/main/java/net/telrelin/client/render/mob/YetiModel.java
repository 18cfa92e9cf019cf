package net.telrelin.client.render.mob;

import net.telrelin.TelreLin;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;
import net.minecraft.class_5601;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;

@Environment(EnvType.CLIENT)
public class YetiModel extends HumanoidMobModel {
	public static final class_5601 LAYER = new class_5601(TelreLin.id("yeti"), "main");

	public YetiModel(class_630 root) {
		super(root);
	}

	public static class_5607 createLayer() {
		class_5609 mesh = biped(false);
		class_5610 root = mesh.method_32111();
		// Brazos largos
		root.method_32117("right_arm", class_5606.method_32108()
				.method_32101(40, 16).method_32097(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F)
				.method_32101(48, 32).method_32097(-3.0F, 10.0F, -2.0F, 4.0F, 3.0F, 4.0F),
				class_5603.method_32090(-5.0F, 2.0F, 0.0F));
		// method_32096 before each box mirrors it, so the left arm reuses the right arm's UV
		// regions at (40,16) and (48,32).
		root.method_32117("left_arm", class_5606.method_32108()
				.method_32101(40, 16).method_32096().method_32097(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F)
				.method_32101(48, 32).method_32096().method_32097(-1.0F, 10.0F, -2.0F, 4.0F, 3.0F, 4.0F),
				class_5603.method_32090(5.0F, 2.0F, 0.0F));
		// Cuernos cortos en la cabeza
		class_5610 head = root.method_32116("head");
		head.method_32117("right_horn", class_5606.method_32108()
				.method_32101(0, 32).method_32097(-5.0F, -10.0F, -1.0F, 2.0F, 3.0F, 2.0F), class_5603.field_27701);
		head.method_32117("left_horn", class_5606.method_32108()
				.method_32101(0, 32).method_32096().method_32097(3.0F, -10.0F, -1.0F, 2.0F, 3.0F, 2.0F), class_5603.field_27701);
		// Manto de pelaje en el pecho
		root.method_32116("body").method_32117("fur", class_5606.method_32108()
				.method_32101(16, 32).method_32097(-4.5F, 0.0F, -2.5F, 9.0F, 4.0F, 5.0F), class_5603.field_27701);
		return class_5607.method_32110(mesh, 64, 64);
	}

	@Override
	public void method_2819(ChaosMobRenderState state) {
		super.method_2819(state);
		// Plain assignments overwrite what super set, while the += and -= lines adjust it, so all
		// of these must stay after the super call.
		this.body.field_3654 = 0.15F;
		this.head.field_3656 = 0.5F;
		this.rightArm.field_3674 += 0.1F;
		this.leftArm.field_3674 -= 0.1F;
		// Vaivén lento del brazo derecho
		this.rightArm.field_3654 -= 0.1F + class_3532.method_15374(state.field_53328 * 0.05F) * 0.05F;
		this.leftArm.field_3654 -= 0.1F;
	}
}
