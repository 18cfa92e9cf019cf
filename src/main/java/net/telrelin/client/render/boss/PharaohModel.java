package net.telrelin.client.render.boss;

import net.telrelin.TelreLin;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;
import net.minecraft.class_5601;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_583;
import net.minecraft.class_630;

@Environment(EnvType.CLIENT)
public class PharaohModel extends class_583<ChaosBossRenderState> {
	public static final class_5601 LAYER = new class_5601(TelreLin.id("pharaoh"), "main");

	private final class_630 head, rightArm, leftArm, rightLeg, leftLeg;

	public PharaohModel(class_630 root) {
		super(root);
		this.head = root.method_32086("head");
		this.rightArm = root.method_32086("right_arm");
		this.leftArm = root.method_32086("left_arm");
		this.rightLeg = root.method_32086("right_leg");
		this.leftLeg = root.method_32086("left_leg");
	}

	public static class_5607 createLayer() {
		class_5609 mesh = new class_5609();
		class_5610 root = mesh.method_32111();
		class_5610 head = root.method_32117("head", class_5606.method_32108().method_32101(0, 0)
				.method_32097(-4, -8, -4, 8, 8, 8), class_5603.field_27701);
		head.method_32117("nemes", class_5606.method_32108().method_32101(32, 0)
				.method_32098(-4, -9, -3, 8, 10, 8, new class_5605(0.6f)), class_5603.field_27701);
		root.method_32117("body", class_5606.method_32108().method_32101(16, 20)
				.method_32097(-4, 0, -2, 8, 12, 4), class_5603.field_27701);
		class_5610 right = root.method_32117("right_arm", class_5606.method_32108().method_32101(40, 20)
				.method_32097(-3, -2, -2, 4, 12, 4), class_5603.method_32090(-5, 2, 0));
		// staff held in the right hand
		right.method_32117("staff", class_5606.method_32108().method_32101(56, 20)
				.method_32097(-0.5f, -10, -0.5f, 1, 18, 1).method_32101(0, 52)
				.method_32097(-0.5f, -13, -1.5f, 1, 4, 2), class_5603.method_32090(-1, 9, 0));
		root.method_32117("left_arm", class_5606.method_32108().method_32101(40, 20).method_32096()
				.method_32097(-1, -2, -2, 4, 12, 4), class_5603.method_32090(5, 2, 0));
		root.method_32117("right_leg", class_5606.method_32108().method_32101(0, 20)
				.method_32097(-2, 0, -2, 4, 12, 4), class_5603.method_32090(-1.9f, 12, 0));
		root.method_32117("left_leg", class_5606.method_32108().method_32101(0, 20).method_32096()
				.method_32097(-2, 0, -2, 4, 12, 4), class_5603.method_32090(1.9f, 12, 0));
		return class_5607.method_32110(mesh, 64, 64);
	}

	@Override
	public void method_2819(ChaosBossRenderState state) {
		super.method_2819(state);
		this.head.field_3675 = state.field_53447 * ((float) Math.PI / 180);
		this.head.field_3654 = state.field_53448 * ((float) Math.PI / 180);
		float limbSwing = state.field_53450 * 0.6662f;
		this.rightLeg.field_3654 = class_3532.method_15362(limbSwing) * 1.2f * state.field_53451;
		this.leftLeg.field_3654 = -this.rightLeg.field_3654;
		this.rightArm.field_3654 = -0.5f;
		this.leftArm.field_3654 = class_3532.method_15362(limbSwing) * 0.8f * state.field_53451;
		if (state.attack > 0) {
			this.rightArm.field_3654 -= class_3532.method_15374(state.attack * (float) Math.PI) * 1.4f;
		}
		// cast: arms raised to the sky
		if (state.cast > 0) {
			this.rightArm.field_3654 = class_3532.method_16439(state.cast, this.rightArm.field_3654, -2.8f);
			this.leftArm.field_3654 = class_3532.method_16439(state.cast, this.leftArm.field_3654, -2.8f);
		}
	}
}
