/*
 * An immutable descriptor that copies a DescriptorBuilder's lists into arrays and answers lookups
 * by index or by name. Equality compares the serial name, the type parameters, the element count
 * and each element's serial name and kind. The hash is computed once on first use.
 */
package serialization.descriptors

import app.raldenor.DescriptorNames
import app.raldenor.descriptorToString
import app.raldenor.toDescriptorArray
import serialization.kinds.ElementKind

class PluginSerialDescriptor(
    override val serialName: String,
    override val kind: ElementKind,
    val elementCount: Int,
    typeParameters: List<SerialDescriptor>,
    buildSerialDescriptor: DescriptorBuilder
) : SerialDescriptor, DescriptorNames {
    override val isNullable: Boolean = false
    override val isInline: Boolean = false

    override val annotations: List<Annotation> =
        buildSerialDescriptor.annotations
    private val elementNameSet: Set<String> =
        buildSerialDescriptor.elementNames.toHashSet()
    private val elementNames: Array<String> =
        buildSerialDescriptor.elementNames.toTypedArray()
    private val elementDescriptors: Array<SerialDescriptor> =
        buildSerialDescriptor.elementDescriptors.toDescriptorArray()
    private val elementAnnotations: Array<List<Annotation>> =
        buildSerialDescriptor.elementAnnotations.toTypedArray()
    private val elementOptional: BooleanArray =
        buildSerialDescriptor.elementOptional.toBooleanArray()
    /**
     * Maps each name to its index. For example, elements id and name give {id=0, name=1}, and
     * looking up age falls back to -3.
     */
    private val indexByName = elementNames.withIndex().associate { it.value to it.index }
    private val typeParameterDescriptors = typeParameters.toDescriptorArray()
    /**
     * Lazy, so the hash of the type parameters is computed on the first hashCode call and reused
     * after that.
     */
    private val hashCodeLazy = lazy { descriptorHashCode(typeParameterDescriptors) }

    // -3 marks an unknown element name
    override fun getElementIndex(name: String): Int = indexByName[name] ?: -3

    override fun getElementName(index: Int): String = elementNames[index]

    override fun getElementAnnotations(index: Int): List<Annotation> = elementAnnotations[index]

    override fun getElementDescriptor(index: Int): SerialDescriptor = elementDescriptors[index]

    override fun isElementOptional(index: Int): Boolean = elementOptional[index]

    override val names: Set<String> get() = elementNameSet

    override val elementsCount: Int get() = elementCount

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PluginSerialDescriptor) return false
        if (serialName != other.serialName) return false
        if (!typeParameterDescriptors.contentEquals(other.typeParameterDescriptors)) return false
        // The other side's count comes through elementsCount, which returns its elementCount.
        if (elementCount != other.elementsCount) return false
        for (index in 0 until elementCount) {
            // Element names, annotations and optional flags are not compared, so descriptors that
            // differ only in those are equal.
            if (elementDescriptors[index].serialName != other.getElementDescriptor(index).serialName) return false
            if (elementDescriptors[index].kind != other.getElementDescriptor(index).kind) return false
        }
        return true
    }

    override fun hashCode(): Int = hashCodeLazy.value

    override fun toString(): String = descriptorToString(this)
}
