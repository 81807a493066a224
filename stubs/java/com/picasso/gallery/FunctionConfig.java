// Stand-in for the com.picasso.gallery image picker (unpublished; its one-letter names kept):
// FunctionConfig, the picker's switches as its Builder is given them.
package com.picasso.gallery;

public class FunctionConfig {

    public final boolean enableCamera;
    public final boolean enableEdit;
    public final boolean enableCrop;
    public final boolean enableRotate;
    public final boolean cropSquare;
    public final boolean forceCrop;
    public final boolean enablePreview;

    private FunctionConfig(Builder builder) {
        enableCamera = builder.enableCamera;
        enableEdit = builder.enableEdit;
        enableCrop = builder.enableCrop;
        enableRotate = builder.enableRotate;
        cropSquare = builder.cropSquare;
        forceCrop = builder.forceCrop;
        enablePreview = builder.enablePreview;
    }

    public static class Builder {

        private boolean enableCamera;
        private boolean enableEdit;
        private boolean enableCrop;
        private boolean enableRotate;
        private boolean cropSquare;
        private boolean forceCrop;
        private boolean enablePreview;

        /** enableEdit */
        public Builder a(boolean enable) {
            enableEdit = enable;
            return this;
        }

        /** enableCrop */
        public Builder b(boolean enable) {
            enableCrop = enable;
            return this;
        }

        /** enableRotate */
        public Builder c(boolean enable) {
            enableRotate = enable;
            return this;
        }

        /** enableCamera */
        public Builder d(boolean enable) {
            enableCamera = enable;
            return this;
        }

        /** cropSquare */
        public Builder e(boolean enable) {
            cropSquare = enable;
            return this;
        }

        /** forceCrop */
        public Builder f(boolean enable) {
            forceCrop = enable;
            return this;
        }

        /** enablePreview */
        public Builder g(boolean enable) {
            enablePreview = enable;
            return this;
        }

        public FunctionConfig a() {
            return new FunctionConfig(this);
        }
    }
}
