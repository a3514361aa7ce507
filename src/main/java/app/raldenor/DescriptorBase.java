package app.raldenor;

/**
 * Empty abstract base whose subclasses implement the inherited interface.
 */
public abstract class DescriptorBase implements u3.a_2 {
}
