/*
 * Keeps an ordered list of entries, each mapping a model class and a data class to a loader
 * factory, and builds loaders for a requested type from every matching entry. Factories may call
 * back into the registry while creating a loader; the activeEntries set marks entries currently
 * inside createLoader so that such nested calls skip them instead of recursing without end. The
 * public methods are synchronized on the registry, and because Java monitors are reentrant, those
 * nested calls from the same thread proceed.
 */
package model2;

import java.util.ArrayList;
import java.util.HashSet;

import flow.ArgsStateFlow;

public final class ModelLoaderRegistry {
    public static final Bucket DEFAULT_BUCKET = new Bucket(10);
    public static final FileLoader FALLBACK_LOADER = new FileLoader(2);
    public final ArgsStateFlow bucket;
    public final Bucket loaderBucket = DEFAULT_BUCKET;
    public final ArrayList entries = new ArrayList();
    /**
     * Entries whose factory is running right now; it is empty between top-level calls and cleared
     * if any loader creation throws.
     */
    public final HashSet activeEntries = new HashSet();

    public ModelLoaderRegistry(ArgsStateFlow bucket) {
        this.bucket = bucket;
    }

    public final synchronized ArrayList getLoaders(Class modelClass) {
        ArrayList loaders;
        try {
            loaders = new ArrayList();
            ArrayList entries = this.entries;
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                ModelEntry entry = (ModelEntry) entries.get(i);
                // An entry that is already building is skipped, so a factory asking for its own
                // model type does not get itself back.
                if (!this.activeEntries.contains(entry)) {
                    if (entry.modelClass.isAssignableFrom(modelClass)) {
                        this.activeEntries.add(entry);
                        loaders.add(entry.factory.createLoader(this));
                        this.activeEntries.remove(entry);
                    }
                }
            }
        } catch (Throwable th) {
            this.activeEntries.clear();
            throw th;
        }
        return loaders;
    }

    public final synchronized ModelLoader buildLoader(Class modelClass, Class dataClass) {
        ArrayList arrayList;
        try {
            arrayList = new ArrayList();
            boolean skippedActive = false;
            ArrayList entries = this.entries;
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                ModelEntry modelEntry = (ModelEntry) entries.get(i);
                if (this.activeEntries.contains(modelEntry)) {
                    skippedActive = true;
                } else if (modelEntry.modelClass.isAssignableFrom(modelClass) && modelEntry.dataClass.isAssignableFrom(dataClass)) {
                    this.activeEntries.add(modelEntry);
                    arrayList.add(modelEntry.factory.createLoader(this));
                    this.activeEntries.remove(modelEntry);
                }
            }
            // Several matches are passed, in entry order, to one combined loader together with the
            // flow.
            if (arrayList.size() > 1) {
                return new MultiModelLoader(1, arrayList, this.bucket);
            }
            if (arrayList.size() == 1) {
                return (ModelLoader) arrayList.get(0);
            }
            // No match was found but some entry was skipped as active, matching or not; the
            // fallback FileLoader, which handles no model, is returned instead of throwing.
            if (skippedActive) {
                return FALLBACK_LOADER;
            }
            throw new com.bumptech.glide.e_2("Failed to find any ModelLoaders for model: " + modelClass + " and data: " + dataClass);
        } catch (Throwable th) {
            this.activeEntries.clear();
            throw th;
        }
    }

    /**
     * Lists the distinct data classes, in first-seen entry order, that some entry can produce for
     * this model type; two Uri entries both giving InputStream add it once.
     */
    public final synchronized ArrayList getDataClasses(Class modelClass) {
        ArrayList arrayList;
        arrayList = new ArrayList();
        ArrayList entries = this.entries;
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            ModelEntry modelEntry = (ModelEntry) entries.get(i);
            if (!arrayList.contains(modelEntry.dataClass) && modelEntry.modelClass.isAssignableFrom(modelClass)) {
                arrayList.add(modelEntry.dataClass);
            }
        }
        return arrayList;
    }
}
