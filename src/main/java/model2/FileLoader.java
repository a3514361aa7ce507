/*
 * Model loader whose mode is set by type: mode 0 accepts any model, mode 1 casts the model to
 * File, and any other mode accepts none and builds no load data.
 */
package model2;

import java.io.File;

import load.LoadOptions;
import signature.ModelKey;

public final class FileLoader implements ModelLoader {
    public static final FileLoader ANY_LOADER = new FileLoader(0);
    public final int type;

    public FileLoader(int i) {
        this.type = i;
    }

    @Override
    public final boolean handles(Object model) {
        switch (type) {
            case 0:
                return true;
            case 1:
                File file = (File) model;
                return true;
            default:
                return false;
        }
    }

    @Override
    public final LoadData buildLoadData(Object model, int width, int height, LoadOptions options) {
        switch (type) {
            case 0:
                // Both working modes key the load by the model itself; mode 0 uses fetcher variant
                // 1 and mode 1 uses variant 0.
                return new LoadData(new ModelKey(model), new FileFetcher(1, model));
            case 1:
                File file = (File) model;
                return new LoadData(new ModelKey(file), new FileFetcher(0, file));
            default:
                return null;
        }
    }
}
