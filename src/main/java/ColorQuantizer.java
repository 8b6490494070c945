/*
 * Converts ARGB pixels into indexed color for palette-based images. buildPalette gives each
 * distinct color its own palette entry as long as there are at most 256. reduceColors and
 * reduceColorsSized first cut each channel to its top four bits and rank the 4096 possible results
 * by frequency, keeping the most common ones. reduceColors maps each remaining color to its
 * nearest kept entry, while reduceColorsSized dithers the full-precision pixels against the kept
 * palette through ditherFloydSteinberg. All three fill caller-supplied indices and palette arrays
 * and return a two-element array of bit count and transparent index (-1 when none), with pixels of
 * alpha below 128 sharing one transparent index.
 */
import java.util.Random;

class ColorQuantizer {

    /**
     * Assigns palette slots in first-seen order, so palette needs 256 entries and indices one byte
     * per pixel; an index above 127 is stored as a negative byte but keeps its unsigned bit
     * pattern. Each new translucent color still takes a slot of its own, even though its pixels go
     * to the first translucent color's slot.
     */
    public static int[] buildPalette(int[] pixels, byte[] indices, int[] palette) {
        int[] result = new int[2];
        int colorCount = 0;
        int bits = 1;
        int transparentIndex = -1;
        int usage[] = new int[256];
        // Keyed by the full ARGB value, so colors that differ only in alpha are looked up
        // separately.
        IntMap colorMap = new IntMap(1023);
        for (int p = 0; p < pixels.length; p++) {
            int argb = pixels[p] & 0xffffffff;
            class ColorEntry {

                int index = 0;

                ColorEntry(int index) {
                    this.index = index;
                }
            }

            ColorEntry entry = (ColorEntry) colorMap.get(argb);
            if (entry != null) {
                usage[entry.index] = usage[entry.index] + 1;
                indices[p] = (byte) entry.index;
            } else {
                // A 257th distinct color ends the scan at once and returns {24, 0}, with indices
                // and palette left partly written.
                if (colorCount > 255) {
                    result[0] = 24;
                    return result;
                }
                colorMap.put(argb, new ColorEntry(colorCount));
                indices[p] = (byte) colorCount;
                // Palette entries are forced opaque; transparency is conveyed only through the
                // returned index.
                palette[colorCount] = 0xff000000 | argb;
                if (argb >>> 24 < 128) {
                    if (transparentIndex < 0) {
                        transparentIndex = colorCount;
                    }
                    indices[p] = (byte) transparentIndex;
                    // This put replaces the entry just added, so later pixels of this color also
                    // go to the shared transparent slot.
                    colorMap.put(argb, new ColorEntry(transparentIndex));
                }
                colorCount++;
            }
        }

        // Smallest bit count of at least 1 with 2^bits >= colorCount: 5 colors give 3 bits, and 1
        // or 2 colors give 1 bit.
        for (; 1 << bits < colorCount; bits++) {
        }
        result[0] = bits;
        result[1] = transparentIndex;
        return result;

    }

    /**
     * palette needs 1 << maxBits entries, and maxBits can be at most 12 because the palette loop
     * reads colors up to that index. The returned bit count comes from the distinct-color count,
     * not from maxBits, so 300 opaque colors give 9 even with maxBits 8.
     */
    public static int[] reduceColors(int[] pixels, int maxBits, byte[] indices, int[] palette) {
        int paletteSize = 1 << maxBits;
        int counts[] = new int[4096];
        int colors[] = new int[4096];
        int greens[] = new int[paletteSize];
        int blues[] = new int[paletteSize];
        int reds[] = new int[paletteSize];
        int result[] = new int[2];
        int bits = 1;
        int transparentColor = -1;
        int transparentIndex = -1;
        for (int p = 0; p < pixels.length; p++) {
            // A pixel with alpha below 128 has bit 31 clear and so is non-negative, which lets -1
            // mean none was seen; the first such pixel's full ARGB value becomes the transparent
            // palette color.
            if (pixels[p] >>> 24 < 128 && transparentColor < 0) {
                transparentColor = pixels[p];
            }
            // The key packs red's top nibble into bits 0-3, green's into 4-7 and blue's into 8-11,
            // so 0xFF12AB34 gives 0x3A1. Translucent pixels are counted too.
            counts[(pixels[p] & 0xf00000) >>> 20 | (pixels[p] & 0xf000) >>> 8 | (pixels[p] & 0xf0) << 4]++;
        }

        int colorCount = 0;
        for (int c = 0; c < 4096; c++) {
            if (counts[c] == 0) {
                continue;
            }
            // Compacts in place: colorCount never exceeds c, so only slots that were already read
            // get overwritten.
            counts[colorCount] = counts[c];
            colors[colorCount++] = c;
        }

        // shell sort, most frequent colors first
        for (int gap = colorCount / 2; gap > 0; gap /= 2) {
            for (int p = gap; p < colorCount; p++) {
                int count = counts[p];
                int color = colors[p];
                int q = p;
                // Insertion step with stride gap; the >= test orders counts from highest to
                // lowest, and ties end up in no fixed order.
                for (; (q >= gap) && (count >= counts[q - gap]); q -= gap) {
                    counts[q] = counts[q - gap];
                    colors[q] = colors[q - gap];
                }

                counts[q] = count;
                colors[q] = color;
            }

        }

        // Sized to cover every distinct color, because the nearest-entry pass writes mapping[c]
        // for c up to colorCount - 1.
        int mapping[] = new int[paletteSize >= colorCount ? paletteSize : colorCount];
        // When there are fewer distinct colors than paletteSize, the leftover slots read key 0 and
        // become opaque black.
        for (int n = 0; n < paletteSize; n++) {
            // Each nibble goes back to the high half of its channel, so key 0x3A1 gives palette
            // value 0xFF10A030.
            blues[n] = (colors[n] & 0xf00) >>> 4;
            greens[n] = colors[n] & 0xf0;
            reds[n] = (colors[n] & 0xf) << 4;
            palette[n] = 0xff000000 | reds[n] << 16 | greens[n] << 8 | blues[n];
            mapping[n] = n;
        }

        // Reserves the last slot for the transparent color, so the color sorted into that slot, if
        // any, joins the nearest-entry pass below.
        if (transparentColor >= 0) {
            paletteSize--;
        }
        // colors that did not fit take the nearest palette entry
        if (colorCount > paletteSize) {
            for (int c = paletteSize; c < colorCount; c++) {
                int best = 0;
                int blue = (colors[c] & 0xf00) >>> 4;
                int green = colors[c] & 0xf0;
                int red = (colors[c] & 0xf) << 4;
                // The squared RGB distance to entry 0 seeds the search; the strict < below keeps
                // the lowest index on ties.
                int bestDistance = (red - reds[0]) * (red - reds[0]) + (green - greens[0]) * (green - greens[0])
                        + (blue - blues[0]) * (blue - blues[0]);
                for (int n = 1; n < paletteSize; n++) {
                    int distance = (red - reds[n]) * (red - reds[n]) + (green - greens[n]) * (green - greens[n])
                            + (blue - blues[n]) * (blue - blues[n]);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = n;
                    }
                }

                mapping[c] = best;
            }

        }
        // counts now maps each 12-bit color to its sorted position
        for (int n = 0; n < colorCount; n++) {
            // The sorted frequencies are not read again after this, so their array can be reused
            // as the rank lookup.
            counts[colors[n]] = n;
        }

        // Counting the transparent color as one more entry reserves room for it in the bit count:
        // 10 opaque colors plus transparency give 11, and so 4 bits.
        if (transparentColor >= 0) {
            colorCount++;
        }
        for (; 1 << bits < colorCount; bits++) {
        }
        if (transparentColor >= 0) {
            // Within maxBits, the transparent slot is the last one of the 2^bits table (15 in that
            // example); otherwise it is 2^maxBits - 1, the slot freed above. The color keeps its
            // original alpha.
            transparentIndex = bits <= maxBits ? (1 << bits) - 1 : paletteSize;
            palette[transparentIndex] = transparentColor;
        }
        for (int p = 0; p < pixels.length; p++) {
            // Each pixel goes from 12-bit key to sorted rank to palette index, and translucent
            // pixels are then overridden with the transparent index.
            indices[p] = (byte) mapping[counts[(pixels[p] & 0xf00000) >>> 20 | (pixels[p] & 0xf000) >>> 8 | (pixels[p] & 0xf0) << 4]];
            if (pixels[p] >>> 24 < 128) {
                indices[p] = (byte) transparentIndex;
            }
        }

        result[0] = bits;
        result[1] = transparentIndex;
        return result;
    }

    /**
     * Builds the same frequency-ranked palette as reduceColors, but then dithers the original
     * 8-bit channels against it instead of mapping keys; width * height must not exceed the pixel
     * and index array lengths.
     */
    public static int[] reduceColorsSized(int[] pixels, int width, int height, int maxBits, byte[] indices, int[] palette) {
        int paletteSize = 1 << maxBits;
        int counts[] = new int[4096];
        int colors[] = new int[4096];
        int result[] = new int[2];
        int bits = 1;
        int transparentColor = -1;
        int transparentIndex = -1;
        for (int p = 0; p < pixels.length; p++) {
            if (pixels[p] >>> 24 < 128 && transparentColor < 0) {
                transparentColor = pixels[p];
            }
            counts[(pixels[p] & 0xf00000) >>> 20 | (pixels[p] & 0xf000) >>> 8 | (pixels[p] & 0xf0) << 4]++;
        }

        int colorCount = 0;
        for (int c = 0; c < 4096; c++) {
            if (counts[c] == 0) {
                continue;
            }
            counts[colorCount] = counts[c];
            colors[colorCount++] = c;
        }

        // shell sort, most frequent colors first
        for (int gap = colorCount / 2; gap > 0; gap /= 2) {
            for (int p = gap; p < colorCount; p++) {
                int count = counts[p];
                int color = colors[p];
                int q = p;
                for (; (q >= gap) && (count >= counts[q - gap]); q -= gap) {
                    counts[q] = counts[q - gap];
                    colors[q] = colors[q - gap];
                }

                counts[q] = count;
                colors[q] = color;
            }

        }

        int mapping[] = new int[paletteSize];
        for (int n = 0; n < paletteSize; n++) {
            int blue = (colors[n] & 0xf00) >>> 4;
            int green = colors[n] & 0xf0;
            int red = (colors[n] & 0xf) << 4;
            palette[n] = 0xff000000 | red << 16 | green << 8 | blue;
            mapping[n] = n;
        }

        // Transparency reserves the last palette slot and is counted once for the bit count, then
        // taken back out of colorCount before dithering.
        if (transparentColor >= 0) {
            paletteSize--;
            colorCount++;
        }
        for (; 1 << bits < colorCount; bits++) {
        }
        if (transparentColor >= 0) {
            transparentIndex = bits <= maxBits ? (1 << bits) - 1 : paletteSize;
            palette[transparentIndex] = transparentColor;
        }
        if (transparentColor >= 0) {
            colorCount--;
        }
        // The dither gets min(opaque colors, usable slots): with maxBits 8 and transparency, 40
        // colors pass 40, while 300 colors pass 255.
        ditherFloydSteinberg(pixels, width, height, indices, colorCount >= paletteSize ? paletteSize : colorCount, palette, transparentIndex);
        result[0] = bits;
        result[1] = transparentIndex;
        return result;
    }

    /**
     * Walks the rows in order, carrying each channel's error in two row buffers offset by one.
     * Index x + 1 is the current pixel and x and x + 2 are its neighbours, so the edges need no
     * bounds checks. The cube is prepared from colorCount and palette, then asked for one index
     * per pixel.
     */
    private static void ditherFloydSteinberg(int[] pixels, int width, int height, byte[] indices, int colorCount, int[] palette, int transparentIndex) {
        int pos = 0;
        // Each channel's error is clamped to plus or minus 8 before spreading, which limits what
        // any one pixel passes on.
        int maxError = 8;
        int currentRed[] = new int[width + 2];
        int currentGreen[] = new int[width + 2];
        int currentBlue[] = new int[width + 2];
        int nextRed[] = new int[width + 2];
        int nextGreen[] = new int[width + 2];
        int nextBlue[] = new int[width + 2];
        Random random = new Random();
        // Only the first row starts with random offsets of -1, 0 or 1 per channel; later rows
        // start from spread error alone.
        for (int n = 0; n < width + 2; n++) {
            currentRed[n] = random.nextInt(3) - 1;
            currentGreen[n] = random.nextInt(3) - 1;
            currentBlue[n] = random.nextInt(3) - 1;
        }

        ColorCube cube = new ColorCube();
        cube.mapColors(colorCount, palette);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Translucent pixels take the transparent index and pass on no error.
                if (pixels[pos] >>> 24 < 128) {
                    indices[pos] = (byte) transparentIndex;
                    pos++;
                } else {
                    int red = ((pixels[pos] & 0xff0000) >>> 16) + currentRed[x + 1];
                    if (red > 255) {
                        red = 255;
                    } else if (red < 0) {
                        red = 0;
                    }
                    int green = ((pixels[pos] & 0xff00) >>> 8) + currentGreen[x + 1];
                    if (green > 255) {
                        green = 255;
                    } else if (green < 0) {
                        green = 0;
                    }
                    int blue = (pixels[pos] & 0xff) + currentBlue[x + 1];
                    if (blue > 255) {
                        blue = 255;
                    } else if (blue < 0) {
                        blue = 0;
                    }
                    int index = cube.lookupRgb(red, green, blue);
                    indices[pos] = (byte) index;
                    int redError = red - (palette[index] >> 16 & 0xff);
                    if (redError > maxError) {
                        redError = maxError;
                    } else if (redError < -maxError) {
                        redError = -maxError;
                    }
                    int greenError = green - (palette[index] >> 8 & 0xff);
                    if (greenError > maxError) {
                        greenError = maxError;
                    } else if (greenError < -maxError) {
                        greenError = -maxError;
                    }
                    int blueError = blue - (palette[index] & 0xff);
                    if (blueError > maxError) {
                        blueError = maxError;
                    } else if (blueError < -maxError) {
                        blueError = -maxError;
                    }
                    // Floyd-Steinberg weights are 7/16 right, 3/16 below left, 5/16 below and 1/16
                    // below right. Because >> 4 rounds down, an error of 8 sends 3 to the right
                    // while an error of -8 sends -4.
                    currentRed[x + 2] += redError * 7 >> 4;
                    nextRed[x] += redError * 3 >> 4;
                    nextRed[x + 1] += redError * 5 >> 4;
                    nextRed[x + 2] += redError >> 4;
                    currentGreen[x + 2] += greenError * 7 >> 4;
                    nextGreen[x] += greenError * 3 >> 4;
                    nextGreen[x + 1] += greenError * 5 >> 4;
                    nextGreen[x + 2] += greenError >> 4;
                    currentBlue[x + 2] += blueError * 7 >> 4;
                    nextBlue[x] += blueError * 3 >> 4;
                    nextBlue[x + 1] += blueError * 5 >> 4;
                    nextBlue[x + 2] += blueError >> 4;
                    pos++;
                }
            }

            // The next row becomes current, and the old current buffers, still holding this row's
            // values, are reused as next and must be zeroed.
            int swap[] = currentRed;
            currentRed = nextRed;
            nextRed = swap;
            swap = currentGreen;
            currentGreen = nextGreen;
            nextGreen = swap;
            swap = currentBlue;
            currentBlue = nextBlue;
            nextBlue = swap;
            for (int n = nextRed.length; --n >= 0;) {
                nextRed[n] = 0;
            }

            // Green and blue are zeroed by copying the already cleared red buffer.
            System.arraycopy(nextRed, 0, nextGreen, 0, width + 2);
            System.arraycopy(nextRed, 0, nextBlue, 0, width + 2);
        }

    }

}
