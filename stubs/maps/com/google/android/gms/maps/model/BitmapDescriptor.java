// Stand-in for Google Play services Maps (com.google.android.gms.maps.model): called members only.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final float cor;
    final Bitmap bitmap;

    BitmapDescriptor(float cor, Bitmap bitmap) {
        this.cor = cor;
        this.bitmap = bitmap;
    }
}
