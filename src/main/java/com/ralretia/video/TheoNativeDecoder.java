/*
 * Feeds Ogg packets to a native Theora decoder through JNI and exposes each decoded picture as a
 * YUVBuffer. init() must run first to create the native handle. decode() then treats the first
 * three packets as headers, and after the third it reads the stream geometry and allocates the
 * frame buffers. Later packets are decoded into the current frame buffer, which goes back to the
 * caller in its DecodeBuffer. release() drops the buffers and frees the native handle.
 */
package com.ralretia.video;

import com.ralretia.gamelib.Platform;
import com.ralretia.util.Log;
import com.jcraft.jogg.Packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TheoNativeDecoder implements Decoder {
		
	/**
	 * Shared picture holder: the same instance is attached to every decoded DecodeBuffer, so its
	 * contents change on the next decode.
	 */
	public static class YUVBuffer {
		public ByteBuffer img;
		public int width;		//!< Width in pixels
		public int height;		//!< Height in pixels
	}
	
	private Packet op;
	/**
	 * Number of packets accepted so far; values 0 to 2 select the header path, and it only
	 * advances when decode succeeds.
	 */
	private int packet;
	/**
	 * Native decoder state from initImpl; it is zero once released, which keeps releaseImpl from
	 * running twice.
	 */
	private long fHandle;
	
	private double fFrameTime;
	
	private ByteBuffer fFrame1;
	private ByteBuffer fFrame2;
	/**
	 * Buffer the next picture is written into: fFrame1 for the first frame, then fFrame2 for every
	 * later frame when a second buffer exists.
	 */
	private ByteBuffer fCurrentFrame;
	
	public YUVBuffer fBuffer = new YUVBuffer();
	private int fOffsetX, fOffsetY, fWidth, fHeight, fFrameWidth, fFrameHeight, fAspectNum, fAspectDen, fFpsNum, fFpsDen;
	
	static {
		try {
			System.loadLibrary("theodeco");
		} catch (Exception e) {
			System.out.println("exception : " + e);
		}
	}
	
	/**
	 * Only the byte after offset is checked, matching the 't' that follows the type byte of a
	 * Theora header.
	 */
	public boolean canDecode(final byte[] bytes, final int offset, final int len) {
		if (bytes[offset + 1] == 't') {
			return true;
		} else {
			return false;
		}
	}
	
	public void init() {		
		op = new Packet();
		packet = 0;
		fHandle = initImpl();
	}
	
	public synchronized void release() {
		if (fBuffer != null && fBuffer.img != null) {
			fBuffer.img = null;
		}
		if (fFrame1 != null) {
			fFrame1 = null;
		}
		if (fFrame2 != null) {
			fFrame2 = null;
		}
		if (fHandle != 0) {
			releaseImpl(fHandle);
			fHandle = 0;
		}
	}
	
	
	private native void releaseImpl(long handle);
 
	private native long initImpl();
 
	private native int decodeHeaderImpl(long handle, byte op_packet_base[], int op_packet, int op_bytes, int op_b_o_s, int op_e_o_s, long op_packetno, long op_granulepos);
	
	private native void decodeInitImpl(long handle);
	
	private native int decodePacketinImpl(long handle, byte op_packet_base[], int op_packet, int op_bytes, int op_b_o_s, int op_e_o_s, long op_packetno, long op_granulepos);

	private native int decodeYUVoutImpl(long handle, ByteBuffer buffer);

	private native int getWidth(long handle);
	private native int getHeight(long handle);
	private native int getFrameWidth(long handle);
	private native int getFrameHeight(long handle);
	private native int getOffsetX(long handle);
	private native int getOffsetY(long handle);
	private native int getAspectNum(long handle);
	private native int getAspectDen(long handle);
	private native int getFpsNum(long handle);
	private native int getFpsDen(long handle);
	
	private native double getFrameTime(long handle);
	
	/**
	 * Returns null for header packets and on any failure, freeing buf in both cases; otherwise
	 * returns buf carrying fBuffer in its object field.
	 */
	public synchronized DecodeBuffer decode(DecodeBuffer buf) {
		
		op.packet_base = buf.data;
		op.packet = buf.offset;
		op.bytes = buf.length;
		op.b_o_s = packet == 0 ? 1: 0;
		op.e_o_s = 0;
		op.packetno = packet;
		op.granulepos = buf.time_offset;
		
		if (packet < 3) {
			System.out.println("decoding header: " + packet);
			int out = 0;
			
			out = decodeHeaderImpl(fHandle, buf.data ,buf.offset, buf.length , (packet == 0 ? 1 : 0), 0, packet, buf.time_offset);
			
			if (out < 0) {
				Log.logDebug("Freeing buffer");
				
				buf.free();
				System.out.println("does not contain Theora video data, error code: " + out);
				return null;
			}
			
			// The third header completes setup, so the native decoder is started and the stream
			// geometry is read once.
			if (packet == 2) {
				decodeInitImpl(fHandle);
				fWidth = getWidth(fHandle);
				fHeight = getHeight(fHandle);
				fOffsetX = getOffsetX(fHandle);
				fOffsetY = getOffsetY(fHandle);
				fFrameWidth = getFrameWidth(fHandle);
				fFrameHeight = getFrameHeight(fHandle);
				fAspectNum = getAspectNum(fHandle);
				fAspectDen = getAspectDen(fHandle);
				fFpsNum = getFpsNum(fHandle);
				fFpsDen = getFpsDen(fHandle);
											
				Log.logDebug("theora dimension: " + fWidth + "x" + fHeight);
				Log.logDebug("theora offset:    " + fOffsetX + "," + fOffsetY);
				Log.logDebug("theora frame:     " + fFrameWidth + "," + fFrameHeight);
				Log.logDebug("theora aspect:    " + fAspectNum + "/" + fAspectDen);
				Log.logDebug("theora framerate: " + fFpsNum + "/" + fFpsDen);
				
				// Each pixel takes 4 bytes, so the size is checked in long arithmetic: 32768x16384
				// gives 2^31 bytes, which is above Integer.MAX_VALUE and is rejected before
				// allocateDirect.
				if (fWidth <= 0 || fHeight <= 0 || (long) fWidth * fHeight * 4L > Integer.MAX_VALUE) {
					Log.logDebug("Freeing buffer");
					
					buf.free();
					System.out.println("invalid Theora frame dimension: " + fWidth + "x" + fHeight);
					return null;
				}
				
				// fBuffer.img and fFrame1 are the same buffer, so setting its byte order affects
				// both.
				fFrame1 = fBuffer.img = ByteBuffer.allocateDirect(fWidth * fHeight * 4); //Note : to get the byte buffer as an IntBuffer, simply use: ByteBuffer.asIntBuffer()
				fBuffer.img.order(ByteOrder.nativeOrder());
				
				// Only on macOS is a second frame buffer allocated, so later pictures go to a
				// different buffer than the first.
				if (Platform.isMacOSX()) {
					fFrame2 = ByteBuffer.allocateDirect(fWidth * fHeight * 4);
					fFrame2.order(ByteOrder.nativeOrder());
				}
				fCurrentFrame = fFrame1;
				
				fBuffer.width = getWidth(fHandle);
				fBuffer.height = getHeight(fHandle);
  
			}
			
			Log.logDebug("Freeing buffer");
			
			buf.free();
			buf = null;
		} 
		else {
			// A nonzero result frees buf and returns null without advancing packet, so the same
			// packet number is reused on the next call.
			if (decodePacketinImpl(fHandle, buf.data, buf.offset, buf.length, (packet==0 ? 1 :0), 0, packet, buf.time_offset) != 0) {
				Log.logDebug("Freeing buffer after decodePacketinImpl");
				buf.free();
				System.out.println("Error Decoding Theora.");
				return null;
			}
  
			fFrameTime = getFrameTime(fHandle);
			// The picture is written into fCurrentFrame, which fBuffer.img then points at.
			if (decodeYUVoutImpl(fHandle, fCurrentFrame) != 0) {
				Log.logDebug("Freeing buffer after decodeYUVoutImpl");
				buf.free();
				System.out.println("Error getting the picture.");
				return null;
			}
			
			fBuffer.img = fCurrentFrame;

			// Without fFrame2, every picture overwrites fFrame1.
			if (fFrame2 != null) {
				fCurrentFrame = fFrame2;
			}

			buf.object= fBuffer;
		}

		packet++;
		return buf;
	}
  
	public double getFrameTime() {
		return fFrameTime;
	}
	
	public int getOffsetX() {
		return fOffsetX;
	}
	public int getOffsetY() {
		return fOffsetY;
	}
	public int getFrameWidth() {
		return fFrameWidth;
	}
	public int getFrameHeight() {
		return fFrameHeight;
	}
	public int getAspectNum() {
		return fAspectNum;
	}
	public int getAspectDen() {
		return fAspectDen;
	}	

}
