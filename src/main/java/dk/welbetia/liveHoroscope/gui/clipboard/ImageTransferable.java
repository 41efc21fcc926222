/*
 * Wraps one image for the clipboard and offers exactly one flavor, the image flavor. For that
 * flavor it returns the same image object it was given.
 */
package dk.welbetia.liveHoroscope.gui.clipboard;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Transferable of an image, used to copy a chart drawing to the system clipboard.
 */
public class ImageTransferable implements Transferable {

	private final Image image;

	public ImageTransferable(Image image) {
		this.image = image;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// A new array on each call, so callers cannot change the flavors reported later.
		return new DataFlavor[] { DataFlavor.imageFlavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return DataFlavor.imageFlavor.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		// Any other flavor, including null, makes the equals check false and throws
		// UnsupportedFlavorException.
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return image;
	}

}
