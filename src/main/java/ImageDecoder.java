import javax.microedition.lcdui.Image;

public class ImageDecoder extends Building {
	public Image image;

	public void decode(Entity entity) {
		int contentSize = GameLogic.readInt(entity);
		int imageSize = contentSize;
		short sizeChunk = GameLogic.readShort(entity);
		short auxSize = GameLogic.readShort(entity);
		boolean hasRemainder = CityLogic.hasPending(entity);
		int headerSize = 0x21;
		int stringLength1 = sizeChunk * 3;
		if (sizeChunk > 0) {
			stringLength1 += 12;
			headerSize = 0x21 + stringLength1;
		}
		if (auxSize > 0) {
			headerSize += auxSize + 12;
			imageSize = contentSize - (auxSize + 4);
		}
		byte[] imageBytes = new byte[headerSize + (4 + imageSize - 21 + 10 + 4)];
		int cursor = GameLogic.writeBytes(entity, 0x11, imageBytes, CityLogic.writeString("", imageBytes, 0));
		int offset = cursor + stringLength1;
		if (auxSize > 0) {
			// big-endian length of the auxiliary chunk, preceded by two zero bytes
			imageBytes[offset++] = 0;
			imageBytes[offset++] = 0;
			imageBytes[offset++] = (byte) (auxSize >>> 8);
			imageBytes[offset++] = (byte) (auxSize & 255);
			offset = GameLogic.writeBytes(entity, auxSize + 4, imageBytes, CityLogic.writeString("", imageBytes, offset));
		}
		CityLogic.writeString("", imageBytes, GameLogic.writeBytes(entity, imageSize - 21, imageBytes, CityLogic.writeString("", imageBytes, GameLogic.writeBytes(entity, 4, imageBytes, offset))));
		CityLogic.loadImage(imageBytes, (byte[]) CityLogic.readValue((byte) 3, false, false, entity), this);
		if (!hasRemainder) {
			imageBytes = null;
		}
		rawData = imageBytes;
	}
}
