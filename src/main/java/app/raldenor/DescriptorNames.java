/*
 * Contract for anything that can report a set of names.
 */
package app.raldenor;

import java.util.Set;

public interface DescriptorNames {
    Set names();
}
