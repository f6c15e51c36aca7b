/*
 * Holds one barcode scan result as a lite protobuf message: nested messages, raw bytes and text,
 * and repeated lists. Getters for nested messages fall back to each type's shared default instance
 * instead of null, so only the has methods, each testing one bit of bitField0, tell whether a
 * field was set. Enum-backed ints go through a forNumber table and read as 1 when the table gives
 * 0. The proto runtime creates, parses and describes the message through dynamicMethod, and the
 * one default instance is registered in the static block.
 */
package app.barcode.model;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.ByteString;

import java.util.List;

public final class BarcodeResult extends GeneratedMessageLite implements MessageLiteOrBuilder {
  /**
   * Presence bits tested by the has methods: 16 image info, 32 raw text, 64 metadata, 128 summary,
   * 256 features, 512 template, 1024 location, 2048 bounding box, 4096 raw bytes.
   */
  private int bitField0;
  /**
   * Starts at 2, which is neither of the 0 or 1 values the default branch of dynamicMethod stores,
   * so no initialization result has been recorded yet.
   */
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
  private BoundingBox boundingBox_;
  private ByteString rawBytes_ = ByteString.EMPTY;
  private String rawText_ = "";
  private String formatName_ = "";
  private BarcodeFeatures features_;
  /**
   * Begins as the library's shared empty list, which is not modifiable, so setItem must copy it
   * before writing.
   */
  private Internal.ProtobufList items_ = GeneratedMessageLite.emptyProtobufList();
  private Internal.IntList intList_ = GeneratedMessageLite.emptyIntList();
  private ExtraInfo extraInfo_;
  private Internal.ProtobufList extraItems_ = GeneratedMessageLite.emptyProtobufList();
  private boolean isVisible_ = true;
  private ByteString rawBytesCopy_ = rawBytes_;
  private int formatMode_;

  /** Replaces the item at the given index, copying the list first when it cannot be changed. */
  public static void setItem(BarcodeResult message, int index, BarcodeItem value) {
    // Rejects a null item.
    value.getClass();
    // Copying replaces only this message's reference, so a list shared with other instances is
    // never written through.
    Internal.ProtobufList items = message.items_;
    if (!items.isModifiable()) {
      message.items_ = GeneratedMessageLite.mutableCopy(items);
    }
    // set replaces an existing slot and does not append, so index must be below getResultCount().
    message.items_.set(index, value);
  }

  public boolean hasBoundingBox() {
    return ((bitField0 & 2048) != 0);
  }

  public BoundingBox getBoundingBox() {
    // An unset field yields the default instance, so use hasBoundingBox() to tell unset from
    // empty.
    return boundingBox_ == null ? BoundingBox.getDefaultInstance() : boundingBox_;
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

  // Message operations requested by the proto runtime.
  @Override
  public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
    switch (method) {
      case GET_MEMOIZED_IS_INITIALIZED:
        return Byte.valueOf(memoizedIsInitialized);
      case BUILD_MESSAGE_INFO:
        // Field layout the runtime reads for parsing and serialization; the two verifier entries
        // check enum numbers against the same forNumber tables that getErrorCorrection() and
        // getFormatMode() use.
        Object[] objects =
            new Object[] {
              "", "", BarcodeTypeVerifier.BARCODE_TYPE_VERIFIER, "", "", "",
              FormatVerifier.FORMAT_VERIFIER, "", "", "", "", "", "",
              "", BarcodeItem.class, "", "", BarcodeItem.class, "", "", "", "", "", "", "", ""
            };
        String info = "";
        return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      case NEW_MUTABLE_INSTANCE:
        return new BarcodeResult();
      case NEW_BUILDER:
        return new DetectorOptionsBuilder(null);
      case GET_DEFAULT_INSTANCE:
        return DEFAULT_INSTANCE;
      default:
        // Every method not listed above lands here: a null arg1 records 0 and anything else
        // records 1, which GET_MEMOIZED_IS_INITIALIZED then returns.
        memoizedIsInitialized = (arg1 == null) ? (byte) 0 : (byte) 1;
        return null;
    }
  }

  /** Returns the error correction, or 1 when the stored value is not known. */
  public int getErrorCorrection() {
    // For example, a stored number that BarcodeType.forNumber maps to 0 is reported as 1, so this
    // getter never returns 0.
    int result = BarcodeType.forNumber(errorCorrection_);
    return result == 0 ? 1 : result;
  }

  /** Returns the format mode, or 1 when the stored value is not known. */
  public int getFormatMode() {
    int result = BarcodeFormat.forNumber(formatMode_);
    return result == 0 ? 1 : result;
  }

  public int getResultCount() {
    // Counts items_ only; extraItems_ is not included.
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
    return location_ == null ? LandmarkAdapter.getDefaultInstance() : location_;
  }

  public Outline getOutline() {
    return outline_ == null ? Outline.getDefaultInstance() : outline_;
  }

  public boolean hasRawBytes() {
    return ((bitField0 & 4096) != 0);
  }

  public ByteString getRawBytes() {
    return rawBytes_;
  }

  public BarcodeFeatures getFeatures() {
    return features_ == null ? BarcodeFeatures.getDefaultInstance() : features_;
  }

  public ImageInfo getImageInfo() {
    return imageInfo_ == null ? ImageInfo.getDefaultInstance() : imageInfo_;
  }

  public Parsed getParsed() {
    return parsed_ == null ? Parsed.getDefaultInstance() : parsed_;
  }

  public static BarcodeResult getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final BarcodeResult DEFAULT_INSTANCE;
  static {
    BarcodeResult defaultInstance = new BarcodeResult();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(BarcodeResult.class, defaultInstance);
  }
}
