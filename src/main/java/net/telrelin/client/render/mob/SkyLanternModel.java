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

@Environment(EnvType.CLIENT)
public class SkyLanternModel extends class_583<ChaosMobRenderState> {
	public static final class_5601 LAYER = new class_5601(TelreLin.id("sky_lantern"), "main");

	private final class_630 lantern;

	public SkyLanternModel(class_630 root) {
		super(root);
		this.lantern = root.method_32086("lantern");
	}

	public static class_5607 createLayer() {
		class_5609 mesh = new class_5609();
		class_5610 root = mesh.method_32111();
		class_5610 lantern = root.method_32117("lantern", class_5606.method_32108()
				.method_32101(0, 0).method_32097(-3.0F, -8.0F, -3.0F, 6.0F, 8.0F, 6.0F), class_5603.method_32090(0.0F, 24.0F, 0.0F));
		lantern.method_32117("flame", class_5606.method_32108()
				.method_32101(0, 14).method_32097(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F), class_5603.field_27701);
		// The 6x8x6 body fills texels 0-24 by 0-14 of the 32x32 atlas, which is why the flame
		// starts at v=14.
		return class_5607.method_32110(mesh, 32, 32);
	}

	@Override
	public void method_2819(ChaosMobRenderState state) {
		super.method_2819(state);
		// Vaivén suave de la linterna
		this.lantern.field_3674 = class_3532.method_15374(state.field_53328 * 0.05F) * 0.08F;
		this.lantern.field_3654 = class_3532.method_15362(state.field_53328 * 0.04F) * 0.08F;
	}
}
