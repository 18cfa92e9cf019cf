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

/** Quadruped: low body, four stubby legs, snout, and a tail. */
@Environment(EnvType.CLIENT)
public class RaccoonModel extends class_583<ChaosMobRenderState> {

	public static final class_5601 LAYER = new class_5601(TelreLin.id("raccoon"), "main");

	private final class_630 head;
	private final class_630 tail;
	private final class_630 frontRight;
	private final class_630 frontLeft;
	private final class_630 backRight;
	private final class_630 backLeft;

	/**
	 * The six names looked up here must match names given to method_32117 in createLayer.
	 */
	public RaccoonModel(class_630 root) {
		super(root);
		this.head = root.method_32086("head");
		this.tail = root.method_32086("tail");
		this.frontRight = root.method_32086("front_right");
		this.frontLeft = root.method_32086("front_left");
		this.backRight = root.method_32086("back_right");
		this.backLeft = root.method_32086("back_left");
	}

	public static class_5607 createLayer() {
		class_5609 data = new class_5609();
		class_5610 root = data.method_32111();

		class_5610 head = root.method_32117("head",
				class_5606.method_32108().method_32101(0, 0).method_32097(-3.0F, -4.0F, -5.0F, 6.0F, 5.0F, 5.0F),
				class_5603.method_32090(0.0F, 18.0F, -4.0F));
		// Snout box at z -7 to -5 begins where the head box (z -5 to 0) ends.
		head.method_32117("snout",
				class_5606.method_32108().method_32101(22, 0).method_32097(-1.5F, -1.5F, -7.0F, 3.0F, 2.0F, 2.0F),
				class_5603.field_27701);
		head.method_32117("right_ear",
				class_5606.method_32108().method_32101(32, 0).method_32097(-3.0F, -6.0F, -3.0F, 2.0F, 2.0F, 1.0F),
				class_5603.field_27701);
		head.method_32117("left_ear",
				class_5606.method_32108().method_32101(32, 0).method_32096().method_32097(1.0F, -6.0F, -3.0F, 2.0F, 2.0F, 1.0F),
				class_5603.field_27701);

		// Body spans y 16 to 21 (pivot 18.5, height 5). Legs pivot at 21 and are 3 tall, so they
		// run from the body's underside to y 24.
		root.method_32117("body",
				class_5606.method_32108().method_32101(0, 10).method_32097(-3.0F, -2.5F, -5.0F, 6.0F, 5.0F, 10.0F),
				class_5603.method_32090(0.0F, 18.5F, 1.0F));

		// Pivot z 6 is the body's rear face (pivot z 1 plus box end 5); pitched -0.6 radians.
		root.method_32117("tail",
				class_5606.method_32108().method_32101(40, 0).method_32097(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 8.0F),
				class_5603.method_32091(0.0F, 17.0F, 6.0F, -0.6F, 0.0F, 0.0F));

		root.method_32117("front_right",
				class_5606.method_32108().method_32101(32, 10).method_32097(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F),
				class_5603.method_32090(-2.0F, 21.0F, -2.5F));
		root.method_32117("front_left",
				class_5606.method_32108().method_32101(32, 10).method_32096().method_32097(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F),
				class_5603.method_32090(2.0F, 21.0F, -2.5F));
		root.method_32117("back_right",
				class_5606.method_32108().method_32101(32, 10).method_32097(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F),
				class_5603.method_32090(-2.0F, 21.0F, 4.5F));
		root.method_32117("back_left",
				class_5606.method_32108().method_32101(32, 10).method_32096().method_32097(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F),
				class_5603.method_32090(2.0F, 21.0F, 4.5F));

		return class_5607.method_32110(data, 64, 32);
	}

	@Override
	public void method_2819(ChaosMobRenderState state) {
		super.method_2819(state);
		MobModels.look(state, this.head);
		// The back pair is passed left-first while the front pair is right-first, so frontRight
		// and backLeft share an argument position. Swapping either order changes which legs move
		// together.
		MobModels.walk(state, this.frontRight, this.frontLeft, 1.2F);
		MobModels.walk(state, this.backLeft, this.backRight, 1.2F);
		// Uses only field_53328, so the tail moves the same whether or not the raccoon walks.
		this.tail.field_3675 = class_3532.method_15374(state.field_53328 * 0.2F) * 0.25F;
	}
}
