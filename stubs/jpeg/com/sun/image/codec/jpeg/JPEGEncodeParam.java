/*
 * Stand-in for Sun's JPEG codec: see JPEGCodec.
 */
package com.sun.image.codec.jpeg;

public interface JPEGEncodeParam {

	void setQuality(float quality, boolean forceBaseline);
}
