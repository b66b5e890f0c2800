// Stand-in for the Zebra Link-OS SDK (printer device): an image to print.
package com.zebra.sdk.graphics;

import android.graphics.Bitmap;

public interface ZebraImageI {
    Bitmap getBitmap();
}
