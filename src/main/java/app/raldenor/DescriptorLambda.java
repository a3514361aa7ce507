/*
 * Supplies one of three values derived from its owner, chosen by kind and recomputed on every
 * invoke.
 */
package app.raldenor;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

public final class DescriptorLambda implements Function0 {
    public final int kind;
    public final S_2 owner;

    public DescriptorLambda(S_2 owner, int i) {
        this.kind = i;
        this.owner = owner;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // 0: element serializers, 1: parameter descriptors, otherwise: hash code
        switch (this.kind) {
            case 0:
                ComposedDescriptor composedDescriptor = this.owner.b;
                // A missing composed descriptor yields the shared empty constant rather than null.
                return composedDescriptor != null ? composedDescriptor.elementSerializers() : DescriptorUtilsKt.NO_SERIALIZERS;
            case 1:
                ComposedDescriptor generated = this.owner.b;
                // When b is null, null is passed on to toDescriptorArray; otherwise each entry's
                // e() result is collected, in the same order, into a list sized up front.
                u3.a_2[] serializers = generated != null ? generated.parameterSerializers() : null;
                ArrayList arrayList = null;
                if (serializers != null) {
                    ArrayList descriptors = new ArrayList(serializers.length);
                    for (u3.a_2 serializer : serializers) {
                        descriptors.add(serializer.e());
                    }
                    arrayList = descriptors;
                }
                return DescriptorUtilsKt.toDescriptorArray(arrayList);
            default:
                S_2 descriptor = this.owner;
                // The hash is built from the owner together with the array held in its j field.
                return DescriptorUtilsKt.hashCodeOf(descriptor, (w3.f_2[]) descriptor.j.getValue());
        }
    }
}
