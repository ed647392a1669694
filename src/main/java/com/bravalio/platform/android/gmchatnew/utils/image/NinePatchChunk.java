/*
 * Parses an Android nine-patch chunk, scales its paddings and stretch divisions with
 * ChatSystemUtils.ui2px, and can mirror them horizontally for a given width. The results are
 * written back into a copy of the chunk. deserialize reads the header in order (flag byte, three
 * counts, two offsets, four paddings, colors offset), then the x divisions, the y divisions and
 * the colors. getFlipNinePatchChunk returns the rewritten copy and getPaddingRect returns the
 * paddings; they fall back to the input chunk or an empty Rect when deserialize returns null.
 * Paddings land in the static mPaddings, which each call overwrites.
 */
package com.bravalio.platform.android.gmchatnew.utils.image;

import android.graphics.Rect;

import com.bravalio.platform.android.gmchatnew.utils.ChatSystemUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk
{
    /**
     * One Rect shared by all calls. getPaddingRect returns this same instance, so a later
     * deserialize changes a rect already handed out.
     */
    public static Rect mPaddings = new Rect();

    public byte[] mData;
    public int[] mDivX;
    public int[] mDivY;
    public int[] mColor;


    private static void checkDivCount(int length)
    {
        // Divisions come in start/end pairs, so a count of zero or an odd count makes deserialize
        // return null.
        if ( (length == 0) || ((length & 0x01) != 0) )
        {
            throw new IllegalStateException("invalid nine-patch: " + length);
        }
    }


    /**
     * Deserialize a 9 patch chunk into its dimension and division values.
     * isReverse表示图片是否需要翻转，width表示图片的宽度（可以从bitmap获得），chunk表示图片ninepatch的byte数组
     */
    public static NinePatchChunk deserialize(boolean isReverse, int width, byte[] chunk)
    {
        NinePatchChunk nc = new NinePatchChunk();

        // Only the copy is rewritten. The input chunk is just read, and it stays the fallback in
        // getFlipNinePatchChunk.
        nc.mData = new byte[chunk.length];

        deepCopyArray(nc.mData, chunk);

        /*---------循环反序列数组ninepatch，并把结果分别放入域数组和颜色数组当中, 而且需要注意反转--------*/

        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
        // byte[0] : wasDeserialized (1 byte)
        if (buffer.get() == 0)
        {
            return null;
        }

        nc.mDivX = new int[buffer.get()];
        nc.mDivY = new int[buffer.get()];
        nc.mColor = new int[buffer.get()];
        try
        {
            checkDivCount(nc.mDivX.length);
            checkDivCount(nc.mDivY.length);
        }
        catch (Exception e)
        {
            return null;
        }

        buffer.getInt(); // skip xDivs offset
        buffer.getInt(); // skip yDivs offset

        int mPadding_Left = ChatSystemUtils.ui2px(buffer.getInt());
        // updateByte writes at startPosition + 1, so 7 + 4 targets bytes 12 to 15. That is the
        // left padding slot, after the 4 count bytes and the two 4-byte offsets.
        updateByte(7+4, mPadding_Left, nc.mData);
        int mPadding_Right = ChatSystemUtils.ui2px(buffer.getInt());
        updateByte(7+8, mPadding_Right, nc.mData);
        // Mirroring swaps left and right in mPaddings only; mData keeps each padding in its own
        // slot.
        if (isReverse)
        {
            mPaddings.right = mPadding_Left;
            mPaddings.left = mPadding_Right;
        }
        else
        {
            mPaddings.left = mPadding_Left;
            mPaddings.right = mPadding_Right;
        }

        int mPadding_Top = ChatSystemUtils.ui2px(buffer.getInt());
        mPaddings.top = mPadding_Top;
        updateByte(7+12, mPadding_Top, nc.mData);
        int mPadding_Bottom = ChatSystemUtils.ui2px(buffer.getInt());
        mPaddings.bottom = mPadding_Bottom;
        updateByte(7+16, mPadding_Bottom, nc.mData);

        buffer.getInt(); // skip colors offset

        // After this loop, index is 31 + 4 * xCount, the byte before the y divisions. X slots are
        // addressed backward from it and y slots forward.
        int index = (7+4*6);
        for(int j = 0; j < nc.mDivX.length; j++){
            index += 4;
        }

        for (int i = 0; i < nc.mDivX.length; i++)
        {
            int dimension = ChatSystemUtils.ui2px(buffer.getInt());

            // Mirroring maps each x to width - x and fills the array from the end so it stays
            // ascending. With width 100 and scaled divisions 10 and 30, mDivX becomes 70 then 90,
            // written at bytes 32 and 36.
            if (isReverse)
            {
                nc.mDivX[nc.mDivX.length - i - 1] = width -  dimension;

                updateByte(index - (i + 1)*4, nc.mDivX[nc.mDivX.length - i - 1], nc.mData);

            }
            else
            {
                nc.mDivX[i] = dimension;

                updateByte(index - (nc.mDivX.length - i)*4, nc.mDivX[i], nc.mData);
            }
        }

        // y-axis
        for (int i = 0; i < nc.mDivY.length; i++)
        {
            nc.mDivY[i] = ChatSystemUtils.ui2px(buffer.getInt());

            updateByte(index, nc.mDivY[i], nc.mData);

            index += 4;

        }

        // color
        for (int i = 0; i < nc.mColor.length; i++)
        {
            // Colors are read into mColor but are not scaled or written back, so mData keeps them
            // as copied.
            nc.mColor[i] = buffer.getInt();
        }

        return nc;

    }

    /**
     *  深拷贝数组，用于初始化nc的ninepatch
     */
    private static void deepCopyArray(byte[] target, byte[] source){
        for(int i = 0; i < source.length; i++){
            target[i] = source[i];
        }
    }

    /**
     * 根据ninepatch图片的byte[] chunk数组进行相应的处理，并获得相应的ninepatch chunk 字节数组，需要注意的是，左右有可能进行翻转处理
     */
    public static byte[] getFlipNinePatchChunk(boolean isReverse, int width, byte[] chunk){

        NinePatchChunk nc = deserialize(isReverse, width, chunk);

        if(nc == null){
            return chunk;
        }

        return nc.mData;

    }

    /**
     * 获得ninepatch 图片的padding 属性
     */
    public static Rect getPaddingRect(boolean isReverse, int width, byte[] chunk){

        NinePatchChunk nc = deserialize(isReverse, width, chunk);

        if(nc == null){
            return new Rect();
        }else{
            return mPaddings;
        }
    }


    /**
     * 将int转为低位在前的4字节数组
     */
    private static byte[] intToByte(int i)
    {
        byte[] n = new byte[4];

        n[0] = (byte) (i & 0xFF);

        n[1] = (byte) (i >> 8 & 0xFF);

        n[2] = (byte) (i >> 16 & 0xFF);

        n[3] = (byte) (i >> 24 & 0xFF);

        return n;
    }

    /**
     * Writes value into bytes startPosition + 1 to startPosition + 4, low byte first via
     * intToByte. The +1 offset is why callers pass positions one below each slot.
     */
    private static void updateByte(int startPosition, int value, byte[] chunk){

        byte[] textBytes = intToByte(value);

        for(int i = 0; i < 4; i++){
            chunk[startPosition + i + 1] = textBytes[i];
        }

    }

}
