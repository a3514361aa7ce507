/*
 * Image transformation for k1.n_2 that returns the resource unchanged and writes nothing into the
 * digest. One static instance is shared.
 */
package app.transform;

import android.content.Context;

import java.security.MessageDigest;

import k1.n_2;

import n1.B_2;

public final class IdentityTransformation implements n_2 {
    public static final IdentityTransformation instance = new IdentityTransformation();

    @Override // k1.n_2
    public final void a(MessageDigest messageDigest) {
    }

    @Override // k1.n_2
    public final B_2 b(Context context, B_2 resource, int width, int height) {
        return resource;
    }
}
