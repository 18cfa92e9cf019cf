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

/** Hooded stalker: cloaked, lean body, long arms. */
@Environment(EnvType.CLIENT)
public class ShadowStalkerModel extends class_583<ChaosBossRenderState> {

	/**
	 * Layer id used to register and look up this model's geometry.
	 */
	public static final class_5601 LAYER = new class_5601(TelreLin.id("shadow_stalker"), "main");

	private final class_630 head;
	private final class_630 rightArm;
	private final class_630 leftArm;
	private final class_630 cloak;

	/**
	 * The four names looked up here must match names given to method_32117 in createLayer.
	 */
	public ShadowStalkerModel(class_630 root) {
		super(root);
		this.head = root.method_32086("head");
		this.rightArm = root.method_32086("right_arm");
		this.leftArm = root.method_32086("left_arm");
		this.cloak = root.method_32086("cloak");
	}

	public static class_5607 createLayer() {
		class_5609 data = new class_5609();
		class_5610 root = data.method_32111();

		class_5610 head = root.method_32117("head",
				class_5606.method_32108().method_32101(0, 0).method_32097(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F),
				class_5603.method_32090(0.0F, -10.0F, -1.0F));
		head.method_32117("hood",
				class_5606.method_32108().method_32101(32, 0).method_32098(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new class_5605(0.5F)),
				class_5603.field_27701);

		root.method_32117("body",
				class_5606.method_32108().method_32101(0, 16).method_32097(-4.0F, 0.0F, -2.0F, 8.0F, 14.0F, 4.0F),
				class_5603.method_32091(0.0F, -10.0F, 0.0F, 0.12F, 0.0F, 0.0F));

		root.method_32117("right_arm",
				class_5606.method_32108().method_32101(24, 16).method_32097(-1.5F, -1.0F, -1.5F, 3.0F, 20.0F, 3.0F),
				class_5603.method_32090(-5.5F, -8.0F, 0.0F));
		root.method_32117("left_arm",
				class_5606.method_32108().method_32101(24, 16).method_32096().method_32097(-1.5F, -1.0F, -1.5F, 3.0F, 20.0F, 3.0F),
				class_5603.method_32090(5.5F, -8.0F, 0.0F));

		// Body spans y -10 to 4 (pivot -10, height 14), so the cloak's pivot at 4 hangs it from
		// the body's lower edge.
		root.method_32117("cloak",
				class_5606.method_32108().method_32101(0, 40).method_32097(-5.0F, 0.0F, -3.0F, 10.0F, 16.0F, 6.0F),
				class_5603.method_32090(0.0F, 4.0F, 0.0F));

		return class_5607.method_32110(data, 64, 64);
	}

	@Override
	public void method_2819(ChaosBossRenderState state) {
		super.method_2819(state);
		// 0.017453292F is π/180, turning the degree values into radians; 10° gives about 0.1745.
		this.head.field_3675 = state.field_53447 * 0.017453292F;
		this.head.field_3654 = state.field_53448 * 0.017453292F;

		float sway = class_3532.method_15374(state.field_53328 * 0.08F);
		// Both arms are reassigned on every call, so the -= steps below start from a fresh value
		// rather than adding up across frames. The sway term has opposite sign on each arm.
		this.rightArm.field_3654 = -0.3F + class_3532.method_15362(state.field_53450 * 0.6662F) * 0.6F * state.field_53451 + sway * 0.05F;
		this.leftArm.field_3654 = -0.3F - class_3532.method_15362(state.field_53450 * 0.6662F) * 0.6F * state.field_53451 - sway * 0.05F;
		this.rightArm.field_3674 = 0.15F;
		this.leftArm.field_3674 = -0.15F;

		this.cloak.field_3654 = 0.1F + state.field_53451 * 0.3F + sway * 0.04F;

		// Skipped when attack is 0. The argument is attack·π, so attack 0.5 gives π/2.
		if (state.attack > 0.0F) {
			float swipe = class_3532.method_15374(state.attack * 3.1415927F);
			this.rightArm.field_3654 -= swipe * 1.4F;
			this.leftArm.field_3654 -= swipe * 1.0F;
		}
		// Runs after the attack block, so method_16439 takes the swiped values as input; targets
		// are -2.6 on both arms and a mirrored ±0.6.
		if (state.cast > 0.0F) {
			this.rightArm.field_3654 = class_3532.method_16439(state.cast, this.rightArm.field_3654, -2.6F);
			this.leftArm.field_3654 = class_3532.method_16439(state.cast, this.leftArm.field_3654, -2.6F);
			this.rightArm.field_3674 = class_3532.method_16439(state.cast, this.rightArm.field_3674, 0.6F);
			this.leftArm.field_3674 = class_3532.method_16439(state.cast, this.leftArm.field_3674, -0.6F);
		}
	}
}
