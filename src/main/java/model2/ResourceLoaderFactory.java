/*
 * Serves two roles around one Resources object: as a transcoder it wraps a decoded resource in a
 * LazyDrawableResource, and as a loader factory it builds a resources-aware loader on top of a Uri
 * loader taken from the registry.
 */
package model2;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

import drawable.LazyDrawableResource;
import engine.ResourceHandle;
import load.LoadOptions;
import transcode.Transcoder;

public final class ResourceLoaderFactory implements ModelLoaderFactory, Transcoder {
    public final int resourceType;
    public final Resources resources;

    public ResourceLoaderFactory(Resources resources, int resourceType) {
        this.resourceType = resourceType;
        this.resources = resources;
    }

    @Override
    public ResourceHandle transcode(ResourceHandle resource, LoadOptions options) {
        // A null input yields null rather than a wrapper.
        if (resource == null) {
            return null;
        }
        return new LazyDrawableResource(this.resources, resource);
    }

    @Override
    public ModelLoader createLoader(ModelLoaderRegistry registry) {
        // Types 0 to 2 ask the registry for a Uri loader producing an asset file descriptor, a
        // parcel file descriptor or an input stream; this call runs while the registry is inside
        // its own createLoader loop, which its active-entry set allows. Any other type wraps the
        // any-model FileLoader.
        switch (this.resourceType) {
            case 0:
                return new MultiModelLoader(this.resources, registry.buildLoader(Uri.class, AssetFileDescriptor.class));
            case 1:
                return new MultiModelLoader(this.resources, registry.buildLoader(Uri.class, ParcelFileDescriptor.class));
            case 2:
                return new MultiModelLoader(this.resources, registry.buildLoader(Uri.class, InputStream.class));
            default:
                return new MultiModelLoader(this.resources, FileLoader.ANY_LOADER);
        }
    }
}
