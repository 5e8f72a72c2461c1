package com.baijiahulian.common.cropperv2;

/** Stand-in for cropperv2's picker theme (see BJCommonImageCropHelper): the system picker has its own look, so the colour is not used. */
public class ThemeConfig {

    public static class Builder {
        public Builder setMainElementsColor(int color) {
            return this;
        }

        public ThemeConfig build() {
            return new ThemeConfig();
        }
    }
}
