import javax.microedition.lcdui.Graphics;

public final class RotatedImageCache implements RenderOptions {
    private int[] sourcePixels;
    private int[] pixels;
    private int size;
    private int clipLeft;
    private int clipTop;
    private int clipRight;
    private int clipBottom;
    private int offsetX;
    private int offsetY;
    private int width;
    private int height;
    private int[][] pages;
    private int[][] pageClips;
    private int[] cacheX;
    private int[] cacheY;
    private int[] shiftX;
    private int[] shiftY;
    private int pageIndex;
    private int currentPage;
    private int pageCount;
    private int tolerance;
    private AffineMatrix transform;
    private AffineMatrix matrix;
    public RenderState renderState;

    public RotatedImageCache(int[] sourcePixels, int width, int height, int offsetX, int offsetY) {
        this(sourcePixels, width, height, offsetX, offsetY, 1, RenderOptions.TOLERANCE);
    }

    public RotatedImageCache(int[] sourcePixels, int width, int height, int offsetX, int offsetY, int pageCount, int tolerance) {
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.sourcePixels = sourcePixels;
        this.renderState = new RenderState();
        this.size = FixedMath.roundFixed(FixedMath.sqrt(width * width + height * height + offsetX * offsetX + offsetY * offsetY << 14));
        this.pageIndex = 0;
        this.pageCount = 1;
        this.tolerance = tolerance;
        this.pages = new int[1][this.size * this.size];
        this.pageClips = new int[1][4];
        this.cacheX = new int[1];
        this.cacheY = new int[1];
        this.shiftX = new int[1];
        this.shiftY = new int[1];
        this.pixels = this.pages[this.pageIndex];
        this.resetCache();
    }

    public final void reconfigure(int[] sourcePixels, int width, int height, int offsetX, int offsetY) {
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.sourcePixels = sourcePixels;
        int newSize;
        if ((newSize = FixedMath.roundFixed(FixedMath.sqrt(this.width * this.width + height * height + offsetX * offsetX + offsetY * offsetY << 14))) > this.size) {
            this.size = newSize;
            this.pages = new int[this.pageCount][this.size * this.size];
            this.pixels = this.pages[this.pageIndex];
        }
        this.resetCache();
    }

    public final void resetCache() {
        for (int i = 0; i < this.pageCount; ++i) {
            this.cacheX[i] = Integer.MIN_VALUE;
            this.cacheY[i] = Integer.MIN_VALUE;
        }
    }

    public final void renderDefault() {
        this.reconfigure(FixedMath.screenPixels, 176, 220, renderState.x, renderState.y);
    }

    public final void render(int x, int y) {
        this.reconfigure(FixedMath.screenPixels, 176, 220, x, y);
    }

    private void drawPage(Graphics graphics, int x, int y, int offsetX, int offsetY) {
        int originX = offsetX - (this.size >> 1);
        int originY = offsetY - (this.size >> 1);
        this.clipLeft = this.clipLeft > -originX - this.shiftX[currentPage] ? this.clipLeft : -originX - this.shiftX[currentPage];
        this.clipRight = this.clipRight < 176 - originX - this.shiftX[currentPage] ? this.clipRight : 176 - originX - this.shiftX[currentPage];
        this.clipTop = this.clipTop > -originY - this.shiftY[currentPage] ? this.clipTop : -originY - this.shiftY[currentPage];
        this.clipBottom = this.clipBottom < 220 - originY - this.shiftY[currentPage] ? this.clipBottom : 220 - originY - this.shiftY[currentPage];
        if (this.clipLeft >= this.clipRight || this.clipTop >= this.clipBottom) {
            return;
        }
        int clipWidth = this.clipRight - this.clipLeft;
        int clipHeight = this.clipBottom - this.clipTop;
        int srcOffset = this.clipLeft + this.size * this.clipTop;
        FixedMath.drawRgb(graphics, this.pixels, srcOffset, this.size, this.clipLeft + originX + this.shiftX[currentPage], this.clipTop + originY + this.shiftY[currentPage], clipWidth, clipHeight, true, false, 0, -1, false);
    }

    public final RenderState prepare(AffineMatrix transform, int x, int y) {
        this.transform = transform;
        this.matrix = transform.inverse();
        this.renderState.setup(transform, this.matrix, this.width, this.height, x, y);
        return this.renderState;
    }

    // Reuses a cached page whose origin lies within the tolerance; otherwise fills the next page
    // by mapping each destination pixel back into the source through the inverse matrix.
    public final void rasterize() {
        int page;
        for (page = 0; page < this.pageCount; ++page) {
            if (FixedMath.abs(this.cacheX[page] - this.renderState.origin.x) > this.tolerance || FixedMath.abs(this.cacheY[page] - this.renderState.origin.y) > this.tolerance) continue;
            this.currentPage = page;
            this.pixels = this.pages[page];
            this.clipLeft = this.pageClips[page][0];
            this.clipTop = this.pageClips[page][1];
            this.clipRight = this.pageClips[page][2];
            this.clipBottom = this.pageClips[page][3];
            return;
        }
        ++this.pageIndex;
        if (this.pageIndex >= this.pageCount) {
            this.pageIndex = 0;
        }
        this.currentPage = this.pageIndex;
        this.cacheX[this.pageIndex] = this.renderState.origin.x;
        this.cacheY[this.pageIndex] = this.renderState.origin.y;
        this.pixels = this.pages[this.pageIndex];
        this.shiftX[this.pageIndex] = FixedMath.roundFixed(this.offsetX * this.transform.xAxis.x + this.offsetY * this.transform.yAxis.x);
        this.shiftY[this.pageIndex] = FixedMath.roundFixed(this.offsetX * this.transform.xAxis.y + this.offsetY * this.transform.yAxis.y);
        int half = this.size >> 1;
        int left = this.renderState.left > -half ? this.renderState.left : -half;
        int top = this.renderState.top > -half ? this.renderState.top : -half;
        int right = this.renderState.right < this.size - half ? this.renderState.right : this.size - half;
        int bottom = this.renderState.bottom < this.size - half ? this.renderState.bottom : this.size - half;
        if (left >= right || top >= bottom) {
            return;
        }
        this.clipLeft = left + half;
        this.clipRight = right + half;
        this.clipTop = top + half;
        this.clipBottom = bottom + half;
        this.pageClips[this.pageIndex][0] = this.clipLeft;
        this.pageClips[this.pageIndex][1] = this.clipTop;
        this.pageClips[this.pageIndex][2] = this.clipRight;
        this.pageClips[this.pageIndex][3] = this.clipBottom;
        // Clear the clip rectangle of the page before filling it
        {
            if (this.clipLeft < this.clipRight && this.clipTop < this.clipBottom) {
                int clearBottom = this.clipBottom * this.size;
                int clearRow = this.clipTop * this.size;
                while (clearRow < clearBottom) {
                    int clearRowEnd = this.clipRight + clearRow;
                    int clearCol = this.clipLeft + clearRow;
                    while (clearCol < clearRowEnd) {
                        this.pixels[clearCol] = 0;
                        ++clearCol;
                    }
                    clearRow += this.size;
                }
            }
        }
        int maxX = this.width - 1 << 14;
        int maxY = this.height - 1 << 14;
        int p;
        int rowEnd;
        int row;
        int srcRow;
        int end;
        int start;
        int srcX;
        int srcY;
        int stepU;
        int stepV;
        if (right - left >= bottom - top) {
            stepU = (this.renderState.right * this.matrix.xAxis.x + this.renderState.top * this.matrix.yAxis.x - (this.renderState.left * this.matrix.xAxis.x + this.renderState.top * this.matrix.yAxis.x)) / (this.renderState.right - this.renderState.left);
            stepV = (this.renderState.right * this.matrix.xAxis.y + this.renderState.top * this.matrix.yAxis.y - (this.renderState.left * this.matrix.xAxis.y + this.renderState.top * this.matrix.yAxis.y)) / (this.renderState.right - this.renderState.left);
            rowEnd = bottom + half;
            row = top + half;
            while (row < rowEnd) {
                srcRow = row - half;
                this.renderState.scanRow(srcRow, this.matrix);
                end = this.renderState.endIndex;
                srcX = (start = this.renderState.startIndex) * this.matrix.xAxis.x + srcRow * this.matrix.yAxis.x - this.renderState.anchorX;
                srcY = start * this.matrix.xAxis.y + srcRow * this.matrix.yAxis.y - this.renderState.anchorY;
                while ((srcX < 0 || srcY < 0 || srcX > maxX || srcY > maxY) && end > start) {
                    ++start;
                    srcX += stepU;
                    srcY += stepV;
                }
                int span = end - start - 1;
                p = srcX + span * stepU;
                int p2 = srcY + span * stepV;
                while ((p < 0 || p2 < 0 || p > maxX || p2 > maxY) && end > start) {
                    --end;
                    p -= stepU;
                    p2 -= stepV;
                }
                int rowBase = half + row * this.size;
                int fromIdx = start + rowBase;
                int toIdx = end + rowBase;
                int idx = fromIdx;
                while (idx < toIdx) {
                    this.pixels[idx] = this.sourcePixels[(srcX >> 14) + (srcY >> 14) * this.width];
                    srcX += stepU;
                    srcY += stepV;
                    ++idx;
                }
                ++row;
            }
        } else {
            stepU = (this.renderState.left * this.matrix.xAxis.x + this.renderState.bottom * this.matrix.yAxis.x - (this.renderState.left * this.matrix.xAxis.x + this.renderState.top * this.matrix.yAxis.x)) / (this.renderState.bottom - this.renderState.top);
            stepV = (this.renderState.left * this.matrix.xAxis.y + this.renderState.bottom * this.matrix.yAxis.y - (this.renderState.left * this.matrix.xAxis.y + this.renderState.top * this.matrix.yAxis.y)) / (this.renderState.bottom - this.renderState.top);
            rowEnd = right + half;
            row = left + half;
            while (row < rowEnd) {
                srcRow = row - half;
                this.renderState.scanColumn(srcRow, this.matrix);
                start = this.renderState.startIndex;
                end = this.renderState.endIndex;
                srcX = srcRow * this.matrix.xAxis.x + start * this.matrix.yAxis.x - this.renderState.anchorX;
                srcY = srcRow * this.matrix.xAxis.y + start * this.matrix.yAxis.y - this.renderState.anchorY;
                while ((srcX < 0 || srcY < 0 || srcX > maxX || srcY > maxY) && end > start) {
                    ++start;
                    srcX += stepU;
                    srcY += stepV;
                }
                int span = end - start - 1;
                p = srcX + span * stepU;
                int p2 = srcY + span * stepV;
                while ((p < 0 || p2 < 0 || p > maxX || p2 > maxY) && end > start) {
                    --end;
                    p -= stepU;
                    p2 -= stepV;
                }
                int fromIdx = row + (start + half) * this.size;
                int toIdx = row + (end + half) * this.size;
                for (int idx = fromIdx; idx < toIdx; idx += this.size) {
                    this.pixels[idx] = this.sourcePixels[(srcX >> 14) + (srcY >> 14) * this.width];
                    srcX += stepU;
                    srcY += stepV;
                }
                ++row;
            }
        }
    }

}
