package com.seltaren.shared.smpc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.seltaren.foundation.utils.DataBuffer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

import unnamed.BitmapDecoder;
import unnamed.TransportException;

/**
 *   Decompresses SMPC content, which combines a synthetic (indexed color)
 *   layer and a natural (image) layer.
 */
public class SMPCDecompressor {	
	/**
	 * Shared by every natural-layer decode: ARGB_8888 output plus the reusable 32 KB temp storage.
	 */
	private final BitmapFactory.Options decodeOptions;
	
	/**
	 * These buffers are reused across calls and only ever grow, so one instance must not decode
	 * two frames at once.
	 */
	private int[] pixelBuffer;
    private SynthLayer synthLayer;
    
	/**
	 * BitmapDecoder writes the image bytes here; it is reset before each decode.
	 */
	private DataBuffer dataBuffer;
    /**
     * Holds the raw image-layer bytes and grows to the largest payload seen.
     */
    private byte[] fileBytes;
    
    private byte[] tempStorage;

    /**
     * Palette bytes, three per color, grown to the largest palette seen.
     */
    private byte[] colorBuffer;
    
	public SMPCDecompressor() {
      this.decodeOptions = new BitmapFactory.Options();
      this.pixelBuffer = new int[0];
      this.synthLayer = new SynthLayer();
      this.dataBuffer = new DataBuffer();
      this.fileBytes = new byte[0];
      this.tempStorage = new byte[32768];
      this.colorBuffer = new byte[0];
      this.decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
      this.decodeOptions.inTempStorage = tempStorage;
	}
	
    /**
     * Returns the recommended buffer width in order to decompress SMPC content.
     *
     * @param width
     *        The width that needs to be aligned.
     * @return
     *        The buffer width to have enough space to decompress according to this width.
     */
    public static int alignWidth(int width) {
      // Rounds up to the next multiple of 16. For example, 100 becomes 112 and 96 stays 96.
      int mod = width % 16;
      if (mod != 0) {
        width = width + (16 - mod);
      }
      return width;
    }
    
    /**
     * Returns the recommended buffer height in order to decompress SMPC content.
     *
     * @param height
     *        The height that needs to be aligned.
     * @return
     *        The buffer height to have enough space to decompress according to this height.
     */
    public static int alignHeight(int height) {
      // Same rounding as alignWidth. For example, 1080 becomes 1088.
      int mod = height % 16;
      if (mod != 0) {
        height = height + (16 - mod);
      }
      return height;
    }

	/**
	 * Called to decompress input in a ARGB 32bit buffer.
	 *
	 * @param out
	 *        The ARGB output buffer.
	 * @param in
	 *        The input buffer containing compressed data.
	 * @param outWidth
	 *        The expected width of the output video rectangle.
	 * @param outHeight
	 *        The expected height of the output video rectangle.
	 * @throws Exception
	 *        Throws if the image is invalid.
	 */
	public void decompress(int[] out, DataBuffer in, int outWidth, int outHeight) throws Exception {
      // Sizes are aligned before the size check, so out must hold the padded area. For example,
      // 1366x768 needs 1376*768 = 1056768 ints, not 1366*768.
      outWidth = alignWidth(outWidth);
      outHeight = alignHeight(outHeight);
      // The product is taken as a long so a large width times height cannot wrap around an int and
      // slip past the check.
      if (outWidth < 0 || outHeight < 0 || (long) outWidth * outHeight > out.length) {
        throw new IllegalArgumentException("The output buffer is too small for the requested size.");
      }
	  
	  // Restored at the end on a normal return. An exception leaves the position wherever reading
	  // stopped.
	  int readIndex = in.getPosition();
	  
      // The top three bits of the header select the composition type. For example, 0x60 gives 3.
      int header = in.readUnsignedByte();
      // composition types: 0 solid, 1 natural, 2 synthetic, 3 merged
      int compositionType = header >>> 5;
      int colorValue = 0;
      // Solid and merged frames carry an RGB background after the header, packed as opaque ARGB:
      // r=0x12, g=0x34, b=0x56 gives 0xFF123456. Other types keep 0.
      if ((compositionType == 0) || (compositionType == 3)) {
        int r = in.readUnsignedByte();
        int g = in.readUnsignedByte();
        int b = in.readUnsignedByte();
        colorValue = 0xFF000000 | (r << 16) | (g << 8) | (b);
      }
      switch (compositionType)
      {
        case 0:
          fillSolid(out, outWidth, outHeight, colorValue);
          break;
        case 1:
          decompressBitmapLayer(out, outWidth, outHeight, in);
          break;
        case 2:
          // The background passed here is 0. Every palette entry is built with alpha 255, so no
          // entry ever matches it and none is cleared.
          decompressIndexedLayerOnly(out, outWidth, outHeight, in, colorValue);
          break;
        case 3:
          decompressMergedLayers(out, outWidth, outHeight, in, colorValue);
          break;
        default:
          // Header values 4 to 7 are rejected.
          throw new TransportException("Invalid composition type: " + compositionType);
      }
      in.setPosition(readIndex); // restore the read position
	}
	
	/**
	 * Fills entire thumbnail with the solid color.
     *
     * @param out
     *        The ARGB output buffer.
     * @param outWidth
     *        The expected width of the output video rectangle.
     * @param outHeight
     *        The expected height of the output video rectangle.
     * @param color
     *        The color to use in ARGB format.
	 */
	protected void fillSolid(int[] out, int outWidth,  int outHeight, int color) {
        drawARGB(out, 0, outWidth, outWidth, outHeight, color);
    }

	/**
	 * This method must be invoked when decompressing natural image layers only.
	 *
     * @param out
     *        The ARGB output buffer.
     * @param outWidth
     *        The expected width of the output video rectangle.
     * @param outHeight
     *        The expected height of the output video rectangle.
     * @param in
     *        The input buffer.
     * @throws Exception
     *        Throws if the buffer contains invalid data.
	 */
    protected void decompressBitmapLayer(int[] out, int outWidth, int outHeight, DataBuffer in) throws Exception {
      // The image layer consumes every remaining byte of in. Pixels are copied with outWidth as
      // the row stride.
      Bitmap bitmap = decodeImageLayer(outWidth, outHeight, in);
      if (bitmap == null) {
        throw new TransportException("Invalid natural layer");
      }
      if (bitmap.getWidth() > outWidth || bitmap.getHeight() > outHeight) {
        bitmap.recycle();
        throw new TransportException("Invalid natural layer size");
      }
      bitmap.getPixels(out, 0, outWidth, 0, 0, bitmap.getWidth(), bitmap.getHeight());
      // Frees the bitmap's pixel memory now instead of waiting for garbage collection.
      bitmap.recycle();
    }

    /**
     * This method must be invoked when decompressing indexed layers only.
     *
     * @param out
     *        The ARGB output buffer.
     * @param outWidth
     *        The expected width of the output video rectangle.
     * @param outHeight
     *        The expected height of the output video rectangle.
     * @param in
     *        The input buffer.
     * @throws Exception
     *        Throw if the input buffer contains invalid data.
     */
    protected void decompressIndexedLayerOnly(int[] out, int outWidth, int outHeight, DataBuffer in, int backgroudColor) throws Exception {
      decompressIndexedLayerSimple(out, outWidth, outHeight, in, backgroudColor);
    }
	
    /**
     * Merges the summary of the merged layer into the out buffer.
     * 
     * @param out
     *        The ARGB output buffer.
     * @param outWidth
     *        The expected width of the output video rectangle.
     * @param outHeight
     *        The expected height of the output video rectangle.
     * @param in
     *        The input buffer.
     * @param backgroundColor
     *        The color of the composite background layer.
     * @throws Exception
     *        Throws if the input data is invalid.
     */
	protected void decompressMergedLayers(int[] out, int outWidth, int outHeight, DataBuffer in, int backgroundColor ) throws Exception {
      // Read order matters: color layer, natural-block count, block map, then the image layer,
      // which takes all remaining bytes.
      SynthLayer sLayer = readColorLayer(synthLayer, outWidth, outHeight, in, backgroundColor);
      // The count is stored minus one, so 1 to 256 blocks. The blocks sit side by side in a strip
      // 16 pixels high; for example, 5 blocks give an 80x16 image.
      int numberNaturalBlocks = in.readUnsignedByte() + 1;
      int naturalLayerWidth = numberNaturalBlocks * 16;
      // One map bit per 16x16 block of the aligned output. For example, 1376x768 gives 86*48 =
      // 4128 bits.
      boolean[] naturalBlockMap = readBlockMap(outWidth * outHeight / (16 * 16), in, numberNaturalBlocks);

      Bitmap bitmap = decodeImageLayer(naturalLayerWidth, 16, in);
      if (bitmap == null) {
        throw new TransportException("Invalid natural layer");
      }
      // A larger bitmap is accepted; its own width is passed on below as the natural layer's row
      // stride.
      if (bitmap.getWidth() < naturalLayerWidth || bitmap.getHeight() < 16) {
        bitmap.recycle();
        throw new TransportException("Invalid natural layer size");
      }

      // Grown only when needed and kept for later frames.
      int size = bitmap.getWidth() * bitmap.getHeight();
      if (pixelBuffer.length < size) {
        pixelBuffer = new int[size];
      }

      bitmap.getPixels(pixelBuffer, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

      int backgroundColorIndex = 0;
      if (sLayer.palette[0] != 0) {
          backgroundColorIndex = 1;
      }
      int bitsPerPixel = sLayer.bitsPerIndex;
      decompressIndexedLayerMergeLayers(out, 0, outWidth, pixelBuffer, outWidth, outHeight, bitmap.getWidth(), backgroundColorIndex, naturalBlockMap, sLayer.pixelIndices, sLayer.palette, bitsPerPixel);
      bitmap.recycle();
    }

    /**
     * Decompresses Indexed color ARGB layer with no image layer.
     *
     * @param out
     *        The ARGB output buffer.
     * @param outWidth
     *        The expected width of the output video rectangle.
     * @param outHeight
     *        The expected height of the output video rectangle.
     * @param in
     *        The input buffer.
     * @param backgroundColor
     *        The color of the composite background layer.
     * @throws Exception
     *        Throws if the input data is invalid.
     */
    protected void decompressIndexedLayerSimple(int[] out, int outWidth, int outHeight, DataBuffer in, int backgroundColor) throws Exception {
      SynthLayer sLayer = readColorLayer(synthLayer, outWidth, outHeight, in, backgroundColor);
      decompressIndexedLayer(out, 0, outWidth, sLayer.pixelIndices, outWidth, outHeight, sLayer.palette, sLayer.bitsPerIndex);
    }

    /**
     * Read and return the block map.
     * 
     * @param nbMap 
     *        The number of map bits.
     * @param in
     *        The input buffer.
     * @param numberBlocks
     *        The expected number of natural blocks.
     * @return
     *        The block map as an array of booleans. By convention, each boolean
     *        with value true means that a block of the natural layer will be placed
     *        at the corresponding position in the image. Values of value false means
     *        that the corresponding block in the image will only have color indices.
     * @throws Exception
     *        Throw is the block map has invalid values.
     */
    protected boolean[] readBlockMap( int nbMap, DataBuffer in, int numberBlocks) throws Exception {
        // Zero blocks occurs when the aligned output is 0 wide or 0 high.
        if ( nbMap <= 0) {
          throw new TransportException("Invalid number of blocks in the block map");
        }
          int numberAssignedNaturalBlocks = 0;
          boolean[] values = new boolean[nbMap];
          int readBits = 0;
          int v = 0;
          // Bits are read least significant first, one byte per 8 blocks, and unused high bits of
          // the last byte are ignored. For example, nbMap=10 reads 2 bytes, and a first byte of
          // 0x05 marks blocks 0 and 2.
          do {
            v = in.readUnsignedByte();
            int shift = 0;
            while ((readBits < nbMap) && (shift < 8)) {
              int bit = v >> shift & 1;
              values[readBits] = (bit == 1);
              ++readBits; ++shift;
              if (values[readBits - 1]) { // <- using the fact that we incremented readBits above just after reading one bit
                 ++numberAssignedNaturalBlocks;
              }
            }
          }
          while (readBits < nbMap);
          // The number of set bits must equal the declared block count.
          if (numberAssignedNaturalBlocks != numberBlocks) {
            throw new TransportException("Invalid number of natural blocks");
          }

          return values;
    }

    /**
     * Reused for every frame: the palette is replaced on each read, while pixelIndices grows and
     * keeps its identity otherwise.
     */
    class SynthLayer{
      public SynthLayer() {
          pixelIndices = new byte[32768];
      }
      public int[] palette;
      public int bitsPerIndex;
      public byte pixelIndices[];

      /**
       * Only grows; existing bytes are copied into the larger array.
       */
      public void ensureCapacity(int size) {
        if (this.pixelIndices.length < size) {
          byte[] tmp = new byte[size];
          System.arraycopy(this.pixelIndices, 0, tmp, 0, this.pixelIndices.length);
          this.pixelIndices = tmp;
        }
      }
    }

    /**
     * Read color layer from input stream and place in struct. We reuse the same structure over and over hence the array must not change identity
     * 
     * @param compressedSynthLayer
     *        An already instanciated struct where the information will be read.
     * @param outWidth
     *        The width of the image the struct will be used for (size of the out buffer)
     * @param outHeight
     *        The height of the image the struct will be used for (size of the out buffer)
     * @param in
     *        The input buffer.
     * @param backgroundColor
     *        Palette entries equal to this color are set to 0.
     * @throws Exception
     *        Throw if the color layer has invalid metadata.
     */
    protected SynthLayer readColorLayer(SynthLayer compressedSynthLayer, int outWidth, int outHeight,  DataBuffer in,  int backgroundColor) throws Exception {
      // this will set the palette, array of pixelIndices, and identify the indSize
      long id = in.readUnsignedByte() + 1;
      
      // The color count is stored minus one, so 1 to 256 colors at three bytes each; 256 colors
      // need 768 bytes.
      int colorBufferLength = (int)(id * 3);
      
      // Uses the smallest of 1, 2, 4 or 8 bits that covers the count: 2 colors use 1 bit, 3 use 2
      // bits and 17 use 8 bits. A single color is rejected.
      if (id > 16) {
        compressedSynthLayer.bitsPerIndex = 8;
      }
      else if (id > 4) {
        compressedSynthLayer.bitsPerIndex = 4;
      }
      else if (id > 2) {
        compressedSynthLayer.bitsPerIndex = 2;
      }
      else if (id > 1) {
        compressedSynthLayer.bitsPerIndex = 1;
      }
      else {
        throw new TransportException("Invalid number of colors in the color map");
      }
      
      // Sized to the full index range. For example, 5 colors give 16 entries, and entries past the
      // color count stay 0.
      compressedSynthLayer.palette = new int[1 << compressedSynthLayer.bitsPerIndex];
      if (this.colorBuffer.length < colorBufferLength) {
        this.colorBuffer = new byte[colorBufferLength];
      }
      in.readFully(this.colorBuffer, 0, colorBufferLength);
      int i = 0;
      int c = 0;
      int index = 0;
      while (id > 0)
      {
          index = i * 3;
          c = 255 << 24; // set the alpha value to 255 (opaque)
          c |= (this.colorBuffer[index] & 255) << 16;
          c |= (this.colorBuffer[index +1] & 255) << 8;
          c |= (this.colorBuffer[index +2] & 255) << 0;

          // Entries matching the background are stored as 0, an ARGB value with alpha 0.
          if (c == backgroundColor) {
            compressedSynthLayer.palette[i] = 0;
          }
          else {
            compressedSynthLayer.palette[i] = c;
          }

          id--; ++i;
      }
      if (in.remaining() <= 0) {
           throw new IOException("Synthetic layer payload cannot have a 0 length");
      }
      // Length of the compressed index data. It is used below to skip past that data, because the
      // inflater is handed every remaining byte.
      int compressedSize = in.readUnsignedShort();
      int readIndex = in.getPosition();
      // Each row takes outWidth / (8 / bits) bytes plus one. For example, 1376 wide at 4 bits
      // gives 689 bytes per row, times 768 rows = 529152 bytes.
      int decompressedSize = ((((int)(outWidth / (8 / compressedSynthLayer.bitsPerIndex)) + 1)) * (int)(outHeight )); 

      int length = in.remaining();
      byte[]  temp = new byte[length];
      in.readFully(temp, 0, length);
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(temp));
      InflaterInputStream zs = new InflaterInputStream(dis);
  
      compressedSynthLayer.ensureCapacity(decompressedSize);
      int totalBytesRead = 0;
      int bytesRead = 0;
      int bytesToRead = 0;

      try {
      // read may return fewer bytes than requested, so the loop repeats. Reaching the end before
      // the full size is an error.
      while(decompressedSize > totalBytesRead)
      {
        bytesToRead = decompressedSize - totalBytesRead;
        bytesRead = zs.read(compressedSynthLayer.pixelIndices, totalBytesRead, bytesToRead);
        if (bytesRead == -1){
            throw new IOException(String.format("EOF reached on inflator, but more data expected (read %d, expected %d).", totalBytesRead, decompressedSize));
        }
        totalBytesRead += bytesRead;
      } 
  
      } finally {
        zs.close();
      }
      // Moves exactly compressedSize bytes past the length field, however much the inflater
      // actually consumed.
      in.setPosition(readIndex + compressedSize);
      return compressedSynthLayer;
    }
	
    /**
     * Decodes the natural layer.
     *
     * @param outputWidth
     *        The width of the rectangle frame where the natural layer must fit.
     * @param outputHeight
     *        The height of the rectangle frame where the natural layer must fit.
     * @param in
     *        The input buffer.
     * @return
     *        The decompressed natural layer.
     * @throws Exception
     *        Throws if bitmap cannot be created from the input bytes.
     */
	protected Bitmap decodeImageLayer(int outputWidth, int outputHeight, DataBuffer in) throws Exception {
      dataBuffer.clear();

      // Everything left in in is treated as the image layer, so it must come last in the payload.
      if (this.fileBytes.length < in.remaining()) {
        this.fileBytes = new byte[in.remaining()];
      }
      in.readFully(this.fileBytes, 0, in.remaining());

      BitmapDecoder.decode(this.dataBuffer, this.fileBytes, outputWidth, outputHeight);

      // decodeByteArray returns null when the bytes cannot be decoded.
      return BitmapFactory.decodeByteArray(this.dataBuffer.toByteArray(), 0, this.dataBuffer.getSize(), this.decodeOptions);
    }
    
    /**
     * Fills a rectangle of the output buffer with an ARGB color.
     * 
     * @param out
     *        The ARGB output buffer.
     * @param c
     *        The color to use.
     */
    protected native void drawARGB(int[] out, int left, int top, int right, int bottom, int c);

    /**
     * Draws the indexed (synthetic) layer into the output array.
     *
     * @param out
     *        The output array
     * @param left
     *        The offset in out where the drawing will start
     * @param right
     *        The line width of out
     * @param pixelIndices
     *        The per-pixel indices into the palette
     * @param width
     *        The width of the rectangle to fill on the out array
     * @param height
     *        The height of the rectangle to fill on the out array
     * @param palette
     *        The palette to use for drawing the specified rectangle area
     * @param bitPerIndexes
     *        The number of bits per index
     */
    protected native void decompressIndexedLayer(int[] out, int left, int right, byte[] pixelIndices, int width, int height, int[] palette, int bitPerIndexes);
    
    /**
     * Merge a non-image layer with an image layer into the output array.
     *
     * @param out
     *        The output array
     * @param left
     *        The offset in out where the drawing will start
     * @param right
     *        The line width of out
     * @param imageArr
     *        The image layer's input array
     * @param natWidth
     *        The width of the rectangle to fill on the out array
     * @param natHeight
     *        The height of the rectangle to fill on the out array
     * @param outWidth
     *        The image layer's width in pixel
     * @param backgroundColorIndex
     *        The base color index which will be used on pixels where there arent an natural layer
     * @param natBlockMap
     *        True means that the corresponding 16x16 block of the natural layer
     *        will be placed at the corresponding position in the smpc image.
     *        False means that the corresponding block in the smpc image will only have color indices.
     * @param backIndex
     *        The per-pixel indices into the color palette
     * @param palette
     *        The palette to use to draw the pixels
     * @param bitPerIndixe
     *        The number of bits per index
     */
    protected native void decompressIndexedLayerMergeLayers(int[] out, int left, int right, int[] imageArr, int natWidth, int natHeight, int outWidth, int backgroundColorIndex, boolean[] natBlockMap, byte[] backIndex, int[] palette, int bitPerIndixe);
}
