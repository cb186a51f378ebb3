/*
 * Loads a binary animation description from a resource and draws its current frame. Pieces come
 * either from one sheet image cut by source rectangles or from one image per region. load parses
 * three tables in order: rectangles (single-image only), frames holding pieces, boxes and hit
 * points, and sequences naming which frame to show and, for timed sequences, for how long.
 * setSequence picks a sequence, update or nextFrame moves frameIndex through it, and draw reads
 * the frame named by currentRegion and blits each piece, remapping positions and mirror modes when
 * the sequence carries a transform. The copy constructor duplicates the tables but shares the
 * images.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
	/**
	 * Indexed as [piece mirror][sequence transform] in draw to pick a piece's draw mode when
	 * the whole sequence is transformed.
	 */
	private static byte[][] MIRROR_TABLE = {
		{0, 1, 2, 3, 4, 5, 6, 7},
		{1, 0, 3, 2, 5, 4, 7, 6},
		{2, 3, 0, 1, 6, 7, 4, 5},
		{3, 2, 1, 0, 7, 6, 5, 4},
		{4, 6, 5, 7, 0, 2, 1, 3},
		{5, 7, 4, 6, 1, 3, 0, 2},
		{6, 4, 7, 5, 2, 0, 3, 1},
		{7, 5, 6, 4, 3, 1, 2, 0}
	};
	private static byte[][] ROTATE_TABLE = {
		{6, 5, 2, 1},
		{7, 4, 3, 0},
		{4, 7, 0, 3},
		{5, 6, 1, 2},
		{1, 2, 5, 6},
		{0, 3, 4, 7},
		{3, 0, 7, 4},
		{2, 1, 6, 5}
	};
	/**
	 * Each row is [length, entry count, kind, transform, entries...]; kind 1 stores (frame index,
	 * duration) pairs, any other kind stores one frame index per entry.
	 */
	private short[][] sequences;
	private byte sequenceCount;
	/**
	 * Each row is [length, piece count, box count, hit count, four header shorts], then 4 shorts
	 * per piece (index, x, y, mirror mode), 4 per box and 2 per hit point.
	 */
	private short[][] frames;
	private byte frameCount;
	/**
	 * [x, y, width, height] on the sheet for each region; left null when multiImage is set.
	 */
	private short[][] sourceRects;
	/**
	 * Number of source rectangles, or in multi-image mode the number of page images to load.
	 */
	private short regionCount;
	private byte sequenceIndex;
	private byte frameIndex;
	private Image sheet;
	private Image[] sheetPages;
	private boolean multiImage;
	private int posX;
	private int posY;
	private boolean loaded;
	/**
	 * Time at which the current frame began, in the same units as the value passed to
	 * update(long).
	 */
	private long lastTick;
	/**
	 * False until update(long) first sees the current frame; setSequence and nextFrame clear it so
	 * timing restarts on the next update.
	 */
	private boolean timerStarted;
	private boolean paused;
	/**
	 * Four values gathered from frame boxes during load; copies share this array.
	 */
	private short[] bounds = null;
	private boolean initialized = false;

	/**
	 * Uses the given image as the single sheet; this constructor loads no page images, even for
	 * multi-image resources.
	 */
	public Animation(String path, Image image) {
		this.load(path, image);
	}

	/**
	 * Parses the description first, so multiImage and regionCount are known before any image is
	 * loaded.
	 */
	public Animation(String path, String fileName) {
		this.initialized = false;
		this.load(path, (Image) null);
		if (this.multiImage) {
			String base = null;
			String ext = null;

			// Splits at the last dot so the index goes before the extension: "walk.png" with 3
			// regions loads "walk0.png", "walk1.png" and "walk2.png".
			for (int i = fileName.length() - 1; i >= 0; --i) {
				char ch = fileName.charAt(i);
				if (ch == '.') {
					ext = fileName.substring(i);
					base = fileName.substring(0, i);
					break;
				}
			}

			// With no dot, the index is appended at the end, so "walk" gives "walk0".
			if (ext == null) {
				base = fileName;
				ext = "";
			}

			this.sheetPages = new Image[this.regionCount];

			for (int i = 0; i < this.regionCount; ++i) {
				String name = base + i + ext;
				Image image = DrawUtil.loadImage(name);
				this.sheetPages[i] = image;
			}

		} else {
			Image image = DrawUtil.loadImage(fileName);
			this.sheet = image;
		}
	}

	/**
	 * Reads big-endian values through DataInputStream. Any exception is printed and leaves loaded
	 * false, so draw then returns without drawing; the resource is closed in finally either way.
	 */
	private void load(String path, Image image) {
		InputStream resource = null;
		try {
			// Resolves the path through the String class, so it needs to be an absolute resource
			// path.
			resource = "".getClass().getResourceAsStream(path);
			DataInputStream stream = new DataInputStream(resource);
			// Skips a leading int and a byte that the parser does not keep.
			stream.readInt();
			stream.readByte();
			byte flags = stream.readByte();
			// Bit 1 of flags selects one image per region instead of rectangles on one sheet.
			if ((flags & 2) != 0) {
				this.multiImage = true;
			}

			this.regionCount = (short) stream.readInt();
			if (!this.multiImage) {
				this.sourceRects = new short[this.regionCount][4];

				for (short r = 0; r < this.regionCount; ++r) {
					this.sourceRects[r][0] = stream.readShort();
					this.sourceRects[r][1] = stream.readShort();
					this.sourceRects[r][2] = stream.readShort();
					this.sourceRects[r][3] = stream.readShort();
				}
			}

			// The count is narrowed to a byte, so values above 127 wrap; 128 becomes -128, the
			// allocation then throws and loaded stays false.
			this.frameCount = (byte) stream.readInt();
			this.frames = new short[this.frameCount][];
			this.bounds = new short[4];

			for (int i = 0; i < this.bounds.length; ++i) {
				this.bounds[i] = 0;
			}

			for (short r = 0; r < this.frameCount; ++r) {

				short pieceCount = (short) stream.readInt();
				short boxCount = (short) stream.readInt();
				short hitCount = (short) stream.readInt();
				// Row length is 8 header slots, 4 per piece, 4 per box and 2 per hit point; for
				// example, 3 pieces, 1 box and 2 hits give 8 + 12 + 4 + 4 = 28.
				short len = (short) (8 + (pieceCount << 2) + (boxCount << 2) + (hitCount << 1));
				this.frames[r] = new short[len];
				this.frames[r][0] = len;
				this.frames[r][1] = pieceCount;
				this.frames[r][2] = boxCount;
				this.frames[r][3] = hitCount;
				this.frames[r][4] = stream.readShort();
				this.frames[r][5] = stream.readShort();
				this.frames[r][6] = stream.readShort();
				this.frames[r][7] = stream.readShort();
				short pos = 8;

				for (short k = 0; k < pieceCount; ++k) {
					// Piece layout is image or rectangle index, x offset, y offset and mirror
					// mode, in the order draw reads them.
					this.frames[r][pos+0] = stream.readShort();
					this.frames[r][pos+1] = stream.readShort();
					this.frames[r][pos+2] = stream.readShort();
					this.frames[r][pos+3] = stream.readShort();
					pos += 4;
				}

				// slot restarts for every box, and a bounds slot keeps the first nonzero value
				// any box supplies for it.
				for (short k = 0; k < boxCount; ++k) {
					int slot = 0;
					this.frames[r][pos+0] = stream.readShort();
					this.frames[r][pos+1] = stream.readShort();
					this.frames[r][pos+2] = stream.readShort();
					this.frames[r][pos+3] = stream.readShort();
					if (this.bounds[slot] == 0) {
						this.bounds[slot] = this.frames[r][pos+0];
					}

					++slot;
					if (this.bounds[slot] == 0) {
						this.bounds[slot] = this.frames[r][pos+1];
					}

					++slot;
					if (this.bounds[slot] == 0) {
						this.bounds[slot] = this.frames[r][pos+2];
					}

					++slot;
					if (this.bounds[slot] == 0) {
						this.bounds[slot] = this.frames[r][pos+3];
					}

					++slot;
					pos += 4;
				}

				// Hit points follow the boxes as x,y pairs.
				for (short k = 0; k < hitCount; ++k) {
					this.frames[r][pos+0] = stream.readShort();
					this.frames[r][pos+1] = stream.readShort();
					pos += 2;
				}
			}

			this.sequenceCount = (byte) stream.readInt();
			this.sequences = new short[this.sequenceCount][];

			for (short r = 0; r < this.sequenceCount; ++r) {
				byte count = (byte) stream.readInt();
				short len;
				byte kind;
				// Kind 1 is a timed sequence. Each entry holds a frame index and a duration, so 3
				// entries need 4 + 6 = 10 shorts; any other kind needs 4 + 3 = 7.
				if ((kind = stream.readByte()) == 1) {
					len = (short) (4 + (count << 1));
				} else {
					len = (short) (count + 4);
				}
				this.sequences[r] = new short[len];
				this.sequences[r][0] = len;
				this.sequences[r][1] = (short) count;
				this.sequences[r][2] = (short) kind;
				// Transform code read by draw: 0 draws pieces as placed, and 1 to 7 flip or rotate
				// the whole frame about its origin.
				this.sequences[r][3] = (short) stream.readInt();
				short pos = 4;
				if (kind == 1) {
					for (short k = 0; k < count; ++k) {
						this.sequences[r][pos] = stream.readShort();
						this.sequences[r][pos+1] = stream.readShort();
						pos += 2;
					}
				} else {
					for (short k = 0; k < count; ++k) {
						this.sequences[r][pos] = stream.readShort();
						++pos;
					}
				}
			}
			Image img = image;
			Animation self = this;
			// For the file-name constructor this is null here, and in single-image mode that
			// constructor assigns sheet afterwards.
			self.sheet = img;
			// Reached only when every table parsed without an exception.
			this.loaded = true;
		} catch (Exception ex) {
			System.out.println(ex);
		} finally {
			if (resource != null) {
				try {
					resource.close();
				} catch (Exception ex) {
					System.out.println(ex);
				}
			}
		}

	}

	/**
	 * Copies the sequence, frame and rectangle arrays element by element, but shares the sheet
	 * image, the page images and the bounds with other.
	 */
	public Animation(Animation other) {
		this.sequenceCount = other.sequenceCount;
		this.frameCount = other.frameCount;
		this.regionCount = other.regionCount;
		this.sequences = new short[this.sequenceCount][];
		this.frames = new short[this.frameCount][];
		this.multiImage = other.multiImage;
		this.sheetPages = other.sheetPages;
		this.bounds = other.bounds;
		// Multi-image resources have no source rectangles to copy.
		this.sourceRects = this.multiImage ? null : new short[this.regionCount][];
		int i;
		for (i = 0; i < this.sequenceCount; ++i) {
			short len = other.sequences[i][0];
			this.sequences[i] = new short[len];
			// Takes the row length from slot 0, which load set to the full row size.
			System.arraycopy(other.sequences[i], 0, this.sequences[i], 0, len);
		}

		for (i = 0; i < this.frameCount; ++i) {
			short len = other.frames[i][0];
			this.frames[i] = new short[len];
			System.arraycopy(other.frames[i], 0, this.frames[i], 0, len);
		}

		for (i = 0; this.sourceRects != null && i < this.regionCount; ++i) {
			this.sourceRects[i] = new short[4];
			System.arraycopy(other.sourceRects[i], 0, this.sourceRects[i], 0, 4);
		}

		// Playback state is copied too, so the copy continues at the same sequence, frame,
		// position and timer.
		this.sequenceIndex = other.sequenceIndex;
		this.frameIndex = other.frameIndex;
		this.sheet = other.sheet;
		this.posX = other.posX;
		this.posY = other.posY;
		this.loaded = other.loaded;
		this.lastTick = other.lastTick;
		this.timerStarted = other.timerStarted;
		this.paused = other.paused;

	}

	private boolean isActive() {
		return !this.paused;
	}

	public final void shift(int dx, int dy) {
		this.posX = this.posX + dx;
		this.posY = this.posY + dy;
	}

	public final void setX(int posX) {
		this.posX = posX;
	}

	public final void setY(int posY) {
		this.posY = posY;
	}

	/**
	 * Restarts at frame 0 and resets the timer; an index outside 0 to sequenceCount - 1 throws
	 * IndexOutOfBoundsException.
	 */
	public final void setSequence(byte index) {
		if (index >= 0 && index < this.sequenceCount) {
			this.sequenceIndex = index;
			this.frameIndex = 0;
			this.timerStarted = false;
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public final int getFrameIndex() {
		return this.frameIndex;
	}

	public final void nextFrame() {
		// Wraps to 0 after the last entry; with 4 entries, frame 3 becomes 0.
		this.frameIndex = (byte) ((this.frameIndex + 1) % this.getFrameCount());
		this.timerStarted = false;
	}

	/**
	 * Only timed (kind 1) sequences advance here; other kinds change frame only through nextFrame.
	 * The first call after a frame change records now as that frame's start time.
	 */
	public final void update(long now) {
		if (!this.isActive()) {
			return;
		}

		if (this.isTimed()) {
			if (!this.timerStarted) {
				this.timerStarted = true;
				this.lastTick = now;
			}

			Animation self = this;
			// The duration is the second short of the current pair; entry 2 reads slot 4 + 4 + 1 =
			// 9.
			short duration = self.sequences[self.sequenceIndex][4 + (self.frameIndex << 1) + 1];
			// At most one frame advances per call, even when now has passed several durations.
			if (now - this.lastTick >= duration) {
				this.nextFrame();
				this.lastTick = now;
			}
		}
	}

	public final void update() {
		if (!this.isActive()) {
			return;
		}
		// Passes wall-clock milliseconds, so on this path the durations from the file act as
		// milliseconds.
		this.update(System.currentTimeMillis());
	}

	/**
	 * Maps the entry at frameIndex to a frame row: slot 4 + 2 * frameIndex for timed sequences, 4
	 * + frameIndex otherwise.
	 */
	private int currentRegion() {
		return this.isTimed() ? this.sequences[this.sequenceIndex][4 + (this.frameIndex << 1)]
				: this.sequences[this.sequenceIndex][4 + this.frameIndex];
	}

	public final int getFrameCount() {
		return this.sequences[this.sequenceIndex][1];
	}

	private boolean isTimed() {
		if(this.sequences[this.sequenceIndex][2] == 1){
			return true;
		}
		return false;
	}

	/**
	 * Edge-inclusive test, so rectangles that only touch count as overlapping; for example, a at x
	 * 0 with width 10 and b at x 10.
	 */
	private static boolean overlaps(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
		return by + bh >= ay && by <= ay + ah && bx + bw >= ax && bx <= ax + aw;
	}

	public final void paint(Graphics graphics) {
		this.draw(graphics, this.posX, this.posY);
	}

	/**
	 * x and y are the frame origin, and each piece's offset is added to them. Pieces lying wholly
	 * outside the current clip are skipped.
	 */
	public final void draw(Graphics graphics, int x, int y) {
		if (graphics == null) {
			throw new NullPointerException();
		} else if (!this.loaded) {
			return;
		} else {
            int baseX = x;
			int baseY = y;
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();
			short transform;
			// Transform 0 keeps each piece's own mirror mode and position.
			if ((transform = this.sequences[this.sequenceIndex][3]) == 0) {
				int region = this.currentRegion();
				short pieceCount = this.frames[region][1];
				int k = 8;

				for(int n = 0; n < pieceCount; ++n) {
					if (this.multiImage) {
						short index = this.frames[region][k+0];
						int dstX = this.frames[region][k+1] + baseX;
						int dstY = this.frames[region][k+2] + baseY;
						short mirror = this.frames[region][k+3];
						int width = this.sheetPages[index].getWidth();
						int height = this.sheetPages[index].getHeight();
						// In multi-image mode the whole page image is the piece, so its size comes
						// from the image itself.
						if (overlaps(dstX, dstY, width, height, clipX, clipY, clipWidth, clipHeight)) {
							drawPart(graphics, this.sheetPages[index], 0, 0, width, height, mirror, dstX, dstY, 20);
						}
					} else {
						short index = this.frames[region][k+0];
						int dstX = this.frames[region][k+1] + baseX;
						int dstY = this.frames[region][k+2] + baseY;
						short mirror = this.frames[region][k+3];
						short srcX = this.sourceRects[index][0];
						short srcY = this.sourceRects[index][1];
						short srcW = this.sourceRects[index][2];
						short srcH = this.sourceRects[index][3];
						if (overlaps(dstX, dstY, srcW, srcH, clipX, clipY, clipWidth, clipHeight)) {
							drawPart(graphics, this.sheet, srcX, srcY, srcW, srcH, mirror, dstX, dstY, 20);
						}
					}
					k += 4;
				}
			} else {
				int region = this.currentRegion();
				short pieceCount = this.frames[region][1];
				int k = 8;

				for(int n = 0; n < pieceCount; ++n) {
					if (this.multiImage) {
						short index = this.frames[region][k+0];
						int dstX = this.frames[region][k+1] + baseX;
						int dstY = this.frames[region][k+2] + baseY;
						short mirror = this.frames[region][k+3];
						int width = this.sheetPages[index].getWidth();
						int height = this.sheetPages[index].getHeight();
						// offX and offY are the negated piece offsets; the flips below use them to
						// mirror the piece's far edge about the origin.
						int offX = baseX - dstX;
						int offY = baseY - dstY;
						// Combines the piece's own mode with the sequence transform through
						// MIRROR_TABLE.
						byte mapped = MIRROR_TABLE[mirror][transform];
						switch(transform) {
							case 1:
								// Example: a piece at y offset 5 with height 20 gives offY = -5
								// and dstY = baseY - 25, the mirror image of the span 5 to 25
								// below the origin.
								dstY = baseY - (height - offY);
								break;
							case 2:
								dstX = baseX - (width - offX);
								break;
							case 3:
								dstX = baseX - (width - offX);
								dstY = baseY - (height - offY);
								break;
							case 4:
								// Transforms 4 to 7 swap the axes, so x comes from the y offset,
								// and height and width trade places.
								dstX = baseX - offY;
								dstY = baseY - offX;
								break;
							case 5:
								dstX = baseX - (height - offY);
								dstY = baseY - offX;
								break;
							case 6:
								dstX = baseX - offY;
								dstY = baseY - (width - offX);
								break;
							case 7:
								dstX = baseX - (height - offY);
								dstY = baseY - (width - offX);
						}

						if (overlaps(dstX, dstY, width, height, clipX, clipY, clipWidth, clipHeight)) {
							drawPart(graphics, this.sheetPages[index], 0, 0, width, height, mapped, dstX, dstY, 20);
						}

						k += 4;
					} else {
						short index = this.frames[region][k+0];
						int dstX = this.frames[region][k+1] + baseX;
						int dstY = this.frames[region][k+2] + baseY;
						short mirror = this.frames[region][k+3];
						short srcX = this.sourceRects[index][0];
						short srcY = this.sourceRects[index][1];
						short srcW = this.sourceRects[index][2];
						short srcH = this.sourceRects[index][3];
						int offX = baseX - dstX;
						int offY = baseY - dstY;
						byte mapped = MIRROR_TABLE[mirror][transform];
						switch(transform) {
							case 1:
								dstY = baseY - (srcH - offY);
								break;
							case 2:
								dstX = baseX - (srcW - offX);
								break;
							case 3:
								dstX = baseX - (srcW - offX);
								dstY = baseY - (srcH - offY);
								break;
							case 4:
								dstX = baseX - offY;
								dstY = baseY - offX;
								break;
							case 5:
								dstX = baseX - (srcH - offY);
								dstY = baseY - offX;
								break;
							case 6:
								dstX = baseX - offY;
								dstY = baseY - (srcW - offX);
								break;
							case 7:
								dstX = baseX - (srcH - offY);
								dstY = baseY - (srcW - offX);
					}

						if (overlaps(dstX, dstY, srcW, srcH, clipX, clipY, clipWidth, clipHeight)) {
							drawPart(graphics, this.sheet, srcX, srcY, srcW, srcH, mapped, dstX, dstY, 20);
						}

						k += 4;
					}
				}
			}

		}
	}

	/**
	 * Mode 0 draws the whole image shifted so the source rectangle lands at x,y, clips to that
	 * rectangle, and then sets the clip to 240 by 320. Any other mode goes to drawRegion with that
	 * transform. Both paths use anchor 20, top-left in the Graphics constants.
	 */
	private static void drawPart(Graphics graphics, Image image, int srcX, int srcY, int srcW, int srcH, int mode, int x, int y, int anchor) {
		if (mode == 0) {
			graphics.setClip(x, y, srcW, srcH);
			graphics.drawImage(image, x-srcX, y-srcY, 20);
			graphics.setClip(0, 0, 240, 320);
		} else {
			graphics.drawRegion(image, srcX, srcY, srcW, srcH, mode, x, y, 20);
		}
	}

	// 返回指定动作种类的帧数
	public final int getSequenceLength(int i) {
		return this.sequences[i][1];
	}

	/**
	 * Drops references to the tables and images; loaded keeps its value, so any later draw, update
	 * or getFrameCount call dereferences null tables.
	 */
	public final void release() {
		this.sequences = null;
		this.frames = null;
		this.sourceRects = null;
		this.sheet = null;
		this.sheetPages = null;
	}
}
