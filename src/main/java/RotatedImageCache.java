/*
 * Draws a transformed copy of a pixel array by rasterizing it into a square page buffer and
 * blitting that page with FixedMath.drawRgb. Calls go prepare, then rasterize, then render or
 * renderDefault: prepare stores the transform, its pooled inverse and the bounds computed by
 * renderState. rasterize then either reselects a page whose cached corner1 lies within tolerance
 * or refills the next page in round-robin order, and drawing uses whichever page rasterize chose
 * last. Each page keeps its own clip rectangle, cached origin and offset shift, so a reused page
 * draws exactly as when it was filled.
 */
import javax.microedition.lcdui.Graphics;

public final class RotatedImageCache implements RenderOptions {
    private int[] sourcePixels;
    private int[] pixels;
    /**
     * Side of each square page; the transform origin lands at the page centre, size >> 1.
     */
    private int size;
    /**
     * Clip rectangle of the current page in page coordinates, exclusive on the right and bottom.
     */
    private int clipLeft;
    private int clipTop;
    private int clipRight;
    private int clipBottom;
    /**
     * Pushed through the transform to give each page's shiftX and shiftY when it is filled.
     */
    private int offsetX;
    private int offsetY;
    private int width;
    private int height;
    /**
     * One size*size buffer per page, row-major with stride size; pixels aliases the current one.
     */
    private int[][] pages;
    private int[][] pageClips;
    /**
     * corner1 as recorded when each page was filled; rasterize compares against it to decide
     * reuse.
     */
    private int[] cacheX;
    private int[] cacheY;
    private int[] shiftX;
    private int[] shiftY;
    /**
     * Last page filled; the next fill goes to the following index, wrapping to 0, so with three
     * pages fills land on 1, 2, 0, 1 and so on.
     */
    private int pageIndex;
    /**
     * Page chosen by the latest rasterize, whether reused or filled; drawPage reads its shift.
     */
    private int currentPage;
    private int pageCount;
    private int tolerance;
    private AffineMatrix transform;
    private AffineMatrix inverse;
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
        // The sum w² + h² + ox² + oy² is shifted left 14 bits before FixedMath.sqrt and rounded
        // back, so size grows with the image diagonal and the offset.
        this.size = FixedMath.round(FixedMath.sqrt(width * width + height * height + offsetX * offsetX + offsetY * offsetY << 14));
        this.pageIndex = 0;
        this.pageCount = pageCount;
        this.tolerance = tolerance;
        // Each page costs size*size ints; a size of 50 needs 2500 per page.
        this.pages = new int[pageCount][this.size * this.size];
        this.pageClips = new int[pageCount][4];
        this.cacheX = new int[pageCount];
        this.cacheY = new int[pageCount];
        this.shiftX = new int[pageCount];
        this.shiftY = new int[pageCount];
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
        // Pages are reallocated only when the new size is larger; a smaller image keeps the old
        // buffers and size, and drawPage still centres on that larger square.
        if ((newSize = FixedMath.round(FixedMath.sqrt(this.width * this.width + height * height + offsetX * offsetX + offsetY * offsetY << 14))) > this.size) {
            this.size = newSize;
            this.pages = new int[this.pageCount][this.size * this.size];
            this.pixels = this.pages[this.pageIndex];
        }
        this.resetCache();
    }

    public final void resetCache() {
        for (int i = 0; i < this.pageCount; ++i) {
            // Integer.MIN_VALUE marks a page as holding no cached origin; it lies far from any
            // ordinary corner1 coordinate.
            this.cacheX[i] = Integer.MIN_VALUE;
            this.cacheY[i] = Integer.MIN_VALUE;
        }
    }

    /** Blits the page last rasterized with the anchor where prepare put it. */
    public final void renderDefault() {
        this.render(this.renderState.centerX, this.renderState.centerY);
    }

    /** Blits the page last rasterized with the anchor at (x, y); it may be stamped many times. */
    public final void render(int x, int y) {
        this.drawPage(FixedMath.graphics, x, y);
    }

    /**
     * Places the page centre at (x, y) moved by the page's shift, then intersects the page clip
     * with the screen in page coordinates. Example: size 50, x 10 and shift 0 give originX -15, so
     * left is at least 15 and the first 15 page columns, which fall off the left edge, are
     * skipped.
     */
    private void drawPage(Graphics graphics, int x, int y) {
        int originX = x - (this.size >> 1) + this.shiftX[currentPage];
        int originY = y - (this.size >> 1) + this.shiftY[currentPage];
        int left = this.clipLeft > -originX ? this.clipLeft : -originX;
        int right = this.clipRight < Game.SCREEN_W - originX ? this.clipRight : Game.SCREEN_W - originX;
        int top = this.clipTop > -originY ? this.clipTop : -originY;
        int bottom = this.clipBottom < Game.SCREEN_H - originY ? this.clipBottom : Game.SCREEN_H - originY;
        if (left >= right || top >= bottom) {
            return;
        }
        // The source offset left + size*top with scan length size starts the blit at the top-left
        // pixel of the visible part of the clip.
        FixedMath.drawRgb(graphics, this.pixels, left + this.size * top, this.size, left + originX, top + originY, right - left, bottom - top, true);
    }

    /**
     * Must run before rasterize, which reads the transform, the inverse and the bounds and corners
     * set here. The inverse comes from the AffineMatrix pool.
     */
    public final RenderState prepare(AffineMatrix transform, int x, int y) {
        this.transform = transform;
        this.inverse = transform.inverse();
        this.renderState.configure(transform, this.inverse, this.width, this.height, x, y);
        return this.renderState;
    }

    // Reuses a cached page whose origin lies within the tolerance; otherwise fills the next page
    // by mapping each destination pixel back into the source through the inverse matrix.
    public final void rasterize() {
        int page;
        for (page = 0; page < this.pageCount; ++page) {
            // A page is reused when both corner1 coordinates differ from its cached ones by no
            // more than tolerance; its stored clip is restored, and its pixels and shift still
            // belong to it.
            if (FixedMath.abs(this.cacheX[page] - this.renderState.corner1.xCoord) > this.tolerance || FixedMath.abs(this.cacheY[page] - this.renderState.corner1.yCoord) > this.tolerance) continue;
            this.currentPage = page;
            this.pixels = this.pages[page];
            this.clipLeft = this.pageClips[page][0];
            this.clipTop = this.pageClips[page][1];
            this.clipRight = this.pageClips[page][2];
            this.clipBottom = this.pageClips[page][3];
            return;
        }
        // No match: the next page in round-robin order is overwritten.
        ++this.pageIndex;
        if (this.pageIndex >= this.pageCount) {
            this.pageIndex = 0;
        }
        this.currentPage = this.pageIndex;
        this.cacheX[this.pageIndex] = this.renderState.corner1.xCoord;
        this.cacheY[this.pageIndex] = this.renderState.corner1.yCoord;
        this.pixels = this.pages[this.pageIndex];
        // The offset is multiplied by the fixed-point transform columns and rounded back to whole
        // pixels; drawPage adds the result to the anchor.
        this.shiftX[this.pageIndex] = FixedMath.round(this.offsetX * this.transform.xAxis.xCoord + this.offsetY * this.transform.yAxis.xCoord);
        this.shiftY[this.pageIndex] = FixedMath.round(this.offsetX * this.transform.xAxis.yCoord + this.offsetY * this.transform.yAxis.yCoord);
        // The renderState bounds are relative to the page centre; they are clamped to the page,
        // whose centre-relative range is -half up to size - half.
        int half = this.size >> 1;
        int left = this.renderState.minX > -half ? this.renderState.minX : -half;
        int top = this.renderState.minY > -half ? this.renderState.minY : -half;
        int right = this.renderState.maxX < this.size - half ? this.renderState.maxX : this.size - half;
        int bottom = this.renderState.maxY < this.size - half ? this.renderState.maxY : this.size - half;
        // An empty clamped box leaves the page unfilled and returns.
        if (left >= right || top >= bottom) {
            return;
        }
        // Adding half converts to page coordinates; the values are stored so a later reuse
        // restores the same clip.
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
            // Only the clip rectangle is zeroed, row by row with stride size; drawPage never reads
            // outside it, so stale pixels there are never shown.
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
        // Largest valid source coordinates with 14 fractional bits, matching the >> 14 that
        // indexes sourcePixels; a width of 30 gives 29 << 14 = 475136.
        int maxX = this.width - 1 << 14;
        int maxY = this.height - 1 << 14;
        int lastX;
        int rowEnd;
        int row;
        int scanLine;
        int end;
        int start;
        int srcX;
        int srcY;
        int stepU;
        int stepV;
        // Scans along the longer side of the box: rows when it is at least as wide as tall,
        // columns otherwise, so fewer spans are set up.
        if (right - left >= bottom - top) {
            // The difference of the two mapped points over maxX - minX reduces exactly to
            // inverse.xAxis.xCoord (xAxis.yCoord for stepV), the source step for one destination
            // column; maxX > minX here because right > left.
            stepU = (this.renderState.maxX * this.inverse.xAxis.xCoord + this.renderState.minY * this.inverse.yAxis.xCoord - (this.renderState.minX * this.inverse.xAxis.xCoord + this.renderState.minY * this.inverse.yAxis.xCoord)) / (this.renderState.maxX - this.renderState.minX);
            stepV = (this.renderState.maxX * this.inverse.xAxis.yCoord + this.renderState.minY * this.inverse.yAxis.yCoord - (this.renderState.minX * this.inverse.xAxis.yCoord + this.renderState.minY * this.inverse.yAxis.yCoord)) / (this.renderState.maxX - this.renderState.minX);
            rowEnd = bottom + half;
            row = top + half;
            while (row < rowEnd) {
                scanLine = row - half;
                this.renderState.computeRangeU(scanLine, this.inverse);
                // rangeMax is inclusive; both ends are kept inside the page
                start = this.renderState.rangeMin > -half ? this.renderState.rangeMin : -half;
                end = this.renderState.rangeMax < this.size - half ? this.renderState.rangeMax + 1 : this.size - half;
                // Source position of the first pixel: the inverse applied to (start, scanLine),
                // less minU and minV so the source's top-left is 0.
                srcX = start * this.inverse.xAxis.xCoord + scanLine * this.inverse.yAxis.xCoord - this.renderState.minU;
                srcY = start * this.inverse.xAxis.yCoord + scanLine * this.inverse.yAxis.yCoord - this.renderState.minV;
                // Trims the front while the sample falls outside the source. Since the samples lie
                // on a straight line through a rectangle, once both ends are inside every sample
                // between them is too. Example: with stepU 16384, srcX -20000 takes two steps to
                // reach 12768.
                while ((srcX < 0 || srcY < 0 || srcX > maxX || srcY > maxY) && end > start) {
                    ++start;
                    srcX += stepU;
                    srcY += stepV;
                }
                int span = end - start - 1;
                // lastX and lastY sample the final pixel, end - 1; the back is trimmed the same
                // way.
                lastX = srcX + span * stepU;
                int lastY = srcY + span * stepV;
                while ((lastX < 0 || lastY < 0 || lastX > maxX || lastY > maxY) && end > start) {
                    --end;
                    lastX -= stepU;
                    lastY -= stepV;
                }
                // start is centre-relative, so half is added to reach the page column.
                int rowBase = half + row * this.size;
                int fromIdx = start + rowBase;
                int toIdx = end + rowBase;
                int idx = fromIdx;
                while (idx < toIdx) {
                    // The >> 14 drops the fraction, picking the source pixel at or below each
                    // sample.
                    this.pixels[idx] = this.sourcePixels[(srcX >> 14) + (srcY >> 14) * this.width];
                    srcX += stepU;
                    srcY += stepV;
                    ++idx;
                }
                ++row;
            }
        } else {
            // Column case: the same reduction gives the inverse.yAxis components, the source step
            // for one destination row; maxY > minY because bottom > top.
            stepU = (this.renderState.minX * this.inverse.xAxis.xCoord + this.renderState.maxY * this.inverse.yAxis.xCoord - (this.renderState.minX * this.inverse.xAxis.xCoord + this.renderState.minY * this.inverse.yAxis.xCoord)) / (this.renderState.maxY - this.renderState.minY);
            stepV = (this.renderState.minX * this.inverse.xAxis.yCoord + this.renderState.maxY * this.inverse.yAxis.yCoord - (this.renderState.minX * this.inverse.xAxis.yCoord + this.renderState.minY * this.inverse.yAxis.yCoord)) / (this.renderState.maxY - this.renderState.minY);
            rowEnd = right + half;
            row = left + half;
            while (row < rowEnd) {
                scanLine = row - half;
                // Here row counts page columns, and start and end run down the column.
                this.renderState.computeRangeV(scanLine, this.inverse);
                start = this.renderState.rangeMin > -half ? this.renderState.rangeMin : -half;
                end = this.renderState.rangeMax < this.size - half ? this.renderState.rangeMax + 1 : this.size - half;
                srcX = scanLine * this.inverse.xAxis.xCoord + start * this.inverse.yAxis.xCoord - this.renderState.minU;
                srcY = scanLine * this.inverse.xAxis.yCoord + start * this.inverse.yAxis.yCoord - this.renderState.minV;
                while ((srcX < 0 || srcY < 0 || srcX > maxX || srcY > maxY) && end > start) {
                    ++start;
                    srcX += stepU;
                    srcY += stepV;
                }
                int span = end - start - 1;
                lastX = srcX + span * stepU;
                int lastY = srcY + span * stepV;
                while ((lastX < 0 || lastY < 0 || lastX > maxX || lastY > maxY) && end > start) {
                    --end;
                    lastX -= stepU;
                    lastY -= stepV;
                }
                // Indices step by size to walk down one page column.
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
