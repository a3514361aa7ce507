/*
 * Contract for turning one recyclable item into another, given load options.
 */
package app.nio.transform;

import app.engine.Recyclable;
import app.options.LoadOptions;

public interface BufferTransform {
    Recyclable transform(Recyclable recyclable, LoadOptions options);
}
