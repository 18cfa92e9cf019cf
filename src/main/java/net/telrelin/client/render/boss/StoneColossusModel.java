package net.telrelin.client.render.boss;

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
import net.minecraft.class_583;
import net.minecraft.class_630;

/** Slow, blocky hulk: big upper body, short legs, fists that swing hard. */
@Environment(EnvType.CLIENT)
public class StoneColossusModel extends class_583<ChaosBossRenderState> {

	/**
	 * Layer id used to register and look up this model's geometry.
	 */
	public static final class_5601 LAYER = new class_5601(TelreLin.id("stone_colossus"), "main");

	private final class_630 head;
	private final class_630 rightArm;
	private final class_630 leftArm;
	private final class_630 rightLeg;
	private final class_630 leftLeg;

	/**
	 * The five names looked up here must match names given to method_32117 in createLayer.
	 */
	public StoneColossusModel(class_630 root) {
		super(root);
		this.head = root.method_32086("head");
		this.rightArm = root.method_32086("right_arm");
		this.leftArm = root.method_32086("left_arm");
		this.rightLeg = root.method_32086("right_leg");
		this.leftLeg = root.method_32086("left_leg");
	}

	public static class_5607 createLayer() {
		class_5609 data = new class_5609();
		class_5610 root = data.method_32111();

		root.method_32117("head",
				class_5606.method_32108().method_32101(0, 0).method_32097(-3.0F, -6.0F, -4.0F, 6.0F, 6.0F, 6.0F),
				class_5603.method_32090(0.0F, -4.0F, -3.0F));

		// Body spans x -8 to 8 and y -4 to 8. The arms pivot at its side edges (x ±8), and the
		// legs at its bottom edge (y 8); at 16 tall the legs reach y 24.
		class_5610 body = root.method_32117("body",
				class_5606.method_32108().method_32101(24, 0).method_32097(-8.0F, 0.0F, -5.0F, 16.0F, 12.0F, 10.0F),
				class_5603.method_32090(0.0F, -4.0F, 0.0F));
		// Box z 5 to 6 sits just behind the body's back face at z 5.
		body.method_32117("core",
				class_5606.method_32108().method_32101(0, 12).method_32097(-2.0F, 3.0F, 5.0F, 4.0F, 4.0F, 1.0F),
				class_5603.field_27701);

		root.method_32117("right_arm",
				class_5606.method_32108().method_32101(76, 0).method_32097(-5.0F, -2.0F, -3.0F, 5.0F, 24.0F, 6.0F),
				class_5603.method_32090(-8.0F, -2.0F, 0.0F));
		// Mirror of the right arm: the box runs x 0 to 5 instead of -5 to 0, so each arm extends
		// outward from its pivot.
		root.method_32117("left_arm",
				class_5606.method_32108().method_32101(76, 0).method_32096().method_32097(0.0F, -2.0F, -3.0F, 5.0F, 24.0F, 6.0F),
				class_5603.method_32090(8.0F, -2.0F, 0.0F));

		root.method_32117("right_leg",
				class_5606.method_32108().method_32101(0, 32).method_32097(-3.0F, 0.0F, -3.0F, 6.0F, 16.0F, 6.0F),
				class_5603.method_32090(-4.0F, 8.0F, 0.0F));
		root.method_32117("left_leg",
				class_5606.method_32108().method_32101(0, 32).method_32096().method_32097(-3.0F, 0.0F, -3.0F, 6.0F, 16.0F, 6.0F),
				class_5603.method_32090(4.0F, 8.0F, 0.0F));

		return class_5607.method_32110(data, 128, 64);
	}

	@Override
	public void method_2819(ChaosBossRenderState state) {
		super.method_2819(state);
		this.head.field_3675 = state.field_53447 * 0.017453292F;
		this.head.field_3654 = state.field_53448 * 0.017453292F;

		float stride = state.field_53450 * 0.5F;
		this.rightLeg.field_3654 = class_3532.method_15362(stride) * 0.8F * state.field_53451;
		// Copies the negated right value, so the right side must be set first; legs, and arms
		// below, always move opposite each other.
		this.leftLeg.field_3654 = -this.rightLeg.field_3654;
		this.rightArm.field_3654 = -class_3532.method_15362(stride) * 0.5F * state.field_53451;
		this.leftArm.field_3654 = -this.rightArm.field_3654;

		// Both arms get the same offset. The argument is attack·π, so attack 0.5 gives π/2.
		if (state.attack > 0.0F) {
			float smash = class_3532.method_15374(state.attack * 3.1415927F);
			this.rightArm.field_3654 -= smash * 1.8F;
			this.leftArm.field_3654 -= smash * 1.8F;
		}
		// Runs after the attack block, so the smash is part of method_16439's input; only one
		// angle is touched, with target -3.0.
		if (state.cast > 0.0F) {
			this.rightArm.field_3654 = class_3532.method_16439(state.cast, this.rightArm.field_3654, -3.0F);
			this.leftArm.field_3654 = class_3532.method_16439(state.cast, this.leftArm.field_3654, -3.0F);
		}
	}
}
