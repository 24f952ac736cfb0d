/*
 * Describes an image split into a grid of tiles: sizes and an epoch in an ImageInfo, a derived
 * layout giving the last column and row indices and their widths, a screen origin, a visibility
 * flag and a list of tiles. Both construction paths fill the sizes first and then run
 * computeLayout, which rejects bad sizes and fills the layout that the width and height lookups
 * depend on.
 */
package unnamed;

import com.seltaren.foundation.utils.DataBuffer;

import java.io.IOException;
import java.util.ArrayList;

public class TiledImageInfo {
  private boolean visible;
  private ImageInfo imageInfo = new ImageInfo();
  /**
   * Despite the name, this holds the index of the last column, (imageWidth - 1) / tileWidth;
   * rowCount works the same way.
   */
  private int columnCount;
  private int rowCount;
  /**
   * Width of that last column: 1 up to tileWidth for a non-empty image, or 0 when the width is 0.
   */
  private int lastColumnWidth;
  private int lastRowHeight;
  private int originX;
  private int originY;
  /**
   * getTiles returns this list itself, so callers see later additions and can modify it.
   */
  private ArrayList<Tile> tiles = new ArrayList<Tile>();

  public class ImageInfo {
    protected int imageWidth;
    protected int imageHeight;
    protected int tileWidth;
    protected int tileHeight;
    protected int epoch;

    /**
     * Leaves every field zero; each TiledImageInfo starts from such an instance and then fills it.
     */
    private ImageInfo() {
    }

    public ImageInfo(ImageInfo imageInfo) {
      this.copyFrom(imageInfo);
    }

    public void copyFrom(ImageInfo imageInfo) {
      if(imageInfo == null) {
        throw new IllegalArgumentException("imageInfo cannot be null");
      }

      this.imageWidth = imageInfo.imageWidth;
      this.imageHeight = imageInfo.imageHeight;
      this.tileWidth = imageInfo.tileWidth;
      this.tileHeight = imageInfo.tileHeight;
      this.epoch = imageInfo.epoch;
    }
  }

  private TiledImageInfo() {
  }

  public TiledImageInfo(ImageInfo imageInfo) {
    // The sizes are copied, not shared, so later changes to the argument do not alter this layout.
    this.imageInfo.copyFrom(imageInfo);
    computeLayout();
  }

  public static TiledImageInfo deserialize(DataBuffer buf) {
    try {
      // Wire order is width, height, epoch, tile width, tile height.
      TiledImageInfo tiledImageInfo = new TiledImageInfo();
      tiledImageInfo.imageInfo.imageWidth = buf.readInt();
      tiledImageInfo.imageInfo.imageHeight = buf.readInt();
      tiledImageInfo.imageInfo.epoch = buf.readInt();
      tiledImageInfo.imageInfo.tileWidth = buf.readInt();
      tiledImageInfo.imageInfo.tileHeight = buf.readInt();
     
      // The buffer is advanced past one unsigned byte and four ints without keeping their values.
      buf.readUnsignedByte();
      buf.readInt();
      buf.readInt();
      buf.readInt();
      buf.readInt();
      // An invalid size makes computeLayout throw IllegalArgumentException, which passes through;
      // only IOException is wrapped.
      tiledImageInfo.computeLayout();
      return tiledImageInfo;
    } catch(IOException e) {
      throw new RuntimeException("TiledImageInfo::deserialize() - failed to deserialize epoch", e);
    }
  }

  private void computeLayout() {
    // Tile sizes must be positive because they are the divisors below.
    if(imageInfo.tileWidth <= 0 || imageInfo.tileHeight <= 0) {
      throw new IllegalArgumentException(String.format("invalid tile size %dx%d",
              imageInfo.tileWidth, imageInfo.tileHeight));
    }

    if(imageInfo.imageWidth < 0 || imageInfo.imageHeight < 0) {
      throw new IllegalArgumentException(String.format("invalid image size %dx%d",
              imageInfo.imageWidth, imageInfo.imageHeight));
    }

    // Example: width 100 with tile 32 gives 99/32 = 3, so columns 0..3, with the last one 100 - 96
    // = 4 wide. Width 96 gives index 2 and a full 32-wide last column. Width 0 gives index 0 and
    // width 0, since Java truncates -1/32 to 0.
    columnCount = (imageInfo.imageWidth - 1) / imageInfo.tileWidth;
    rowCount = (imageInfo.imageHeight - 1) / imageInfo.tileHeight;

    lastColumnWidth = imageInfo.imageWidth - (columnCount * imageInfo.tileWidth);
    lastRowHeight = imageInfo.imageHeight - (rowCount * imageInfo.tileHeight);
  }

  public ImageInfo getImageInfo() {
    // Returns a copy, so callers cannot change the stored sizes.
    return new ImageInfo(imageInfo);
  }

  public int getEpoch() {
    return imageInfo.epoch;
  }

  public int getImageWidth() {
    return imageInfo.imageWidth;
  }

  public int getImageHeight() {
    return imageInfo.imageHeight;
  }

  public int getTileWidth() {
    return imageInfo.tileWidth;
  }

  public int getTileHeight() {
    return imageInfo.tileHeight;
  }

  public void addTile(Tile tile) {
    if(tile == null) {
      throw new IllegalArgumentException("tileInfo cannot be null");
    }

    tiles.add(tile);
  }

  public ArrayList<Tile> getTiles() {
    return tiles;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public void setOrigin(int x, int y) {
    originX = x;
    originY = y;
  }

  public int getOriginX() {
    return originX;
  }

  public int getOriginY() {
    return originY;
  }

  public int getColumnWidth(int column) {
    // Indices up to and including the last column index pass; only that last index returns the
    // partial width.
    if(column > columnCount) {
      throw new IllegalArgumentException(String.format("column %d is out of bounds", column));
    } else
      return (column < columnCount) ? imageInfo.tileWidth : lastColumnWidth;
  }

  public int getRowHeight(int row) {
    // Same rule as getColumnWidth, applied to rows and tileHeight.
    if(row > rowCount) {
      throw new IllegalArgumentException(String.format("row %d is out of bounds", row));
    } else
      return (row < rowCount) ? imageInfo.tileHeight : lastRowHeight;
  }
}
