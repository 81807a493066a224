// Stand-in for the com.picasso.gallery image picker (unpublished; its one-letter names kept):
// CoreConfig, the context, image loader, theme, debug flag and switches the picker is given.
package com.picasso.gallery;

import android.content.Context;

public class CoreConfig {

    private final Context context;
    private final GlideImageLoader imageLoader;
    private final ThemeConfig themeConfig;
    private final boolean debug;
    private final FunctionConfig functionConfig;

    private CoreConfig(Builder builder) {
        context = builder.context;
        imageLoader = builder.imageLoader;
        themeConfig = builder.themeConfig;
        debug = builder.debug;
        functionConfig = builder.functionConfig;
    }

    public Context getContext() {
        return context;
    }

    public GlideImageLoader getImageLoader() {
        return imageLoader;
    }

    public ThemeConfig getThemeConfig() {
        return themeConfig;
    }

    public boolean isDebug() {
        return debug;
    }

    public FunctionConfig getFunctionConfig() {
        return functionConfig;
    }

    public static class Builder {

        private final Context context;
        private final GlideImageLoader imageLoader;
        private final ThemeConfig themeConfig;
        private boolean debug;
        private FunctionConfig functionConfig;

        public Builder(Context context, GlideImageLoader imageLoader, ThemeConfig themeConfig) {
            this.context = context;
            this.imageLoader = imageLoader;
            this.themeConfig = themeConfig;
        }

        /** debug */
        public Builder a(boolean debug) {
            this.debug = debug;
            return this;
        }

        /** functionConfig */
        public Builder a(FunctionConfig functionConfig) {
            this.functionConfig = functionConfig;
            return this;
        }

        public CoreConfig a() {
            return new CoreConfig(this);
        }
    }
}
