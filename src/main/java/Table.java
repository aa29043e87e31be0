/**
 * A frame table (readNode 12): 8 shorts a frame, and the image the frames are cut from.
 */
public final class Table {
    public short[] values;
    public ImageDecoder image;
}
