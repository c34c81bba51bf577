/*
 * Reads the whole stream into memory, then walks the GIF blocks in one pass. The screen descriptor
 * sizes the canvas and may give a global colour table. Each graphic control extension sets
 * disposal and transparency for the next image only. Each image is LZW-decoded and painted onto
 * one shared canvas, which is then copied into a new Bitmap, so every stored frame is a complete
 * picture. Each read discards the frames of the previous read.
 */
package com.cyranor.filter.glfilter.resource;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes all frames of a GIF (GIF87a/89a: colour tables, LZW image data, interlacing,
 * transparency and frame disposal) into full-size ARGB bitmaps, then hands them out in a loop.
 */
public class GifDecoder {

    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    /**
     * 4096 is the number of 12-bit codes, the widest LZW code GIF allows.
     */
    private static final int MAX_STACK_SIZE = 4096;

    private byte[] data;
    private int pos;
    private int width;
    private int height;
    private int[] globalColorTable;
    private final List<Bitmap> frames = new ArrayList<>();
    private int frameIndex = -1;

    // graphic control of the next image
    private int disposal;
    private int lastDisposal;
    private boolean transparency;
    private int transparentIndex;
    /**
     * Full-size ARGB pixels carried from frame to frame. A value of 0 is fully transparent.
     */
    private int[] canvas;
    private int[] previousCanvas;
    private int lastX, lastY, lastW, lastH;

    /** Reads and decodes the whole GIF; STATUS_OK when at least one frame was decoded. */
    public int read(InputStream in) {
        frames.clear();
        // -1 makes the first nextBitmap return frame 0.
        frameIndex = -1;
        if (in == null) {
            return STATUS_OPEN_ERROR;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
            in.close();
        } catch (IOException e) {
            return STATUS_OPEN_ERROR;
        }
        pos = 0;
        try {
            // 13 bytes cover the 6-byte signature/version and the 7-byte screen descriptor. Only
            // "GIF" is checked; pos=6 skips the version.
            if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
                return STATUS_FORMAT_ERROR;
            }
            pos = 6;
            width = readShort();
            height = readShort();
            int packed = readByte();
            // The background colour index and the pixel aspect ratio are not used.
            readByte();
            readByte();
            if ((packed & 0x80) != 0) {
                // The table has 2 << n entries, where n is the low 3 bits: 0 gives 2 entries and 7
                // gives 256.
                globalColorTable = readColorTable(2 << (packed & 7));
            }
            canvas = new int[width * height];
            boolean done = false;
            while (!done && pos < data.length) {
                int code = readByte();
                // 0x2C starts an image and 0x21 an extension. Any other byte, the trailer
                // included, ends the walk.
                if (code == 0x2C) {
                    readImage();
                } else if (code == 0x21) {
                    int label = readByte();
                    if (label == 0xF9) {
                        // Skips the block size. The flags hold disposal in bits 2-4 and
                        // transparency in bit 0. The delay (readShort) is ignored, and the last
                        // readByte is the block terminator.
                        readByte();
                        int flags = readByte();
                        disposal = (flags & 0x1C) >> 2;
                        transparency = (flags & 1) != 0;
                        readShort();
                        transparentIndex = readByte();
                        readByte();
                    } else {
                        skipBlocks();
                    }
                } else {
                    done = true;
                }
            }
        } catch (RuntimeException e) {
            // A truncated file keeps the frames decoded so far.
        }
        return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
    }

    /** The next frame, starting again after the last; null when nothing was decoded. */
    public Bitmap nextBitmap() {
        if (frames.isEmpty()) {
            return null;
        }
        // Wraps around: with 3 frames the calls return 0, 1, 2, 0, and so on.
        frameIndex = (frameIndex + 1) % frames.size();
        return frames.get(frameIndex);
    }

    /** Index of the frame nextBitmap returned last (-1 before the first). */
    public int getFrameindex() {
        return frameIndex;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Bitmap getFrame(int index) {
        return index >= 0 && index < frames.size() ? frames.get(index) : null;
    }

    private int readByte() {
        // Reading past the data throws ArrayIndexOutOfBoundsException, which read catches as
        // truncation.
        return data[pos++] & 0xff;
    }

    private int readShort() {
        int lo = readByte();
        // Little-endian: the bytes 0x40 0x01 give 320.
        return lo | (readByte() << 8);
    }

    private int[] readColorTable(int count) {
        // Always 256 entries, so any 8-bit pixel index is in range. Entries not in the file stay
        // 0, which is transparent.
        int[] table = new int[256];
        for (int i = 0; i < count; i++) {
            int r = readByte();
            int g = readByte();
            int b = readByte();
            table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    private void skipBlocks() {
        int size;
        while ((size = readByte()) > 0) {
            pos += size;
        }
    }

    private void readImage() {
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = readByte();
        boolean interlace = (packed & 0x40) != 0;
        // A local table applies to this image only; otherwise the global one is used.
        int[] colorTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalColorTable;
        if (colorTable == null) {
            throw new IllegalStateException("no colour table");
        }
        int transparentColor = 0;
        if (transparency) {
            transparentColor = colorTable[transparentIndex];
            colorTable[transparentIndex] = 0;
        }
        byte[] pixels = decodeLzw(iw * ih);

        // dispose of the previous frame
        if (lastDisposal == 2) {
            // Disposal 2 clears the previous frame's rectangle, clipped to the canvas. Disposal 3
            // restores the snapshot taken before that frame was drawn.
            for (int y = lastY; y < lastY + lastH && y < height; y++) {
                for (int x = lastX; x < lastX + lastW && x < width; x++) {
                    canvas[y * width + x] = 0;
                }
            }
        } else if (lastDisposal == 3 && previousCanvas != null) {
            System.arraycopy(previousCanvas, 0, canvas, 0, canvas.length);
        }
        if (disposal == 3) {
            // Snapshot taken before this frame is drawn, so the next frame can return to it.
            previousCanvas = canvas.clone();
        }

        int pass = 1;
        int inc = 8;
        int line = 0;
        for (int i = 0; i < ih; i++) {
            int row = i;
            if (interlace) {
                // Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4,
                // every 4th from 2, then every 2nd from 1. With ih=10 the order is 0, 8, 4, 2, 6,
                // 1, 3, 5, 7, 9. The while skips passes that are empty for very short images.
                while (line >= ih) {
                    pass++;
                    switch (pass) {
                        case 2:
                            line = 4;
                            break;
                        case 3:
                            line = 2;
                            inc = 4;
                            break;
                        default:
                            line = 1;
                            inc = 2;
                            break;
                    }
                }
                row = line;
                line += inc;
            }
            int y = iy + row;
            // Rows and columns outside the canvas are dropped.
            if (y >= height) {
                continue;
            }
            for (int j = 0; j < iw; j++) {
                int x = ix + j;
                if (x >= width) {
                    break;
                }
                int color = colorTable[pixels[i * iw + j] & 0xff];
                if (color != 0) {
                    canvas[y * width + x] = color;
                }
            }
        }
        // createBitmap copies the int array, so drawing later frames on the canvas leaves this
        // frame unchanged.
        frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));

        if (transparency) {
            colorTable[transparentIndex] = transparentColor;
        }
        // Remembers this frame's rectangle and disposal for the next image. The control fields are
        // then reset, so an image without its own extension gets neither disposal nor
        // transparency.
        lastDisposal = disposal;
        lastX = ix;
        lastY = iy;
        lastW = iw;
        lastH = ih;
        disposal = 0;
        transparency = false;
    }

    /** LZW-decodes the image data sub-blocks into `count` colour indices. */
    private byte[] decodeLzw(int count) {
        byte[] pixels = new byte[count];
        int dataSize = readByte();
        // With a minimum code size of 8: clear is 256, end-of-information 257, the first free code
        // 258, and codes start 9 bits wide.
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        short[] prefix = new short[MAX_STACK_SIZE];
        byte[] suffix = new byte[MAX_STACK_SIZE];
        byte[] pixelStack = new byte[MAX_STACK_SIZE + 1];
        for (int code = 0; code < clear; code++) {
            suffix[code] = (byte) code;
        }
        int datum = 0;
        int bits = 0;
        int first = 0;
        int top = 0;
        int pi = 0;
        int blockSize = 0;
        boolean terminated = false;
        while (pi < count) {
            // A new code is decoded only once the stack is empty.
            if (top == 0) {
                if (bits < codeSize) {
                    // Data comes in length-prefixed sub-blocks. A zero length is the terminator,
                    // already consumed, so nothing needs skipping afterwards.
                    if (blockSize == 0) {
                        blockSize = readByte();
                        if (blockSize == 0) {
                            terminated = true;
                            break;
                        }
                    }
                    // Bits are packed least significant first.
                    datum += readByte() << bits;
                    bits += 8;
                    blockSize--;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                // A code beyond the next free slot, or end-of-information, ends decoding. Pixels
                // not yet filled stay index 0.
                if (code > available || code == endOfInformation) {
                    break;
                }
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                // The first code after a clear is a root: it is output directly and adds no table
                // entry.
                if (oldCode == -1) {
                    pixelStack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // A code not yet in the table stands for the previous string plus that string's
                // first pixel. That pixel is pushed and oldCode is decoded.
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }
                // Follows the prefix chain down to a root code, pushing each suffix.
                while (code > clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                if (available >= MAX_STACK_SIZE) {
                    break;
                }
                pixelStack[top++] = (byte) first;
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                // When the next free code reaches 2^codeSize the width grows by one bit. For
                // example, 9-bit codes with mask 511 at available 512 become 10-bit with mask
                // 1023. Growth stops at 12 bits.
                if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                    codeSize++;
                    codeMask += available;
                }
                oldCode = inCode;
            }
            top--;
            pixels[pi++] = pixelStack[top];
        }
        // skip what is left of the image data
        if (!terminated) {
            // After an early stop, skips the rest of the current sub-block and any following ones,
            // so read resumes at the next block.
            pos += blockSize;
            skipBlocks();
        }
        return pixels;
    }
}
