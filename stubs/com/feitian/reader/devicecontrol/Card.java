// Stand-in for the smart-card reader's Android library, and for the USB reader with a card in it.
// The card is a memory image that the user puts in with insertCard and takes out with removeCard.
// It answers SELECT, the read command 80 B0 P1 P2 02 00 Le and GET RESPONSE 00 C0 00 00 Le from
// that image. Written from NT_reader's calls alone.
package com.feitian.reader.devicecontrol;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import java.util.Arrays;

public class Card {

	/** Message.what sent to the monitoring handler when a card goes in or comes out. */
	public static final int CARD_IN = 1;
	public static final int CARD_OUT = 0;

	private UsbManager mUsbManager;
	private UsbDevice mDevice;
	private Handler monitor;
	private byte[] image;
	private int offset;

	public Card(UsbManager mUsbManager, UsbDevice mDevice, Context context) {
		this.mUsbManager = mUsbManager;
		this.mDevice = mDevice;
	}

	public int open() {
		if (mDevice == null)
			return 2;
		return mUsbManager.hasPermission(mDevice) ? 0 : 1;
	}

	public int close() {
		return 0;
	}

	public int registerCardStatusMonitoring(Handler handler) {
		if (handler == null)
			return 1;
		monitor = handler;
		return 0;
	}

	public void insertCard(byte[] cardImage) {
		image = cardImage;
		if (monitor != null)
			monitor.obtainMessage(CARD_IN).sendToTarget();
	}

	public void removeCard() {
		image = null;
		if (monitor != null)
			monitor.obtainMessage(CARD_OUT).sendToTarget();
	}

	public int PowerOn() {
		return image == null ? 1 : 0;
	}

	public int PowerOff() {
		return 0;
	}

	public int transApdu(int tx_length, byte[] tx_buffer, int[] rx_length, byte[] rx_buffer) {
		if (image == null)
			return 61441;
		byte[] reply;
		int cla = tx_buffer[0] & 0xFF, ins = tx_buffer[1] & 0xFF;
		if (cla == 0x00 && ins == 0xA4) {
			reply = new byte[] { (byte) 0x90, 0x00 };
		} else if (cla == 0x80 && ins == 0xB0 && tx_length == 7) {
			offset = (tx_buffer[2] & 0xFF) << 8 | tx_buffer[3] & 0xFF;
			reply = new byte[] { 0x61, tx_buffer[6] };
		} else if (cla == 0x00 && ins == 0xC0 && tx_length == 5) {
			int le = tx_buffer[4] & 0xFF;
			if (offset + le > image.length) {
				reply = new byte[] { 0x6B, 0x00 };
			} else {
				reply = Arrays.copyOfRange(image, offset, offset + le + 2);
				reply[le] = (byte) 0x90;
				reply[le + 1] = 0x00;
			}
		} else {
			reply = new byte[] { 0x6D, 0x00 };
		}
		if (reply.length > rx_buffer.length)
			return 61442;
		System.arraycopy(reply, 0, rx_buffer, 0, reply.length);
		rx_length[0] = reply.length;
		return 0;
	}
}
