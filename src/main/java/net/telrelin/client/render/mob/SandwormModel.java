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
import net.minecraft.class_583;
import net.minecraft.class_630;

/**
 * Segmented worm: a chain of segments from a base to a snapping head
 * with four hinged jaws.
 */
@Environment(EnvType.CLIENT)
public class SandwormModel extends class_583<ChaosMobRenderState> {

	public static final class_5601 LAYER = new class_5601(TelreLin.id("sandworm"), "main");

	private final class_630 base;
	private final class_630 middle;
	private final class_630 neck;
	private final class_630 head;
	/**
	 * Fixed at four, matching the loop bounds and the four rows of jawOffsets.
	 */
	private final class_630[] jaws = new class_630[4];

	/**
	 * Segments nest base, middle, neck, head, so each must be read from its parent rather than
	 * root.
	 */
	public SandwormModel(class_630 root) {
		super(root);
		this.base = root.method_32086("base");
		this.middle = base.method_32086("middle");
		this.neck = middle.method_32086("neck");
		this.head = neck.method_32086("head");
		for (int i = 0; i < 4; i++) {
			jaws[i] = head.method_32086("jaw" + i);
		}
	}

	public static class_5607 createLayer() {
		class_5609 data = new class_5609();
		class_5610 root = data.method_32111();

		class_5610 base = root.method_32117("base",
				class_5606.method_32108().method_32101(0, 0).method_32097(-7.0F, -12.0F, -7.0F, 14.0F, 12.0F, 14.0F),
				class_5603.method_32090(0.0F, 24.0F, 0.0F));
		// Each segment box spans y -12 to 0 from its pivot, and each child pivots at -12, the top
		// of its parent. Base covers y 12 to 24 from its pivot at 24.
		class_5610 middle = base.method_32117("middle",
				class_5606.method_32108().method_32101(56, 0).method_32097(-6.0F, -12.0F, -6.0F, 12.0F, 12.0F, 12.0F),
				class_5603.method_32090(0.0F, -12.0F, 0.0F));
		class_5610 neck = middle.method_32117("neck",
				class_5606.method_32108().method_32101(56, 0).method_32097(-6.0F, -12.0F, -6.0F, 12.0F, 12.0F, 12.0F),
				class_5603.method_32090(0.0F, -12.0F, 0.0F));
		class_5610 head = neck.method_32117("head",
				class_5606.method_32108().method_32101(0, 26).method_32097(-7.0F, -14.0F, -7.0F, 14.0F, 14.0F, 14.0F),
				class_5603.method_32090(0.0F, -12.0F, 0.0F));

		// Corner order: jaw0 (-x,-z), jaw1 (+x,-z), jaw2 (-x,+z), jaw3 (+x,+z). The signs in
		// method_2819 depend on this order.
		float[][] jawOffsets = {{-5.0F, -5.0F}, {5.0F, -5.0F}, {-5.0F, 5.0F}, {5.0F, 5.0F}};
		for (int i = 0; i < 4; i++) {
			head.method_32117("jaw" + i,
					class_5606.method_32108().method_32101(56, 26).method_32097(-1.0F, -8.0F, -1.0F, 2.0F, 8.0F, 2.0F),
					class_5603.method_32090(jawOffsets[i][0], -14.0F, jawOffsets[i][1]));
		}
		return class_5607.method_32110(data, 128, 64);
	}

	@Override
	public void method_2819(ChaosMobRenderState state) {
		super.method_2819(state);
		// Phase shifts of 0, 0.8 and 1.6 on field_3674 make each segment lag the one below it.
		float wave = state.field_53328 * 0.12F;
		this.base.field_3674 = class_3532.method_15374(wave) * 0.05F;
		this.middle.field_3674 = class_3532.method_15374(wave + 0.8F) * 0.10F;
		this.middle.field_3654 = class_3532.method_15362(wave + 0.4F) * 0.06F;
		this.neck.field_3674 = class_3532.method_15374(wave + 1.6F) * 0.12F;
		// The attack term is added only while attack is above 0.
		this.head.field_3654 = class_3532.method_15362(wave + 1.2F) * 0.10F
				+ (state.attack > 0.0F ? -class_3532.method_15374(state.attack * 3.1415927F) * 0.5F : 0.0F);
		// 0.017453292F is π/180, and the extra 0.5 halves the turn: 40° gives about 0.349.
		this.head.field_3675 = state.field_53447 * 0.017453292F * 0.5F;

		float jawOpen = 0.35F + class_3532.method_15374(state.field_53328 * 0.3F) * 0.15F;
		// Signs follow each jaw's corner: -z jaws take -jawOpen on field_3654 and +z jaws
		// +jawOpen. On field_3674, -x jaws take +jawOpen and +x jaws -jawOpen.
		this.jaws[0].field_3654 = -jawOpen; this.jaws[0].field_3674 = jawOpen;
		this.jaws[1].field_3654 = -jawOpen; this.jaws[1].field_3674 = -jawOpen;
		this.jaws[2].field_3654 = jawOpen; this.jaws[2].field_3674 = jawOpen;
		this.jaws[3].field_3654 = jawOpen; this.jaws[3].field_3674 = -jawOpen;
	}
}
