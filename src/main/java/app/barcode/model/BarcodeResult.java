package app.barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.b3_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.h3_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.j3_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.k4_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.l1_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzdb;

import java.util.List;

public final class BarcodeResult extends b3_2 implements k4_2 {
  private int bitField0;
  private byte memoizedIsInitialized = 2;
  private ImageInfo imageInfo_;
  private DetectorOptions template_;
  private BarcodeSettings metadata_;
  private Summary summary_;
  private Parsed parsed_;
  private int errorCorrection_;
  private double score_;
  private LandmarkAdapter location_;
  private Outline outline_;
  private l1_2 boundingBox_;
  private zzdb rawBytes_ = zzdb.c;
  private String rawText_ = "";
  private String formatName_ = "";
  private BarcodeFeatures features_;
  private j3_2 items_ = b3_2.u();
  private h3_2 intList_ = b3_2.t();
  private ExtraInfo extraInfo_;
  private j3_2 extraItems_ = b3_2.u();
  private boolean isVisible_ = true;
  private zzdb rawBytesCopy_ = rawBytes_;
  private int formatMode_;

  /** Replaces the item at the given index, copying the list first when it cannot be changed. */
  public static void setItem(BarcodeResult message, int index, BarcodeItem value) {
    // Rejects a null item.
    value.getClass();
    j3_2 items = message.items_;
    if (!items.a()) {
      message.items_ = b3_2.w(items);
    }
    message.items_.set(index, value);
  }

  public boolean hasBoundingBox() {
    return ((bitField0 & 2048) != 0);
  }

  public l1_2 getBoundingBox() {
    return boundingBox_ == null ? l1_2.J() : boundingBox_;
  }

  public boolean hasRawText() {
    return ((bitField0 & 32) != 0);
  }

  public String getRawText() {
    return rawText_;
  }

  public boolean hasTemplate() {
    return ((bitField0 & 512) != 0);
  }

  public DetectorOptions getTemplate() {
    return template_ == null ? DetectorOptions.getDefaultInstance() : template_;
  }

  public List getItemsList() {
    return items_;
  }

  // Message operations requested by the proto runtime, selected by method - 1.
  @Override
  public final Object H(int method, Object arg1, Object arg2) {
    switch (method - 1) {
      case 0:
        return Byte.valueOf(memoizedIsInitialized);
      case 2:
        Object[] objects =
            new Object[] {
              "", "", BarcodeTypeVerifier.BARCODE_TYPE_VERIFIER, "", "", "",
              FormatVerifier.FORMAT_VERIFIER, "", "", "", "", "", "",
              "", BarcodeItem.class, "", "", BarcodeItem.class, "", "", "", "", "", "", "", ""
            };
        String info = "";
        return y(DEFAULT_INSTANCE, info, objects);
      case 3:
        return new BarcodeResult();
      case 4:
        return new DetectorOptionsBuilder(null);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        memoizedIsInitialized = (arg1 == null) ? (byte) 0 : (byte) 1;
        return null;
    }
  }

  /** Returns the error correction, or 1 when the stored value is not known. */
  public int getErrorCorrection() {
    int result = BarcodeType.forNumber(errorCorrection_);
    return result == 0 ? 1 : result;
  }

  /** Returns the format mode, or 1 when the stored value is not known. */
  public int getFormatMode() {
    int result = BarcodeFormat.forNumber(formatMode_);
    return result == 0 ? 1 : result;
  }

  public int getResultCount() {
    return items_.size();
  }

  public boolean hasImageInfo() {
    return ((bitField0 & 16) != 0);
  }

  public boolean hasMetadata() {
    return ((bitField0 & 64) != 0);
  }

  public BarcodeSettings getMetadata() {
    return metadata_ == null ? BarcodeSettings.getDefaultInstance() : metadata_;
  }

  public boolean hasSummary() {
    return ((bitField0 & 128) != 0);
  }

  public Summary getSummary() {
    return summary_ == null ? Summary.getDefaultInstance() : summary_;
  }

  public boolean hasFeatures() {
    return ((bitField0 & 256) != 0);
  }

  public boolean hasLocation() {
    return ((bitField0 & 1024) != 0);
  }

  public LandmarkAdapter getLocation() {
    return location_ == null ? LandmarkAdapter.getDefaultInstanceForType() : location_;
  }

  public Outline getOutline() {
    return outline_ == null ? Outline.getDefaultInstance() : outline_;
  }

  public boolean hasRawBytes() {
    return ((bitField0 & 4096) != 0);
  }

  public zzdb getRawBytes() {
    return rawBytes_;
  }

  public BarcodeFeatures getFeatures() {
    return features_ == null ? BarcodeFeatures.getDefaultInstance() : features_;
  }

  public ImageInfo getImageInfo() {
    return imageInfo_ == null ? ImageInfo.getDefaultInstanceForType() : imageInfo_;
  }

  public Parsed getParsed() {
    return parsed_ == null ? Parsed.getDefaultInstanceForType() : parsed_;
  }

  public static BarcodeResult getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final BarcodeResult DEFAULT_INSTANCE;
  static {
    BarcodeResult defaultInstance = new BarcodeResult();
    DEFAULT_INSTANCE = defaultInstance;
    b3_2.B(BarcodeResult.class, defaultInstance);
  }
}
