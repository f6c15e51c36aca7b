package app.barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.e3_2;

public final class NoOpFactoryA implements e3_2 {
}
