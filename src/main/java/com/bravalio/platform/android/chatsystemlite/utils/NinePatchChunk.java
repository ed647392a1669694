/*
 * Parses a serialized nine-patch chunk, converts its paddings and x and y dividers with ui2px, and
 * writes the converted values into a copy of the bytes. When flipX is set, the x dividers are
 * mirrored against imageWidth and the left and right paddings in mPaddings are swapped. Paddings
 * land in the static mPaddings, so getPaddingRect returns that same shared Rect, filled by the
 * latest deserialize that passed the divider checks.
 */
package com.bravalio.platform.android.chatsystemlite.utils;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 9-Patch Chunk格式解析
 */


public class NinePatchChunk {

	public byte[] mData;
	public int[] mDivX;
	public int[] mDivY;
	public int[] mColor;
    /**
     * Shared by all calls and overwritten on each successful parse; callers holding it see later
     * changes.
     */
    public static Rect mPaddings = new Rect();

	// 9-patch chunk 里面的区块数必须不等于0且不是奇数
	private static void checkDivCount(int length) {
		// Counts of 0 or 3 are rejected and 2 or 4 accepted; the bit test checks for an odd count.
		if (length == 0 || (length & 1) != 0) {
			throw new IllegalStateException("invalid nine-patch: " + length);
		}
	}

	public static byte[] getFlipNinePatchChunk(boolean flipX, int imageWidth, byte[] ninePatch){
		NinePatchChunk chunk = deserialize(flipX, imageWidth, ninePatch);
		// Falls back to the unchanged input array when parsing fails.
		return chunk == null ? ninePatch : chunk.mData;
	}

    // 通过9patch get padding
    public static Rect getPaddingRect(boolean flipX, int imageWidth, byte[] ninePatch){
        NinePatchChunk chunk = deserialize(flipX, imageWidth, ninePatch);
        if (chunk == null) {
            return new Rect();
        }
        return mPaddings;
    }


	public static NinePatchChunk deserialize(boolean flipX, int imageWidth, byte[] data) {
		NinePatchChunk chunk = new NinePatchChunk();
		chunk.mData = new byte[data.length];
		// Reads come from data and writes go to the copy, so the rewrites never affect the values
		// still being read.
		for (int i = 0; i < data.length; i ++) {
			chunk.mData[i] = data[i];
		}
		ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
		// A first byte of zero marks a chunk that is not serialized, so there is nothing to parse.
		if (buffer.get() == 0) return null;  // is not serialized

		// The next three bytes hold the x, y and colour counts.
		chunk.mDivX = new int[buffer.get()];
		chunk.mDivY = new int[buffer.get()];
		chunk.mColor = new int[buffer.get()];

		try {
			checkDivCount(chunk.mDivX.length);
			checkDivCount(chunk.mDivY.length);
		} catch (Exception e) {
			return null;
		}

		// skip 8 bytes
		buffer.getInt();
		buffer.getInt();

		// padding
        int paddingLeft = ChatSystemUtils.ui2px(buffer.getInt());
		// Positions passed to updateByte point one byte before the target. Offset 11 therefore
		// writes bytes 12 to 15, just after the 4 count bytes and the 8 skipped ones; right, top
		// and bottom follow at 16, 20 and 24.
		updateByte(11 ,paddingLeft, chunk.mData);
        int paddingRight = ChatSystemUtils.ui2px(buffer.getInt());
        updateByte(11 + 4 ,paddingRight, chunk.mData);
        // Only mPaddings is swapped; mData keeps left and right in their original slots.
        if (flipX){
            mPaddings.right = paddingLeft;
            mPaddings.left = paddingRight;
        }else {
            mPaddings.left = paddingLeft;
            mPaddings.right = paddingRight;
        }
        int paddingTop =  ChatSystemUtils.ui2px(buffer.getInt());
        mPaddings.top = paddingTop;
        updateByte(11 + 8 ,paddingTop, chunk.mData);
        int paddingBottom =  ChatSystemUtils.ui2px(buffer.getInt());
        mPaddings.bottom = paddingBottom;
        updateByte(11 + 12 ,paddingBottom, chunk.mData);

		// skip 4 bytes
		buffer.getInt();
		// Position 31 sits just before byte 32, where the x dividers begin after the 4 skipped
		// bytes. The loop advances it past all x dividers. Example: 2 x dividers give 39, so the y
		// dividers start at byte 40.
		int dividerOffset = 11 + 4 * 4 + 4;
		int value;
		for (int i = 0; i < chunk.mDivX.length; i += 1) {
			dividerOffset += 4;
		}

		if (flipX){
			// x div
			for (int i = 0; i < chunk.mDivX.length; i += 1) {
				value =  ChatSystemUtils.ui2px(buffer.getInt());

				chunk.mDivX[chunk.mDivX.length - i - 1] = imageWidth - value;
                updateByte(dividerOffset - (chunk.mDivX.length - chunk.mDivX.length + i + 1) * 4
						, imageWidth - value, chunk.mData);
			}
		}else{
			// x div
			for (int i = 0; i < chunk.mDivX.length; i += 1) {
				value =  ChatSystemUtils.ui2px(buffer.getInt());
				chunk.mDivX[i] = value;
                // Entry i is written back to the slot it was read from.
                updateByte(dividerOffset - (chunk.mDivX.length - i ) * 4, value, chunk.mData);
			}

		}

		// y div
        for (int i = 0; i < chunk.mDivY.length; i += 1) {
            value =  ChatSystemUtils.ui2px(buffer.getInt());
            chunk.mDivY[i] = value;
            updateByte(dividerOffset, value, chunk.mData);
            dividerOffset += 4;
        }

		// color
		for (int i = 0; i < chunk.mColor.length; i += 1) {
			chunk.mColor[i] = buffer.getInt();
		}

		return chunk;
	}

	/**
	 * Writes 4 bytes, low byte first, from position+1 through position+4.
	 */
	private static void updateByte(int position, int value, byte[] chunk) {
		byte[] bytes =  intToByte(value);
		for(int i = 0 ; i < bytes.length ; i++){
            chunk[position + i + 1 /* position 指向目标位置的前一个字节 */] = bytes[i];
        }
	}

	/**
	 * Example: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
	 */
	private static byte[] intToByte(int i){
		return new byte[]{
				(byte) (0xFF & i),
				(byte) ((0xFF00 & i) >> 8),
				(byte) ((0xFF0000 & i) >> 16),
				(byte) ((0xFF000000 & i) >> 24)
		};
	}
}
