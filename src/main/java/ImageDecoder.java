/*
 * Holds an image together with its width and height as shorts.
 */
import javax.microedition.lcdui.Image;

public final class ImageDecoder {
	public Image image;
	public short width;
	public short height;
}
