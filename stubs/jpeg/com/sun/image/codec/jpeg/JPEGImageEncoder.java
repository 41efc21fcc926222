/*
 * Stand-in for Sun's JPEG codec: see JPEGCodec.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Declares only three of Sun's encoder methods; the real interface also has encode(Raster) and
 * getOutputStream().
 */
public interface JPEGImageEncoder {

	JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image);

	void encode(BufferedImage image) throws IOException;

	void encode(BufferedImage image, JPEGEncodeParam param) throws IOException;
}
