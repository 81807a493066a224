// Stand-in for the com.picasso.gallery image picker (unpublished; its one-letter names kept):
// ThemeConfig, the picker's look; its Builder.a() builds it.
package com.picasso.gallery;

public class ThemeConfig {

    private ThemeConfig() {
    }

    public static class Builder {

        public ThemeConfig a() {
            return new ThemeConfig();
        }
    }
}
