/*
 * Stand-in for Sun's JPEG codec (com.sun.image.codec.jpeg), which Batik 1.7's JPEG writer
 * (org.apache.batik.ext.awt.image.codec.jpeg.JPEGImageWriter, used by JPEGTranscoder) calls and which the JDK
 * no longer has (gone since Java 7). Only the members Batik calls; the image is written with javax.imageio's
 * JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGCodec {

	private JPEGCodec() {
	}

	public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
		return new Encoder(dest);
	}

	private static final class Param implements JPEGEncodeParam {
		private float quality = 0.75f;

		@Override
		public void setQuality(float quality, boolean forceBaseline) {
			this.quality = quality;
		}
	}

	private static final class Encoder implements JPEGImageEncoder {
		private final OutputStream dest;

		Encoder(OutputStream dest) {
			this.dest = dest;
		}

		@Override
		public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
			return new Param();
		}

		@Override
		public void encode(BufferedImage image) throws IOException {
			encode(image, new Param());
		}

		@Override
		public void encode(BufferedImage image, JPEGEncodeParam param) throws IOException {
			ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
			ImageWriteParam writeParam = writer.getDefaultWriteParam();
			writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			writeParam.setCompressionQuality(((Param) param).quality);
			try (ImageOutputStream out = ImageIO.createImageOutputStream(dest)) {
				writer.setOutput(out);
				writer.write(null, new IIOImage(image, null, null), writeParam);
			} finally {
				writer.dispose();
			}
		}
	}
}
