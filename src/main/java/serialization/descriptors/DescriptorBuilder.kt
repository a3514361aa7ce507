/*
 * Collects elements in parallel lists where one index holds one element's name, descriptor,
 * annotations and optional flag. Duplicate names are rejected.
 */
package serialization.descriptors

class DescriptorBuilder {
    
    private val elementNameSet: MutableSet<String> = HashSet()
    
    val elementNames: MutableList<String> = ArrayList()

    val elementDescriptors: MutableList<SerialDescriptor> = ArrayList()

    val elementAnnotations: MutableList<List<Annotation>> = ArrayList()
    
    val elementOptional: MutableList<Boolean> = ArrayList()
    
    fun addElement(
        elementName: String,
        descriptor: SerialDescriptor,
        annotations: List<Annotation> = emptyList(),
    ) {
        // The check runs before any list is changed, so a rejected duplicate leaves the lists
        // aligned.
        require(elementNameSet.add(elementName)) { "Element with name '$elementName' is already registered in $serialName" }
        elementNames.add(elementName)

        elementDescriptors.add(descriptor)
        elementAnnotations.add(annotations)
        // Every element added here is marked not optional.
        elementOptional.add(false)
    }
    
    val serialName: String

    constructor(serialName: String) {
        this.serialName = serialName
    }
    
    var annotations: List<Annotation> = emptyList()
}
